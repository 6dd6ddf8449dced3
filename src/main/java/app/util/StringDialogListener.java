/*
 * Click listener that passes the dialog and option text captured at construction to the handler's
 * onActionSelected.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dialog.callbacks.DialogListener;

/**
 * Dialog click handler.
 */
public final class StringDialogListener implements DialogInterface.OnClickListener {

    /**
     * Dialog handler.
     */
    public final DialogListener handler;
    /**
     * Corresponding Dialog.
     */
    public final AlertDialog dialog;
    /**
     * Dialog selected option.
     */
    public final String text;

    public StringDialogListener(DialogListener handler, AlertDialog dialog, String text) {
        this.handler = handler;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports the stored dialog rather than the clicked interface and ignores which, so every
        // click sends the same text.
        handler.onActionSelected(this.dialog, text);
    }

}
