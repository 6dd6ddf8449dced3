/*
 * Turns a request number plus a request object into a POST sent through ApiRequestHandler. For
 * each number it picks the JSON payload, the progress text and the response class. The same
 * instance is also the DialogListener for every alert it opens, so button presses come back here
 * and branch on the stored requestNumber, startActivity and restartOnOk. The dialog field allows
 * one open alert at a time: showDialog fills it and each click handler dismisses and clears it.
 * openMainActivity checks the shared registration state and may resend device registration before
 * MainActivity opens.
 */
package app.network.responses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import app.dialog.DialogBuilder;
import app.dialog.callbacks.DialogListener;
import app.model.types.DialogType;
import app.model.types.Origin;
import app.model.types.Platform;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.login.LogFromNotifyActivity;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.activities.start.StartActivity;
import com.almetor.even.monzino.managers.network.request.ActivityCarryingOutRequest;
import com.almetor.even.monzino.managers.network.request.BaseMultiParamRequest;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.managers.network.request.CheckAppVersionRequest;
import com.almetor.even.monzino.managers.network.request.DeviceRegistrationRequest;
import com.almetor.even.monzino.managers.network.request.DrugDoseRequest;
import com.almetor.even.monzino.managers.network.request.GetRegistrationStatusRequest;
import com.almetor.even.monzino.managers.network.request.InsertFirebaseTokenRequest;
import com.almetor.even.monzino.managers.network.request.LoginRequest;
import com.almetor.even.monzino.managers.network.request.ParameterMeasurementRequest;
import com.almetor.even.monzino.managers.network.request.ProfileImageRequest;
import com.almetor.even.monzino.managers.network.request.SurveyAnswersRequest;
import com.almetor.even.monzino.managers.network.response.BaseResponse;
import com.almetor.even.monzino.managers.network.response.CheckAppVersionResponse;
import com.almetor.even.monzino.managers.network.response.GetRegistrationStatusResponse;
import com.almetor.even.monzino.managers.network.response.LoginResponse;
import com.almetor.even.monzino.managers.network.response.MedicalRecordsResponse;
import com.almetor.even.monzino.models.AppVersion;
import com.almetor.even.monzino.models.common.UserRegistration;
import com.almetor.even.monzino.models.session.User;

import java.util.HashMap;

public class RequestDispatcher implements ApiRequestHandler.ResultCallback, DialogListener {
    public final Context context;
    /**
     * Set only by the second constructor. onNegativeClick calls it with null after request 1 or 2.
     * openMainActivity compares it with LogFromNotifyActivity, so callers can pass their activity
     * here.
     */
    public ResponseCallback callback;
    /**
     * Public switch read only in the OK branch of onActionSelected, and only when startActivity is
     * null; true finishes the current activity and relaunches StartActivity with CLEAR_TOP.
     */
    public boolean restartOnOk = false;
    /**
     * Non-null while an alert from showDialog is open; every DialogListener method here resets it
     * to null after dismissing, which lets the next showDialog call open a new alert.
     */
    public AlertDialog dialog;
    
    // Numero dell'ultima richiesta inviata
    public int requestNumber;
    
    // Messaggio ProgressDialog
    public String progressMessage;
    
    // Nuova versione disponibile
    public AppVersion appVersion;
    
    // Istanza di AppState
    public AppState appState;
    
    /**
     * Built once per dispatcher and used to serialise every request except number 3, which creates
     * its own Gson from the same factory.
     */
    public final Gson gson = AppUtils.createGson();
    
    /**
     * Assigned only when request 1 or 2 carries a CheckAppVersionRequest, by casting the context.
     * Those requests therefore need a StartActivity context or the cast throws ClassCastException.
     * Once set, OK in onActionSelected just finishes the activity.
     */
    public StartActivity startActivity;
    
    /**
     * Without a callback, onNegativeClick skips its notification and the LogFromNotifyActivity
     * checks in openMainActivity are false.
     */
    public RequestDispatcher(Context context) {
        this.context = context;
        this.appState = AppState.getInstance();
    }

    /**
     * Use this form when the caller needs onResponse, for example after a version check is
     * declined.
     */
    public RequestDispatcher(Context context, ResponseCallback callback) {
        this.context = context;
        this.appState = AppState.getInstance();
        this.callback = callback;
    }


