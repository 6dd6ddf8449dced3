/*
 * Lists medical devices, one row each with the device's name and producer. Each view holder
 * registers itself as the click handler of its whole row and reports a tap to an optional
 * ItemClickListener, together with the row's adapter position.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callbacks.ItemClickListener;
import app.shared.view.helper.ViewInflater;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.MedicalDevice;

import java.util.List;

public class MedicalDeviceAdapter extends RecyclerView.Adapter{
    public List<MedicalDevice> devices;
    /**
     * Assigned from outside after construction; while it is null, taps on rows are ignored.
     */
    public ItemClickListener listener;

    public MedicalDeviceAdapter(List<MedicalDevice> devices, Context context) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MedicalDeviceViewHolder medicalDeviceViewHolder = (MedicalDeviceViewHolder)holder;

        MedicalDevice medicalDevice = devices.get(position);

        medicalDeviceViewHolder.nameText.setText(medicalDevice.getName());
        medicalDeviceViewHolder.producerText.setText(medicalDevice.getProducer());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = ViewInflater.inflate(viewGroup, R.layout.row_medical_device, viewGroup, false);
        return new MedicalDeviceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null device list yields zero rows.
        if (devices != null)
            return devices.size();
        else return 0;
    }

    /**
     * A non-static inner class, so its clicks can read the adapter's current listener field.
     */
    public class MedicalDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText, producerText;

        public MedicalDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_medical_device_name);
            producerText = (TextView) itemView.findViewById(R.id.tv_medical_device_producer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the reported position follows later
            // list changes rather than the bind-time position, and it is RecyclerView.NO_POSITION
            // while an update is pending.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
