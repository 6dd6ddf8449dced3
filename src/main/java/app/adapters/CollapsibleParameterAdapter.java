/*
 * Lists MeasurableParameter items in rows from row_measurable_parameter, each showing name,
 * description and measure unit plus a toggle text. Binding attaches a new
 * ToggleValuesClickListener to the toggle, which expands or collapses the row's values layout and
 * switches the toggle's text between the show and hide strings. The list is read on every bind and
 * count.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.MeasurableParameter;

import java.util.List;

public class CollapsibleParameterAdapter extends RecyclerView.Adapter
{
  public List<MeasurableParameter> parameters;

  /**
   * Static, so holders keep no reference to the adapter; the toggle listener receives the holder
   * to reach valuesLayout.
   */
  public static class CollapsibleViewHolder extends RecyclerView.ViewHolder
  {
    public TextView nameView;
    public TextView descriptionView;
    public TextView unitView;
    public TextView toggleButton;
    public RelativeLayout valuesLayout;

    public CollapsibleViewHolder(View view)
    {
      super(view);

      nameView = (TextView) view.findViewById(R.id.tv_measurable_name);
      descriptionView = (TextView) view.findViewById(R.id.tv_measurable_description);
      unitView = (TextView) view.findViewById(R.id.tv_measure_unit);
      toggleButton = (TextView) view.findViewById(R.id.tv_show_collapse_values);
      valuesLayout = (RelativeLayout)view.findViewById(R.id.rv_collapse_or_show);
    }
  }

  public CollapsibleParameterAdapter(List<MeasurableParameter> parameters)
  {
    this.parameters = parameters;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_measurable_parameter,parent,false);
    return new CollapsibleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    CollapsibleViewHolder collapsibleViewHolder = (CollapsibleViewHolder)holder;
    MeasurableParameter measurableParameter = parameters.get(position);

    collapsibleViewHolder.nameView.setText(measurableParameter.getName());
    collapsibleViewHolder.descriptionView.setText(measurableParameter.getDescription());
    collapsibleViewHolder.unitView.setText(measurableParameter.getMeasureUnit());
    // A fresh listener is set on every bind, replacing the one from the row's previous item; it
    // holds the holder rather than a position, so it acts on whichever row the holder shows now.
    collapsibleViewHolder.toggleButton.setOnClickListener(new ToggleValuesClickListener(this, collapsibleViewHolder));
  }

  @Override
  public int getItemCount()
  {
    // A null list gives zero rows.
    return ((parameters != null) ? parameters.size() : 0) ;
  }
}
