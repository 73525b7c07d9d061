/*
 * onCreate sets the layout, then calls initializeControls and then attachListeners, so both hooks
 * can find views in the layout and listeners can be wired after controls are prepared. The int
 * preferences all go to one private preferences file, where a chosen size index, style index or
 * colour can be stored and then applied to an EditText. The static helpers need only a Context, so
 * they work from any screen.
 */
package com.ta.animal.messenger.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ta.animal.messenger.R;
import com.ta.animal.messenger.utils.Constants;

/**
 * Sets the layout and calls the subclass's setup, keeps the user's choices in
 * Constants.PrefConstants.APP_PREFS, applies them to an editor, and starts the outside actions
 * (store page, shares, e-mail, web page).
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The same strings serve as preference keys and, as SettingsTest shows, as the tags of the
     * dialogs that set them.
     */
    public static final String APP_TEXT_SIZE = "APP_TEXT_SIZE";
    public static final String APP_TEXT_STYLE = "APP_TEXT_STYLE";
    public static final String APP_TEXT_COLOR = "APP_TEXT_COLOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the hooks, because they look up views in this layout.
        setContentView(getLayoutResourceId());
        initializeControls();
        attachListeners();
    }

    protected abstract int getLayoutResourceId();

    /**
     * Optional hook that does nothing by default.
     */
    protected void initializeControls() {
    }

    /**
     * Each subclass must supply this. It runs after initializeControls.
     */
    protected abstract void attachListeners();

    /**
     * Returns defaultValue when the key has never been written.
     */
    public int getIntPreference(String key, int defaultValue) {
        return getSharedPreferences(Constants.PrefConstants.APP_PREFS, MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * apply() writes to disk in the background, but the value is visible to the next
     * getIntPreference call at once.
     */
    public void setIntPreference(String key, int value) {
        getSharedPreferences(Constants.PrefConstants.APP_PREFS, MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Applies the size at that index of R.array.TextSize, in sp.
     */
    public void setTextSize(int index, EditText editText) {
        // The index must lie inside the array, or an ArrayIndexOutOfBoundsException is thrown, and
        // each entry must parse as a float. SettingsTest picks index 3 and expects 30 sp.
        String[] sizes = getResources().getStringArray(R.array.TextSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(sizes[index]));
    }

    /**
     * R.array.TextStyle follows Typeface's style constants, so the index is the style.
     */
    public void setFontStyle(int index, EditText editText) {
        // For example, index 1 gives Typeface.BOLD and index 2 gives Typeface.ITALIC, as
        // SettingsTest checks.
        editText.setTypeface(Typeface.create(Typeface.DEFAULT, index));
    }

    /**
     * Takes a packed ARGB colour value, not a colour resource id.
     */
    public void setTextColor(@ColorInt int color, EditText editText) {
        editText.setTextColor(color);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View stands in. It is not attached to a window, so its
        // window token is null.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as a request the user did not make explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this package's page in the store app, or the web store page where no store app is.
     */
    public static void openRateUs(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market: scheme is handled by a store app. When no activity resolves it,
            // startActivity throws ActivityNotFoundException and the web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // openWebsite has no catch, so this fallback still throws when no browser resolves the
            // web URL.
            openWebsite(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void shareTextUrl(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser titled with the app name lets the user pick the target app every time.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.app_name)));
    }

    public static void sendEmail(Context context, String email) {
        // ACTION_SENDTO with a mailto: URI is resolved only by apps that handle that scheme. No
        // exception is caught here.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        context.startActivity(intent);
    }

    public static void openWebsite(Context context, String url) {
        // An ActivityNotFoundException passes straight to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
