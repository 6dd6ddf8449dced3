package app.dialog.callbacks;

import android.app.AlertDialog;

// Interfaccia per gestire gli eventi del dialog
public interface DialogListener {
    void onPositiveClick(AlertDialog dialog);
    void onNegativeClick(AlertDialog dialog);
    // Metodo per passare dati
    void onDataConfirmed(AlertDialog dialog, Object data);
    /**
     * RequestDispatcher compares action with the download, close and ok string resources.
     */
    void onActionSelected(AlertDialog dialog, String action);
}
