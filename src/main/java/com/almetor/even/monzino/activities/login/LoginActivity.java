/*
 * Shows the login form, fills it from the last user's saved credentials, checks the input, sends
 * the login request, and on a successful response saves encrypted credentials. onCreate reads
 * "lastuser" as a decimal patient id and looks it up in the JSON access map. It then fills in the
 * username, and also the decrypted password when the remember flag is true. attemptLogin copies
 * the field text into the activity's username and password before sending, and onResponse relies
 * on those values, so they must be set first. onResponse treats the response as the patient id,
 * encrypts the password and writes the map entry and "lastuser" back, which is what onCreate and
 * LogFromNotifyActivity read.
 */
package com.almetor.even.monzino.activities.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.activity.base.BaseActivity;
import app.network.responses.RequestDispatcher;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.util.FontSpan;
import app.util.PrefsStore;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.LoginRequest;
import com.almetor.even.monzino.models.common.Credentials;

import java.math.BigInteger;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements RequestDispatcher.ResponseCallback {
    public Context context;
    public PrefsStore prefsManager;
    public AppCompatEditText usernameEditText;
    public AppCompatEditText passwordEditText;
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;
    /**
     * Read from "lastuser" in onCreate, then replaced with the id from the login response in
     * onResponse.
     */
    public BigInteger patientId;
    public String username;
    /**
     * Plain text; set either by decrypting in onCreate or from the field in attemptLogin.
     * onResponse encrypts this value for storage.
     */
    public String password;
    /**
     * Encryption in onResponse and decryption in onCreate both use this key, so they must come
     * from the same device identifier.
     */
    public String deviceKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        context = this;
        prefsManager = PrefsStore.getInstance();

        TextView textView = findViewById(R.id.tv_label_appname);
        String appName = getResources().getString(R.string.app_name);
        FontSpan.applyFontsToText(this, appName, "Amaranth-Bold.ttf", "Amaranth-BoldItalic.ttf", 3, textView);

        usernameLayout = findViewById(R.id.til_username);
        passwordLayout = findViewById(R.id.til_password);
        usernameEditText = findViewById(R.id.et_username);
        passwordEditText = findViewById(R.id.et_password);
        deviceKey = AppUtils.getDeviceIdentifier(context);

        // The EXIT extra finishes the activity at once, but the code keeps running, so the
        // listeners below are still attached.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            if (prefsManager.hasKey(context, "accessmap") && prefsManager.hasKey(context, "lastuser")) {
                // onResponse stores the id with toString, so "1024" parses back to BigInteger
                // 1024, which matches the map key written there.
                patientId = new BigInteger(prefsManager.getString(context, "lastuser"));

                TypeToken<HashMap<BigInteger, Credentials>> typeToken =
                        new TypeToken<HashMap<BigInteger, Credentials>>() {
                        };

                Gson gson = AppUtils.createGson();
                HashMap<BigInteger, Credentials> accessMap = gson.fromJson(prefsManager.getString(context, "accessmap"), typeToken.getType());
                // If the last user has no entry, both fields stay empty.
                if (accessMap.get(patientId) != null) {
                    Credentials cred = accessMap.get(patientId);
                    if (cred != null) {
                        username = cred.getUsername();
                        usernameEditText.setText(username);
                        if (prefsManager.hasKey(context, "remember_password") && prefsManager.getBoolean(context, "remember_password")) {
                            // These are the same parameters onResponse uses to encrypt.
                            AesCrypto crypto = AesCrypto.create(deviceKey, "P@ssw0rd", new byte[16]);
                            String encryptedPassword = cred.getPassword();

                            if (crypto != null) {
                                try {
                                    password = crypto.decrypt(encryptedPassword);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    password = null;
                                }
                            }
                            // After a failed or empty decryption, the password field is left blank
                            // and the user types it.
                            if (password != null && !password.isEmpty()) {
                                passwordEditText.setText(password);
                            }
                        }
                    }
                }
            }
        }

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the keyboard's Done action starts a login; returning false for other
                // actions leaves them to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin(LoginActivity.this);
                    return true;
                }
                return false;
            }
        });

        Button buttonSignIn = findViewById(R.id.btn_login);
        if (buttonSignIn != null) {
            buttonSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin(LoginActivity.this);
                }
            });
        }
    }

    /**
     * Static, with the activity passed in explicitly; both the Done key and the sign-in button
     * call it.
     */
    public static void attemptLogin(LoginActivity activity) {
        // reset errors
        activity.usernameLayout.setErrorEnabled(false);
        activity.passwordLayout.setErrorEnabled(false);

        // store values at the time of the login attempt
        Editable usernameEditable = activity.usernameEditText.getText();
        Editable passwordEditable = activity.passwordEditText.getText();
        // If either text is null, it returns without showing errors or sending anything.
        if (usernameEditable == null || passwordEditable == null) {
            return;
        }

        activity.username = usernameEditable.toString();
        activity.password = passwordEditable.toString();

        boolean cancel = false;
        View focusView = null;

        // check for a username
        if (TextUtils.isEmpty(activity.username)) {
            activity.usernameLayout.setError(activity.getString(R.string.error_field_required));
            focusView = activity.usernameEditText;
            cancel = true;
        }
        // check for a password
        if (TextUtils.isEmpty(activity.password)) {
            activity.passwordLayout.setError(activity.getString(R.string.error_field_required));
            focusView = activity.passwordEditText;
            cancel = true;
        }

        if (cancel) {
            // there was an error; don't attempt login and focus on that view
            focusView.requestFocus();
        } else {
            // perform the user login attempt
            LoginRequest request = new LoginRequest(activity.username, activity.password);

            // The activity is passed as both arguments, so its own onResponse receives the result.
            RequestDispatcher dispatcher = new RequestDispatcher(activity, activity);
            dispatcher.sendRequest(1501, request, false);
        }
    }


    @Override
    public void onResponse(Object response) {

        try {
            // If the response is not a BigInteger, the cast throws, the outer catch prints it, and
            // nothing is saved.
            patientId = (BigInteger) response;

            // enable remember password, then encrypt password
            // and register credentials in preferences
            if (prefsManager.hasKey(context, "remember_password")) {
                prefsManager.replaceBoolean(context, "remember_password", true);
            } else {
                prefsManager.putBooleanIfAbsent(context, "remember_password", true);
            }

            String encryptedPassword = null;
            AesCrypto crypto = AesCrypto.create(deviceKey, "P@ssw0rd", new byte[16]);
            if (crypto != null) {
                try {
                    encryptedPassword = crypto.encrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If encryption failed, the flag is already true but the map and "lastuser" are left
            // alone, so the next launch still fills in the previous user.
            if (encryptedPassword != null && !encryptedPassword.isEmpty()) {

                if (prefsManager.hasKey(context, "accessmap")) {
                    TypeToken<HashMap<BigInteger, Credentials>> typeToken =
                            new TypeToken<HashMap<BigInteger, Credentials>>() {
                            };

                    Gson gson = AppUtils.createGson();
                    HashMap<BigInteger, Credentials> accessMap = gson.fromJson(prefsManager.getString(context, "accessmap"), typeToken.getType());
                    // put replaces any earlier entry for this patient and keeps the others. For
                    // example, {7: A} after logging in as 9 becomes {7: A, 9: B}.
                    accessMap.put(patientId, new Credentials(username, encryptedPassword));
                    prefsManager.replaceString(context, "accessmap", gson.toJson(accessMap));
                } else {
                    HashMap<BigInteger, Credentials> accessMap = new HashMap<BigInteger, Credentials>();
                    accessMap.put(patientId, new Credentials(username, encryptedPassword));
                    Gson gson = AppUtils.createGson();
                    prefsManager.putStringIfAbsent(context, "accessmap", gson.toJson(accessMap));
                }
                // "lastuser" is written as the decimal id, so the next onCreate fills in this
                // patient.
                if (prefsManager.hasKey(context, "lastuser")) {
                    prefsManager.replaceString(context, "lastuser", patientId.toString());
                } else {
                    prefsManager.putStringIfAbsent(context, "lastuser", patientId.toString());
                }
            }
        } catch (Exception e) {
            // Any failure during saving is only printed, and the login flow continues without
            // feedback to the user.
            e.printStackTrace();
        }
    }
}
