/*
 * Shows Agenda entries in RecyclerView rows from row_agenda_item: the event type's description as
 * a header, then the title, time, extra text and an icon picked by event type. Rows forward clicks
 * with their current adapter position to itemClickListener when one is set. setAgendas only
 * replaces the list reference, so the caller has to notify the adapter for the rows to change.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callbacks.ItemClickListener;
import app.model.types.EventType;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.scheduling.Agenda;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AgendaAdapter extends RecyclerView.Adapter {

  public class AgendaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView, nameView, dateView, extraView;
    public ImageView iconView;

    public AgendaViewHolder(View view) {
      super(view);

      titleView = (TextView)view.findViewById(R.id.tv_header);
      nameView = (TextView)view.findViewById(R.id.tv_name);
      dateView = (TextView)view.findViewById(R.id.tv_date);
      extraView = (TextView)view.findViewById(R.id.tv_extra);
      iconView = (ImageView)view.findViewById(R.id.iv_agenda_item);

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The position is read at click time, so it follows items moved after binding.
      if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
    }
  }

  public List<Agenda> agendas;
  public SimpleDateFormat timeFormat;

  public ItemClickListener itemClickListener;

  public AgendaAdapter(List<Agenda> agendas){
    // One formatter serves every row and shows 24-hour hour and minute, so a time of 2:05 pm reads
    // 14:05.
    timeFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
    this.agendas = agendas;
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public List<Agenda> getAgendas() {
    return agendas;
  }

  public void setAgendas(List<Agenda> agendas) {
    this.agendas = agendas;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_agenda_item,parent,false);
    return new AgendaViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AgendaViewHolder agendaViewHolder = (AgendaViewHolder)holder;
    final Agenda agenda = agendas.get(position);
    // getType() must not be null here, since its description is read directly.
    agendaViewHolder.titleView.setText(agenda.getType().description);
    agendaViewHolder.nameView.setText(agenda.getTitle());
    agendaViewHolder.dateView.setText(timeFormat.format(agenda.getTime()));
    agendaViewHolder.extraView.setText(agenda.getExtra());
    // Only MEASUREMENT, DOSE and ACTIVITY set an icon; for other types the image view keeps
    // whatever it already showed.
    if(agenda.getType() == EventType.MEASUREMENT)
      agendaViewHolder.iconView.setImageResource(R.drawable.ic_row_parameter);
    else if(agenda.getType() == EventType.DOSE)
      agendaViewHolder.iconView.setImageResource(R.drawable.ic_row_drug);
    else if(agenda.getType() == EventType.ACTIVITY)
      agendaViewHolder.iconView.setImageResource(R.drawable.ic_row_activity);
  }

  @Override
  public int getItemCount() {
    // A null list gives zero rows.
    return ((agendas != null) ? agendas.size() : 0) ;
  }
}
