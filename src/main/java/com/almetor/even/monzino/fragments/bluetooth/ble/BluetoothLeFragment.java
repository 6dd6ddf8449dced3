/*
 * Runs a measurement screen for a Bluetooth Low Energy device, on top of the views and fields of
 * BluetoothMeasurationFragment (measurement, device, adapter, btnSaveData, mBluetoothAdapter).
 * initialize starts and binds BluetoothLeService with the parameter's data type code, and once the
 * binding completes mConnection asks the service to connect to the device's address. The service's
 * broadcasts reach mGattUpdateReceiver, which updates the connection label and copies received
 * values into the measurement before refreshing the list. The save button copies those values into
 * every scheduled measurement with the same id in MeasurementRepository, and onDestroy unbinds and
 * unregisters the receiver.
 */
package com.almetor.even.monzino.fragments.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.core.common.shared.data.MeasurementRepository;
import app.core.common.shared.utils.Utils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.fragments.bluetooth.BluetoothMeasurationFragment;
import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import com.almetor.even.monzino.services.bluetooth.ble.BluetoothLeService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Measurement screen for a Bluetooth Low Energy device: BluetoothLeService connects to the device
 * and subscribes to the measurement of the parameter's data type, and each value it broadcasts
 * goes into the first value of the measurement, or, for blood pressure, into its parameters.
 */
public class BluetoothLeFragment extends BluetoothMeasurationFragment {

    public static final String TAG = "BluetoothLeFragment";

    /**
     * Set while the service is connected.
     */
    public BluetoothLeService mBluetoothLeService;

    /**
     * The binder is cast to BluetoothLeService.LocalBinder, so the service must return that binder
     * type; the service reference only exists from onServiceConnected on.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // Connecting is requested as soon as the binding completes, using the address of the
            // device this screen was opened for.
            mBluetoothLeService.connect(device.getAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so that onDestroy skips unbindService once the service has gone away.
            mBluetoothLeService = null;
        }
    };

    /**
     * Registered in onCreateView for the three actions handled below; any other action matches no
     * case and changes nothing.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.almetor.bluetooth.le.ACTION_GATT_CONNECTED":
                    updateConnectionState(R.string.read_data, R.color.colorAccent);
                    break;
                case "com.almetor.bluetooth.le.ACTION_GATT_DISCONNECTED":
                    updateConnectionState(R.string.device_disconnected, android.R.color.darker_gray);
                    break;
                case "com.almetor.bluetooth.le.ACTION_DATA_AVAILABLE":
                    // The presence of the diastolic extra alone selects the blood pressure case;
                    // EXTRA_DATA, EXTRA_DIASTOLIC and EXTRA_PULSE then go to the values whose
                    // parameters have data type codes 4203, 4202 and 8406.
                    if (intent.hasExtra("com.almetor.bluetooth.le.EXTRA_DIASTOLIC")) {
                        // Blood pressure: each value goes to its parameter, as BluetoothHDPFragment does.
                        setValue(4203, intent.getStringExtra("com.almetor.bluetooth.le.EXTRA_DATA"));
                        setValue(4202, intent.getStringExtra("com.almetor.bluetooth.le.EXTRA_DIASTOLIC"));
                        // A missing extra yields null and setValue then skips every value, so a
                        // value written by an earlier broadcast stays as it was.
                        setValue(8406, intent.getStringExtra("com.almetor.bluetooth.le.EXTRA_PULSE"));
                    } else {
                        // Any other measurement expects at least one value: EXTRA_DATA overwrites
                        // the first value, even with null, and the other values are left
                        // untouched.
                        measurement.getValues().get(0).setValue(
                                intent.getStringExtra("com.almetor.bluetooth.le.EXTRA_DATA"));
                    }
                    // Refreshes the list so the new values show, then marks the reading as done.
                    adapter.notifyDataSetChanged();
                    updateConnectionState(R.string.read_data_done, android.R.color.darker_gray);
                    break;
            }
        }
    };

    /**
     * Writes the value into every value whose parameter has the data type code; a missing value
     * changes nothing.
     */
    private void setValue(int dataTypeCode, String value) {
        // Every matching value is written, so two values whose parameters share a data type code
        // both receive the same string.
        for (MeasurableParameterValue temp : measurement.getValues()) {
            MeasurableParameter p = Utils.getMeasurableParameter(temp.getMeasurableParameterId());
            // The null checks sit inside the loop, so a null value or a parameter id with no
            // registry entry leaves that value as it was.
            if (value != null && p != null && p.getDataTypeCode() == dataTypeCode) {
                temp.setValue(value);
            }
        }
    }

