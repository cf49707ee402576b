/*
 * Shows a TosTextFragment for the type id given in the TOS_TYPE_ID extra, defaulting to 22. The
 * toolbar title depends on that id. The close icon and back both finish with a slide-down exit.
 */
package com.gallatia.support.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gallatia.support.R;
import com.gallatia.support.fragment.TosTextFragment;

public class TosDetailActivity extends BaseActivity {

    public static final String TOS_TYPE_ID = "tos_type_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tos_detail);
        // If the extra is 22 or missing, the title is tos_screen_title. Any other value, such as
        // 5, gives tos_screen_title_privacy.
        int textResourceID = getTosTypeId() == 22 ? R.string.tos_screen_title : R.string.tos_screen_title_privacy;
        initializeToolbar(textResourceID);
        findViewById(R.id.ic_close).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
            }
        });
        // A recreated screen already holds its restored text fragment.
        if (savedInstanceState == null) {
            Bundle b = new Bundle();
            // The argument key is the same one SettingsActivity uses when it builds this fragment.
            b.putInt("tos_text_type_id", getTosTypeId());
            Fragment tosTextFragment = TosTextFragment.newInstance(b);
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, tosTextFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
    }

    public int getTosTypeId() {
        // The launching intent must carry an extras bundle, because getExtras() returns null when
        // none was added.
        return getIntent().getExtras().getInt(TOS_TYPE_ID, 22);
    }

}
