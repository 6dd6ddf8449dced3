/*
 * Stand-in, not a library and not the platform: Android 10 removed the Bluetooth Health Device
 * Profile (android.bluetooth.BluetoothHealth), so this class plays that API, cut down to the calls
 * BluetoothHDPService makes, and a health device at the other end of the channel. The simulated
 * device accepts every channel at once: it writes its whole IEEE 11073-20601 style session
 * (association request, one fixed scan report, release request) into a pipe and hands the read end
 * to the sink as the channel's file descriptor. Callbacks run at once on the calling thread.
 */
package standin.bluetooth.health;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BluetoothHealth {

    public static final int STATE_CHANNEL_DISCONNECTED = 0;
    public static final int STATE_CHANNEL_CONNECTED = 2;
    public static final int APP_CONFIG_REGISTRATION_SUCCESS = 0;
    public static final int APP_CONFIG_UNREGISTRATION_SUCCESS = 2;

    /**
     * A sink for data type 4111 meets a weighing scale, any other a blood pressure monitor. They
     * measure bloodPressure {systolic, diastolic, pulse} in mmHg and beats per minute, and weight
     * in hundredths of a kilo.
     */
    public static int[] bloodPressure = {120, 80, 70};
    public static int weight = 7250;

    public Callback callback;

    public static class AppConfiguration {
        public final String name;
        public final int dataType;

        public AppConfiguration(String name, int dataType) {
            this.name = name;
            this.dataType = dataType;
        }
    }

    public abstract static class Callback {
        public abstract void onHealthAppConfigurationStatusChange(AppConfiguration config, int status);

        public abstract void onHealthChannelStateChange(AppConfiguration config, BluetoothDevice device,
                int prevState, int newState, ParcelFileDescriptor fd, int channelId);
    }

    public boolean registerSinkAppConfiguration(String name, int dataType, Callback callback) {
        this.callback = callback;
        callback.onHealthAppConfigurationStatusChange(new AppConfiguration(name, dataType),
                APP_CONFIG_REGISTRATION_SUCCESS);
        return true;
    }

    public boolean unregisterAppConfiguration(AppConfiguration config) {
        callback.onHealthAppConfigurationStatusChange(config, APP_CONFIG_UNREGISTRATION_SUCCESS);
        return true;
    }

    public boolean connectChannelToSource(BluetoothDevice device, AppConfiguration config) {
        ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createPipe();
            try (OutputStream out = new FileOutputStream(pipe[1].getFileDescriptor())) {
                out.write(session(config.dataType == 4111));
            }
        } catch (IOException e) {
            return false;
        }
        callback.onHealthChannelStateChange(config, device, STATE_CHANNEL_DISCONNECTED,
                STATE_CHANNEL_CONNECTED, new Channel(pipe[0]), 1);
        return true;
    }

    /**
     * The sink's end of the channel. Closing its stream closes it: the platform's own close, under
     * the Robolectric host, reaches into java.io's private fields, which the JVM keeps closed.
     */
    public static class Channel extends ParcelFileDescriptor {
        final ParcelFileDescriptor end;

        public Channel(ParcelFileDescriptor end) {
            super(end);
            this.end = end;
        }

        @Override
        public FileDescriptor getFileDescriptor() {
            return end.getFileDescriptor();
        }

        @Override
        public void close() {
        }
    }

    /**
     * The device's APDUs, each a choice and a length (big-endian shorts) before its body.
     */
    static byte[] session(boolean scale) {
        int observations = scale ? 8 : 16;
        ByteBuffer b = ByteBuffer.allocate(50 + observations);
        // AARQ: data-proto-id 20601, system-id, dev-config-id (standard configuration)
        b.putShort((short) 0xE200).putShort((short) 12).putShort((short) 0x5079)
                .putLong(0x0011223344556677L).putShort((short) (scale ? 0x05DC : 0x02BC));
        // PRST: invoke-id, confirmed event report (choice, length), obj-handle 0, event-time,
        // MDC_NOTI_SCAN_REPORT_FIXED (type, length), data-req-id, scan-report-no, observations
        // (count, length)
        b.putShort((short) 0xE700).putShort((short) (24 + observations)).putShort((short) 0)
                .putShort((short) 0x0101).putShort((short) (18 + observations)).putShort((short) 0)
                .putInt(0).putShort((short) 0x0D1D).putShort((short) (8 + observations))
                .putShort((short) 0xF000).putShort((short) 0)
                .putShort((short) (scale ? 1 : 2)).putShort((short) observations);
        if (scale) {
            // handle 1: body weight, FLOAT with exponent -2
            b.putShort((short) 1).putShort((short) 4).putInt((-2 << 24) | weight);
        } else {
            // handle 1: systolic, diastolic and mean as SFLOATs; handle 2: pulse rate as SFLOAT
            b.putShort((short) 1).putShort((short) 6).putShort((short) bloodPressure[0])
                    .putShort((short) bloodPressure[1])
                    .putShort((short) ((bloodPressure[0] + 2 * bloodPressure[1]) / 3))
                    .putShort((short) 2).putShort((short) 2).putShort((short) bloodPressure[2]);
        }
        // RLRQ: normal release
        b.putShort((short) 0xE400).putShort((short) 2).putShort((short) 0);
        return b.array();
    }
}
