/*
 * Troubleshooting index. It gives the base list its parent id from the "sectionTroubleshootUUID"
 * preference, names the screen "Troubleshooting", and opens TroubleshootContentActivity for a
 * tapped page.
 */
package com.gallatia.support.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Page;

public class TroubleshootActivity extends ManualIndexBaseActivity {

    private static final String TAG = "TroubleshootActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the layout, so the toolbar views exist by this point.
        initializeToolbar(R.string.troubleshoot_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from a content page logs the screen again.
        SupportApp.getInstance().getGoogleAnalytics().logScreenView(getAnalyticsPageName());
    }

    @Override
    public String getParentUUID() {
        return SupportApp.getInstance().getFromSharedPrefs("sectionTroubleshootUUID");
    }

    @Override
    public String getAnalyticsPageName() {
        return "Troubleshooting";
    }

    @Override
    public void goToContent(Page page) {
        Intent detailPage = new Intent(this, TroubleshootContentActivity.class);
        // TroubleshootContentActivity checks this extra first, so it takes the page as it is and
        // runs no lookup query.
        detailPage.putExtra("parcelable_page_extra", page);
        startActivity(detailPage);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay_there);
    }

}
