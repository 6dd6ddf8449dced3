/*
 * Tests StartActivity's start-up and the login screen against a server that records what it
 * receives. Start-up shows a progress dialog and uses the cached registration in
 * "firebase_registration_instance_ccm" and AppState.sessionKey to decide whether to send the push
 * token again. It checks the app version and then opens LoginActivity; the server's "tokens"
 * record, keyed by device id, shows whether a token was sent. Login, its field checks, remembered
 * credentials and logout are checked through views, the LocalSettings preferences and the server's
 * "registrations" record. setUp clears the AppState singleton and starts a new server, and
 * tearDown stops it.
 */
package com.almetor.even.monzino;

import static com.almetor.even.monzino.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.activities.start.StartActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


import app.state.AppState;
import server.StandInServer;

/** Start-up (version check, push token), login with remembered credentials, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest {
    /**
     * Device id under which the server records tokens, and the second half of the patient/device
     * registration key.
     */
    static final String DEVICE = "5f1e2d3c4b5a6978";
    AppDriver driver;
    StandInServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.instance = null;
        driver = new AppDriver();
        server = driver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same preference file that holds the registration cache and the remembered credentials.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns whatever driver.current is after the wait, which the tests treat as the
     * StartActivity they launched.
     */
    Activity startUp() throws Exception {
        driver.start(new Intent(app, StartActivity.class));
        driver.settle(1000);
        return driver.current;
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstStartRegistersTheTokenFromFirebaseThenOpensLogin() throws Exception {
        Activity start = startUp();
        // With no cached registration, start-up waits for a token behind a progress dialog showing
        // sync_notification.
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        assertEquals(app.getString(R.string.sync_notification), Shadows.shadowOf(sync).getMessage().toString());

        Activity login = driver.await(); // TokenSyncTask after 8 s: new token -> MessagingService -> request 3
        assertTrue(login instanceof LoginActivity);
        assertFalse(sync.isShowing());
        // One token must agree in three places: the server's record for DEVICE,
        // AppState.sessionKey and the cached registration, which is also marked successful.
        String token = server.recorded().getAsJsonObject("tokens").get(DEVICE).getAsString();
        assertEquals(token, AppState.getInstance().sessionKey);
        JsonObject cached = JsonParser.parseString(prefs().getString("firebase_registration_instance_ccm", null)).getAsJsonObject();
        assertEquals(token, cached.get("token").getAsString());
        assertTrue(cached.get("registrationSuccess").getAsBoolean());
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterStartsUseTheCachedRegistrationOrRegisterAgain() throws Exception {
        // Three starts run against one server. A successful cache with no known token sends
        // nothing, and a token known in sessionKey is sent. A failed cache with no known token
        // resends the cached token, overwriting t2 under DEVICE.
        prefs().edit().putString("firebase_registration_instance_ccm",
                "{\"token\":\"t1\",\"deviceId\":\"" + DEVICE + "\",\"registrationSuccess\":true}").commit();
        startUp();
        assertTrue(driver.next() instanceof LoginActivity);
        assertEquals(0, server.recorded().getAsJsonObject("tokens").size());

        AppState.getInstance().sessionKey = "t2"; // a token is known: registered again
        startUp();
        assertTrue(driver.next() instanceof LoginActivity);
        assertEquals("t2", server.recorded().getAsJsonObject("tokens").get(DEVICE).getAsString());

        AppState.getInstance().sessionKey = null; // the cached one failed: registered again
        prefs().edit().putString("firebase_registration_instance_ccm",
                "{\"token\":\"t3\",\"deviceId\":\"" + DEVICE + "\",\"registrationSuccess\":false}").commit();
        startUp();
        assertTrue(driver.next() instanceof LoginActivity);
        assertEquals("t3", server.recorded().getAsJsonObject("tokens").get(DEVICE).getAsString());
    }

    @Test
    public void failedRegistrationIsCachedAsFailedAndLoginStillOpens() throws Exception {
        // The cache is marked failed and holds no token: nothing is sent, the cache stays marked
        // failed, and login still opens.
        prefs().edit().putString("firebase_registration_instance_ccm",
                "{\"deviceId\":\"" + DEVICE + "\",\"registrationSuccess\":false}").commit();
        startUp();
        assertTrue(driver.next() instanceof LoginActivity);
        assertEquals(0, server.recorded().getAsJsonObject("tokens").size());
        assertTrue(prefs().getString("firebase_registration_instance_ccm", null).contains("\"registrationSuccess\":false"));
    }

    @Test
    public void loginStoresCredentialsRegistersDeviceAndShowsPatient() throws Exception {
        Activity main = driver.login("mario", "secret");
        assertTrue(main instanceof MainActivity);
        // The drawer's first header view shows the logged-in patient's full name.
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_user);
        assertEquals("Mario Rossi", name.getText().toString());
        // Registrations are keyed "patientId/deviceId", and state true marks this device as
        // registered for patient 123.
        JsonObject reg = server.recorded().getAsJsonObject("registrations").getAsJsonObject("123/" + DEVICE);
        assertTrue(reg.get("state").getAsBoolean());
        assertTrue(prefs().getBoolean("remember_password", false));
        // lastuser holds the patient id 123, not the username that was typed.
        assertEquals("123", prefs().getString("lastuser", null));
        // The stored access map must not contain the password text as typed.
        assertFalse(prefs().getString("accessmap", "").contains("secret"));

        // A new LoginActivity fills both fields from the remembered credentials.
        Activity login = driver.start(new Intent(app, LoginActivity.class));
        assertEquals("mario", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessageForWrongPassword() throws Exception {
        Activity login = driver.start(new Intent(app, LoginActivity.class));
        // With both fields empty, each TextInputLayout shows error_field_required and no request
        // is sent.
        login.findViewById(R.id.btn_login).performClick();
        driver.settle(500);
        assertEquals(app.getString(R.string.error_field_required),
                ((TextInputLayout) login.findViewById(R.id.til_username)).getError().toString());
        assertEquals(app.getString(R.string.error_field_required),
                ((TextInputLayout) login.findViewById(R.id.til_password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog()); // no request, so no progress dialog

        ((EditText) login.findViewById(R.id.et_username)).setText("mario");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        driver.settle(1500);
        // The server's response description is shown as it is; no screen is started and no
        // credentials are stored.
        assertEquals("Credenziali non valide", message(dialog()));
        assertNull(driver.next());
        assertFalse(prefs().contains("accessmap"));
    }

    @Test
    public void logoutAsksAndYesEndsTheSession() throws Exception {
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        // Kept before logout so the server can be asked afterwards whether this session still
        // exists.
        String sid = AppState.getInstance().user.getSid();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog ask = dialog();
        assertEquals(app.getString(R.string.exit_message), message(ask));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        driver.settle(200);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.getOnBackPressedDispatcher().onBackPressed();
        ask = dialog();
        assertEquals(app.getString(R.string.exit_message), message(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(1000);
        assertTrue(main.isFinishing());
        // A patient request (1506) with the old sid now gets the expired-session answer, so Yes
        // also ended the session on the server.
        assertEquals("Sessione scaduta", post(server, 1506, "{\"sid\":\"" + sid + "\"}").get("responseDescription").getAsString());
    }

    @Test
    public void failedVersionCheckShowsTheServersWarningAndOkCloses() throws Exception {
        server.stop(); // again with a data file whose latest version is 2.0, so that this 1.0 must update
        // The first argument names this server's data set, and the lambda receives the loaded data
        // as a JsonObject and changes it.
        server = driver.startServer("outdated-app", data -> data.getAsJsonObject("latestVersion").addProperty("majorVersion", 2));
        Activity start = startUp();
        AlertDialog warning = dialog();
        assertEquals("Versione non più supportata: aggiornare l'app alla versione 2.0", message(warning));
        // OK on the version warning finishes StartActivity without opening another screen.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.pass(0);
        assertTrue(start.isFinishing());
        assertNull(driver.next());
        // No token was sent, so the failed version check stops start-up before push registration.
        assertEquals(0, server.recorded().getAsJsonObject("tokens").size());
    }
}
