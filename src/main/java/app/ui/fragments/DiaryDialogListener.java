/*
 * Handles dialog callbacks for a DiaryFragment: every callback dismisses the dialog, and only the
 * positive click also asks the host to clear its attachments.
 */
package app.ui.fragments;

import android.app.AlertDialog;

import app.dialog.callbacks.DialogListener;

public class DiaryDialogListener implements DialogListener {

    public final DiaryFragment host;

    public DiaryDialogListener(DiaryFragment host) {
        this.host = host;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        dialog.dismiss();
        // Runs after dismissal, so the dialog is already closed when the attachments are cleared.
        host.clearAttachments();
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDataConfirmed(AlertDialog dialog, Object data) {
        dialog.dismiss();
    }

    @Override
    public void onActionSelected(AlertDialog dialog, String action) { dialog.dismiss(); }

}
