/*
 * Dialog listener that closes the dialog on every callback (positive, negative, data or action)
 * and does nothing else; the adapter passed to its constructor is not kept.
 */
package app.adapters;

import android.app.AlertDialog;

import app.dialog.callbacks.DialogListener;

public class DismissDialogCallback implements DialogListener {

  public DismissDialogCallback(ScheduledMeasurementAdapter adapter) {

  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    dialog.dismiss();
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
  public void onActionSelected(AlertDialog dialog, String action) {
    dialog.dismiss();
  }
}