    /**
     * Both objects are serialized to JSON with the app's converter and stored under "measurement"
     * and "device" in the fragment arguments.
     */
    public static BluetoothLeFragment newInstance(ScheduledMeasurement measurement, MedicalDevice medicalDevice) {
        final BluetoothLeFragment newFragment = new BluetoothLeFragment();
        Bundle args = new Bundle();

        args.putString("measurement", Utils.getJsonConverter().toJson(measurement));
        args.putString("device", Utils.getJsonConverter().toJson(medicalDevice));

        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    @Override
    public void initialize() {
        // Started as well as bound, so onStartCommand receives the category.
        if (getActivity() != null) {
            Intent startIntent = new Intent(getActivity(), BluetoothLeService.class);
            // The same intent is used for startService and bindService, so both carry the data
            // type code under "Category".
            startIntent.putExtra("Category", measurement.getVitalParameter().getDataTypeCode());

            getActivity().startService(startIntent);
            getActivity().bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Saving is refused if any value is null or empty, so a blood pressure reading missing its
        // pulse shows the toast and changes nothing in the repository.
        btnSaveData.setOnClickListener(v -> {
            for (MeasurableParameterValue temp : measurement.getValues()) {
                if (temp.getValue() == null || temp.getValue().isEmpty()) {
                    Utils.showToast(getActivity(), R.string.no_parameters_to_save, Toast.LENGTH_LONG);
                    return;
                }
            }
            MeasurementRepository repository = MeasurementRepository.getInstance();
            // Both the primary and the secondary group maps are searched, and every scheduled
            // measurement with the same id receives this measurement's values list and the current
            // time as its detection date.
            for (HashMap<?, List<ScheduledMeasurement>> groups :
                    Arrays.asList(repository.measurementGroups, repository.secondaryMeasurementGroups)) {
                for (List<ScheduledMeasurement> measurements : groups.values()) {
                    for (ScheduledMeasurement sm : measurements) {
                        if (sm.getId().equals(measurement.getId())) {
                            sm.setValues(measurement.getValues());
                            sm.setMeasuringDateDetected(new Date());
                        }
                    }
                }
            }
            ((MainActivity) getActivity()).syncNavigationSelection();
        });

        IntentFilter intentFilter = new IntentFilter("com.almetor.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.almetor.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.almetor.bluetooth.le.ACTION_DATA_AVAILABLE");
        // Registered through the Utils helper on the activity; onDestroy unregisters it from that
        // activity directly.
        Utils.registerReceiver(getActivity(), mGattUpdateReceiver, intentFilter);

        // A null adapter means the device has no Bluetooth; the screen pops itself off the back
        // stack but still returns its view for this call.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Utils.showToast(getActivity(), R.string.bluetooth_not_available, Toast.LENGTH_LONG);
            getFragmentManager().popBackStack();
        }
        return contentView;
    }

    /**
     * Cleanup happens only while attached; the service is unbound only while mBluetoothLeService
     * is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() != null) {
            if (mBluetoothLeService != null) {
                getActivity().unbindService(mConnection);
            }
            getActivity().unregisterReceiver(mGattUpdateReceiver);
        }
    }
}
