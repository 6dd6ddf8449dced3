package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dialog.callbacks.DialogListener;

/**
 * Dialog click handler.
 */
public final class DialogPositiveListener implements DialogInterface.OnClickListener {

    /**
     * Dialog handler.
     */
    public final DialogListener handler;
    /**
     * Corresponding Dialog.
     */
    public final AlertDialog dialog;

    /**
     * Constructor.
     *
     * @param linkedTo Dialog to be linked to handler
     */
    public DialogPositiveListener(DialogListener handler, AlertDialog linkedTo) {
        this.handler = handler;
        this.dialog = linkedTo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        handler.onPositiveClick(dialog);
    }

}
