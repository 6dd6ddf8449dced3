/*
 * The app's Application class. It keeps a static reference to itself, lazily builds one shared
 * Volley RequestQueue on the application context, and installs MultiDex before onCreate runs. At
 * start it initialises AppState, reads the maximum texture size, logs whether a debugger is
 * attached and creates a RemoteConfigLoader.
 */
package com.almetor.even.monzino.application;

import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.state.AppState;
import app.state.RemoteConfigLoader;
import app.util.AppUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    public RequestQueue requestQueue;

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    public static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on the application context the first time it is needed, so the queue is not tied
        // to any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext makes classes in secondary dex files loadable before
        // onCreate runs on platforms that lack native multidex.
        MultiDex.install(this);
    }

    public final void logBuildType() {
        AppState.getInstance();
        AppUtils.getMaxTextureSize();
        // Release or Debug is decided by whether a debugger is attached right now, not by the
        // build configuration.
        final boolean bInDebug = Debug.isDebuggerConnected();
        if (!bInDebug) {
            Log.i(TAG, "App avviata in Release");
        } else {
            Log.i(TAG, "App avviata in Debug");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        logBuildType();
        new RemoteConfigLoader(getApplicationContext());
    }
}
