package app.dialog.callbacks;

import android.app.AlertDialog;

// Implementazione di default di DialogListener
public class DefaultDialogListener implements DialogListener {

    /**
     * Every callback only dismisses the dialog; data and action are ignored. Subclasses override
     * just the events they need to handle.
     */
    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Implementazione di default: chiudi il dialogo
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        // Implementazione di default: chiudi il dialogo
        dialog.dismiss();
    }

    @Override
    public void onDataConfirmed(AlertDialog dialog, Object data) {
        // Implementazione di default: chiudi il dialogo
        dialog.dismiss();
    }

    @Override
    public void onActionSelected(AlertDialog dialog, String action) {
        // Implementazione di default: chiudi il dialogo
        dialog.dismiss();
    }
}
