/*
 * Stateless dialog button listener that only dismisses the dialog; one shared INSTANCE serves
 * every caller.
 */
package app.adapters;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  public static final DismissClickListener INSTANCE = new DismissClickListener();

  private DismissClickListener() {

  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
