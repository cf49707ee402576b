/*
 * Drives the onboarding pages with Robolectric. Every test launches the splash activity and casts
 * the result to WelcomeActivity, so each one expects the splash to hand over to the welcome pages.
 * The tests then tap views by id and check four things: the pager's page, which navigation buttons
 * are visible, what the terms page's checkboxes write to shared preferences, and which activity is
 * on top afterwards. The helper methods all read the welcome field, so they only work once a test
 * has assigned it.
 */
package com.gallatia.support;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.activity.TosDetailActivity;
import com.gallatia.support.activity.WelcomeActivity;
import com.gallatia.support.activity.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The welcome pages, and the terms and privacy texts they open. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Host host = new Host();
    /**
     * Assigned at the start of every test, and read by each helper below.
     */
    private WelcomeActivity welcome;

    /**
     * Calls host.settle after the tap so the assertions see what it started. The checkbox taps on
     * the terms page skip this and are asserted straight away.
     */
    private void click(int id) {
        welcome.findViewById(id).performClick();
        host.settle();
    }

    private int page() {
        // Pages count from 0. The tests treat page 2, where skip lands and start shows, as the
        // last page.
        return ((ViewPager) welcome.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private boolean shown(int id) {
        return welcome.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View termsPage(int id) {
        // A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment at position 2. It is only called after skip has brought that
        // page up.
        return welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2")
                .getView().findViewById(id);
    }

    @Test
    public void pagesAreTurnedWithNextPrevAndSkipAndEndOnTheTermsPage() {
        welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        assertEquals(0, page());
        // Page 0 shows skip and next, but neither prev nor start.
        assertTrue(shown(R.id.skipButton) && shown(R.id.nextButton) && !shown(R.id.prevButton) && !shown(R.id.startButton));

        click(R.id.nextButton);
        assertEquals(1, page());
        // The middle page trades skip for prev, and next stays.
        assertTrue(shown(R.id.prevButton) && shown(R.id.nextButton) && !shown(R.id.skipButton));
        click(R.id.prevButton);
        assertEquals(0, page());

        // Skip goes straight from page 0 to page 2, missing page 1. There, start replaces next.
        click(R.id.skipButton);
        assertEquals(2, page());
        assertTrue(shown(R.id.startButton) && !shown(R.id.nextButton));
    }

    @Test
    public void startOpensTheWizardOnlyOnceTheTermsAreAgreed() {
        welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        click(R.id.skipButton);
        View start = welcome.findViewById(R.id.startButton);
        // Start stays disabled until the terms checkbox is ticked.
        assertFalse(start.isEnabled());

        termsPage(R.id.tosCheckbox).performClick();
        assertTrue(start.isEnabled());
        // The default passed is false, so this only passes if the tick stored true under
        // hasAgreedTOS.
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("hasAgreedTOS", false));
        termsPage(R.id.tosCheckbox).performClick();
        assertFalse(start.isEnabled());
        // Tapping the disabled start must leave the welcome pages on top.
        start.performClick();
        host.settle();
        host.top(WelcomeActivity.class);

        termsPage(R.id.tosCheckbox).performClick();
        click(R.id.startButton);
        host.top(WizardActivity.class);
        // Exactly one activity is left, so starting the wizard finished the welcome pages.
        assertEquals(1, host.activities().size());
    }

    @Test
    public void analyticsCheckboxStoresTheOptOut() {
        welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        click(R.id.skipButton);
        CheckBox analytics = (CheckBox) termsPage(R.id.analitycsCheckbox);

        analytics.performClick();
        // The first tap stores the opt-out. Passing true as the default means only a stored false
        // passes here. The second tap is checked with default false, so it must have stored true.
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", true));
        analytics.performClick();
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", false));
    }

    @Test
    public void termsAndPrivacyTextsOpenUnderTheirTitleAndCloseOrBackLeaves() {
        welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        click(R.id.skipButton);

        termsPage(R.id.tosText).performClick();
        host.settle();
        TosDetailActivity terms = host.top(TosDetailActivity.class);
        // The default of 0 makes a missing extra fail. The terms text sends 22, and the privacy
        // text sends 33.
        assertEquals(22, terms.getIntent().getIntExtra("tos_type_id", 0));
        assertEquals("Terms of use", ((TextView) terms.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().startsWith("These terms of use"));
        // The close icon and, below, the back key each return to the welcome pages.
        terms.findViewById(R.id.ic_close).performClick();
        host.settle();
        host.top(WelcomeActivity.class);

        termsPage(R.id.analyticsText).performClick();
        host.settle();
        TosDetailActivity privacy = host.top(TosDetailActivity.class);
        assertEquals(33, privacy.getIntent().getIntExtra("tos_type_id", 0));
        assertEquals("Privacy policy", ((TextView) privacy.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.text)).getText().toString().startsWith("This app stores"));
        host.back();
        host.top(WelcomeActivity.class);
    }
}
