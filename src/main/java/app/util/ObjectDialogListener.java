package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dialog.callbacks.DialogListener;

/**
 * Java {@link java.lang.Object} variant of dialog listener, passes the
 * given object to the handler on click.
 */
public final class ObjectDialogListener implements DialogInterface.OnClickListener {

    /**
     * Dialog handler.
     */
    public final DialogListener handler;
    /**
     * Corresponding Dialog.
     */
    public final AlertDialog dialog;
    /**
     * Set data to return.
     */
    public final Object data;

    public ObjectDialogListener(DialogListener handler, AlertDialog dialog, Object data) {
        this.handler = handler;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.onDataConfirmed(this.dialog, data);
    }

}
