/*
 * Builds its dialog in code: a four-column GridLayout of square swatches, one for each entry of
 * the colour array, set as the custom view of an AlertDialog with a Cancel button. Each swatch's
 * click handler keeps its own colour, reports it through the field listener and closes the dialog.
 * onCreate closes any instance restored from saved state before a swatch can be tapped.
 */
package com.ta.animal.messenger.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

import com.ta.animal.messenger.R;

/**
 * Shows the colours of R.array.text_colors as swatches; a tap hands that colour to the listener
 * and closes the dialog. The listener is held only in a field, so it must be set before showing;
 * a dialog that the system recreates has lost it and closes.
 */
public class ColorPickerFragment extends DialogFragment {
    /**
     * Set only through the setter and not saved with the fragment's state, so it is null after the
     * system recreates the fragment.
     */
    private ColorSelectedListener colorSelectedListener;

    public void setOnColorSelectedListener(ColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means this is a restored instance without a listener. SettingsTest
        // checks that no fragment with this tag remains after a recreate.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Converts 48 dp to pixels. At density 2.0 it is 96 px, giving 24 px padding and 12 px
        // margins on each side of each swatch.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(getActivity());
        // With four columns, rows follow the colour count, so 12 colours would fill 3 rows.
        grid.setColumnCount(4);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        // final lets each click listener capture its own colour from this iteration.
        for (final int color : getResources().getIntArray(R.array.text_colors)) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorSelectedListener.onColorSelected(color);
                    dismiss();
                }
            });
            // Every swatch gets its own params object with fixed width and height, so each swatch
            // is a square.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Select Text Color");
        builder.setView(grid);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * The colour is passed as a packed ARGB int.
     */
    public interface ColorSelectedListener {
        void onColorSelected(@ColorInt int color);
    }
}
