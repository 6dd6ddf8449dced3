package app.core.common.shared.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.util.AppUtils;

import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.google.gson.Gson;

/**
 * Helpers of the Bluetooth measurement screens; most hand over to AppUtils.
 */
public class Utils {

    public static MeasurableParameter getMeasurableParameter(int id) {
        return AppUtils.findMeasurableParameterById(id);
    }

    public static Gson getJsonConverter() {
        return AppUtils.createGson();
    }

    public static void showToast(Context context, int resId, int duration) {
        AppUtils.showToast(context, resId, duration);
    }

    /**
     * Registers a receiver for the app's own and the system's broadcasts: from API 33 on it is
     * marked not exported, as Android 14 requires for receivers of non-system broadcasts.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
