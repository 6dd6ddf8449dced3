/*
 * Shows one scheduled measurement taken with a Bluetooth device. The measurement and the device
 * arrive as JSON in the fragment arguments. The view lists the measurement's values through
 * MeasurableParameterValueAdapter, one per measurable parameter of its vital parameter. When the
 * measurement has no values yet, it seeds an empty value for each parameter so every one gets a
 * row. updateConnectionState changes the status text and header colour from any thread, and
 * initialize does nothing here.
 */
package com.almetor.even.monzino.fragments.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MeasurableParameterValueAdapter;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.ArrayList;
import java.util.List;

public class BluetoothMeasurationFragment extends AbstractBluetoothFragment {

    /**
     * Hides the base class TAG with this class's own name.
     */
    public static final String TAG = BluetoothMeasurationFragment.class.getSimpleName();

    public MedicalDevice device;
    public ScheduledMeasurement measurement;
    public MeasurableParameterValueAdapter adapter;
    /**
     * The hosting activity, captured in onCreate; updateConnectionState uses it instead of looking
     * the activity up again.
     */
    public Context mContext;
    public TextView mStatusMessage;
    public Button btnGetData;
    public Button btnSaveData;
    public TextView tvParameterName;
    public TextView tvMeasurationNote;
    public LinearLayout header_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        Bundle args = getArguments();
        // The arguments must carry the "measurement" JSON; onCreateView dereferences measurement
        // without a null check.
        if (args != null) {
            measurement = AppUtils.createGson().fromJson(args.getString("measurement"),
                    ScheduledMeasurement.class);
            device = AppUtils.createGson().fromJson(args.getString("device"),
                    MedicalDevice.class);
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_measuration, container, false);
        TITLE = "Misurazione Bluetooth";
        RecyclerView recyclerView = view.findViewById(R.id.rv_measuration_params);
        header_layout = view.findViewById(R.id.ll_header_bluetooth);
        btnSaveData = view.findViewById(R.id.btn_save_data);
        btnGetData = view.findViewById(R.id.btn_get_data);
        tvParameterName = view.findViewById(R.id.tv_parameter_name);
        tvMeasurationNote = view.findViewById(R.id.tv_measuration_note);
        mStatusMessage = view.findViewById(R.id.tv_connection_state);
        // Values are seeded only when missing or empty; existing values are kept. For example, a
        // vital parameter with two measurable parameters whose ids are 4 and 7 and no values gets
        // two entries, (4, "") and (7, "").
        if (measurement.getValues() == null || measurement.getValues().isEmpty()) {
            measurement.setValues(new ArrayList<>());
            List<MeasurableParameter> measurableParameters = measurement.getVitalParameter().getMeasurableParameters();
            for (MeasurableParameter measurableParameter : measurableParameters) {
                MeasurableParameterValue measurableParameterValue =
                        new MeasurableParameterValue(measurableParameter.getId(), "");
                measurement.getValues().add(measurableParameterValue);
            }
        }
        tvParameterName.setText(measurement.getVitalParameter().getName());
        // The adapter is given the list held by measurement, including any entries just seeded.
        this.adapter = new MeasurableParameterValueAdapter(mContext, measurement.getValues());
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    /**
     * resourceId is a string resource and colorId a colour resource. Callers on any thread are
     * fine because the view changes are posted to the UI thread. The call is skipped when the
     * fragment is not added; the colour comes from the activity, so a block that runs after the
     * fragment is detached still finds it.
     */
    public void updateConnectionState(final int resourceId, final int colorId) {

        // The views used below are assigned in onCreateView, so this must not be called before the
        // view exists.
        if (mContext instanceof Activity && this.isAdded()) {
            Activity activity = (Activity) mContext;
            // On the UI thread the block runs at once; from other threads it is queued, so it may
            // run after the isAdded check no longer holds.
            activity.runOnUiThread(() -> {
                mStatusMessage.setText(resourceId);
                header_layout.setBackgroundColor(activity.getResources().getColor(colorId));
            });
        }
    }
}
