/*
 * Lists vital parameters by name in rows from row_vital_parameter. Each row gets an info button
 * bound to a VitalParameterClickListener, and a warning button shown only when the parameter has
 * at least one custom scheduled measurement for the adapter's day. Those measurements come from
 * AppState, vitalMeasurements for today and pendingVitalMeasurements for yesterday, looked up by
 * the parameter. Row clicks forward the current adapter position to itemClickListener when one is
 * set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callbacks.ItemClickListener;
import app.model.types.DayReference;
import app.state.AppState;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VitalParameterAdapter extends RecyclerView.Adapter {

  public class VitalParameterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    public ImageButton infoButton;
    public ImageButton warningButton;

    public VitalParameterViewHolder(View view) {
      super(view);

      nameView = (TextView)view.findViewById(R.id.tv_vitalname);
      infoButton = (ImageButton)view.findViewById(R.id.btn_info_vital);
      warningButton = (ImageButton)view.findViewById(R.id.btn_warning_vital);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
    }
  }

  public List<VitalParameter> parameters;
  public Context context;
  /**
   * Decides which AppState collection onBindViewHolder reads for the warning check.
   */
  public DayReference dayType;

  public ItemClickListener itemClickListener;

  public VitalParameterAdapter(List<VitalParameter> parameters, Context context, DayReference dayType)
  {
    this.parameters = parameters;
    this.context = context;
    this.dayType = dayType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vital_parameter,parent,false);
    return new VitalParameterViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    VitalParameterViewHolder vitalParameterViewHolder = (VitalParameterViewHolder)holder;
    final VitalParameter vitalParameter = parameters.get(position);
    vitalParameterViewHolder.nameView.setText(vitalParameter.getName());

    // BIND THE EVENT OF INFO
    vitalParameterViewHolder.infoButton.setOnClickListener(new VitalParameterClickListener(this, vitalParameter));

    // FIND OUT IF THIS PARAMETER HAS A CUSTOM MEASUREMENT
    List<ScheduledMeasurement> list = new ArrayList<ScheduledMeasurement>();
    // The lookup must return a list for every listed parameter, since list.iterator() below is
    // called on it directly; for any other dayType the empty list is kept and no warning shows.
    if (dayType == DayReference.TODAY){
      list = AppState.getInstance().vitalMeasurements.get(vitalParameter);
    }else if (dayType == DayReference.YESTERDAY){
      list = AppState.getInstance().pendingVitalMeasurements.get(vitalParameter);
    }
    Iterator<ScheduledMeasurement> measurementIterator = list.iterator();

    boolean hasCustomMeasurement = false;

    // Stops at the first custom measurement; with measurements regular, custom, regular it stops
    // after the second.
    while (measurementIterator.hasNext()){
      ScheduledMeasurement measurement = measurementIterator.next();
      if (measurement.isCustom()){
        hasCustomMeasurement = true; break;
      }
    }

    // Both branches set the visibility, so a recycled row never keeps the warning of its previous
    // parameter.
    if (hasCustomMeasurement){
      // SHOW THE WARNING BUTTON
      vitalParameterViewHolder.warningButton.setVisibility(View.VISIBLE);
      // A new WarningClickListener per bind; it opens the drug-interaction alert using the
      // adapter's context.
      vitalParameterViewHolder.warningButton.setOnClickListener(new WarningClickListener(this));

    }else{
      // HIDE THE WARNING BUTTON
      vitalParameterViewHolder.warningButton.setVisibility(View.GONE);
    }

  }

  @Override
  public int getItemCount() {
    return ((parameters != null) ? parameters.size() : 0) ;
  }
}
