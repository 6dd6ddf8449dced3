/*
 * Binds a list of ActivityCategory items into RecyclerView rows inflated from row_activity_type,
 * showing each item's description. Each row's holder registers itself as the row's click listener
 * and forwards clicks, with the row's current adapter position, to the public itemClickListener
 * field if one is set. The list is read on every bind and count, so changes to it must be followed
 * by adapter notifications for rows to match.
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
import app.model.types.ActivityCategory;
import app.model.types.DayReference;

import com.almetor.even.monzino.R;

import java.util.List;

public class ActivityTypeAdapter extends RecyclerView.Adapter {

  public class ActivityTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView descriptionView;

    public ActivityTypeViewHolder(View view) {
      super(view);

      descriptionView = (TextView)view.findViewById(R.id.tv_activity_type);
      ImageButton infoButton = (ImageButton)view.findViewById(R.id.btn_info_activity_type);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The position is read at click time, so it follows items moved after binding; it can be
      // RecyclerView.NO_POSITION if the row's item was just removed.
      if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
    }
  }

  public List<ActivityCategory> activityTypes;

  public ItemClickListener itemClickListener;

  public ActivityTypeAdapter(List<ActivityCategory> activityTypes, Context context, DayReference dayType)
  {
    this.activityTypes = activityTypes;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_type,parent,false);
    return new ActivityTypeViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ActivityTypeViewHolder activityTypeViewHolder = (ActivityTypeViewHolder)holder;
    final ActivityCategory activityType = activityTypes.get(position);
    activityTypeViewHolder.descriptionView.setText(activityType.description);

  }

  @Override
  public int getItemCount() {
    // A null list gives zero rows instead of failing.
    return ((activityTypes == null) ? 0 : activityTypes.size()) ;
  }
}
