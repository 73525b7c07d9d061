/*
 * Each test builds HomeActivity through a controller, opens a menu dialog, makes a choice, and
 * checks the editor both at once and after controller.recreate(), which replaces the activity with
 * one built from the stored preferences. The choose helper also checks that each dialog opens on
 * the stored choice, and the last tests check the intents that the outside actions start.
 */
package com.ta.animal.messenger;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import com.ta.animal.messenger.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text style, size and colour, and the outside actions of the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so that recreate can replace the activity. Each use calls activity() afresh, since the
     * old instance is destroyed.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private HomeActivity activity() {
        return controller.get();
    }

    private EditText recreatedEditor() {
        // Destroys the activity and builds a new one, then returns the new instance's editor.
        controller.recreate();
        return activity().findViewById(R.id.etContent);
    }

    private android.app.Dialog openDialog(int menuId, String tag) {
        shadowOf(activity()).clickMenuItem(menuId);
        // Fragment transactions are committed later on the main looper, so without idling
        // findFragmentByTag could still return null.
        shadowOf(activity().getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }

    /** Opens the menu's SingleChoiceDialog, checks that it starts on the stored choice, picks index and presses OK. */
    private void choose(int menuId, String tag, int index) {
        AlertDialog dialog = (AlertDialog) openDialog(menuId, tag);
        ListView list = dialog.getListView();
        // With nothing stored, the default of 0 must be the checked row.
        assertEquals(activity().getIntPreference(tag, 0), list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(index), index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click before the caller makes its assertions.
        shadowOf(activity().getMainLooper()).idle();
    }

    @Test
    public void textStyleIsStoredAppliedAndKept() {
        choose(R.id.action_text_style, BaseActivity.APP_TEXT_STYLE, 2);
        assertEquals(Typeface.ITALIC, ((EditText) activity().findViewById(R.id.etContent)).getTypeface().getStyle());
        assertEquals(Typeface.ITALIC, recreatedEditor().getTypeface().getStyle());
        // The second choice also checks, inside choose, that the dialog now opens on index 2, and
        // then that index 1 gives BOLD.
        choose(R.id.action_text_style, BaseActivity.APP_TEXT_STYLE, 1);
        assertEquals(Typeface.BOLD, ((EditText) activity().findViewById(R.id.etContent)).getTypeface().getStyle());
    }

    @Test
    public void textSizeIsStoredAppliedAndKept() {
        float scaledDensity = activity().getResources().getDisplayMetrics().scaledDensity;
        choose(R.id.action_text_size, BaseActivity.APP_TEXT_SIZE, 3);
        assertEquals(30f, ((EditText) activity().findViewById(R.id.etContent)).getTextSize() / scaledDensity, 0.01f);
        assertEquals(30f, recreatedEditor().getTextSize() / scaledDensity, 0.01f);
        // The stored value is the list index, 3, and not the size in sp.
        assertEquals(3, activity().getIntPreference(BaseActivity.APP_TEXT_SIZE, 0));
    }

    @Test
    public void pickedTextColourIsStoredAppliedAndKept() {
        android.app.Dialog dialog = openDialog(R.id.action_text_color, "colorDialog");
        // The colour at index 1 must differ from the default black, or the checks below would pass
        // without any change.
        int red = activity().getResources().getIntArray(R.array.text_colors)[1];
        assertTrue(red != Color.BLACK);
        // AlertDialog puts the setView content inside appcompat's custom frame. Its child 0 is the
        // grid, and the grid's child 1 is the swatch for index 1.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((GridLayout) custom.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(activity().getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(red, ((EditText) activity().findViewById(R.id.etContent)).getCurrentTextColor());
        assertEquals(red, recreatedEditor().getCurrentTextColor());
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseRatherThanLoseTheirListener() {
        // Leaves both dialogs open through the recreate. Neither fragment may remain afterwards.
        openDialog(R.id.action_text_style, BaseActivity.APP_TEXT_STYLE);
        openDialog(R.id.action_text_color, "colorDialog");
        controller.recreate();
        shadowOf(activity().getMainLooper()).idle();
        assertNull(activity().getSupportFragmentManager().findFragmentByTag(BaseActivity.APP_TEXT_STYLE));
        assertNull(activity().getSupportFragmentManager().findFragmentByTag("colorDialog"));
    }

    private Intent startedBy(int menuId) {
        shadowOf(activity()).clickMenuItem(menuId);
        return shadowOf(activity()).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPageWithoutAStore() {
        // Robolectric does not check whether an activity resolves by default, so the market:
        // intent is simply recorded.
        Intent intent = startedBy(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.ta.animal.messenger"), intent.getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.ta.animal.messenger");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // Only the web intent resolves. With checkActivities(true), the market: intent then throws
        // and the rate action falls back to the web page.
        shadowOf(activity().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity().getApplication()).checkActivities(true);
        assertEquals(web, startedBy(R.id.action_rate).getData());
    }

    @Test
    public void shareTheAppSendsTheStoreLink() {
        Intent chooser = startedBy(R.id.action_share);
        // The share action wraps an ACTION_SEND in a chooser. The plain text must end with the
        // store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.ta.animal.messenger"));
    }

    @Test
    public void reportAProblemStartsAnEmailToSupport() {
        Intent intent = startedBy(R.id.action_report_problem);
        // Must start an ACTION_SENDTO intent whose mailto: data holds the support address.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:support@mail.example"), intent.getData());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        Intent intent = startedBy(R.id.action_more_apps);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Must open the developer's store page in a viewer.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), intent.getData());
    }
}
