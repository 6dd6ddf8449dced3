/*
 * Opens from a notification, parses the intent's "data" extra as JSON into a NotificationRequest,
 * and tries to log in silently as the patient that notification names. The credentials come from
 * preferences: the remember-password flag, plus a JSON access map keyed by patient id whose
 * password is decrypted with a key built from the device identifier. When a login request is sent,
 * this activity is its callback, and onResponse records the notification in the shared AppState.
 * If there is no data extra, the flag is off, no entry is stored, or decryption fails, goToLogin
 * opens the login screen instead.
 */
package com.almetor.even.monzino.activities.login;

import android.content.Intent;
import android.os.Bundle;

import app.activity.base.BaseActivity;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.util.PrefsStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.LoginRequest;
import com.almetor.even.monzino.managers.network.request.NotificationRequest;
import com.almetor.even.monzino.models.common.Credentials;
import com.almetor.even.monzino.models.notification.ObjectToNotify;

import java.math.BigInteger;
import java.util.HashMap;

public class LogFromNotifyActivity extends BaseActivity implements RequestDispatcher.ResponseCallback {
    /**
     * Set in onCreate from the intent; it stays null when there is no "data" extra, and that null
     * sends the user to the login screen.
     */
    public NotificationRequest notificationRequest;

    @Override
    public void onResponse(Object response) {

        AppState.getInstance().notification = new ObjectToNotify(notificationRequest, null, null, null, null, null);
    }

    public final void goToLogin() {
        Intent intent = new Intent(LogFromNotifyActivity.this, LoginActivity.class);
        // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it are
        // removed rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // Finishing removes this splash-style activity, so Back does not return to it.
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LogFromNotifyActivity context = this;
        PrefsStore prefsManager = PrefsStore.getInstance();

        String username = "";
        String password = "";
        Intent notificationIntent = (getIntent());
        if (notificationIntent != null && notificationIntent.getExtras() != null && notificationIntent.getExtras().containsKey("data")) {
            notificationRequest = new Gson().fromJson(getIntent().getExtras().getString("data"), NotificationRequest.class);
        }

        if (notificationRequest == null) {
            goToLogin();
        } else {

            // Silent login is tried only when the remember flag exists and is true; every other
            // case goes to the login screen.
            if (prefsManager.hasKey(context, "remember_password") &&
                    prefsManager.getBoolean(context, "remember_password")) {
                // Both keys must exist, but only the access map is read here; the patient comes
                // from the notification, not from "lastuser".
                if (prefsManager.hasKey(context, "accessmap") && prefsManager.hasKey(context, "lastuser")) {
                    BigInteger notifiedPatientId = notificationRequest.getPatientId();

                    TypeToken<HashMap<BigInteger, Credentials>> typeToken =
                            new TypeToken<HashMap<BigInteger, Credentials>>() {
                            };

                    Gson gson = AppUtils.createGson();
                    HashMap<BigInteger, Credentials> accessMap = gson.fromJson(prefsManager.getString(context, "accessmap"), typeToken.getType());

                    // This is null when no credentials were saved for this patient, so username
                    // stays empty and the check below goes to login.
                    Credentials loginParams = accessMap.get(notifiedPatientId);

                    if (loginParams != null) {
                        username = loginParams.getUsername();
                        String encryptedPassword = loginParams.getPassword();

                        String deviceKey = AppUtils.getDeviceIdentifier(context);
                        // These must match the parameters LoginActivity uses to encrypt, or stored
                        // passwords cannot be read. If create returns null, password stays "" and
                        // fails the check below.
                        AesCrypto crypto = AesCrypto.create(deviceKey, "P@ssw0rd", new byte[16]);
                        if (crypto != null) {
                            try {
                                password = crypto.decrypt(encryptedPassword);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null here marks a failed decryption for the check below.
                                password = null;
                            }
                        }
                    }
                }

                if (!username.isEmpty() && password != null && !password.isEmpty()) {

                    LoginRequest request = new LoginRequest(username, password);
                    RequestDispatcher dispatcher = new RequestDispatcher(this, this);
                    // Passing this as the callback means onResponse runs with the result.
                    dispatcher.sendRequest(1501, request, false);
                } else {
                    goToLogin();
                }
            } else {
                goToLogin();
            }
        }
    }
}
