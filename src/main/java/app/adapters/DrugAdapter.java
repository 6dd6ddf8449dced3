/*
 * Shows drugs by name in rows from row_drug. Tapping a row passes its current adapter position to
 * itemClickListener when one is set; tapping the row's info button opens that drug's detail
 * through a DrugClickListener, which relies on the context stored here.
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

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.Drug;

import java.util.List;

public class DrugAdapter extends RecyclerView.Adapter {

  public class DrugViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    public ImageButton infoButton;

    public DrugViewHolder(View view) {
      super(view);

      nameView = (TextView)view.findViewById(R.id.tv_drug);
      infoButton = (ImageButton)view.findViewById(R.id.btn_info_drug);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The position is read at click time, so it follows items moved after binding.
      if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
    }
  }

  public List<Drug> drugs;
  public Context context;

  public ItemClickListener itemClickListener;

  public DrugAdapter(List<Drug> drugs, Context context, DayReference dayType)
  {
    this.drugs = drugs;
    // Kept for DrugClickListener, which casts it to MainActivity, so the info button works only
    // when this context is a MainActivity.
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drug,parent,false);
    return new DrugViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    DrugViewHolder drugViewHolder = (DrugViewHolder)holder;
    final Drug drug = drugs.get(position);
    drugViewHolder.nameView.setText(drug.getName());

    // BIND THE EVENT OF INFO
    drugViewHolder.infoButton.setOnClickListener(new DrugClickListener(this, drug));

  }

  @Override
  public int getItemCount() {
    // A null list gives zero rows.
    return ((drugs == null) ? 0 : drugs.size()) ;
  }
}
