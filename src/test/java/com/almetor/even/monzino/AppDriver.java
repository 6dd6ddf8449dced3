package com.almetor.even.monzino;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.models.common.ProjectData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.StandInServer;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs the app as Android would under Robolectric: the launcher intent, the activity each screen
 * starts, the main looper given real time so that Volley's answers arrive, and a PNG of a screen.
 */
public class AppDriver {

    public Activity current;
    /** The controller of the current activity, to pause, resume or recreate it. */
    public ActivityController<? extends Activity> controller;

    /** Android's dangerous permissions among those the manifest asks for, as the platform knows them. */
    public static final String[] DANGEROUS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS};

    public AppDriver() {
        // Every device has its own id; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        for (String name : DANGEROUS) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /**
     * Starts the stand-in server on a free port and points the app at it, once the remote config
     * has been applied at start-up.
     */
    public StandInServer startServer() {
        pass(0);
        StandInServer server = StandInServer.start(0);
        ProjectData.getInstance().setUrl(server.url());
        return server;
    }

    /**
     * Starts the stand-in as startServer does, on a copy of stubs/server/data.json that edit
     * changes first (written to target/&lt;name&gt;-data.json).
     */
    public StandInServer startServer(String name, Consumer<JsonObject> edit) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        File file = new File("target/" + name + "-data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.getPath());
        try {
            return startServer();
        } finally {
            System.clearProperty("standin.data");
        }
    }

    /** Logs in from the login screen as the user does and returns the screen that opens. */
    public Activity login(String username, String password) throws Exception {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return await();
    }

    /** Waits for the current screen to start another one (at most 10 s), and starts it. */
    public Activity await() throws Exception {
        for (int i = 0; i < 200 && Shadows.shadowOf(current).peekNextStartedActivity() == null; i++) {
            settle(50);
        }
        return next();
    }

    /** Starts the activity that the manifest registers for the launcher. */
    public Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent);
        current = controller.setup().get();
        return current;
    }

    /** Recreates the current activity, as a rotation does, and returns the new one. */
    public Activity recreate() {
        current = controller.recreate().get();
        return current;
    }

    /** Lets the scheduled work of the given time pass on the main looper. */
    public void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Gives real time to background work (network), running the main looper meanwhile. */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app started, as Android would. */
    public void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Follows the activity that the current one started, or returns null when it started none. */
    public Activity next() throws Exception {
        Intent intent = Shadows.shadowOf(current).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** The first action shown in an action bar under the view. */
    public static View action(View view) {
        if (view instanceof ActionMenuItemView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = action(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Sends one request to the stand-in server as the app's form does. */
    public static JsonObject post(StandInServer server, int requestNumber, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/x?requestnumber=" + requestNumber).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves a PNG of the current screen under target/screens/. */
    public File snapshot(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : current.getWindow();
        View root = window.getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
