/*
 * Expands or collapses a collapsible row's values layout by comparing the clicked view's text with
 * the app's show and hide strings: show expands the layout and relabels the toggle to hide, hide
 * collapses it and relabels to show.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.application.AppController;

public class ToggleValuesClickListener implements View.OnClickListener
{
  public final CollapsibleParameterAdapter.CollapsibleViewHolder holder;

  public ToggleValuesClickListener(CollapsibleParameterAdapter adapter, CollapsibleParameterAdapter.CollapsibleViewHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    TextView toggle = (TextView)view;

    // The expanded state lives only in the toggle's text; text matching neither string does
    // nothing.
    if (toggle.getText().toString().equals(AppController.getInstance().getResources().getString(R.string.show)))
    {
      AppUtils.expandView(holder.valuesLayout);
      toggle.setText(AppController.getInstance().getResources().getString(R.string.hide));
    }
    else if (toggle.getText().toString().equals(AppController.getInstance().getResources().getString(R.string.hide)))
    {
      AppUtils.collapseView(holder.valuesLayout);
      toggle.setText(AppController.getInstance().getResources().getString(R.string.show));
    }
  }
}
