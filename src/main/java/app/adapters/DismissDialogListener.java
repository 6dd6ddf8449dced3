/*
 * A single shared dialog button listener whose one action is dismissing the dialog it is attached
 * to; use INSTANCE.
 */
package app.adapters;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
  public static final DismissDialogListener INSTANCE = new DismissDialogListener();

  private DismissDialogListener()
  {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
