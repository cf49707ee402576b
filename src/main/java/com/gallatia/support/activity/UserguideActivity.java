/*
 * Lists the user-guide section through ManualIndexBaseActivity, using the root id stored in shared
 * prefs under "sectionUserGuideUUID", and opens a chosen page in UserGuideContentActivity.
 */
package com.gallatia.support.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Page;

public class UserguideActivity extends ManualIndexBaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "UserguideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initializeToolbar(R.string.userguide_title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SupportApp.getInstance().getGoogleAnalytics().logScreenView(getAnalyticsPageName());
    }

    @Override
    public String getParentUUID() {
        return SupportApp.getInstance().getFromSharedPrefs("sectionUserGuideUUID");
    }

    @Override
    public String getAnalyticsPageName() {
        return "Userguide";
    }

    @Override
    public void goToContent(Page page) {
        Intent i = new Intent(UserguideActivity.this, UserGuideContentActivity.class);
        // Passing the whole Page lets the content screen use it directly, without a provider
        // lookup.
        i.putExtra("parcelable_page_extra", page);
        startActivity(i);
        // The content screen slides in from the right while this one stays in place.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay_there);
    }

}
