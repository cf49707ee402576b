/*
 * Shows one page of a welcome pager, either a fixed picture-and-text page picked by page number or
 * a terms-of-service page with two checkboxes. The page type and number come from the arguments
 * bundle, so that bundle decides both the inflated layout and which branch of onViewCreated binds
 * the views. On the terms page, checkbox changes are written to shared preferences through
 * SupportApp. The terms checkbox is also forwarded to the hosting WelcomeActivity, and tapping
 * either label opens TosDetailActivity with an id telling which text to show.
 */
package com.gallatia.support.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.TosDetailActivity;
import com.gallatia.support.activity.WelcomeActivity;

/**
 * Stateless apart from its arguments: everything displayed is derived from BUNDLE_PAGE_TYPE and
 * BUNDLE_PAGE_NR each time the view is built.
 */
public class WelcomeFragmentPage extends Fragment {

    /**
     * Values stored under BUNDLE_PAGE_TYPE; a missing type reads as REGULAR_WELCOME_PAGE.
     */
    public static final int REGULAR_WELCOME_PAGE = 10;
    public static final int TOS_WELCOME_PAGE = 20;
    public static final String BUNDLE_PAGE_TYPE = "pageType";
    public static final String BUNDLE_PAGE_NR = "pageNr";
    private static final String TAG = "WelcomeFragmentPage";


    /**
     * Arguments must be set here, before the fragment is attached, because the getters read them
     * later through getArguments().
     */
    public static WelcomeFragmentPage newInstance(Bundle args) {
        WelcomeFragmentPage page = new WelcomeFragmentPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only an exact REGULAR_WELCOME_PAGE gets the picture layout; every other type value
        // inflates the terms layout.
        return inflater.inflate(getPageType()  == REGULAR_WELCOME_PAGE ? R.layout.fg_welcome : R.layout.fg_welcome_tos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getPageType()  == TOS_WELCOME_PAGE) {

            TextView mTextTos = (TextView) view.findViewById(R.id.tosText);
            TextView mTextAnalytics = (TextView) view.findViewById(R.id.analyticsText);
            CheckBox mCheckboxTos = (CheckBox) view.findViewById(R.id.tosCheckbox);
            CheckBox mCheckboxAnalytics = (CheckBox) view.findViewById(R.id.analitycsCheckbox);

            mTextTos.setText(coloredSecondLine(getString(R.string.tos_title_1), getString(R.string.tos_title_2), false));
            mTextAnalytics.setText(coloredSecondLine(getString(R.string.analytics_title_1), getString(R.string.analytics_title_2), false));

            mCheckboxTos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored agreement flag is written before the activity is told, so
                    // anything the activity reads from preferences in response already sees the
                    // new value.
                    SupportApp.getInstance().saveInSharedPrefs("hasAgreedTOS", isChecked);
                    tosCheckChanged(isChecked);
                }
            });

            mCheckboxAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored value is the inverse of the box: checked saves false, unchecked
                    // saves true.
                    SupportApp.getInstance().saveInSharedPrefs("tracking_prefrences", !isChecked);
                }
            });

            mTextTos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each label passes its own id through to TosDetailActivity, which receives it
                    // as the "tos_type_id" extra.
                    showTos(22);
                }
            });

            mTextAnalytics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTos(33);
                }
            });

        }else {
            ImageView mHeaderImage = (ImageView) view.findViewById(R.id.welcomeImage);
            TextView mTitle = (TextView) view.findViewById(R.id.title);
            TextView mText = (TextView) view.findViewById(R.id.text);

            // Page number defaults to 0 when absent, so a bundle without it shows the first page's
            // content.
            int pageNr = getPageNr();

            mHeaderImage.setImageResource(getHeaderImageResId(pageNr));
            mTitle.setText(getTitleResId(pageNr));
            mText.setText(getBodyTextResId(pageNr));

        }
    }

    /**
     * Forwards the terms state only when hosted by WelcomeActivity; under any other activity the
     * change is just logged, though the preference has already been saved.
     */
    private void tosCheckChanged(boolean isChecked) {
        if (getActivity() instanceof  WelcomeActivity){
            ((WelcomeActivity)getActivity()).tosCheckStateChanged(isChecked);
        }
        else{
            Log.w(TAG ,"getActivity() should  be instanceof WelcomeActivity");
        }
    }

    /**
     * Joins two strings and colours only the second; for example "A" and "B" with lineBreak false
     * give "A B" with "B" green.
     */
    private Spannable coloredSecondLine(String first, String second, boolean lineBreak) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Spannable span = new SpannableString(second);
        // The span covers the whole second string; EXCLUSIVE_EXCLUSIVE keeps text later inserted
        // at its edges uncoloured.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(first);
        ssb.append(lineBreak ? "\n" : " ");
        ssb.append(span);
        return ssb;
    }


    /**
     * Maps page 0, 1 and 2 to their headers; any other number, such as 5 or -1, falls back to the
     * first header. The title and body helpers below follow the same rule.
     */
    private int getHeaderImageResId(int pagenr) {
        switch (pagenr) {
            case 0:
                return R.drawable.welcome_header_01;
            case 1:
                return R.drawable.welcome_header_02;
            case 2:
                return R.drawable.welcome_header_03;
        }
        return R.drawable.welcome_header_01;
    }

    private int getTitleResId(int pagenr) {
        switch (pagenr) {
            case 0:
                return R.string.title_welcome1;
            case 1:
                return R.string.title_welcome2;
            case 2:
                return R.string.title_welcome3;
        }
        return R.string.title_welcome1;
    }

    private int getBodyTextResId(int pagenr) {
        switch (pagenr) {
            case 0:
                return R.string.title_welcome_description1;
            case 1:
                return R.string.title_welcome_description2;
            case 2:
                return R.string.title_welcome_description3;
        }
        return R.string.title_welcome_description1;
    }

    private int getPageType() {
        return getArguments().getInt(BUNDLE_PAGE_TYPE, REGULAR_WELCOME_PAGE);
    }

    private int getPageNr() {
        return getArguments().getInt(BUNDLE_PAGE_NR, 0);
    }

    /**
     * The transition is overridden right after startActivity so the new screen slides up while
     * this one stays in place.
     */
    private void showTos(int id) {
        Intent intent = new Intent(getActivity(), TosDetailActivity.class);
        intent.putExtra("tos_type_id", id);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_there);
    }

}
