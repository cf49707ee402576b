/*
 * Shows the step pages of one user-guide chapter in a swipeable pager, with prev/next buttons, a
 * dot indicator and a "step x of y" label. onCreate resolves the chapter page from the intent
 * extras through getParentPage, which caches it in parentPage, and then starts a loader.
 * onLoadFinished builds the pager from the chapter's end-content child rows and records
 * totalSteps, which the scroll and step-label code read. Auto-play is only a flag: while it is
 * set, each newly selected fragment is told to start and its neighbours to stop, and a drag or a
 * button press clears it.
 */
package com.gallatia.support.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.Page;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.adapter.UserGuidePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class UserGuideContentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "UserGuideContentAc";
    private UserGuidePagerAdapter adapter;
    private CirclePageIndicator pageIndicator;
    private View nextButton;
    private View prevButton;
    private TextView stepsText;
    private int totalSteps;
    private Page parentPage;
    private boolean autoPlay = false;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_userguide_content);

        // getParentPage() already shows a toast and finishes when no page could be resolved
        Page page = getParentPage();
        if (page == null) {
            return;
        }
        initializeToolbar(page.getTitle());
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);

        // handle if opened as overlay or normal Activity
        if (getIntent().getExtras().getBoolean("open_as_overlay_extra", false)) {
            ((ImageView) findViewById(R.id.ic_back)).setImageResource(R.drawable.ic_exit);
        }

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        stepsText = (TextView) this.findViewById(R.id.stepsText);

        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // Loader id 0 with no arguments; onCreateLoader calls getParentPage again and gets the
        // page cached just above.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the title from the page cached by onCreate rather than querying again.
        SupportApp.getInstance().getGoogleAnalytics().logScreenView(String.format("Userguide: %1$s", getParentPage().getTitle()));
    }

    /**
     * A Page parcel under "parcelable_page_extra" is used first; otherwise the id under
     * "parcelable_parent_pageid_extra" is looked up in the pages provider. Only a non-null result
     * is cached. When neither extra resolves, it logs the stored device, shows a toast and calls
     * finish(), but still returns null, so each caller must handle null.
     */
    private Page getParentPage() {

        if (parentPage == null) {
            if (this.getIntent().getExtras().containsKey("parcelable_page_extra")) {
                parentPage = this.getIntent().getExtras().getParcelable("parcelable_page_extra");
            } else if (this.getIntent().getExtras().containsKey("parcelable_parent_pageid_extra")) {
                StringBuilder whereClause = new StringBuilder();
                // Parameterised "page_id = ?" selection; it is reused for the second query with a
                // different argument.
                whereClause.append("page_id").append(" = ? ");
                String[] selectionArgs = new String[]{this.getIntent().getExtras().getString("parcelable_parent_pageid_extra")};

                Cursor cursor = getContentResolver().query(SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, whereClause.toString(), selectionArgs, null);

                // an id that matches no row, e.g. content removed by an update, leaves the page unresolved
                Page somePage = cursor.moveToFirst() ? new Page(cursor) : null;
                cursor.close();

                // we should have selected the step and not the parent page (which normaly is a chapter/pageCategory type)
                // so load parent category.
                if (somePage != null && somePage.getDataTypeId() == Page.PAGE_TYPE_END_CONTENT) {
                    selectionArgs = new String[]{somePage.getParentId()};
                    cursor = getContentResolver().query(SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, whereClause.toString(), selectionArgs, null);

                    parentPage = cursor.moveToFirst() ? new Page(cursor) : null;
                    cursor.close();
                } else {
                    parentPage = somePage;
                }
            }
        }

        if (parentPage == null) {
            Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
            Logger.E(TAG, "Userguide No Parrent Page / id was set. selected " + device.toString());
            Toast toast = Toast.makeText(this, "This content page could not be loaded", Toast.LENGTH_LONG);
            toast.show();
            toast.show();
            finish();
        }

        return parentPage;

    }

    /**
     * position is the page at the left of a swipe and positionOffset runs from 0 to 1 toward the
     * next page. Prev fades in while leaving page 0, and next fades out while approaching the last
     * page. Below alpha 0.1 a button is set GONE so it can't be tapped. Example: with 5 steps,
     * scrolling from 3 to 4 (position 3 = totalSteps - 2) at offset 0.95 gives next an alpha of
     * 0.05, so it is GONE. With exactly 2 steps, position 0 is also the second-to-last page, so
     * the first branch fades both buttons.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (position == 0) {
            prevButton.setAlpha(positionOffset);
            prevButton.setVisibility(positionOffset < 0.1f ? View.GONE : View.VISIBLE);

            if (totalSteps == 2) {
                nextButton.setAlpha(1.0f - positionOffset);
                nextButton.setVisibility(1.0f - positionOffset < 0.1f ? View.GONE : View.VISIBLE);
            } else {
                nextButton.setAlpha(1.0f);
                nextButton.setVisibility(View.VISIBLE);
            }

        } else if (position == totalSteps - 2) {
            nextButton.setAlpha(1.0f - positionOffset);
            nextButton.setVisibility(1.0f - positionOffset < 0.1f ? View.GONE : View.VISIBLE);

            prevButton.setAlpha(1.0f);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the 1-based step number and stops auto-play on both neighbours. getFragmentAtPosition
     * returns null when no fragment carries the tag for a position, such as -1, and the null
     * checks skip those cases.
     */
    @Override
    public void onPageSelected(int position) {
        updateStepText(position + 1);

        if (autoPlay) {
            Fragment selectedFrag = getFragmentAtPosition(position);
            if (selectedFrag != null && selectedFrag instanceof UserGuidePagerAdapter.OnFragmentSelected) {
                ((UserGuidePagerAdapter.OnFragmentSelected) selectedFrag).startAutoPlay();
            }
        }

        Fragment prevFragment = getFragmentAtPosition(position - 1);
        if (prevFragment != null && prevFragment instanceof UserGuidePagerAdapter.OnFragmentSelected) {
            ((UserGuidePagerAdapter.OnFragmentSelected) prevFragment).stopAutoPlay();
        }

        Fragment nextFragment = getFragmentAtPosition(position + 1);
        if (nextFragment != null && nextFragment instanceof UserGuidePagerAdapter.OnFragmentSelected) {
            ((UserGuidePagerAdapter.OnFragmentSelected) nextFragment).stopAutoPlay();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Any user drag clears auto-play until toggleAutoPlay sets it again.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoPlayInFragment();
        }

    }

    /**
     * step is 1-based; both strings take step and totalSteps as format arguments.
     */
    private void updateStepText(int step) {
        stepsText.setContentDescription(getString(R.string.step_indicator_accessibility, step, totalSteps));
        stepsText.setText(getString(R.string.step_indicator, step, totalSteps));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("parent_id").append(" = ? AND ");
        whereClause.append("type_id").append(" = ?");
        // Rows whose parent_id is the chapter id and whose type_id is end-content become pages, in
        // order_id order.
        String[] selectionArgs = new String[]{getParentPage().getId(), String.valueOf(Page.PAGE_TYPE_END_CONTENT)};
        return new CursorLoader(this.getBaseContext(), SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, whereClause.toString(), selectionArgs, "order_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The navigation bar is hidden when there are 0 or 1 steps.
        this.totalSteps = cursor.getCount();
        findViewById(R.id.navContainer).setVisibility(totalSteps < 2 ? View.GONE : View.VISIBLE);

        adapter = new UserGuidePagerAdapter(getSupportFragmentManager(), cursor);
        viewPager.setAdapter(adapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);

        // ViewPager does not report the initial page through onPageSelected, so the call is made
        // here to set "step 1 of n" and apply auto-play to the first fragment.
        onPageSelected(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                stopAutoPlayInFragment();
                previousViewPagerPosition();
                break;
            case R.id.nextButton:
                stopAutoPlayInFragment();
                nextViewPagerPosition();
                break;
            case R.id.ic_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private Fragment getFragmentAtPosition(int position) {
        // Finds the fragment by the tag the adapter derives from the pager id and position.
        return getSupportFragmentManager().findFragmentByTag(adapter.getFragmentName(R.id.viewPager, position));
    }

    /**
     * Clears the flag first, so the next onPageSelected does not start auto-play on the page being
     * moved to.
     */
    private void stopAutoPlayInFragment() {
        autoPlay = false;
        Fragment currentFrag = getFragmentAtPosition(viewPager.getCurrentItem());
        if (currentFrag != null && currentFrag instanceof UserGuidePagerAdapter.OnFragmentSelected) {
            ((UserGuidePagerAdapter.OnFragmentSelected) currentFrag).stopAutoPlay();
        }
    }

    /**
     * Only flips the flag; playback starts at the next onPageSelected.
     */
    public void toggleAutoPlay() {
        autoPlay = !autoPlay;
    }

    public void nextViewPagerPosition() {
        // No bounds check here; ViewPager clamps an index outside 0..count-1 to the nearest valid
        // page.
        setViewPagerPosition(viewPager.getCurrentItem() + 1);
    }

    public void previousViewPagerPosition() {
        setViewPagerPosition(viewPager.getCurrentItem() - 1);
    }

    private void setViewPagerPosition(final int position) {
        // Posting defers the page change to a later main-thread message, after the current click
        // handling returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, true);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

        // The exit animation is set after finish(): slide down when shown as an overlay, otherwise
        // slide right, which mirrors the slide-in used by UserguideActivity.goToContent.
        if (getIntent().getExtras().getBoolean("open_as_overlay_extra", false)) {
            overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
        } else {
            overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
        }
    }


}
