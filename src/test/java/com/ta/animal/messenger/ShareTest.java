/*
 * Tests image sharing from HomeActivity. An empty message is refused, the storage permissions are
 * requested and their refusal is handled, a PNG of the message is written into one folder on
 * external storage and deleted when the activity is destroyed, and the bottom sheet lists the apps
 * that accept image/png. The share helper grants the permissions first, so a click goes straight
 * to the chooser.
 */
package com.ta.animal.messenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share the message as a PNG, and through the bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    /**
     * The folder where each shared PNG is expected to be written.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "AnimalsMessenger");

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.etContent)).setText(text);
        // Lets main-thread work queued by the text change run before the share.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Shares with the permissions granted; returns the ACTION_SEND inside the chooser. */
    private Intent share() {
        // Granting the permissions before the click means no permission request comes between the
        // click and the chooser.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_share_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emptyMessageIsNotShared() {
        shadowOf(activity).clickMenuItem(R.id.action_share_image);
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        // Nothing is requested and nothing is started, so the empty check comes before the
        // permission check.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsShowFunctionalityLimited() {
        type("hello");
        shadowOf(activity).clickMenuItem(R.id.action_share_image);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked);

        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 1 with both permissions denied must show the "Functionality limited"
        // dialog.
        activity.onRequestPermissionsResult(1, asked, new int[]{denied, denied});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Functionality limited", shadowOf(dialog).getTitle().toString());
        // The only started activity is the platform's permission request from the earlier click,
        // so the denial itself must start nothing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedShareWritesOnePngOfTheMessageAndDeletesItOnDestroy() {
        // Builds a message of 151 lines: "Hello" plus 150 more.
        StringBuilder longMessage = new StringBuilder("Hello");
        for (int i = 0; i < 150; i++) {
            longMessage.append("\nline ").append(i);
        }
        type(longMessage.toString());
        // Shares twice. Exactly one file must remain in the folder afterwards, so the second share
        // does not leave the first PNG behind.
        share();
        Intent send = share();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(folder, png.getParentFile());
        assertEquals(1, folder.listFiles().length);

        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // The height must be 1920 px even for a message this long.
        assertEquals(1920, bitmap.getHeight());
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() - 1, 0));
        boolean drawn = false;
        // The first 40 rows must hold at least one pixel that is not white, which shows that text
        // was drawn at the top.
        for (int x = 0; x < bitmap.getWidth() && !drawn; x++) {
            for (int y = 0; y < 40 && !drawn; y++) {
                drawn = bitmap.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue("the message is drawn", drawn);

        // Tearing the activity down must delete the PNG.
        controller.pause().stop().destroy();
        assertFalse(png.exists());
    }

    @Test
    public void bottomSheetListsImageSharersAndSendsTheLastPngToTheOnePicked() {
        // Registers two apps as handlers of ACTION_SEND with type image/png, so that both appear
        // in the sheet.
        String[] apps = {"com.example.chat", "com.example.mail"};
        for (String app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".ShareActivity";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app;
            info.nonLocalizedLabel = app;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/png"), info);
        }
        type("hello");
        Uri png = share().getParcelableExtra(Intent.EXTRA_STREAM);

        // Runs AsyncTask work at once on the calling thread, so the list of apps loads without a
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.shareViaBottomSheet();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // A measure and a 320 by 200 layout give the list a size, so it creates child views to
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 320, 200);
        // Tapping the second row must send the last PNG's Uri explicitly to the second app's
        // activity and close the sheet.
        list.getChildAt(1).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertEquals(apps[1], sent.getComponent().getPackageName());
        assertEquals(apps[1] + ".ShareActivity", sent.getComponent().getClassName());
        assertEquals(png, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sheet.isShowing());
    }
}
