package com.almetor.even.monzino;

import static com.almetor.even.monzino.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import app.state.AppState;
import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.activities.main.MainActivity;
import app.model.types.DayReference;
import app.vitals.ui.VitalParametersListFragment;
import com.almetor.even.monzino.fragments.bluetooth.BluetoothMeasurationFragment;
import com.almetor.even.monzino.fragments.bluetooth.ble.BluetoothLeFragment;
import com.almetor.even.monzino.services.bluetooth.ble.BluetoothLeService;
import com.almetor.even.monzino.services.bluetooth.hdp.BluetoothHDPService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import server.StandInServer;
import standin.bluetooth.health.BluetoothHealth;

/**
 * Measurements taken with a Bluetooth device from a scheduled measurement's Bluetooth button:
 * BLE devices on Robolectric's Bluetooth shadows, HDP devices on the health stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeasurementTest {

    /**
     * UUID of the primary service that the test monitor exposes; the reading characteristic is
     * added under it before discovery.
     */
    static final UUID BLOOD_PRESSURE_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");

    /**
     * The Robolectric application, shared by the shadow calls that grant permissions and that
     * collect broadcasts and started services.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are set afresh for each test in setUp; the server is stopped in tearDown after each
     * one.
     */
    AppDriver driver;
    StandInServer server;

    @Before
    public void setUp() {
        // Built first, because its constructor sets the device id and registers the dangerous
        // permissions before the server starts.
        driver = new AppDriver();
        // startServer first lets the scheduled start-up work pass, then points the app at the
        // server's url, so each request in the test goes to it.
        server = driver.startServer();
        // Only BLUETOOTH_CONNECT is granted here; tests that need the adapter on or off set that
        // themselves.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bleDeviceFillsTheMeasurementThatIsThenSent() throws Exception {
        // With the adapter off, the screen asks to switch it on instead (see
        // bluetoothOffIsAskedToBeSwitchedOn).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // login returns the screen started after the login button; the cast holds only while that
        // screen is MainActivity.
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        View row = openMeasurements(main, "Pressione arteriosa");
        // Built before the click, so the bind the screen makes lands on this instance, whose
        // bluetoothGatt the test drives below.
        ServiceController<BluetoothLeService> service = bindable(BluetoothLeService.class);

        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        // The idle lets the click's dialog show before its device list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the device picker; its first row is the device that the two
        // assertions below expect.
        View device = ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_medical_devices)).getChildAt(0);
        assertEquals("Misuratore di pressione BLE", text(device, R.id.tv_medical_device_name));
        assertEquals("Generico", text(device, R.id.tv_medical_device_producer));
        // Picking the device opens the measuring screen, which binds to and starts the service.
        device.performClick();
        startAsAndroid(service);

        // The monitor: flags (mmHg, pulse rate present), systolic, diastolic, mean, pulse as SFLOATs.
        BluetoothLeService svc = service.get();
        // A primary service, so that discovery reports it as a top-level service of the device.
        BluetoothGattService gattService = new BluetoothGattService(BLOOD_PRESSURE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Given INDICATE and not NOTIFY, so the descriptor assertion after settle shows that the
        // subscription follows the property.
        BluetoothGattCharacteristic reading = new BluetoothGattCharacteristic(BluetoothLeService.bloodPressureMeasurement,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // After the 0x04 flags come little-endian 16-bit fields: 135 systolic, 85 diastolic, 101
        // mean, 66 pulse; the mean is not among the shown values asserted below.
        reading.setValue(new byte[]{0x04, (byte) 135, 0, 85, 0, 101, 0, 66, 0});
        // The descriptor that the service writes to subscribe; it starts with no value, so a value
        // after settle proves a write.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        reading.addDescriptor(config);
        gattService.addCharacteristic(reading);
        // Registered before the connection notice, so discovery after connecting finds the
        // service.
        shadowOf(svc.bluetoothGatt).addDiscoverableService(gattService);
        // Reports the connection; the settle that follows runs the callbacks this sets off on the
        // main looper.
        shadowOf(svc.bluetoothGatt).notifyConnection("AA:BB:CC:DD:EE:01");
        driver.settle(100);

        // The monitor indicates its readings: the subscription asks for indications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());
        // Looked up from the decor view because the state text belongs to the fragment in the body
        // container.
        assertEquals("Lettura completata", text(main.getWindow().getDecorView(), R.id.tv_connection_state));
        // Keyed by each row's parameter name, so the order of the rows does not matter to the Map
        // comparison.
        assertEquals(Map.of("Sistolica", "135", "Diastolica", "85", "Frequenza cardiaca", "66"),
                shownValues(main.findViewById(R.id.rv_measuration_params)));
        // Held before saving, so that the late update below reaches the fragment after it has left
        // the screen.
        BluetoothMeasurationFragment screen = (BluetoothMeasurationFragment) current(main);
        // Saving returns to the measurement list, which assertSent checks first.
        main.findViewById(R.id.btn_save_data).performClick();
        // A state change reported from another thread just as the screen closes.
        Thread late = new Thread(() -> screen.updateConnectionState(R.string.device_disconnected, android.R.color.darker_gray));
        late.start();
        late.join();
        driver.settle(100);

        // 201 is the scheduled measurement's id in the server records; the map pairs each
        // measurable parameter id with the value sent for it.
        assertSent(main, 201, Map.of(51, "135", 52, "85", 53, "66"));
    }

    @Test
    public void hdpDeviceFillsTheMeasurementThatIsThenSent() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        View row = openMeasurements(main, "Peso");
        // In the same order as the BLE test: the instance exists before the screen binds to it.
        ServiceController<BluetoothHDPService> service = bindable(BluetoothHDPService.class);

        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_medical_devices)).getChildAt(0).performClick();
        startAsAndroid(service);

        // The scale connects.
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        // The broadcast tells the app that the scale connected; the reading arrives later, so the
        // loop below polls the state text.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
        // At most 100 settles of 50 ms, about 5 s of real time, ending as soon as the screen shows
        // that the reading is complete.
        for (int i = 0; i < 100 && !text(main.getWindow().getDecorView(), R.id.tv_connection_state).equals("Lettura completata"); i++) {
            driver.settle(50);
        }

        assertEquals("Lettura completata", text(main.getWindow().getDecorView(), R.id.tv_connection_state));
        // A single weight, shown with two decimals.
        assertEquals(Map.of("Peso", "72.50"), shownValues(main.findViewById(R.id.rv_measuration_params)));
        main.findViewById(R.id.btn_save_data).performClick();
        driver.settle(100);

        // Measurement 202 takes one value, under parameter id 61.
        assertSent(main, 202, Map.of(61, "72.50"));
    }

    @Test
    public void pickingADeviceNeedsOneThatTheAppSupports() throws Exception {
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        View row = openMeasurements(main, "Saturazione");
        // This first click comes before any device is linked to the parameter, so it only shows a
        // toast.
        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        assertEquals("Nessun dispositivo associato a questo parametro", ShadowToast.getTextOfLatestToast());

        // A device of another protocol whose producer has no screen of its own.
        MedicalDevice other = new MedicalDevice();
        // A device the app has no screen for: protocol OTHER and an unknown producer.
        other.name = "Ossimetro";
        other.producer = "Ignoto";
        other.communicationProtocolType = MedicalDevice.CommunicationProtocolType.OTHER;
        // The device is added to each scheduled measurement of the parameter on every day, through
        // the shared AppState, so the next click sees it without a reload.
        for (List<ScheduledMeasurement> list : AppState.getInstance().vitalMeasurements.values()) {
            for (ScheduledMeasurement m : list) {
                if (m.getVitalParameter().getName().equals("Saturazione")) m.getVitalParameter().getMedicalDevices().add(other);
            }
        }
        // With the device linked, the click now opens the picker.
        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_medical_devices)).getChildAt(0).performClick();
        driver.settle(100);
        assertEquals("Dispositivo non ancora supportato", ShadowToast.getTextOfLatestToast());
        // The body still shows the list: no measuring screen replaced it.
        assertEquals("ScheduledMeasurementsFragment", current(main).getClass().getSimpleName());
    }

    @Test
    public void hdpScreenClosesOnADeviceWithoutBluetooth() throws Exception {
        // Set before login, so each adapter lookup in this test reports no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        View row = openMeasurements(main, "Peso");
        // The service is prepared as in the HDP test, so the outcome rests on the missing
        // Bluetooth alone and not on a failed bind.
        bindable(BluetoothHDPService.class);
        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_medical_devices)).getChildAt(0).performClick();
        driver.settle(100);
        // The toast and the unchanged body show that the screen closed itself at once.
        assertEquals("Bluetooth non disponibile", ShadowToast.getTextOfLatestToast());
        assertEquals("ScheduledMeasurementsFragment", current(main).getClass().getSimpleName());
    }

    @Test
    public void bleServiceClosesTheConnectionItLeavesForAnotherDevice() {
        // Created without an intent or a bind; connect is called directly.
        BluetoothLeService svc = Robolectric.buildService(BluetoothLeService.class).create().get();
        svc.connect("AA:BB:CC:DD:EE:01");
        // Kept to be checked after connect moves to another address.
        BluetoothGatt first = svc.bluetoothGatt;
        svc.connect("AA:BB:CC:DD:EE:03");
        // The first connection is closed, and the field now holds a new one that is still open.
        assertTrue(shadowOf(first).isClosed());
        assertFalse(shadowOf(svc.bluetoothGatt).isClosed());
    }

    @Test
    public void bluetoothOffIsAskedToBeSwitchedOn() throws Exception {
        // With the adapter off, picking a device must first ask for Bluetooth to be switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        View row = openMeasurements(main, "Pressione arteriosa");
        bindable(BluetoothLeService.class);
        row.findViewById(R.id.btn_bluetooth_measurement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_medical_devices)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The enable request is started for result from MainActivity, so its answer comes back
        // through receiveResult on that same activity.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // No service has been started yet: the start waits for the answer.
        assertNull(shadowOf(app).peekNextStartedService());
        // Switched on: the measurement starts, for the parameter's category.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is only the default for a missing extra, so 4103 shows that the started service's
        // intent carries the category the screen set.
        assertEquals(4103, shadowOf(app).getNextStartedService().getIntExtra("Category", 0));
    }

    @Test
    public void bleServiceReadsEachCategoryInItsFormat() {
        // The service is used only as the context for the static broadcastUpdate.
        BluetoothLeService svc = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Each characteristic in this test is built with NOTIFY only.
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        // Heart rate: the value after the flags, one byte, or two (little endian) when the flags
        // have bit 0x01.
        assertEquals("72", broadcast(svc, BluetoothLeService.heartRateMeasurement, notify, 0x00, 72).getStringExtra(DATA));
        // The bytes 0x2C, 0x01 read little-endian give 0x012C = 300.
        assertEquals("300", broadcast(svc, BluetoothLeService.heartRateMeasurement, notify, 0x01, 0x2C, 0x01).getStringExtra(DATA));
        // Glucose: an SFLOAT in kg/L (95e-5), at offset 10 after flags, sequence number and base
        // time, or at 12 after the time offset too (0x01); in mg/dL.
        assertEquals("95", broadcast(svc, BluetoothLeService.glucoseMeasurement, notify, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x5F, 0xB0).getStringExtra(DATA));
        // Flags 1 add the two time offset bytes, moving the same SFLOAT two places on.
        assertEquals("95", broadcast(svc, BluetoothLeService.glucoseMeasurement, notify, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x5F, 0xB0).getStringExtra(DATA));
        // Temperature: a FLOAT after the flags, 366e-1 °C, or 986e-1 °F (0x01), in °C.
        assertEquals("36.6", broadcast(svc, BluetoothLeService.temperatureMeasurement, notify, 0x00, 0x6E, 0x01, 0x00, 0xFF).getStringExtra(DATA));
        // 0x0003DA = 986 gives 98.6 °F, which is (98.6 − 32) × 5/9 = 37.0 °C.
        assertEquals("37.0", broadcast(svc, BluetoothLeService.temperatureMeasurement, notify, 0x01, 0xDA, 0x03, 0x00, 0xFF).getStringExtra(DATA));
        // Weight: 16 bits after the flags, in 5 g steps, or in hundredths of a pound (0x01); in kg.
        assertEquals("7.25", broadcast(svc, BluetoothLeService.weightMeasurement, notify, 0x00, 0xAA, 0x05).getStringExtra(DATA));
        // 0x3E80 = 16000 hundredths, so 160 lb; 160 × 0.45359237 = 72.57 kg.
        assertEquals("72.57", broadcast(svc, BluetoothLeService.weightMeasurement, notify, 0x01, 0x80, 0x3E).getStringExtra(DATA));
        // Blood pressure: SFLOATs in mmHg, or kPa (0x01); systolic, diastolic and, when flagged,
        // the pulse after the mean pressure and the time stamp if flagged.
        Intent bp = broadcast(svc, BluetoothLeService.bloodPressureMeasurement, notify, 0x06, 0xB0, 0xF4, 80, 0, 93, 0, 0xE8, 0x07, 1, 1, 8, 0, 0, 70, 0);
        assertEquals(List.of("120", "80", "70"), List.of(bp.getStringExtra(DATA), bp.getStringExtra(LE + "EXTRA_DIASTOLIC"), bp.getStringExtra(LE + "EXTRA_PULSE")));
        // A kPa record without pulse: 0xF0A0 is 16.0 kPa and 0xF06B is 10.7 kPa, which at about
        // 7.5006 mmHg per kPa round to 120 and 80.
        Intent kPa = broadcast(svc, BluetoothLeService.bloodPressureMeasurement, notify, 0x01, 0xA0, 0xF0, 0x6B, 0xF0, 0, 0);
        assertEquals(List.of("120", "80"), List.of(kPa.getStringExtra(DATA), kPa.getStringExtra(LE + "EXTRA_DIASTOLIC")));
        // When the flag is off, the pulse extra is absent, not empty.
        assertFalse(kPa.hasExtra(LE + "EXTRA_PULSE"));
        // Readings go to this app's receivers alone.
        assertEquals(app.getPackageName(), kPa.getPackage());
        // Any other characteristic: its bytes as text, then in hex.
        assertEquals("Hi\n48 69 ", broadcast(svc, UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"), notify, 'H', 'i').getStringExtra(DATA));
    }

    @Test
    public void hdpServiceReadsTheObservationsOfTheDeviceConfiguration() throws Exception {
        // Only create is run; readChannel is called directly and reports through mClient.
        BluetoothHDPService svc = Robolectric.buildService(BluetoothHDPService.class).create().get();
        List<String> heard = new ArrayList<>();
        // Replaces the client that the service reports to; each message is recorded as what=arg1,
        // in arrival order, once the looper runs.
        svc.mClient = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what + "=" + msg.arg1);
            }
        });
        // Blood pressure monitor: systolic 12e1, diastolic 800e-1 and mean as SFLOATs; pulse 66.
        svc.readChannel(channel(0x02BC, observation(1, 0x100C, 0xF320, 93), observation(2, 66)));
        // Scale: FLOAT 7255e-2 kg, read in hundredths; then 7e1 kg.
        svc.readChannel(channel(0x05DC, observation(1, 0xFE00, 7255)));
        // Exponent 1 on mantissa 7 is 70 kg, so 7000 hundredths.
        svc.readChannel(channel(0x05DC, observation(1, 0x0100, 7)));
        // The handler runs on the main looper, so the messages are only in heard after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Each channel's values lie between a 104 and a 105 message, in channel order; the mean 93
        // yields no message.
        assertEquals(List.of("104=0", "500=120", "502=80", "501=66", "105=0", "104=0", "504=7255", "105=0", "104=0", "504=7000", "105=0"), heard);
    }

    /**
     * The prefix of the actions and extras that the BLE service broadcasts; DATA holds the main
     * value of each reading.
     */
    static final String LE = "com.almetor.bluetooth.le.", DATA = LE + "EXTRA_DATA";

    /** The broadcast the service sends for a characteristic with these properties and bytes. */
    Intent broadcast(BluetoothLeService svc, UUID uuid, int properties, int... bytes) {
        // Built fresh for each call with the given properties and handed straight to the service,
        // with no gatt involved.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ);
        byte[] value = new byte[bytes.length];
        // The ints are narrowed to bytes, so values above 127 such as 0xB0 can be passed without
        // casts at the call sites.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        // The returned intent is the last broadcast the app sent, so each call must send one, or
        // an earlier broadcast is returned.
        BluetoothLeService.broadcastUpdate(svc, LE + "ACTION_DATA_AVAILABLE", c);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** An observation of a fixed scan report: handle, length, then the value as 16-bit words. */
    static short[] observation(int handle, int... words) {
        // Two header shorts, handle and length, then the words.
        short[] o = new short[2 + words.length];
        o[0] = (short) handle;
        // The length counts bytes, two per word, so observation(1, 66) gives {1, 2, 66}.
        o[1] = (short) (2 * words.length);
        for (int i = 0; i < words.length; i++) o[2 + i] = (short) words[i];
        return o;
    }

    /** A device's session on a channel: association request, one fixed scan report, release. */
    static ParcelFileDescriptor channel(int devConfigId, short[]... observations) throws Exception {
        // 1024 bytes bound the observations that one channel can carry; more would raise
        // BufferOverflowException.
        ByteBuffer report = ByteBuffer.allocate(1024);
        for (short[] o : observations) for (short w : o) report.putShort(w);
        // The report's byte count, used in each length field below.
        int length = report.position();
        // 16 bytes for the first message, 28 + length for the second and 6 for the last make 50 +
        // length, so the buffer is filled exactly.
        ByteBuffer b = ByteBuffer.allocate(50 + length);
        // The 12 after the tag counts the 2 + 8 + 2 bytes that follow, ending with devConfigId.
        b.putShort((short) 0xE200).putShort((short) 12).putShort((short) 0x5079).putLong(1).putShort((short) devConfigId);
        // Each length counts the bytes after it: 24 + length up to the report's end, then 18 +
        // length and 8 + length for the nested parts, which end with the observation count and the
        // report length before the report.
        b.putShort((short) 0xE700).putShort((short) (24 + length)).putShort((short) 0).putShort((short) 0x0101)
                .putShort((short) (18 + length)).putShort((short) 0).putInt(0).putShort((short) 0x0D1D)
                .putShort((short) (8 + length)).putShort((short) 0xF000).putShort((short) 0)
                .putShort((short) observations.length).putShort((short) length).put(report.array(), 0, length);
        // A closing message with a two-byte body.
        b.putShort((short) 0xE400).putShort((short) 2).putShort((short) 0);
        // Written to a temp file because Channel wraps a file descriptor, opened read-only below.
        File file = File.createTempFile("channel", ".bin");
        Files.write(file.toPath(), b.array());
        return new BluetoothHealth.Channel(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** Opens drawer → parameters → today's row of the parameter, and returns its first measurement row. */
    View openMeasurements(MainActivity main, String parameter) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The selection is made by calling the activity's listener directly, not by tapping the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_parameters_detection));
        RecyclerView params = null;
        // Polls up to 100 times, 50 ms each, for today's list to show its rows.
        for (int i = 0; i < 100 && params == null; i++) {
            driver.settle(50);
            params = todays(main);
        }
        // Clicks each row whose name matches, not only the first.
        for (int i = 0; i < params.getChildCount(); i++) {
            if (text(params.getChildAt(i), R.id.tv_vitalname).equals(parameter)) {
                params.getChildAt(i).performClick();
            }
        }
        // Waits until the scheduled measurement list has rows, then returns its first row.
        return ((RecyclerView) shown(main.getWindow().getDecorView(), R.id.rv_scheduled_measurements)).getChildAt(0);
    }

    /** The parameter list of today's page, once it shows its rows. */
    RecyclerView todays(MainActivity main) {
        // Null while the body container is still empty just after navigation.
        if (current(main) == null) return null;
        for (Fragment f : current(main).getChildFragmentManager().getFragments()) {
            // Only today's page with a laid-out, non-empty list qualifies; the pages of other days
            // are skipped.
            if (f instanceof VitalParametersListFragment && ((VitalParametersListFragment) f).day == DayReference.TODAY
                    && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.rvVitalParameters)).getChildCount() > 0) {
                return f.getView().findViewById(R.id.rvVitalParameters);
            }
        }
        return null;
    }

    /** Waits (at most 5 s) until the view shows the list with its items. */
    <T extends ViewGroup> T shown(View root, int id) throws Exception {
        // The view is looked up again each round because it can appear between settles; the wait
        // stops after 100 rounds of 50 ms.
        for (int i = 0; i < 100 && (root.findViewById(id) == null || ((ViewGroup) root.findViewById(id)).getChildCount() == 0); i++) {
            driver.settle(50);
        }
        // Returns whatever is found when the time runs out, which may be null or an empty list.
        return root.findViewById(id);
    }

    /** A service instance that the app's bindService connects to. */
    <T extends android.app.Service> ServiceController<T> bindable(Class<T> cls) {
        // Created but not started: the start command comes later in startAsAndroid, with the app's
        // own intent.
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        // Registers this instance's binder for the component, so the app's bindService for this
        // class gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), controller.get().onBind(null));
        return controller;
    }

    /** Lets the screen start, and hands the intent it starts the service with to that same service. */
    void startAsAndroid(ServiceController<?> service) {
        // This idle lets the screen queue its startService, whose intent is then taken from the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        // Start id 1 and flags 0, as in AppDriver.runStartedServices.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // The second idle runs what the start command posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saved values go back to the measurement list, where Send sends them to the server. */
    void assertSent(MainActivity main, int id, Map<Integer, String> values) throws Exception {
        // The fragment's name is the failure message, showing which screen is in the body instead.
        assertTrue(current(main).getClass().getSimpleName(), current(main).getClass().getSimpleName().equals("ScheduledMeasurementsFragment"));
        View row = ((RecyclerView) main.findViewById(R.id.rv_scheduled_measurements)).getChildAt(0);
        // Send is on the first row; the 1500 ms settle gives the request real time to reach the
        // server.
        row.findViewById(R.id.btn_send_measurement).performClick();
        driver.settle(1500);
        // scheduledMeasurementsToday is read as pairs whose second element is the list of
        // measurements.
        for (JsonElement pair : server.records("mario").getAsJsonArray("scheduledMeasurementsToday")) {
            for (JsonElement m : pair.getAsJsonArray().get(1).getAsJsonArray()) {
                // Measurements with another id are skipped; the first match ends the check.
                if (m.getAsJsonObject().get("id").getAsInt() != id) continue;
                assertTrue(m.getAsJsonObject().get("sentToServer").getAsBoolean());
                // Keyed by measurableParameterId; a LinkedHashMap equals a Map.of with the same
                // entries, so order does not matter.
                Map<Integer, String> sent = new LinkedHashMap<>();
                for (JsonElement v : m.getAsJsonObject().getAsJsonArray("values")) {
                    JsonObject o = v.getAsJsonObject();
                    sent.put(o.get("measurableParameterId").getAsInt(), o.get("value").getAsString());
                }
                assertEquals(values, sent);
                return;
            }
        }
        // Reached only when no measurement in the records has this id.
        throw new AssertionError("measurement " + id + " not found");
    }

    /**
     * Maps each row's name to its shown value; a name repeated in two rows keeps the last value.
     */
    Map<String, String> shownValues(RecyclerView list) {
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.put(text(list.getChildAt(i), R.id.tv_measurable_name), text(list.getChildAt(i), R.id.tv_measurable_value));
        }
        return shown;
    }

    Fragment current(MainActivity main) {
        // The fragment in the body container, or null while none is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
    }
}
