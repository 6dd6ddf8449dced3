/*
 * Shows a fixed warning alert, built by DialogBuilder with the adapter's context and a
 * DefaultDialogListener on its Ok button, saying the vital parameter's measurement may be affected
 * by drugs in the therapy plan.
 */
package app.adapters;

import android.view.View;

import app.dialog.DialogBuilder;
import app.dialog.callbacks.DefaultDialogListener;
import app.util.AlertType;

public class WarningClickListener implements View.OnClickListener
{
  public final VitalParameterAdapter adapter;

  public WarningClickListener(VitalParameterAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    DialogBuilder.createAlertDialog(adapter.context, AlertType.WARNING, "Attenzione", "La misurazione di questo parametro vitale potrebbe essere influenzata da alcuni farmaci presenti nel tuo piano terapeutico.",
      "Ok", new DefaultDialogListener()).show();
  }
}
