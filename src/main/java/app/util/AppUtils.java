package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.state.AppState;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Static helpers shared by the screens, adapters and network classes.
 */
public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Gson with the date format of the server's responses. Complex map keys (Drug, VitalParameter)
     * are written as [key, value] pairs, so the AppState saved by GlobalsActivity reads back.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .enableComplexMapKeySerialization()
                .create();
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the versionName of the installed package, or null if it cannot be read
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
            return null;
        }
    }

    /**
     * Shows the toast on the main thread, so timer threads (TokenSyncTask) may call it too.
     */
    public static void showToast(Context context, int resId, int duration) {
        Runnable show = () -> Toast.makeText(context, resId, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows the dialog unless it is null or its activity's window is already gone.
     */
    public static void showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.w(TAG, "Dialog not shown: its activity is no longer running", e);
            }
        }
    }

    /**
     * Dismisses the dialog if it is showing and still attached to its window.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Dialog not dismissed: its window is gone", e);
            }
        }
    }

    public static int getPrimaryDarkColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimaryDark);
    }

    /**
     * Opens the system settings page of this app (permissions are granted there).
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Opens the update's url (the new apk) in the browser.
     */
    public static void downloadUpdate(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Largest texture side allowed by the device's EGL configurations, and at least 2048.
     */
    public static int getMaxTextureSize() {
        final int minimum = 2048;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int[] size = new int[1];
            int max = 0;
            for (EGLConfig config : configs) {
                egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, size);
                max = Math.max(max, size[0]);
            }
            egl.eglTerminate(display);
            return Math.max(max, minimum);
        } catch (Exception | LinkageError e) {
            return minimum;
        }
    }

    /**
     * Gives the toolbar the theme's standard action bar height.
     */
    public static void setToolbarActionBarHeight(Toolbar toolbar, Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            setToolbarHeight(toolbar, TypedValue.complexToDimensionPixelSize(value.data,
                    activity.getResources().getDisplayMetrics()));
        }
    }

    /**
     * Gives the toolbar the screen height divided by ratio (the taller detail headers).
     */
    public static void setToolbarHeightByScreenRatio(float ratio, Toolbar toolbar, Activity activity) {
        setToolbarHeight(toolbar, (int) (activity.getResources().getDisplayMetrics().heightPixels / ratio));
    }

    private static void setToolbarHeight(Toolbar toolbar, int height) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = height;
        toolbar.setLayoutParams(params);
    }

    public static void expandView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapseView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Removes the entries with this id from today's and yesterday's agenda.
     */
    public static void removeAgendaById(BigInteger id) {
        AppState state = AppState.getInstance();
        for (List<Agenda> agendas : Arrays.asList(state.agendas, state.pendingAgendas)) {
            if (agendas != null) {
                for (Iterator<Agenda> it = agendas.iterator(); it.hasNext(); ) {
                    if (it.next().getId().equals(id)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Looks the measurable parameter up in the vital parameters of today and yesterday.
     *
     * @return the parameter, or null if none has this id
     */
    public static MeasurableParameter findMeasurableParameterById(int id) {
        AppState state = AppState.getInstance();
        for (Map<VitalParameter, List<ScheduledMeasurement>> measurements
                : Arrays.asList(state.vitalMeasurements, state.pendingVitalMeasurements)) {
            if (measurements != null) {
                for (VitalParameter parameter : measurements.keySet()) {
                    MeasurableParameter found = parameter.getMeasurableParameterById(id);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the file path of a file:// uri, or the DATA column of a content:// uri, else null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No file path for " + uri, e);
        }
        return path;
    }

    /**
     * Like getPathFromUri; when the provider gives no path, the content is copied into the
     * external cache under its display name and that copy's path is returned (null on failure).
     */
    public static String resolvePath(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (path != null) {
            return path;
        }
        File file = new File(context.getExternalCacheDir(), getFileName(uri, context));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
            return null;
        }
    }

    /**
     * Copies everything that in still holds into out.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * @return the text after the last dot of the file name, or null if there is none
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : null;
    }

    /**
     * @return the DISPLAY_NAME of a content:// uri, else the uri's last path segment
     */
    public static String getFileName(Uri uri, Context context) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
