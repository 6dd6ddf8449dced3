/*
 * Runs the startup sequence before login. It reads an optional notification payload from the
 * launch intent and sends an app version check. In that check's callback it makes sure a Firebase
 * token is registered with the server, then opens the login screen. The token comes from the
 * AppState session, from a registration cached in PrefsStore under
 * "firebase_registration_instance_ccm", or, when neither exists, from a later onStringReceived
 * call while a progress dialog and an 8-second TokenSyncTask wait. Error dialogs let the user open
 * settings or quit.
 */
package com.almetor.even.monzino.activities.start;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Window;
import android.view.WindowManager;

import app.activity.base.BaseActivity;
import app.activity.sync.TokenSyncTask;
import app.dialog.callbacks.DialogListener;
import app.dialog.callbacks.StringCallback;
import app.model.types.Platform;
import app.model.types.ResultCode;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.dialog.DialogBuilder;

import com.google.gson.Gson;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.login.LogFromNotifyActivity;
import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.managers.network.request.CheckAppVersionRequest;
import com.almetor.even.monzino.managers.network.request.InsertFirebaseTokenRequest;
import com.almetor.even.monzino.managers.network.request.NotificationRequest;
import com.almetor.even.monzino.managers.network.response.BaseResponse;
import com.almetor.even.monzino.models.AppVersion;
import com.almetor.even.monzino.models.common.FirebaseRegistrationInstance;

import java.util.Timer;

public class StartActivity extends BaseActivity implements DialogListener, StringCallback {

