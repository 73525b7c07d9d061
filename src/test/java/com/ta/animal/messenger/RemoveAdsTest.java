/*
 * Drives the remove-ads purchase through BillingProcessor's test switch and checks three things:
 * the banner's visibility, the flag stored under PREF_SKU_ADS, and the state after the activity is
 * recreated. The switch is static, so tearDown resets it after every test.
 */
package com.ta.animal.messenger;

import android.content.SharedPreferences;
import android.view.View;

import com.ta.animal.messenger.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import billing.BillingProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remove ads through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    @After
    public void tearDown() {
        // Without this reset, a bought state would carry over into later tests in the same JVM.
        BillingProcessor.setBoughtForTest(false);
    }

    @Test
    public void adsStayUnpaidAndGoOnceBoughtAlsoAtTheNextStart() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PrefConstants.APP_PREFS, 0);

        // With the switch off, the purchase fails: the toast appears, the banner stays and the
        // flag stays false.
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(prefs.getBoolean(Constants.PrefConstants.PREF_SKU_ADS, false));
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());

        BillingProcessor.setBoughtForTest(true);
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(prefs.getBoolean(Constants.PrefConstants.PREF_SKU_ADS, false));

        // The switch is still on here, because it is reset only in tearDown. The recreated
        // activity must start with the banner hidden.
        controller.recreate();
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
    }
}
