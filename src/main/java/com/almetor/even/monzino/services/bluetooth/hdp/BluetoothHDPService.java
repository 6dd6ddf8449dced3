package com.almetor.even.monzino.services.bluetooth.hdp;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import app.core.common.shared.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import standin.bluetooth.health.BluetoothHealth;

/**
 * Health Device Profile sink for BluetoothHDPFragment, driven through Messengers: 200 registers
 * the client (replyTo), 300 registers a sink for the data type in arg1, 301 unregisters it and
 * stops the service. The client hears 100/101 (sink registered/unregistered), 102/103 (channel
 * opened/closed), 104/105 (reading/done) and the values read: 500 systolic, 501 pulse and 502
 * diastolic (mmHg, beats per minute), 504 weight in hundredths of a kilo.
 * When a Bluetooth device connects, the service opens a channel to it and reads its IEEE
 * 11073-20601 style APDUs: association request, fixed scan reports, release request.
 */
public class BluetoothHDPService extends Service {

    public static final String TAG = "BluetoothHDPService";
    // Standard configurations (dev-config-id) of a blood pressure monitor and of a weighing scale
    private static final int CONFIG_BLOOD_PRESSURE = 0x02BC;
    private static final int CONFIG_SCALE = 0x05DC;

    public BluetoothHealth mBluetoothHealth = new BluetoothHealth();
    public BluetoothHealth.AppConfiguration mHealthAppConfig;
    public Messenger mClient;
    public int mDevConfigId;

    public final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    mClient = msg.replyTo;
                    break;
                case 300:
                    mBluetoothHealth.registerSinkAppConfiguration(TAG, msg.arg1, mHealthCallback);
                    break;
                case 301:
                    mBluetoothHealth.unregisterAppConfiguration(mHealthAppConfig);
                    stopSelf();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    public final BluetoothHealth.Callback mHealthCallback = new BluetoothHealth.Callback() {
        @Override
        public void onHealthAppConfigurationStatusChange(BluetoothHealth.AppConfiguration config, int status) {
            if (status == BluetoothHealth.APP_CONFIG_REGISTRATION_SUCCESS) {
                mHealthAppConfig = config;
                sendMessage(100, 0);
            } else if (status == BluetoothHealth.APP_CONFIG_UNREGISTRATION_SUCCESS) {
                mHealthAppConfig = null;
                sendMessage(101, 0);
            }
        }

        @Override
        public void onHealthChannelStateChange(BluetoothHealth.AppConfiguration config, BluetoothDevice device,
                                               int prevState, int newState, ParcelFileDescriptor fd, int channelId) {
            if (newState == BluetoothHealth.STATE_CHANNEL_CONNECTED) {
                sendMessage(102, 0);
                new Thread(() -> readChannel(fd)).start();
            } else if (newState == BluetoothHealth.STATE_CHANNEL_DISCONNECTED) {
                sendMessage(103, 0);
            }
        }
    };

    /**
     * Opens a channel to each device that connects while a sink is registered.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mHealthAppConfig != null) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mBluetoothHealth.connectChannelToSource(device, mHealthAppConfig);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.registerReceiver(this, mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Reads APDUs (choice and length as big-endian shorts, then the body) until the device asks to
     * release the association or closes the channel. Runs on its own thread, since reads block.
     */
    public void readChannel(ParcelFileDescriptor fd) {
        sendMessage(104, 0);
        try (DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(fd))) {
            int choice;
            do {
                choice = in.readUnsignedShort();
                byte[] apdu = new byte[in.readUnsignedShort()];
                in.readFully(apdu);
                ByteBuffer body = ByteBuffer.wrap(apdu);
                if (choice == 0xE200) {
                    // AARQ: data-proto-id, system-id, dev-config-id
                    mDevConfigId = body.getShort(10);
                } else if (choice == 0xE700 && body.getShort(12) == 0x0D1D) {
                    // PRST carrying MDC_NOTI_SCAN_REPORT_FIXED
                    readScanReport(body);
                }
            } while (choice != 0xE400);
        } catch (IOException e) {
            Log.w(TAG, "Channel closed before the association was released.", e);
        }
        sendMessage(105, 0);
    }

    /**
     * The observations of a fixed scan report, read by the standard configuration of the device:
     * object handle, length, value.
     */
    private void readScanReport(ByteBuffer body) {
        int count = body.getShort(20);
        body.position(24);
        for (int i = 0; i < count; i++) {
            int handle = body.getShort();
            int end = body.getShort() + body.position();
            if (mDevConfigId == CONFIG_BLOOD_PRESSURE && handle == 1) {
                sendMessage(500, sfloat(body.getShort()));
                sendMessage(502, sfloat(body.getShort()));
            } else if (mDevConfigId == CONFIG_BLOOD_PRESSURE && handle == 2) {
                sendMessage(501, sfloat(body.getShort()));
            } else if (mDevConfigId == CONFIG_SCALE && handle == 1) {
                // FLOAT: 8-bit exponent, 24-bit mantissa, both signed
                int raw = body.getInt();
                sendMessage(504, (int) Math.round(((raw << 8) >> 8) * Math.pow(10, (raw >> 24) + 2)));
            }
            body.position(end);
        }
    }

    /**
     * SFLOAT: 4-bit exponent, 12-bit mantissa, both signed, rounded to a whole number.
     */
    private static int sfloat(short raw) {
        return (int) Math.round(((raw << 20) >> 20) * Math.pow(10, raw >> 12));
    }

    private void sendMessage(int what, int value) {
        if (mClient == null) {
            Log.d(TAG, "No client registered.");
            return;
        }
        try {
            mClient.send(Message.obtain(null, what, value, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to reach client.", e);
        }
    }
}
