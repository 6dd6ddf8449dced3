/*
 * Drives a Bluetooth health-device reading for one scheduled measurement and stores the result. On
 * view creation it checks for a Bluetooth adapter and listens for Bluetooth being switched on.
 * initialize starts and binds BluetoothHDPService, passing the measurement's data type code. Once
 * bound, the fragment registers its own Messenger, and the service's replies arrive on
 * mIncomingHandler, which updates the status header or writes readings into matching parameter
 * values. Saving requires every value to be filled, sends a message to the service and copies the
 * values into matching MeasurementRepository entries; onDestroy unbinds and unregisters under the
 * same conditions used to bind and register.
 */
package com.almetor.even.monzino.fragments.bluetooth.hdp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.core.common.shared.data.MeasurementRepository;
import app.core.common.shared.utils.Utils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.fragments.bluetooth.BluetoothMeasurationFragment;
import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import com.almetor.even.monzino.services.bluetooth.hdp.BluetoothHDPService;

import java.util.Date;
import java.util.List;

public class BluetoothHDPFragment extends BluetoothMeasurationFragment {

    public static final String TAG = "BluetoothHDPFragment";
    /**
     * True from onServiceConnected until onServiceDisconnected; reset to false in onCreateView and
     * read by onDestroy to decide whether to unbind.
     */
    public boolean mHealthServiceBound;
    /**
     * Messenger to the bound service; null until onServiceConnected and again after disconnection,
     * which sendMessage checks before sending.
     */
    public Messenger mHealthService;
    /**
     * Cached in onCreateView; the handler's 104 and 105 cases read status strings from it.
     */
    public Resources mRes;

    @SuppressLint("HandlerLeak")
    public Handler mIncomingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Colours need a Context, so the header changes below are skipped once the fragment
            // has no activity, while the status text is still set.
            Activity activity = getActivity();