    /**
     * Only created in the path that has no session token and no cache; null otherwise, hence the
     * null checks before use.
     */
    public ProgressDialog progressDialog;
    /**
     * Same path as progressDialog; cancelled when a token arrives or the activity is destroyed.
     */
    public Timer timer;
    /**
     * Null unless the launch intent carried a "data" extra; it decides which login screen
     * navigateToLogin opens.
     */
    public NotificationRequest notificationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            // The payload is parsed from JSON here and serialized again in navigateToLogin for the
            // next screen.
            if (intent.getExtras().containsKey("data")) {
                Gson parser = new Gson();
                this.notificationRequest = parser.fromJson(this.getIntent().getExtras().getString("data"),
                        NotificationRequest.class);
            }
        }

        // requestWindowFeature must come before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        final String appVersionName = AppUtils.getAppVersionName(this);
        if (appVersionName != null && !appVersionName.isEmpty()) {
            final String androidVersion = Build.VERSION.RELEASE;
            // The split uses a literal dot, so "2.5.1" gives major 2 and minor 5. The version name
            // must have at least two numeric parts, because parts 0 and 1 are parsed as integers.
            final String[] versions = appVersionName.split("\\.");
            final AppVersion appVersion = new AppVersion(getApplicationContext().getPackageName(),
                    "even_ccm", Integer.parseInt(versions[0]),
                    Integer.parseInt(versions[1]), Platform.ANDROID);
            final CheckAppVersionRequest checkAppVersionRequest =
                    new CheckAppVersionRequest(appVersion, androidVersion);

            // The response object is never read in this callback, so routing after the version
            // check depends only on the session token and the cache.
            final RequestDispatcher requestDispatcher = new RequestDispatcher(StartActivity.this,
                    result -> {
                        final String token = AppState.getInstance().sessionKey;
                        final PrefsStore cachePrefs = PrefsStore.getInstance();
                        final Context applicationContext = getApplicationContext();
                        final String deviceId = AppUtils.getDeviceIdentifier(applicationContext);
                        // With no session token, the cached registration decides the path, or the
                        // activity waits for a token.
                        if (token == null || token.isEmpty()) {
                            if (cachePrefs.hasKey(applicationContext,
                                    "firebase_registration_instance_ccm")) {
                                final FirebaseRegistrationInstance firebaseRegistrationInstance
                                        = AppUtils.createGson().fromJson(cachePrefs.getString(
                                        applicationContext,
                                        "firebase_registration_instance_ccm"),
                                        FirebaseRegistrationInstance.class);
                                // A cached registration that already succeeded is not sent again;
                                // login opens directly.
                                if (firebaseRegistrationInstance.isRegistrationSuccess()) {
                                    navigateToLogin();
                                } else {
                                    // A cached registration that failed earlier is sent again with
                                    // its stored token and device id.
                                    registerFirebaseInstance(applicationContext,
                                            firebaseRegistrationInstance);
                                }
                            } else {
                                // Lets the token be delivered to this activity as a StringCallback
                                // through AppState; onDestroy clears it.
                                AppState.getInstance().monitor = StartActivity.this;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    progressDialog = new ProgressDialog(StartActivity.this,
                                            R.style.AppTheme_Dark_Dialog);
                                } else {
                                    progressDialog = new ProgressDialog(StartActivity.this);
                                }
                                progressDialog.setCanceledOnTouchOutside(false);
                                final SpannableString spannableString =
                                        new SpannableString(getString(R.string.sync_notification));
                                // Enlarges the whole message by 10% (relative size 1.1).
                                spannableString.setSpan(new RelativeSizeSpan(1.1f), 0,
                                        spannableString.length(), 0);
                                progressDialog.setMessage(spannableString);
                                progressDialog.show();
                                timer = new Timer();
                                // TokenSyncTask runs once, after 8000 ms, on the Timer's own
                                // thread; onStringReceived and onDestroy cancel it if it has not
                                // yet run.
                                timer.schedule(new TokenSyncTask(StartActivity.this,
                                        applicationContext), 8000L);
                            }
                        } else {
                            // With a session token, the token is always sent to the server, even
                            // when the cache says an earlier registration succeeded.
                            final FirebaseRegistrationInstance firebaseRegistrationInstance;
                            if (cachePrefs.hasKey(applicationContext,
                                    "firebase_registration_instance_ccm")) {
                                firebaseRegistrationInstance = AppUtils.createGson().fromJson(
                                        cachePrefs.getString(applicationContext,
                                                "firebase_registration_instance_ccm"),
                                        FirebaseRegistrationInstance.class);
                                // Only the token is replaced; the cached device id is kept.
                                firebaseRegistrationInstance.setToken(token);
                            } else {
                                // With no cache, a new registration is built from the session
                                // token and the current device id.
                                firebaseRegistrationInstance = new FirebaseRegistrationInstance(token, deviceId);
                            }
                            registerFirebaseInstance(applicationContext,
                                    firebaseRegistrationInstance);
                        }
                    });
            requestDispatcher.sendRequest(2, checkAppVersionRequest, false);
        } else {
            // Without a version name no check can be built, so an error alert opens with this
            // activity as listener; its negative or action button finishes the screen.
            DialogBuilder.createAlertDialog(StartActivity.this, AlertType.ERROR,
                    StartActivity.this.getResources().getString(R.string.error),
                    StartActivity.this.getResources().getString(R.string.system_error), null,
                    StartActivity.this).show();
        }
    }

    /**
     * Sends the device id and token to the server. In the response callback it records on the same
     * instance whether the status was OK and stores it as JSON in the cache. It then opens login
     * whether or not registration succeeded. A failed registration is sent again on a later start
     * with no session token, because onCreate then finds isRegistrationSuccess false.
     */
    public final void registerFirebaseInstance(final Context context, final FirebaseRegistrationInstance firebaseRegistrationInstance) {
        final PrefsStore cachePrefs = PrefsStore.getInstance();
        final RequestDispatcher requestDispatcher = new RequestDispatcher(context,
                result -> {
                    // The dispatcher's result is expected to be a BaseResponse here; only its
                    // status is read.
                    boolean firebaseRegistrationOk = ((BaseResponse) result).getStatus() == ResultCode.OK;
                    firebaseRegistrationInstance.setRegistrationSuccess(firebaseRegistrationOk);
                    // Chooses between replacing and adding so the cached entry always ends up
                    // holding this latest outcome.
                    if (cachePrefs.hasKey(context, "firebase_registration_instance_ccm")) {
                        cachePrefs.replaceString(context,
                                "firebase_registration_instance_ccm",
                                AppUtils.createGson().toJson(firebaseRegistrationInstance));
                    } else {
                        cachePrefs.putStringIfAbsent(context,
                                "firebase_registration_instance_ccm",
                                AppUtils.createGson().toJson(firebaseRegistrationInstance));
                    }
                    navigateToLogin();
                });
        final InsertFirebaseTokenRequest insertFirebaseTokenRequest =
                new InsertFirebaseTokenRequest(firebaseRegistrationInstance.getDeviceId(),
                        firebaseRegistrationInstance.getToken());

        requestDispatcher.sendRequest(3, insertFirebaseTokenRequest, false);
    }

    public final void navigateToLogin() {
        Intent iLoginActivity;
        if (this.notificationRequest != null) {
            iLoginActivity = new Intent(StartActivity.this, LogFromNotifyActivity.class);
            // The notification is passed on as JSON under the same "data" key it arrived with.
            iLoginActivity.putExtra("data", AppUtils.createGson().toJson(this.notificationRequest));
        } else {
            iLoginActivity = new Intent(StartActivity.this, LoginActivity.class);
        }
        // If the login activity is already in the task, the activities above it are closed instead
        // of another copy being stacked on top.
        iLoginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(iLoginActivity);
        finish();
    }

    @Override
    public void onPositiveClick(AlertDialog alertDialog) {
        alertDialog.dismiss();
        // Opens the app settings and leaves this screen open behind them.
        AppUtils.openAppSettings(this);
    }

    @Override
    public void onNegativeClick(AlertDialog alertDialog) {
        alertDialog.dismiss();
        finish();
    }

    @Override
    public void onStringReceived(String token) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        registerFirebaseInstance(this, new FirebaseRegistrationInstance(token,
                AppUtils.getDeviceIdentifier(this)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A token or the timer arriving after this screen is gone opens nothing more.
        if (AppState.getInstance().monitor == this) {
            // Cleared only if it still points here, so a newer StartActivity that has since taken
            // the monitor keeps it.
            AppState.getInstance().monitor = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (progressDialog != null) {
            // Dismissing here keeps the dialog's window from outliving the destroyed activity.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDataConfirmed(AlertDialog alertDialog, Object input) {
        alertDialog.dismiss();
    }

    @Override
    public void onActionSelected(AlertDialog alertDialog, String buttonText) {
        alertDialog.dismiss();
        // Any extra action button on the error alert closes the screen.
        finish();
    }
}
