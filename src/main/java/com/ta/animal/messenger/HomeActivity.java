/*
 * Lets the user compose a message that mixes typed text with inline animal icons picked from a
 * three-column grid, then renders the message area to a PNG and hands it to the system share
 * chooser. Tapping an icon inserts an image span at the cursor, sized from the scroll view's
 * width. Sharing first checks storage permissions on Android 6.0 and later, and either builds the
 * image at once or waits for onRequestPermissionsResult. The imageFile field ties saving,
 * bottom-sheet sharing and cleanup together: each share deletes the previous file, and onDestroy
 * deletes the last one. Text size, style and color come from int preferences at start-up and are
 * written back when the user confirms a dialog.
 */
package com.ta.animal.messenger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ta.animal.messenger.adapter.HomeAdapter;
import com.ta.animal.messenger.base.AdsLoadActivity;
import com.ta.animal.messenger.base.BaseActivity;
import com.ta.animal.messenger.dialog.ColorPickerFragment;
import com.ta.animal.messenger.dialog.SingleChoiceDialog;
import com.ta.animal.messenger.utils.BottomSheetDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class HomeActivity extends AdsLoadActivity implements HomeAdapter.OnViewClick {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when this
     * same value comes back.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, and the result handler reads
     * grantResults[0], which matches the first entry here, READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };
    /**
     * The message editor; its text and inline image spans are what the shared bitmap shows.
     */
    private EditText etContent;

    /**
     * Last PNG written by saveToSDcard; null until the first successful share, then read by
     * shareViaBottomSheet and deleteFile.
     */
    private File imageFile;
    private String[] iconNames;
    /**
     * Wraps the editor; its first child is drawn into the shared bitmap, and its width sets the
     * icon size in getScaledImage.
     */
    private ScrollView svItems;
    /**
     * Set true by every icon insertion and reset only by the clear action or a long press on back
     * space, so deleting icons one by one with back space leaves it true.
     */
    private boolean isEmoji = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initializeControls() {
        super.initializeControls();
        // Adapter positions index straight into this array, and onClick reads
        // iconNames[position], so both must use the same array.
        iconNames = getResources().getStringArray(R.array.icons);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.icon_toolbar);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so the icon grid fills row by row, three icons per row.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 3);
        HomeAdapter adapter = new HomeAdapter(this, iconNames);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        // Clicks on grid items are routed to this activity's onClick with the adapter position.
        adapter.setOnViewClick(this);

        svItems = findViewById(R.id.svItems);
        etContent = findViewById(R.id.etContent);
        etContent.setCursorVisible(true);
        etContent.requestFocus();

        // The size and style preferences are list indexes defaulting to 0, and the color is an
        // ARGB int defaulting to black; the dialogs in onOptionsItemSelected write the same keys.
        setTextSize(getIntPreference(BaseActivity.APP_TEXT_SIZE, 0), etContent);
        setFontStyle(getIntPreference(BaseActivity.APP_TEXT_STYLE, 0), etContent);
        setTextColor(getIntPreference(BaseActivity.APP_TEXT_COLOR, Color.BLACK), etContent);

        // Runs 500 ms after setup, after requestFocus above, so the screen opens without the soft
        // keyboard even though the editor has focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.hideKeyboard(HomeActivity.this);
            }
        }, 500);

        // On ACTION_DOWN the parent is told not to intercept, the editor gets focus and the
        // keyboard opens; ACTION_UP releases the parent again. The event is still forwarded to the
        // scroll view's own onTouchEvent so scrolling works, and true is returned so it counts as
        // consumed.
        svItems.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        etContent.requestFocus();
                        BaseActivity.openKeyboard(HomeActivity.this, etContent);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        initializeInApp();
    }

    @Override
    protected void attachListeners() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Long press on the back space action clears the whole message
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View backSpaceView = findViewById(R.id.action_back_space);
                if (backSpaceView != null) {
                    backSpaceView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            isEmoji = false;
                            etContent.setText("");
                            // Returns false, so the long click is not reported as consumed.
                            return false;
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Only the most recent shared image is deleted, because imageFile holds just the last file
        // written.
        deleteFile();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_share_image:
                // Sharing goes ahead when there is typed text or an icon has been inserted,
                // because isEmoji covers messages whose icons the length check alone might not be
                // meant to count.
                if (isEmoji || etContent.getText().length() > 0) {
                    btnShareClick();
                } else {
                    showToast(this, "Please enter message");
                }
                handled = true;
                break;
            case R.id.action_clear:
                isEmoji = false;
                etContent.setText("");
                handled = true;
                break;
            case R.id.action_back_space:
                // A synthetic DEL key-down, flagged as coming from the soft keyboard, makes the
                // editor delete one character or image span before the cursor, the same as the
                // keyboard's back space key.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                etContent.dispatchKeyEvent(event);
                handled = true;
                break;
            case R.id.action_text_style:
                SingleChoiceDialog dialog = new SingleChoiceDialog();
                dialog.setNegativeText("Cancel");
                dialog.setPositiveText("OK");
                dialog.setTitle("Select Text Style");

                Bundle args = new Bundle();
                // The saved index preselects the matching row when the dialog opens.
                args.putInt("position", getIntPreference(APP_TEXT_STYLE, 0));
                dialog.setArguments(args);

                dialog.setItems(getResources().getStringArray(R.array.TextStyle));
                dialog.setListener(new SingleChoiceDialog.WarningListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int position) {
                        // The position is stored first and then read back, so the editor always
                        // shows the value now held in preferences.
                        setIntPreference(APP_TEXT_STYLE, position);
                        setFontStyle(getIntPreference(APP_TEXT_STYLE, 0), etContent);
                    }
                });
                dialog.show(getSupportFragmentManager(), "APP_TEXT_STYLE");
                handled = true;
                break;
            case R.id.action_text_size:
                SingleChoiceDialog dialogSize = new SingleChoiceDialog();
                dialogSize.setNegativeText("Cancel");
                dialogSize.setPositiveText("OK");
                dialogSize.setTitle("Select Text Size");

                Bundle argsSize = new Bundle();
                argsSize.putInt("position", getIntPreference(APP_TEXT_SIZE, 0));
                dialogSize.setArguments(argsSize);

                dialogSize.setItems(getResources().getStringArray(R.array.TextSize));
                dialogSize.setListener(new SingleChoiceDialog.WarningListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int position) {
                        setIntPreference(APP_TEXT_SIZE, position);
                        setTextSize(getIntPreference(APP_TEXT_SIZE, 0), etContent);
                    }
                });
                dialogSize.show(getSupportFragmentManager(), "APP_TEXT_SIZE");
                handled = true;
                break;
            case R.id.action_text_color:
                ColorPickerFragment pickerDialogFragment = new ColorPickerFragment();
                pickerDialogFragment.setOnColorSelectedListener(new ColorPickerFragment.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(@ColorInt int color) {
                        // The chosen color is stored, then read back with black as the fallback
                        // and applied to the editor.
                        setIntPreference(APP_TEXT_COLOR, color);
                        setTextColor(getIntPreference(APP_TEXT_COLOR, Color.BLACK), etContent);
                    }
                });
                pickerDialogFragment.show(getSupportFragmentManager(), "colorDialog");
                handled = true;
                break;
            case R.id.action_rate:
                openRateUs(this);
                handled = true;
                break;
            case R.id.action_share:
                // The package name is appended, so the shared link points to whatever package this
                // build is installed under.
                String text = "Animals Emoticons Messenger Free download, Check out\n\nhttps://play.google.com/store/apps/details?id="
                        + getPackageName();
                shareTextUrl(this, text);
                handled = true;
                break;
            case R.id.action_report_problem:
                sendEmail(this, "support@mail.example");
                handled = true;
                break;
            case R.id.action_more_apps:
                String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
                openWebsite(this, url);
                handled = true;
                break;
            case R.id.action_remove_ads:
                startSingleCategoryInApp();
                handled = true;
                break;
            default:
                // Items not matched above, such as the toolbar navigation button, fall through to
                // the base class.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View view, final int position) {
        isEmoji = true;
        // The adapter position indexes iconNames directly, the same array the grid was built from.
        final String iconName = iconNames[position];

        // The getter ignores its source argument and always returns the icon of this click.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = new BitmapDrawable(getResources(), getScaledImage(iconName));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        // The HTML carries a single img tag; Html.fromHtml calls the getter for it and wraps the
        // returned drawable in an image span inside the Spanned result.
        Spanned cs = Html.fromHtml("<img src ='" + iconName + ".png'/>", imageGetter, null);

        // The span is inserted at the selection start, before any selected text, which is left in
        // place.
        int cursorPosition = etContent.getSelectionStart();
        etContent.getText().insert(cursorPosition, cs);
    }

    private Bitmap getScaledImage(String iconName) {
        // Icons are a sixth of the scroll view's width minus 10 pixels, square; for example, a
        // width of 720 gives 720 / 6 - 10 = 110, so each icon is scaled to 110 x 110.
        int imageSize = svItems.getWidth() / 6 - 10;
        // iconName must match a drawable resource name in this package.
        int resID = getResources().getIdentifier(iconName, "drawable", getPackageName());
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), resID),
                imageSize, imageSize, true
        );
    }

    protected boolean shouldAskPermissions() {
        // True from API 23 upward, where storage permissions must be granted at run time; on older
        // versions they come with installation.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public void btnShareClick() {
        if (shouldAskPermissions()) {
            int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
            int permissionCheckRead = ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
            // If either permission is missing, both are requested and the image is built later in
            // onRequestPermissionsResult; otherwise it is built at once.
            if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED ||
                    permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                loadImageData();
            }
        } else {
            loadImageData();
        }
    }

    private void loadImageData() {
        sendImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Only the first result is checked; when it is denied, or the result array is
                // empty, a dialog explains the limit and no image is shared.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImageData();
                } else {
                    AlertDialog.Builder builder;
                    // The Material light alert theme exists only from API 21, so older versions
                    // use the default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since permission access has not been granted, this app will not be able to share with your friends");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
                break;
        }
    }

    private void sendImage() {
        // The cursor is hidden so it is not drawn into the bitmap, and shown again after saving;
        // the previous shared file is deleted before the new one is written.
        etContent.setCursorVisible(false);
        deleteFile();

        Bitmap bitmap = loadBitmapFromView(svItems);
        saveToSDcard(bitmap);

        etContent.setCursorVisible(true);
    }

    /**
     * load bitmap from scrollview bitmap
     *
     * @param scrollView object
     */
    private Bitmap loadBitmapFromView(ScrollView scrollView) {
        // Caps the bitmap height; content 2500 pixels tall is cut to 1920, losing its bottom 580
        // pixels, while content 800 tall stays 800.
        final int MAX_HEIGHT = 1920;

        int height = scrollView.getChildAt(0).getHeight();
        int width = scrollView.getChildAt(0).getWidth();

        if (height > MAX_HEIGHT)
            height = MAX_HEIGHT;

        // ARGB_8888 takes four bytes per pixel, so a 1080 x 1920 capture holds 1080 * 1920 * 4 =
        // 8,294,400 bytes in memory.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Filling with white first makes any transparent areas of the content come out white in
        // the PNG.
        canvas.drawPaint(paint);

        // Drawing the child rather than the scroll view captures the content from its top,
        // whatever the scroll offset, clipped to the bitmap's height.
        scrollView.getChildAt(0).draw(canvas);

        return bitmap;
    }

    /**
     * save bitmap to SDcard and then share the image
     *
     * @param bitmapImage bitmap
     */
    private void saveToSDcard(Bitmap bitmapImage) {
        try {
            // Files go in a fixed folder directly under the external storage root.
            String myPath = Environment.getExternalStorageDirectory().toString() + "/AnimalsMessenger";

            File directory = new File(myPath);

            // The mkdir result is only logged; if the folder cannot be created, opening the stream
            // below throws and the catch shows the error toast.
            if (!directory.isDirectory())
                Log.d("TAG", "" + directory.mkdir());

            // Names run from image_0 to image_999; FileOutputStream overwrites any existing file
            // with the same name.
            int randomNumber = new Random().nextInt(1000);
            imageFile = new File(myPath, "image_" + randomNumber + ".png");

            FileOutputStream fos = new FileOutputStream(imageFile);

            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            //Share Image
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // The stream extra is a file URI pointing straight at the saved PNG, and the chooser
            // is titled with the app name.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating the folder, writing the file or starting the chooser ends
            // here, with only a toast for the user.
            showToast(this, "Could not share the image");
        }
    }

    /**
     * show bottom sheet
     */
    public void shareViaBottomSheet() {
        // The listener receives the app the user picked from the bottom sheet and sends the last
        // saved image to it.
        BottomSheetDialogUtil dialogUtil = new BottomSheetDialogUtil(this, new BottomSheetDialogUtil.ItemListener() {
            @Override
            public void onItemClick(ResolveInfo appInfo) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    // Shares whatever file the last save wrote to imageFile.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    // With a picked app the intent names its activity directly, so no chooser
                    // appears; with a null appInfo the intent stays implicit and the system
                    // resolves it.
                    if (appInfo != null) {
                        share.setComponent(new ComponentName(appInfo.activityInfo.packageName,
                                appInfo.activityInfo.name));
                    }
                    startActivity(share);
                } catch (Exception e) {
                    // Errors from building or starting the share intent are reported with the same
                    // toast used by saveToSDcard.
                    e.printStackTrace();
                    showToast(HomeActivity.this, "Could not share the image");
                }
            }
        });
        dialogUtil.showBottomSheetDialog();
    }

    /**
     * file delete
     */
    private void deleteFile() {
        // Deletes only a regular file that exists; a null imageFile, meaning nothing was shared
        // yet, is skipped.
        if (imageFile != null && imageFile.isFile() && imageFile.exists())
            Log.d("TAG", "" + imageFile.delete());
    }

}
