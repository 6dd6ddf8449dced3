/*
 * A single shared dialog button listener whose one action is dismissing the dialog it is attached
 * to; use INSTANCE.
 */
package app.adapters;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener
{
  public static final CancelDialogListener INSTANCE = new CancelDialogListener();

  private CancelDialogListener()
  {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