    // Gestisce l'invio della richiesta in base al tipo di oggetto passato
    // Per ogni chiamata, la libreria utilizzata provvede a sviluppare il Model in JSON
    public void sendRequest(int requestNumber, Object param, boolean multipart) {
        // Stored before dispatch so the dialog callbacks, which run later, can branch on the
        // request that produced the alert.
        this.requestNumber = requestNumber;
        // Both stay null unless the branch's instanceof check passes. A known number with the
        // wrong parameter type ends like an unknown number: for example sendRequest(1501,
        // aBaseRequest, false) leaves classResponse null and shows the system error dialog.
        HashMap<String, String> requestMap = null;
        Class<?> classResponse = null;
        if (requestNumber == 1501) {
            if (param instanceof LoginRequest) {
                LoginRequest request = (LoginRequest) param;
                requestMap = new HashMap<>();
                // Every branch sends the serialised request under the single form key "json".
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_login_title);
                classResponse = LoginResponse.class;
            }
        } else if (requestNumber == 1515) {
            if (param instanceof ProfileImageRequest) {
                ProfileImageRequest request = (ProfileImageRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_default_msg);
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1511) {
            if (param instanceof BaseRequest) {
                BaseRequest request = (BaseRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                // Requests 1511 and 3 pass an empty progress text rather than a resource string.
                progressMessage = "";
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 4) {
            // Requests 4 and 6 accept the same DeviceRegistrationRequest and build identical maps;
            // openMainActivity uses number 4.
            if (param instanceof DeviceRegistrationRequest) {
                DeviceRegistrationRequest request = (DeviceRegistrationRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_deviceregistration_msg);
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1506) {
            if (param instanceof BaseRequest) {
                BaseRequest request = (BaseRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_medicalrecords_msg);
                classResponse = MedicalRecordsResponse.class;
            }
        } else if (requestNumber == 1507) {
            if (param instanceof ParameterMeasurementRequest) {
                ParameterMeasurementRequest request = (ParameterMeasurementRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_parametermeasurement_msg);
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1 || requestNumber == 2) {
            // Requests 1 and 2 share this branch and both record the StartActivity.
            if (param instanceof CheckAppVersionRequest) {
                startActivity = (StartActivity) context;
                CheckAppVersionRequest request = (CheckAppVersionRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_checkversion_msg);
                classResponse = CheckAppVersionResponse.class;
            }
        } else if (requestNumber == 1517) {
            // Requests 1517 and 1508 do not assign progressMessage. The text from the previous
            // request sent through this dispatcher is passed again, or null if there was none.
            if (param instanceof ActivityCarryingOutRequest) {
                ActivityCarryingOutRequest request = (ActivityCarryingOutRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1508) {
            if (param instanceof DrugDoseRequest) {
                DrugDoseRequest request = (DrugDoseRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1509) {
            if (param instanceof SurveyAnswersRequest) {
                SurveyAnswersRequest request = (SurveyAnswersRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_survey_msg);
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 5) {
            if (param instanceof GetRegistrationStatusRequest) {
                GetRegistrationStatusRequest request = (GetRegistrationStatusRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.registration_status);
                classResponse = GetRegistrationStatusResponse.class;
            }
        } else if (requestNumber == 3) {
            if (param instanceof InsertFirebaseTokenRequest) {
                InsertFirebaseTokenRequest request = (InsertFirebaseTokenRequest) param;
                requestMap = new HashMap<>();
                // Serialised with a freshly created Gson instead of the gson field; both come from
                // AppUtils.createGson.
                requestMap.put("json", AppUtils.createGson().toJson(request));
                progressMessage = "";
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 6) {
            if (param instanceof DeviceRegistrationRequest) {
                DeviceRegistrationRequest request = (DeviceRegistrationRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_deviceregistration_msg);
                classResponse = BaseResponse.class;
            }
        } else if (requestNumber == 1510) {
            if (param instanceof BaseMultiParamRequest) {

                BaseMultiParamRequest request = (BaseMultiParamRequest) param;
                requestMap = new HashMap<>();
                requestMap.put("json", gson.toJson(request));
                progressMessage = context.getResources().getString(R.string.pd_default_msg);
                classResponse = BaseResponse.class;

            }
        } else {
            // After this log, classResponse is still null, so the error dialog below is shown too.
            Log.e("RequestDispatcher", "Request number: " + requestNumber + " non trovato");
        }
        // The handler is created and not stored; this dispatcher is passed to it as its callback,
        // and POST is always the method.
        if (classResponse != null)
            new ApiRequestHandler<>(context, this, classResponse, requestNumber, requestMap, null, Request.Method.POST, multipart, progressMessage);
        else {
            // Goes through showDialog, so nothing appears if another alert from this dispatcher is
            // still open.
            showDialog(context, DialogType.CONFIRM, AlertType.ERROR, context.getResources().getString(R.string.error),
                    context.getResources().getString(R.string.system_error), null, null);
            Log.d("RequestDispatcher", "La classe di ritorno non è stata instanziata");
        }
    }


    public void openMainActivity(Object obj) {
        // Reads the shared AppState registration. The retry path runs only when it was modified by
        // SYSTEM and its state is false; every other case opens MainActivity at once.
        UserRegistration registration = AppState.getInstance().registration;
        // Verifica preliminare sull'esistenza di una registrazione
        if (registration.getModifiedByUser() == Origin.SYSTEM) {
            // Se la registrazione esiste ma è fallita, ritenta la registrazione
            if (!registration.isState()) {
                User user = AppState.getInstance().user;
                // Rebuilds the registration from the session user's sid and this device's
                // identifier, using the ANDROID platform.
                DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(user.getSid(), AppUtils.getDeviceIdentifier(context), true, Platform.ANDROID);
                // The nested dispatcher sends request 4, not multipart. MainActivity opens only
                // if its callback is invoked, and this path never sets CLEAR_TOP.
                RequestDispatcher requestDispatcher = new RequestDispatcher(context, response -> {
                    // Ok, lo apro
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                });
                requestDispatcher.sendRequest(4, deviceRegistrationRequest, false);
            } else {
                // Altrimenti apri il MainActivity
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP is set only when the callback is a LogFromNotifyActivity; the same
                // check is repeated in the non-SYSTEM branch below.
                if (callback instanceof LogFromNotifyActivity) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                context.startActivity(intent);
            }
        } else {
            // A registration not modified by SYSTEM is never retried here.
            Intent intent = new Intent(context, MainActivity.class);
            if (callback instanceof LogFromNotifyActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            context.startActivity(intent);
        }
    }

    /**
     * NOTIFY and CONFIRM both use createConfirmDialog and pass param; PATIENT_STATE uses
     * createAlertDialog and passes status. Every builder gets this dispatcher as listener. For any
     * other type, dialog stays null, so a later call can still show an alert.
     */
    public final void showDialog(Context context, DialogType type, AlertType alertType, String title, String message, Object param, String status) {
        // Evita di mostrare più AlertDialog su richieste asincrone
        if (dialog == null) {
            switch (type) {
                case NOTIFY:
                case CONFIRM:
                    dialog = DialogBuilder.createConfirmDialog(context, type, alertType, title, message, param, this);
                    break;
                case PATIENT_STATE:
                    dialog = DialogBuilder.createAlertDialog(context, alertType, title, message, status, this);
                    break;
            }
            AppUtils.showDialogSafely(dialog);
        }
    }

    /**
     * requestNumber is not used; every error is shown as a CONFIRM dialog with the generic error
     * title.
     */
    public void showError(int requestNumber, String errorMessage) {
        showDialog(context, DialogType.CONFIRM, AlertType.ERROR, context.getResources().getString(R.string.error), errorMessage, null, null);
    }


    @Override
    public void onNegativeClick(AlertDialog dialog) {
        // The alert is dismissed before the field is cleared, so showDialog can open a new one
        // straight away.
        dialog.dismiss();
        this.dialog = null;
        // Only the version-check requests (1 or 2) report a refusal: callback.onResponse(null).
        // Other numbers are only logged.
        if (requestNumber == 1 || requestNumber == 2) {
            if (callback != null)
                callback.onResponse(null);
        } else {
            Log.i("RequestDispatcher", context.getString(R.string.request_number_not_handled) + requestNumber);
        }
    }

    @Override
    public void onActionSelected(AlertDialog dialog, String value) {
        dialog.dismiss();
        this.dialog = null;
        // The action is matched against localised resource labels, so it must be exactly the
        // download, close or ok string; any other value just closes the alert. Close casts context
        // to MainActivity, so it needs that context.
        if (value.equals(context.getResources().getString(R.string.download))) {
            AppUtils.downloadUpdate(context, appVersion.getUrl());
        } else if (value.equals(context.getResources().getString(R.string.close))) {
            ((MainActivity) context).syncNavigationSelection();
        } else if (value.equals(context.getResources().getString(R.string.ok))) {
            // When a version check from StartActivity opened this alert, OK only finishes that
            // activity. Otherwise restartOnOk is tested first, then LogFromNotifyActivity; in any
            // other context, OK does nothing beyond dismissing.
            if (startActivity != null) {
                ((Activity) context).finish();
            } else {
                if (restartOnOk) {
                    Intent restartActivity = new Intent(context, StartActivity.class);
                    // CLEAR_TOP together with finishing the current activity leaves StartActivity
                    // as the only restarted screen.
                    restartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).finish();
                    context.startActivity(restartActivity);
                } else if (context instanceof LogFromNotifyActivity) {
                    ((Activity) context).finish();
                }
            }
        }
    }


    /**
     * Metodo per gestire i dati restituiti dal dialog
     */
    @Override
    public void onDataConfirmed(AlertDialog dialog, Object data) {
        dialog.dismiss();
        this.dialog = null;
        // Only AppVersion data starts a download, using its own URL; any other data just closes
        // the alert.
        if (data instanceof AppVersion) {
            AppVersion appVersion = (AppVersion) data;
            AppUtils.downloadUpdate(context, appVersion.getUrl());
        }
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Positive clicks only dismiss the alert and clear the field; no request-specific action
        // follows.
        dialog.dismiss();
        this.dialog = null;
    }

    /**
     * One method for all request numbers. It gets null after a declined version check, and the
     * registration-retry lambda in openMainActivity ignores its argument.
     */
    public interface ResponseCallback {

        void onResponse(Object obj);
    }
}
