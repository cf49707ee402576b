/*
 * Provides a fixed three-page welcome pager. The first two pages get a WelcomeFragmentPage with
 * their page number, and the third gets the terms-of-service page type instead.
 */
package com.gallatia.support.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.gallatia.support.fragment.WelcomeFragmentPage;

public class WelcomePagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "WelcomePagerAdapter";
    private final int PAGE_COUNT = 3;


    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {


        Bundle bundle = new Bundle();
        WelcomeFragmentPage fragmentPage = null;
        // Positions 0 and 1 share one branch and store the index as "pageNr". Position 2 sets only
        // "pageType". Any other index logs an error and returns null.
        switch (index) {
            case 0:
            case 1:
                bundle.putInt("pageNr", index);
                fragmentPage = WelcomeFragmentPage.newInstance(bundle);
                break;
            case 2:
                bundle.putInt("pageType", WelcomeFragmentPage.TOS_WELCOME_PAGE);
                fragmentPage = WelcomeFragmentPage.newInstance(bundle);
                break;
            default:
                Log.e(TAG, "Unknown position" + index);
                break;
        }
        return fragmentPage;
    }

    @Override
    public int getCount() {
        // This count must stay in step with the cases in getItem, or a position would return a
        // null fragment.
        return PAGE_COUNT;
    }
}
