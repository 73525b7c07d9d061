/*
 * Robolectric tests that start HomeActivity afresh before each test and drive it through grid
 * taps, menu items and touch events. They check the editor's text, its image spans and its default
 * style, along with the soft keyboard state reported by the input method shadow.
 */
package com.ta.animal.messenger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app, insert an icon, type and edit, back space, clear. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private EditText etContent;

    @Before
    public void setUp() {
        // setupActivity takes the activity through to visible, so the grid and compose area are
        // laid out and have sizes.
        activity = Robolectric.setupActivity(HomeActivity.class);
        etContent = activity.findViewById(R.id.etContent);
    }

    private InputMethodManager imm() {
        return (InputMethodManager) activity.getSystemService(HomeActivity.INPUT_METHOD_SERVICE);
    }

    /**
     * Treats a child index as the adapter position. This holds only while every item is on screen
     * and the grid is unscrolled, which the first test supports by comparing the child count with
     * the icon count.
     */
    private void tapIcon(int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.getChildAt(position).performClick();
    }

    @Test
    public void opensWithMenuIconGridAndDefaultStyle() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(11, toolbar.getMenu().size());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(activity.getResources().getStringArray(R.array.icons).length, grid.getChildCount());
        assertEquals(Typeface.NORMAL, etContent.getTypeface().getStyle());
        // Dividing the pixel size by scaledDensity converts it back to sp, so the default must be
        // 18 sp.
        assertEquals(18f, etContent.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Color.BLACK, etContent.getCurrentTextColor());

        // Even after a show request and 500 ms of main-looper time, the keyboard must still be
        // hidden at start.
        imm().showSoftInput(etContent, 0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(imm()).isSoftInputVisible());
    }

    @Test
    public void tappedIconsGoInAtTheCursorScaledToTheComposeArea() {
        etContent.setText("ab");
        // Places the cursor between 'a' and 'b'. Each icon goes in at the cursor, which then moves
        // past it, so "ab" becomes "a?b" and then "a??b", with spans at 1 and 2 and 'b' at index
        // 3.
        etContent.setSelection(1);
        tapIcon(0);
        tapIcon(2);

        final Editable text = etContent.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // getSpans gives no guaranteed order, so the spans are sorted by start offset before being
        // compared in order.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        // The expected icon edge is a sixth of the compose area's width minus 10. For example, a
        // width of 480 gives 70 px.
        int size = activity.findViewById(R.id.svItems).getWidth() / 6 - 10;
        int[] expectedColors = {Color.rgb(230, 126, 34), Color.rgb(33, 150, 243)};
        for (int i = 0; i < 2; i++) {
            assertEquals(1 + i, text.getSpanStart(spans[i]));
            Bitmap bitmap = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
            assertEquals(size, bitmap.getWidth());
            assertEquals(size, bitmap.getHeight());
            // The centre pixel of each scaled bitmap must equal the colour listed for that icon,
            // which ties each span to the icon that was tapped.
            assertEquals(expectedColors[i], bitmap.getPixel(size / 2, size / 2));
        }
        assertEquals('b', text.charAt(3));
    }

    @Test
    public void touchOnComposeAreaFocusesEditorAndOpensKeyboard() {
        // Below the editor's lines, where the compose area itself takes the touch.
        View svItems = activity.findViewById(R.id.svItems);
        long now = SystemClock.uptimeMillis();
        // A touch 10 px from the left and 5 px above the bottom of the compose area.
        svItems.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, svItems.getHeight() - 5, 0));
        assertTrue(etContent.hasFocus());
        assertTrue(shadowOf(imm()).isSoftInputVisible());
    }

    @Test
    public void backSpaceDeletesOneCharacterOrIconAndLongPressEmpties() {
        etContent.setText("ab");
        etContent.setSelection(2);
        tapIcon(1);
        // An icon takes up one character of the text.
        assertEquals(3, etContent.getText().length());

        // The cursor is at the end, so the first back space removes the icon and the second
        // removes 'b'.
        shadowOf(activity).clickMenuItem(R.id.action_back_space);
        assertEquals("ab", etContent.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_back_space);
        assertEquals("a", etContent.getText().toString());

        // The long press goes to the menu item's view in the toolbar, so the action must be shown
        // there and not only in the overflow menu.
        activity.findViewById(R.id.action_back_space).performLongClick();
        assertEquals("", etContent.getText().toString());
    }

    @Test
    public void clearEmptiesTheMessageSoNothingIsShared() {
        tapIcon(0);
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals("", etContent.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_share_image);
        // With the text now empty, sharing the image must stop at the prompt.
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
    }
}
