package com.gallatia.support.bo.menu;

/**
 * A row of the settings menu; SettingsActivity picks the page by its id.
 */
public class SettingsMenuItem {

    private int id;
    private String title;

    public SettingsMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
