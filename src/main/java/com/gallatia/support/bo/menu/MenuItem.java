package com.gallatia.support.bo.menu;

import android.content.SharedPreferences;

import com.gallatia.support.SupportApp;

/**
 * MenuItem class for List items
 */
public class MenuItem implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final static int MY_DEVICE = 0;
    public final static int USERGUIDE = 1;
    public final static int TROUBLESHOOTING = 2;
    public final static int CONTACT = 3;
    public final static int SETTINGS = 4;

    private int id;
    private String title;
    private int iconResId;
    private boolean isEnabled;
    private String sharedPreferencesKey;

    /**
     * Create an MenuItem with 'isEnabled' = true
     * @param id Id of the menu item
     * @param title String with the title of the menu item
     * @param iconResId Resource Id of the icon of the menu item
     */
    public MenuItem(int id, String title, int iconResId) {
        this(id, title, iconResId, true);
    }

    /**
     * Create an menuItem
     * @param id Id of the menu item
     * @param title String with the title of the menu item
     * @param iconResId Resource Id of the icon of the menu item
     * @param isActive True or False depending if the menu item should be enabled or not
     */
    public MenuItem(int id, String title, int iconResId, boolean isActive) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.isEnabled = isActive;
    }

    /**
     * Create an menuItem that will check on a key value in the Shared Preferences for his title
     * and will change his title automatically when the new value is present
     * @param id Id of the menu item
     * @param iconResId Resource Id of the icon of the menu item
     * @param sharedPreferencesKey Key to look for in the Shared Preferences
     * @param isActive True or False depending if the menu item should be enabled or not
     */
    public MenuItem(int id, int iconResId, String sharedPreferencesKey, boolean isActive) {
        this.id = id;
        this.iconResId = iconResId;
        this.sharedPreferencesKey = sharedPreferencesKey;
        this.title = SupportApp.getInstance().getFromSharedPrefs(sharedPreferencesKey);
        this.isEnabled = isActive;
        if(this.title.isEmpty()) {
            SupportApp.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(this, true);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        if(key.equals(sharedPreferencesKey)) {
            this.title = SupportApp.getInstance().getFromSharedPrefs(sharedPreferencesKey);
        }
    }
}
