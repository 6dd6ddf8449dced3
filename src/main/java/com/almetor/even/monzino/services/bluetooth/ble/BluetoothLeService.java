package com.almetor.even.monzino.services.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * Bound service holding one GATT connection at a time: bluetoothGatt and deviceAddress refer to
 * the latest connectGatt call. Bound clients call its methods through LocalBinder.getService();
 * results reach them as broadcasts.
 */
public class BluetoothLeService extends Service {

    // heart rate measurement
    public static final UUID heartRateMeasurement = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    // glucose measurement
    public static final UUID glucoseMeasurement = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

    // blood pressure measurement
    public static final UUID bloodPressureMeasurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    // temperature measurement
    public static final UUID temperatureMeasurement = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");

    // weight measurement
    public static final UUID weightMeasurement = UUID.fromString("00002a9D-0000-1000-8000-00805f9b34fb");

    public static final String logTag = BluetoothLeService.class.getSimpleName();
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public String deviceAddress;
    public int category;

    private static final int STATE_DISCONNECTED = 0;
    public int connectionState;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence the check.
        // category starts at 0 and keeps its previous value when the extra is absent.
        if (intent != null) {
            if (intent.hasExtra("Category")) {
                category = intent.getIntExtra("Category", 0);
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing and nulling here sends the next connect() down the new-connection path, because
        // the reuse path requires a non-null bluetoothGatt.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public final IBinder binder = new LocalBinder();

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Only connected and disconnected states are handled; intermediate states broadcast
            // nothing. Service discovery starts on every connect, and its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.almetor.bluetooth.le.ACTION_GATT_CONNECTED";
                connectionState = BluetoothProfile.STATE_CONNECTED;
                sendBroadcast(new Intent(intentAction));
                Log.i(logTag, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(logTag, "Attempting to start service discovery:" + bluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.almetor.bluetooth.le.ACTION_GATT_DISCONNECTED";
                // The local constant 0 equals BluetoothProfile.STATE_DISCONNECTED.
                connectionState = STATE_DISCONNECTED;
                Log.i(logTag, "Disconnected from GATT server.");
                broadcastAction(BluetoothLeService.this, intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure only a warning is logged: no subscription is set up and clients get no
            // broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction(BluetoothLeService.this, "com.almetor.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

                // Glucose service and measurement by default
                String service = "00001808-0000-1000-8000-00805f9b34fb";
                String uuid = "00002a18-0000-1000-8000-00805f9b34fb";

                // Any unlisted category, including the default 0 when no "Category" extra arrived,
                // keeps the glucose service and characteristic set above.
                switch (category) {
                    case 4113: // glucose
                        service = "00001808-0000-1000-8000-00805f9b34fb";
                        uuid = "00002a18-0000-1000-8000-00805f9b34fb";
                        break;
                    case 4102: // heart rate
                        service = "0000180d-0000-1000-8000-00805f9b34fb";
                        uuid = "00002a37-0000-1000-8000-00805f9b34fb";
                        break;
                    case 4103: // blood pressure
                        service = "00001810-0000-1000-8000-00805f9b34fb";
                        uuid = "00002a35-0000-1000-8000-00805f9b34fb";
                        break;
                    case 4104: // temperature
                        service = "00001809-0000-1000-8000-00805f9b34fb";
                        uuid = "00002a1c-0000-1000-8000-00805f9b34fb";
                        break;
                    case 4111: // weight
                        service = "0000181d-0000-1000-8000-00805f9b34fb";
                        // UUID.fromString parses hex case-insensitively, so the capital D still
                        // matches weightMeasurement.
                        uuid = "00002a9D-0000-1000-8000-00805f9b34fb";
                        break;
                }

                setIndication(gatt, uuid, service);

            } else {
                Log.w(logTag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads and notifications share one action, so receivers cannot tell them apart.
                broadcastUpdate(BluetoothLeService.this, "com.almetor.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(
                BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only the glucose meter's 0x2A52 is written: its measurement is subscribed next.
            setCharacteristicNotification(characteristic.getService().getCharacteristic(glucoseMeasurement), true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The subscription is written: the measurement is read next.
            readCharacteristic(descriptor.getCharacteristic());
        }

        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(BluetoothLeService.this, "com.almetor.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    };

    /**
     * Sends a bare action with no extras; used for connection and discovery events.
     */
    public static void broadcastAction(final BluetoothLeService bluetoothLeService, final String action) {
        final Intent intent = new Intent(action);

        bluetoothLeService.sendBroadcast(intent);
    }

    /**
     * Every call sends exactly one ACTION_DATA_AVAILABLE intent. EXTRA_DATA is missing only when
     * an unrecognised characteristic has a null or empty value.
     */
    public static void broadcastUpdate(
            final BluetoothLeService bluetoothLeService,
            final String action,
            final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // Known measurement characteristics are parsed as their Bluetooth SIG layouts say, the
        // flags byte first: it sets the units, or for heart rate the width. Blood pressure also
        // gives its diastolic and pulse rate.
        if (glucoseMeasurement.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // The concentration (SFLOAT) follows the time offset, if any (0x01).
            float concentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, (flag & 0x01) != 0 ? 12 : 10);
            if ((flag & 0x04) != 0) {
                concentration *= 18016; // mol/L to mg/dL
                Log.d(logTag, "Glucose in mol/L.");
            } else {
                concentration *= 100000; // kg/L to mg/dL
                Log.d(logTag, "Glucose in kg/L.");
            }
            final int glucose = Math.round(concentration);
            Log.d(logTag, String.format("Received glucose: %d", glucose));
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", String.valueOf(glucose));
        } else if (heartRateMeasurement.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(logTag, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(logTag, "Heart rate format UINT8.");
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d(logTag, String.format("Received heart rate: %d", heartRate));
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        } else if (bloodPressureMeasurement.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            float toMmHg;
            if ((flag & 0x01) != 0) {
                toMmHg = 7.50062f;
                Log.d(logTag, "Blood pressure in kPa.");
            } else {
                toMmHg = 1;
                Log.d(logTag, "Blood pressure in mmHg.");
            }
            final int bp = Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1) * toMmHg);
            Log.d(logTag, String.format("Received blood pressure: %d", bp));
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", String.valueOf(bp));
            // Diastolic follows systolic; the pulse rate, when the flags say it is there (0x04),
            // follows the mean pressure and the time stamp, if any (0x02). All are SFLOATs.
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DIASTOLIC",
                    String.valueOf(Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3) * toMmHg)));
            if ((flag & 0x04) != 0) {
                intent.putExtra("com.almetor.bluetooth.le.EXTRA_PULSE",
                        String.valueOf(Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, (flag & 0x02) != 0 ? 14 : 7))));
            }
        } else if (temperatureMeasurement.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            float temperature = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
            if ((flag & 0x01) != 0) {
                temperature = (temperature - 32) * 5 / 9;
                Log.d(logTag, "Temperature in Fahrenheit.");
            } else {
                Log.d(logTag, "Temperature in Celsius.");
            }
            Log.d(logTag, String.format("Received temperature: %.1f", temperature));
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", String.format(Locale.US, "%.1f", temperature));
        } else if (weightMeasurement.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            float resolution;
            if ((flag & 0x01) != 0) {
                resolution = 0.01f * 0.45359237f; // hundredths of a pound, in kg
                Log.d(logTag, "Weight in pounds.");
            } else {
                resolution = 0.005f;
                Log.d(logTag, "Weight in kilograms.");
            }
            final float weight = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) * resolution;
            Log.d(logTag, String.format("Received weight: %.2f", weight));
            intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", String.format(Locale.US, "%.2f", weight));
        } else {
            // For all other characteristics, writes the raw data as text followed by its HEX form.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // The capacity is only a starting size; each byte adds three characters and the
                // builder grows as needed.
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                // Bytes 0x48 0x69 give "Hi\n48 69 ". Negative bytes print as two hex digits, so -1
                // gives "FF ". new String uses the platform default charset.
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra("com.almetor.bluetooth.le.EXTRA_DATA", new String(data) + "\n" + stringBuilder.toString());
            }
        }
        // Readings are health data: only this app's receivers get them.
        intent.setPackage(bluetoothLeService.getPackageName());
        bluetoothLeService.sendBroadcast(intent);
    }

    /**
     * Returns true once a connection attempt starts, not once connected; the outcome arrives
     * through gattCallback. Returns false when no adapter is set or the address is null.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            // For the same address with an existing GATT object, that object is reused instead of
            // opening a second client, and BluetoothGatt.connect()'s result is returned as is.
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct connection attempt. deviceAddress is updated only
        // after connectGatt, so the reuse check compares against the device that was actually
        // opened. The client of a previous device is closed first.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(logTag, "Trying to create a new connection.");
        deviceAddress = address;
        return true;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Does nothing without an adapter or GATT object. A read value comes back through
        // onCharacteristicRead.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }
        // This only enables local delivery to onCharacteristicChanged. The remote device sends
        // notifications only after its 0x2902 client configuration descriptor is written, which
        // happens below for the five measurements; its write callback then asks for the read.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        // Heart rate and glucose measurements are notified; blood pressure, temperature and weight
        // measurements are indicated. Either way the client configuration descriptor is enabled.
        byte[] configuration = null;
        if (heartRateMeasurement.equals(characteristic.getUuid())
                || glucoseMeasurement.equals(characteristic.getUuid())) {
            configuration = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        } else if (bloodPressureMeasurement.equals(characteristic.getUuid())
                || temperatureMeasurement.equals(characteristic.getUuid())
                || weightMeasurement.equals(characteristic.getUuid())) {
            configuration = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
        if (configuration != null) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(configuration);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Parameters come in (uuid, service) order, where uuid names the measurement characteristic.
     * First writes two bytes to characteristic 0x2A52 of that service when it has one (glucose
     * meters do), then subscribes to and reads the measurement. Both steps are skipped when the
     * device lacks the service. GATT takes one operation at a time, so after the write the
     * subscription follows from onCharacteristicWrite, and the read from onDescriptorWrite.
     */
    private void setIndication(BluetoothGatt gatt, String uuid, String service) {
        BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb"));
            if (gattCharacteristic != null) {
                gattCharacteristic.setValue(new byte[]{0x01, 0x01});
                gatt.writeCharacteristic(gattCharacteristic);
                return;
            }
        }

        // The same service is looked up again, so this matches the lookup above.
        gattService = gatt.getService(UUID.fromString(service));
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
            setCharacteristicNotification(characteristic, true);
        }
    }
}