            switch (msg.what) {

                // These codes are accepted and ignored, as are 101 and 103 below.
                case 100:
                    break;

                case 102:
                    Log.d(TAG, "STATUS_CREATE_CHANNEL enabled");
                    break;

                case 101:
                case 103:
                    break;

                // Marks the read as in progress with its status text and an accent-coloured
                // header.
                case 104:
                    mStatusMessage.setText(mRes.getString(R.string.read_data));
                    if (activity != null) {
                        header_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    }
                    break;

                // Marks the read as finished with the done text and a gray header.
                case 105:
                    mStatusMessage.setText(mRes.getString(R.string.read_data_done));
                    if (activity != null) {
                        header_layout.setBackgroundColor(
                                ContextCompat.getColor(activity, android.R.color.darker_gray));
                    }
                    break;

                // Writes arg1 as a decimal string into every value whose parameter has data type
                // code 4203, so arg1 72 becomes "72"; values whose parameter lookup returns null
                // are skipped, then the list is redrawn.
                case 500:
                        for (MeasurableParameterValue temp : measurement.getValues()) {
                            MeasurableParameter p = Utils.getMeasurableParameter(temp.getMeasurableParameterId());
                            if (p != null && p.getDataTypeCode() == 4203) {
                                temp.setValue("" + msg.arg1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    break;
                // Same as 500, but for parameters with data type code 8406.
                case 501:
                    for (MeasurableParameterValue temp : measurement.getValues()) {
                        MeasurableParameter p = Utils.getMeasurableParameter(temp.getMeasurableParameterId());
                        if (p != null && p.getDataTypeCode() == 8406) {
                            temp.setValue("" + msg.arg1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

                // Same as 500, but for parameters with data type code 4202.
                case 502:
                    for (MeasurableParameterValue temp : measurement.getValues()) {
                        MeasurableParameter p = Utils.getMeasurableParameter(temp.getMeasurableParameterId());
                        if (p != null && p.getDataTypeCode() == 4202) {
                            temp.setValue("" + msg.arg1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case 504:
                    // The value is in hundredths: 1234 becomes "12.34", and 950 "9.50".
                    String weightValue = String.valueOf(msg.arg1);
                    // Insert a decimal point before the last two digits
                    if (weightValue.length() > 2) {
                        StringBuilder sb = new StringBuilder(weightValue);
                        sb.insert(weightValue.length() - 2, ".");
                        weightValue = sb.toString();
                    }
                    // The formatted string, or the unchanged digits when arg1 has two digits or
                    // fewer (95 stays "95"), goes into every value whose parameter has code 4211.
                    for (MeasurableParameterValue temp : measurement.getValues()) {
                        MeasurableParameter p = Utils.getMeasurableParameter(temp.getMeasurableParameterId());
                        if (p != null && p.getDataTypeCode() == 4211) {
                            temp.setValue(weightValue);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Any other code is handed to the base Handler.
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Sent as replyTo when registering, so the service's answers land in mIncomingHandler.
     */
    public final Messenger mMessenger = new Messenger(mIncomingHandler);
    /**
     * Bound by initialize with BIND_AUTO_CREATE; the system calls back here when the service is up
     * or lost.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            mHealthServiceBound = true;

            // Register this client, then send the vital parameter's data type code
            Message msg = Message.obtain(null, 200);
            // replyTo tells the service which Messenger to answer.
            msg.replyTo = mMessenger;

            mHealthService = new Messenger(iBinder);

            try {
                mHealthService.send(msg);
                // The same code goes into the Category extra in initialize; a RemoteException on
                // the first send skips this one as well.
                mHealthService.send(Message.obtain(null, 300, measurement.getVitalParameter().getDataTypeCode(), 0));
            } catch (RemoteException e) {
                Log.w(TAG, "Unable to register client to service.");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // With the reference cleared, later sendMessage calls log and return instead of
            // sending, and the flag stops onDestroy from unbinding.
            mHealthService = null;
            mHealthServiceBound = false;
        }
    };
    /**
     * Registered in onCreateView; when Bluetooth turns on it calls initialize again to start and
     * bind the service, and every other state or action is ignored.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Falls back to BluetoothAdapter.ERROR when the extra is absent, which never
                // equals STATE_ON.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    initialize();
                }
            }
        }
    };

    /**
     * Only adapter state changes are listened for.
     */
    private IntentFilter initIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * The measurement and device are stored as JSON strings from Utils.getJsonConverter under the
     * keys "measurement" and "device".
     */
    public static BluetoothHDPFragment newInstance(ScheduledMeasurement measurement, MedicalDevice medicalDevice) {
        final BluetoothHDPFragment newFragment = new BluetoothHDPFragment();
        Bundle args = new Bundle();

        args.putString("measurement", Utils.getJsonConverter().toJson(measurement));
        args.putString("device", Utils.getJsonConverter().toJson(medicalDevice));

        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Sends what with value in arg1; without a connection the message is dropped after a log line,
     * and a RemoteException is logged rather than thrown.
     */
    private void sendMessage(int what, int value) {

        if (mHealthService == null) {
            Log.d(TAG, "Health Service not connected.");
            return;
        }

        try {
            mHealthService.send(Message.obtain(null, what, value, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to reach service.");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the fragment has no activity. startService keeps the service running on
     * its own, and bindService then connects mConnection, creating the service if needed; the
     * intent carries the data type code under "Category".
     */
    @Override
    public void initialize() {

        if (getActivity() != null) {
            Intent startIntent = new Intent(getActivity(), BluetoothHDPService.class);
            startIntent.putExtra("Category", measurement.getVitalParameter().getDataTypeCode());

            getActivity().startService(startIntent);
            getActivity().bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class builds the view; everything below works on fields this class inherits,
        // such as btnSaveData and mBluetoothAdapter.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving is refused with a toast when any value is null or empty, so nothing is
                // sent or stored until every parameter has a reading.
                for (MeasurableParameterValue temp : measurement.getValues()) {
                    if (temp.getValue() == null || temp.getValue().isEmpty()) {
                        Utils.showToast(getActivity(), R.string.no_parameters_to_save, Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Message 301 goes to the service before the repository is updated; with no
                // connection it is dropped and saving still continues.
                sendMessage(301, 0);

                // Each scheduled measurement with the same id in any primary group gets this
                // measurement's value list and the current time as detected date, and the
                // navigation selection is re-synced for each match.
                for (List<ScheduledMeasurement> measurements : MeasurementRepository.getInstance().measurementGroups.values()) {
                    for (ScheduledMeasurement sm : measurements) {
                        if (sm.getId().equals(measurement.getId())) {
                            sm.setValues(measurement.getValues());
                            sm.setMeasuringDateDetected(new Date());
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).syncNavigationSelection();
                            }
                        }
                    }
                }

                // Same update for the secondary groups, where a match is applied only while the
                // fragment has an activity.
                for (List<ScheduledMeasurement> measurements : MeasurementRepository.getInstance().secondaryMeasurementGroups.values()) {
                    for (ScheduledMeasurement sm : measurements) {
                        if (sm.getId().equals(measurement.getId()) && getActivity() != null) {
                            sm.setValues(measurement.getValues());
                            sm.setMeasuringDateDetected(new Date());
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).syncNavigationSelection();
                            }
                        }
                    }
                }

            }
        });

        // Handler cases 104 and 105 read from mRes, so it is set here.
        mRes = getResources();

        // Cleared so that onDestroy does not unbind before onServiceConnected has run.
        mHealthServiceBound = false;

        // Get Bluetooth Adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If Bluetooth is not available. Finish
        if (mBluetoothAdapter == null) {
            // Without an adapter but with a fragment manager, the fragment shows a toast, pops
            // itself off the back stack and returns before the receiver is registered; with no
            // fragment manager it falls through to registration.
            if (getFragmentManager() != null) {
                Utils.showToast(getActivity(), R.string.bluetooth_not_available,
                        Toast.LENGTH_LONG);
                getFragmentManager().popBackStack();
                return contentView;
            }
        }

        if (getActivity() != null) {
            // onDestroy unregisters only when mBluetoothAdapter is not null.
            Utils.registerReceiver(getActivity(), mReceiver, initIntentFilter());
        }

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once the fragment is detached, neither the unbind nor the unregister happens. Without
        // an adapter onCreateView registered no receiver.
        if (getActivity() != null) {
            // Unbinds only if a connection was made and has not been lost.
            if (mHealthServiceBound) {
                getActivity().unbindService(mConnection);
            }

            // Mirrors the adapter check in onCreateView, the condition under which the receiver
            // was registered.
            if (mBluetoothAdapter != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
        }
    }
}
