/*
 * Shows a dialog with a single-choice list, checks the row given by the int "position" argument at
 * start, and reports the row checked when the positive button is pressed. The caller fills the
 * fields through the setters, attaches an arguments Bundle and then shows the fragment. The
 * positive click reads the checked position from the dialog's list view and passes it, with the
 * dialog, to the WarningListener.
 */
package com.ta.animal.messenger.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ta.animal.messenger.R;

/**
 * Title, items, button texts and listener are held only in fields, so the setters must be called
 * before the dialog is shown; a dialog that the system recreates has lost them and closes.
 */
@SuppressLint("ValidFragment")
public class SingleChoiceDialog extends DialogFragment {
    private String positiveText = "";
    private String negativeText = "";
    private String title = "";
    private String[] items = null;
    private WarningListener warningListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setListener(WarningListener warningListener) {
        this.warningListener = warningListener;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must return a Bundle here; if it lacks "position", Bundle.getInt gives 0,
        // so the first item starts checked.
        int position = getArguments().getInt("position");

        /**
         * Instantiate an AlertDialog.Builder with its constructor
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        // With a null listener, tapping a row only moves the check mark; nothing is reported until
        // the positive button is pressed.
        builder.setSingleChoiceItems(items, position, null);
        // A null listener on the negative button means it only dismisses the dialog.
        builder.setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        // This shadows the outer position and reads the row checked now, not the
                        // initial one; it can be -1 (ListView.INVALID_POSITION) when no row is
                        // checked.
                        int position = alert.getListView().getCheckedItemPosition();
                        // setListener must have been called before a positive click reaches this
                        // line.
                        warningListener.onPositive(dialog, position);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Callback for the positive button, receiving the dialog and the checked row index.
     */
    public interface WarningListener {
        void onPositive(DialogInterface dialog, int position);
    }

}
