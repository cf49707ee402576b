/*
 * Runs the welcome pager, where a swipe or the prev, next and skip buttons move between pages and
 * the buttons fade with the scroll position. The start button opens WizardActivity and closes this
 * screen. It stays disabled until tosCheckStateChanged(true) is called, and a click also needs the
 * "hasAgreedTOS" pref to be true. A device-list request goes out through a RoboSpice SpiceManager
 * in onCreate. The manager is started in onStart and told to stop in onStop.
 */
package com.gallatia.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.octo.android.robospice.SpiceManager;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.service.request.GallatiaGetDevices;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.view.adapter.WelcomePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private WelcomePagerAdapter adapter;
    private CirclePageIndicator pageIndicator;
    private View startButton;
    private View prevButton;
    private View nextButton;
    private View skipButton;
    private ViewPager viewPager;

    /**
     * Created with the activity so it exists before onCreate issues its request.
     */
    private SpiceManager gallatiaSpiceManager = new SpiceManager(AFLGoogleHttpClientSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);

        // The listener is null, so the response is not handled in this class.
        gallatiaSpiceManager.execute(new GallatiaGetDevices(), null);


        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);

        skipButton = findViewById(R.id.skipButton);
        startButton = findViewById(R.id.startButton);
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);

        // Stays disabled until tosCheckStateChanged enables it.
        startButton.setEnabled(false);

        skipButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.nextButton:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.skipButton:
                // The target comes from the pager's child view count; ViewPager clamps any index
                // past the last page to the last page.
                viewPager.setCurrentItem(viewPager.getChildCount() + 1);
                break;
            case R.id.startButton:

                // Both the enabled button and the stored preference must agree; if the pref is
                // false, the click does nothing.
                if (SupportApp.getInstance().getFromSharedPrefs("hasAgreedTOS", false)) {
                    goToWizard();
                }
                break;
            default:
                break;
        }
    }

    private void goToWizard() {
        startActivity(new Intent(WelcomeActivity.this, WizardActivity.class));
        // Finishing removes this screen from the back stack, so Back from the wizard does not
        // return here.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        // At position 0, skip fades out and prev fades in as the first page is left. At position
        // 1, next fades out and start fades in. Example: at position 1 with offset 0.5, next and
        // start both have alpha 0.5 and are visible; at 0.95, next is GONE. Other positions leave
        // the buttons as they were.
        switch (position) {
            // case on what page we are currently
            case 0: {
                skipButton.setAlpha(1.0f - positionOffset);
                skipButton.setVisibility(1.0f - positionOffset < 0.1f ? View.GONE : View.VISIBLE);

                prevButton.setAlpha(positionOffset);
                prevButton.setVisibility(positionOffset < 0.1f ? View.GONE : View.VISIBLE);

                nextButton.setAlpha(1.0f);
                nextButton.setVisibility(View.VISIBLE);

                startButton.setAlpha(0.0f);
                startButton.setVisibility(View.GONE);
                break;
            }
            case 1: {
                nextButton.setAlpha(1.0f - positionOffset);
                nextButton.setVisibility(1.0f - positionOffset < 0.1f ? View.GONE : View.VISIBLE);

                startButton.setAlpha(positionOffset);
                startButton.setVisibility(positionOffset < 0.1f ? View.GONE : View.VISIBLE);

                prevButton.setAlpha(1.0f);
                prevButton.setVisibility(View.VISIBLE);

                skipButton.setAlpha(0.0f);
                skipButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void tosCheckStateChanged(boolean checked) {
        startButton.setEnabled(checked);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The application context is used to bind the manager to its service for the visible
        // lifetime of the screen.
        gallatiaSpiceManager.start(getApplicationContext());
    }

    @Override
    protected void onStop() {
        // Stops the manager before super.onStop, pairing with the start in onStart.
        gallatiaSpiceManager.shouldStop();
        super.onStop();
    }
}
