/*
 * Hosts the settings menu and its detail pages in one container, and uses the toolbar title as the
 * record of which page is showing. A first launch adds the settings menu fragment.
 * onSettingsMenuItemClicked replaces it with a detail fragment that slides in from the right, sets
 * the title and logs a screen view. Back on a detail page reloads the menu, sliding in from the
 * left. Back on the menu closes the activity. The title is saved across recreation because
 * onBackPressed decides by comparing it with the settings label.
 */
package com.gallatia.support.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.menu.SettingsMenuItem;
import com.gallatia.support.fragment.ConfigureAnalyticsFragment;
import com.gallatia.support.fragment.ContentUpdateFragment;
import com.gallatia.support.fragment.DeviceOverviewFragment;
import com.gallatia.support.fragment.SettingsFragment;
import com.gallatia.support.fragment.TosTextFragment;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_settings);
        initializeToolbar();
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        // A recreated screen already holds its restored page, so only that page's title returns.
        if (savedInstanceState == null) {
            loadSettings(false);
        } else {
            updatePageTitle(savedInstanceState.getString("settings_page_title"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this text, and onSettingPage reads it to decide what back does, so
        // losing it would change back behavior after recreation.
        outState.putString("settings_page_title", ((TextView) findViewById(R.id.toolbarTitle)).getText().toString());
    }

    public void onSettingsMenuItemClicked(SettingsMenuItem menuItem) {
        Fragment newFragment = null;
        String logScreenName = "";
        // Each of the ids 200, 202, 203 and 204 selects one fragment and one analytics name. Any
        // other id logs a warning and returns before the transaction, the title change or the
        // logging.
        switch (menuItem.getId()) {
            case 200:
                newFragment = DeviceOverviewFragment.newInstance(Bundle.EMPTY);
                logScreenName = "Your device";
                break;
            case 202:
                newFragment = ContentUpdateFragment.newInstance(Bundle.EMPTY);
                logScreenName = "Content update";
                break;
            case 203:
                newFragment = ConfigureAnalyticsFragment.newInstance(Bundle.EMPTY);
                logScreenName = "Privacy policy and Google Analytics";
                break;
            case 204:
                Bundle b = new Bundle();
                // TosDetailActivity also treats 22 as its default type, giving it
                // R.string.tos_screen_title. The argument key matches the one it passes.
                b.putInt("tos_text_type_id", 22);
                newFragment = TosTextFragment.newInstance(b);
                logScreenName = "Terms of use";
                break;
            default:
                Log.w(TAG, "Menuitem with onknown id(" + menuItem.getId() + ")");
                return;
        }
        // The fragment is not added to a back stack, so system back reaches onBackPressed, which
        // rebuilds the menu itself.
        doFragmentTransaction(newFragment, true);

        // The menu item's title also marks this as a detail page for onSettingPage.
        updatePageTitle(menuItem.getTitle());

        SupportApp.getInstance().getGoogleAnalytics().logScreenView(logScreenName);
    }

    /**
     * The withAnim flag selects how the menu goes in. true replaces the detail page with a slide
     * from the left. false adds the menu with no animation, which suits the empty container of a
     * first launch.
     */
    private void loadSettings(boolean withAnim) {
        Fragment f = SettingsFragment.newInstance(Bundle.EMPTY);

        if (withAnim == true) {
            doFragmentTransaction(f, false);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, f).commit();
        }

        // Setting the settings label here is what makes onSettingPage return true afterwards.
        updatePageTitle(getString(R.string.screen_label_settings));

        SupportApp.getInstance().getGoogleAnalytics().logScreenView("Settings");
    }

    private void updatePageTitle(final String titleText) {
        TextView title = (TextView) findViewById(R.id.toolbarTitle);
        title.setText(titleText);
    }

    private void doFragmentTransaction(Fragment f, boolean slideInRight) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // true is used when going deeper into settings. false is used when returning to the menu.
        if (slideInRight) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // Replace removes whatever fragment the container currently holds.
        ft.replace(R.id.contentContainer, f, "fragment");
        ft.commit();
    }

    private boolean onSettingPage() {
        TextView title = (TextView) findViewById(R.id.toolbarTitle);
        // The comparison ignores case. A detail page whose title matches the settings label in any
        // casing would count as the menu, and back would close the activity.
        return title.getText().toString().equalsIgnoreCase(getString(R.string.screen_label_settings));
    }

    @Override
    public void onBackPressed() {
        // For example, on "Terms of use" the title differs from the settings label, so back
        // reloads the menu instead of leaving.
        if (onSettingPage() == false) {
            loadSettings(true);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener. The id check keeps any other view
        // from triggering back.
        if (v.getId() == R.id.ic_back) {
            onBackPressed();
        }
    }

}
