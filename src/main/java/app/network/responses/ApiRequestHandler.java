/*
 * Sends one HTTP request through the shared Volley queue and turns its outcome into app state,
 * dialogs and callback calls. The constructor does all the sending: it shows an optional loader,
 * looks up the URL for the request number, builds either a multipart request from a JSON
 * description or a plain Gson request, and queues it with the handler itself as both listeners.
 * Volley then calls onResponse or onErrorResponse, and each of them closes the loader. The request
 * number picks the response case. That case may write to AppState and PrefsStore, open a dialog
 * through the RequestDispatcher passed as callback, or chain a further request.
 */
package app.network.responses;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import app.model.types.DialogType;
import app.model.types.Origin;
import app.model.types.ResultCode;
import app.model.types.ReminderStatus;
import app.model.types.EventType;
import app.model.types.ActivityCategory;
import app.net.multipart.MultipartPart;
import app.net.request.GsonRequest;
import app.net.request.StringMapTypeToken;
import app.net.request.MultipartRequest;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;
import app.util.PrefsStore;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.login.LogFromNotifyActivity;
import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.application.AppController;
import com.almetor.even.monzino.managers.network.request.BaseMultiParamRequest;
import com.almetor.even.monzino.managers.network.request.GetRegistrationStatusRequest;
import com.almetor.even.monzino.managers.network.response.BaseResponse;
import com.almetor.even.monzino.managers.network.response.CheckAppVersionResponse;
import com.almetor.even.monzino.managers.network.response.GetRegistrationStatusResponse;
import com.almetor.even.monzino.managers.network.response.LoginResponse;
import com.almetor.even.monzino.managers.network.response.MedicalRecordsResponse;
import com.almetor.even.monzino.models.common.ProjectData;
import com.almetor.even.monzino.models.common.UserRegistration;
import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import com.almetor.even.monzino.models.session.User;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic over the type T that the Gson or multipart request parses the body into. The same
 * instance is both the success and the error listener for the single request it sends, so one
 * handler belongs to exactly one request.
 */
public class ApiRequestHandler <T> implements Response.Listener<T>, Response.ErrorListener{

    /**
     * Loader shown while the request runs. It stays null when loadingMessage is empty, and is
     * closed in reportNotSent, onErrorResponse and onResponse.
     */
    public ProgressDialog progressDialog;
    /**
     * Used for resources, the loader and error strings. onResponse does nothing at all when it is
     * null.
     */
    public Context context;
    /**
     * Selects the endpoint URL through ProjectData and the case in onResponse. It is also passed
     * back with every error, so the dispatcher can tell which call failed.
     */
    public int requestNumber;
    /**
     * Form parameters for a plain request. For a multipart request only the value under "json" is
     * read.
     */
    public Map<String, String> params;
    public Map<String, String> headers;
    /**
     * Volley method constant, handed unchanged to GsonRequest or MultipartRequest.
     */
    public int httpMethod;
    /**
     * Chooses between the multipart path, fed by params.get("json"), and the plain GsonRequest
     * path.
     */
    public boolean multipart;
    /**
     * Null means the default loading string. An empty string means no loader at all.
     */
    public String loadingMessage;

    /**
     * Declared as the empty ResultCallback but cast to RequestDispatcher at every use, so in
     * practice it has to be a RequestDispatcher.
     */
    public final ResultCallback callback;
    /**
     * Class the request parses the body into. onResponse then checks the parsed object with
     * instanceof for each request number, so a body of another type falls through to the break of
     * its case with no callback and no dialog.
     */
    public final Class<T> responseType;

    /**
     * Building the handler sends the request; there is no separate send call. The caller must have
     * every argument ready and must expect the loader to appear on this context at once. Params
     * and headers are stored as passed and handed to the request as they are.
     */
    public ApiRequestHandler(Context context, ResultCallback resultCallback, Class<T> responseType,
                                  int requestNumber, Map<String,String> params, final Map<String, String> headers,
                                  final int httpMethod, boolean multipart, String loadingMessage){
        this.context = context;
        this.callback = resultCallback;
        this.responseType = responseType;
        this.requestNumber = requestNumber;
        this.params = params;
        this.headers = headers;
        this.httpMethod = httpMethod;
        this.multipart = multipart;
        this.loadingMessage = loadingMessage;

        // Only null is replaced. An empty string is kept, and that is what turns the loader off in
        // the next check.
        if(this.loadingMessage == null)
            this.loadingMessage = this.context.getResources().getString(R.string.loading);
        
        // Se non ho impostato alcun messaggio non mostro il loader
        if(!this.loadingMessage.isEmpty()){
            // From Lollipop on, the dark dialog style is applied. Older versions get the default
            // ProgressDialog look.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.progressDialog = new ProgressDialog(this.context, R.style.AppTheme_Dark_Dialog);
            else
                this.progressDialog = new ProgressDialog(this.context);

            // Tinting the loader window with the primary dark color is cosmetic. Any exception
            // here is printed and ignored, and the loader is still configured and shown.
            try{
                if(this.progressDialog.getWindow() != null)
                    this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(AppUtils.getPrimaryDarkColor(this.context)));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // Neither outside touches nor back can cancel the loader. It closes only through
            // dismissDialogSafely in reportNotSent, onErrorResponse or onResponse, so every way a
            // request can end must reach one of those.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage(this.loadingMessage);
            AppUtils.showDialogSafely(this.progressDialog);
        }

        // The request number chooses both the endpoint URL and the response case in onResponse. A
        // null or empty URL aborts before anything is queued.
        String urlToCall = ProjectData.generateUrlToCall(requestNumber);

        // Both branches below pass this handler twice, as response listener and as error listener.
        // Volley therefore reports back through onResponse or onErrorResponse of this instance.
        if(urlToCall != null && !urlToCall.isEmpty()){
            if(this.multipart){
                // Multipart calls read their parts from the JSON under "json". Without a non-empty
                // value, nothing is queued: the loader is closed and the error reported, as without
                // a URL.
                String json = this.params.get("json");

                if(json != null && !json.isEmpty()){
                    // The JSON is parsed with the app's configured Gson into a description holding
                    // a sid, plain string fields and file fields. A malformed string throws here,
                    // inside the constructor, before anything is queued.
                    BaseMultiParamRequest request = AppUtils.createGson().fromJson(json, BaseMultiParamRequest.class);
                    // Headers and HTTP method come from the handler. The body parts are filled in
                    // below, after construction.
                    MultipartRequest<T> multipartRequest = new MultipartRequest<>(urlToCall, this.responseType, this.headers, this, this, this.httpMethod);
                    String sid = request.getSid();
                    // The sid goes first as its own text/plain part. Then each string parameter
                    // becomes another text/plain part under its own key.
                    multipartRequest.dataParts.put("sid", new MultipartPart("text/plain", sid));
                    for(Map.Entry<String, String> entry : request.getStringParams().entrySet()){
                        String key = entry.getKey();
                        String value = entry.getValue();
                        multipartRequest.dataParts.put(key, new MultipartPart("text/plain", value));
                    }
                    // File parameters are copied into fileParts as plain key/value strings. How
                    // those strings become file content is left to MultipartRequest.
                    for(Map.Entry<String, String> entry : request.getFileParams().entrySet()){
                        String key = entry.getKey();
                        String value = entry.getValue();
                        multipartRequest.fileParts.put(key, value);
                    }

                    // Under an attached debugger, each attempt may last 300 s and Volley retries
                    // up to 5 more times. With the 1.0 backoff multiplier the timeout grows on
                    // each retry (300 s, 600 s, 1200 s, …), so paused breakpoints do not cause
                    // timeouts. Otherwise one 60 s attempt is made.
                    if(Debug.isDebuggerConnected())
                        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 5, 1.0f));
                    else // Tentativi automatici inibiti
                        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

                    // The shared TAG lets Volley's cancelAll(TAG) on the application queue drop
                    // this request together with the others sent this way.
                    AppController controller = AppController.getInstance();
                    multipartRequest.setTag(AppController.TAG);
                    controller.getRequestQueue().add(multipartRequest);
                }
                else
                    reportNotSent();
            }
            else{
                // Plain path: params and headers go straight into the GsonRequest, which parses
                // the body into responseType.
                GsonRequest<T> request = new GsonRequest<>(urlToCall, this.responseType, params, headers, this, this, this.httpMethod);

                // Same retry choice as the multipart path: a long, retried attempt under a
                // debugger, otherwise a single 60 s try whose failure comes back as TimeoutError.
                if(Debug.isDebuggerConnected())
                    request.setRetryPolicy(new DefaultRetryPolicy(300000, 5, 1.0f));
                else // Tentativi automatici inibiti
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

                AppController controller = AppController.getInstance();
                request.setTag(AppController.TAG);
                controller.getRequestQueue().add(request);
            }
        }
        else{
            reportNotSent();
        }
    }

    /**
     * With no network call, the loader must be closed here and the error reported directly.
     */
    private void reportNotSent(){
        AppUtils.dismissDialogSafely(this.progressDialog);

        // The callback is cast and told of the failure with the generic system error string. With
        // a null callback only the loader is closed.
        if(this.callback != null)
            ((RequestDispatcher) this.callback).showError(this.requestNumber, this.context.getResources().getString(R.string.system_error));
    }
    /**
     * Maps each Volley error class to a user message, closes the loader and reports the message
     * with the request number through the dispatcher's showError. TimeoutError and
     * NoConnectionError give the no-communication text, and other NetworkErrors give the
     * no-network text. ServerError and AuthFailureError depend on the status code. Any other
     * VolleyError, for example a ParseError from a body that does not match responseType, gives
     * the system error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the error's class name is logged here. The message and status code are logged
        // inside the matching branch.
        Log.v("VEH:getMessage()", "Object error: " + error.getClass().getName());
        String message;

        // A timeout comes, with retries off, after one 60 s attempt. It is shown as no
        // communication with the server, the same text as a refused connection.
        if(error instanceof TimeoutError)
            message = this.context.getResources().getString(R.string.no_communication_server);
        else if(error instanceof ServerError || error instanceof AuthFailureError){
            Log.v("VEH:handleServerError()", "Message: " + error.getMessage());
            NetworkResponse networkResponse = error.networkResponse;

            // Without a network response there is no status to inspect, so the generic system
            // error is used.
            if(networkResponse != null){
                Log.v("VEH:handleServerError()", "Status code: " + networkResponse.statusCode);
                int statusCode = networkResponse.statusCode;

                // Only 401, 404 and 422 are treated as answers carrying a readable message. For
                // example, a 500 becomes the no-communication text, while a 422 whose body is
                // {"error":"Invalid code"} shows Invalid code.
                if(statusCode != 401 && statusCode != 404 && statusCode != 422)
                    message = this.context.getResources().getString(R.string.no_communication_server);
                else{
                    // Uso il campo "error" del corpo della risposta, se presente
                    message = error.getMessage();
                    // If the body is not a JSON object, or has no error key, message keeps
                    // error.getMessage(), which may be null; a parse exception is also printed.
                    // The null check further down then swaps in the system error.
                    try{
                        // The bytes are decoded with the platform default charset and parsed as a
                        // string map through StringMapTypeToken.
                        HashMap errorMap = new Gson().fromJson(new String(networkResponse.data), new StringMapTypeToken().getType());
                        if(errorMap != null && errorMap.containsKey("error"))
                            message = (String) errorMap.get("error");
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            else
                message = this.context.getResources().getString(R.string.system_error);
        }
        else if(error instanceof NetworkError){
            Log.v("VEH:handleNetworkErr()", "Message: " + error.getMessage());

            // NoConnectionError is a subclass of NetworkError, so it has to be tested before the
            // general no-network text.
            if(error instanceof NoConnectionError)
                message = this.context.getResources().getString(R.string.no_communication_server);
            else if(error instanceof NetworkError)
                message = this.context.getResources().getString(R.string.no_network);
            else
                message = error.getMessage();
        }
        else
            message = this.context.getResources().getString(R.string.system_error);

        // Any branch may end with a null or empty message, from getMessage() or from an empty
        // error field. This check is the last step that makes sure showError gets text.
        if(message == null || message.isEmpty())
            message = this.context.getResources().getString(R.string.system_error);

        // The loader is closed only after the message is chosen and just before showError is
        // called.
        AppUtils.dismissDialogSafely(this.progressDialog);

        // With a null callback, the error reaches only the log below.
        if(this.callback != null)
            ((RequestDispatcher) this.callback).showError(this.requestNumber, message);

        Log.d("ApiRequestHandler", message);
    }

    /**
     * Runs for a parsed body of type T. The loader is closed first. Then a null context stops
     * everything, a null body reports the system error, and otherwise the request number picks a
     * case. Most cases follow one pattern: OK passes a value to dispatcher.callback, error code
     * 419 sets restartOnOk and shows a warning, and anything else shows an error dialog with the
     * server's description.
     */
    public void onResponse(T object){
        // Closed before any check, so every exit below, including a null context, leaves no loader
        // showing.
        AppUtils.dismissDialogSafely(this.progressDialog);

        // With a null context nothing is reported, not even the error for a null body.
        if(this.context != null){
            if(object != null){
                // The cast is unchecked. From here on, the dispatcher's own context, appState and
                // callback are used rather than this handler's fields.
                RequestDispatcher dispatcher = (RequestDispatcher)this.callback;
                // requestNumber is set before the switch, so the dispatcher already knows the
                // request number while it handles dialogs or callbacks raised below.
                dispatcher.requestNumber = requestNumber;
                BaseResponse response;
                User user;
                UserRegistration registration;

                // Each case first checks the parsed object's type. A body of another type runs no
                // branch of that case.
                switch (requestNumber){
                    // Mi accerto che sia la versione più recente
                    case 1:
                        // Version check before start. A status other than OK is not an error here;
                        // the flow simply continues with onResponse(null).
                        if(object instanceof CheckAppVersionResponse){
                            CheckAppVersionResponse versionResponse = (CheckAppVersionResponse)object;

                            if(versionResponse.getStatus() == ResultCode.OK){
                                // Stored on the dispatcher so that the optional-update dialog
                                // below can pass it on.
                                dispatcher.appVersion = versionResponse.getNewAppVersion();
                                boolean isNewVersion = versionResponse.isNewVersion();
                                boolean isForceUpdate = versionResponse.isForceUpdate();

                                // A forced update gets a CONFIRM dialog with the download label as
                                // its last argument and null instead of the version. The optional
                                // case uses a YES_NO dialog and passes appVersion. Only when there
                                // is no new version does the flow go straight on to the callback.
                                if(isNewVersion && isForceUpdate) // Se è imperativo l'aggiornamento forzo il download
                                    dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.INFORMATION, dispatcher.context.getResources().getString(R.string.notice), dispatcher.context.getResources().getString(R.string.required_update), null, dispatcher.context.getResources().getString(R.string.download));
                                else if(isNewVersion) // Se non è obbligatorio l'aggiornamento chiedo se eseguirlo
                                    dispatcher.showDialog(dispatcher.context, DialogType.YES_NO, AlertType.INFORMATION, dispatcher.context.getResources().getString(R.string.notice), dispatcher.context.getResources().getString(R.string.new_version), dispatcher.appVersion, null);
                                else // Altrimenti proseguo
                                    dispatcher.callback.onResponse(null);
                            }
                            else
                                dispatcher.callback.onResponse(null);
                        }
                        break;
                    case 2:
                        if(object instanceof CheckAppVersionResponse){
                            CheckAppVersionResponse verResponse = (CheckAppVersionResponse)object;

                            // Unlike request 1, a failed check here stops the flow with a warning
                            // dialog. Error code 419 gets no special handling.
                            if(verResponse.getStatus() == ResultCode.OK){
                                // This OK branch checks the callback for null. With no callback, a
                                // passed check leads nowhere.
                                if(dispatcher.callback != null)
                                    dispatcher.callback.onResponse(null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), verResponse.getResponseDescription(), null, null);
                        }
                        break;
                    case 3:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;

                            // Case 3 passes the whole response to the callback both on success and
                            // on any failure other than 419, so the receiver must read getStatus
                            // itself.
                            if(response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(object);
                            else if(response.getErrorCode() == 419){
                                // The flag is set before the dialog is shown, so the dispatcher
                                // already holds it when that dialog is answered.
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else // StartActivity caches the failed outcome and opens login
                                dispatcher.callback.onResponse(object);
                        }
                        break;
                    case 4:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;
                            PrefsStore store = PrefsStore.getInstance();

                            // The stored registration map links each patient id to whether its
                            // last registration call was OK. Example: stored {12: true}, with
                            // current patient 34 answered with an error, gives {12: true, 34:
                            // false}. A second call for 34 overwrites its entry instead of adding
                            // one.
                            if(store.hasKey(dispatcher.context, "registrationmap")){
                                // BigIntegerFlagCache supplies the generic map type, so Gson
                                // builds a HashMap<BigInteger, Boolean> for the stored JSON.
                                Type mapType  = new BigIntegerFlagCache().getType();
                                HashMap<BigInteger, Boolean> registrationMap = AppUtils.createGson().fromJson(store.getStringOrNull(dispatcher.context, "registrationmap"), mapType);
                                // AppState must already hold the logged-in user here. Request 1501
                                // stores it on a successful login.
                                registrationMap.put(AppState.getInstance().user.getPatientId(), response.getStatus() == ResultCode.OK);
                                store.replaceString(dispatcher.context, "registrationmap", AppUtils.createGson().toJson(registrationMap));
                            }
                            else{
                                HashMap<BigInteger, Boolean> registrationMap = new HashMap<>();
                                registrationMap.put(AppState.getInstance().user.getPatientId(), response.getStatus() == ResultCode.OK);
                                // First write: there is no key yet, so the one-entry map is stored
                                // only if the key is still absent.
                                store.putStringIfAbsent(dispatcher.context, "registrationmap", AppUtils.createGson().toJson(registrationMap));
                            }

                            // A failed registration shows a long toast and sets initialized to
                            // true. Success sets it to false.
                            if(response.getStatus() != ResultCode.OK) {
                                AppUtils.showToast(dispatcher.context, R.string.sync_notification_warning, Toast.LENGTH_LONG);
                                AppState.getInstance().initialized = true;
                            }
                            else
                                AppState.getInstance().initialized = false;

                            // The callback receives a Boolean, true only for an OK status, instead
                            // of the response.
                            if(dispatcher.callback != null)
                                dispatcher.callback.onResponse(response.getStatus() == ResultCode.OK);
                        }
                        break;
                    case 5: // Ottieni stato utente
                        if(object instanceof GetRegistrationStatusResponse){
                            GetRegistrationStatusResponse registrationStatusResponse = (GetRegistrationStatusResponse)object;
                            
                            if(registrationStatusResponse.getStatus() == ResultCode.OK) {
                                registration = registrationStatusResponse.getUserRegistration();

                                // Se la registrazione manca ne uso una di default
                                if (registration == null)
                                    registration = new UserRegistration(false, Origin.SYSTEM);

                                // Stored on the shared AppState before the callback runs, so the
                                // callback can already read it.
                                AppState.getInstance().registration = registration;
                                // Passes null. In the login chain of request 1501, this null is
                                // what openMainActivity receives.
                                dispatcher.callback.onResponse(null);
                            }
                            else if(registrationStatusResponse.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), registrationStatusResponse.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), registrationStatusResponse.getResponseDescription(), null, null);
                        }
                        break;
                    case 6:
                        if(object instanceof BaseResponse) {
                            response = (BaseResponse) object;
                            PrefsStore store = PrefsStore.getInstance();

                            // Same registration-map update as request 4, keyed by the current
                            // patient id, but without a toast.
                            if (store.hasKey(dispatcher.context, "registrationmap")) {
                                Type mapType = new BigIntegerFlagCache().getType();
                                HashMap<BigInteger, Boolean> registrationMap = AppUtils.createGson().fromJson(store.getStringOrNull(dispatcher.context, "registrationmap"), mapType);
                                registrationMap.put(AppState.getInstance().user.getPatientId(), response.getStatus() == ResultCode.OK);
                                store.replaceString(dispatcher.context, "registrationmap", AppUtils.createGson().toJson(registrationMap));
                            } else {
                                HashMap<BigInteger, Boolean> registrationMap = new HashMap<>();
                                registrationMap.put(AppState.getInstance().user.getPatientId(), response.getStatus() == ResultCode.OK);
                                store.putStringIfAbsent(dispatcher.context, "registrationmap", AppUtils.createGson().toJson(registrationMap));
                            }

                            // initialized follows the same rule as in request 4: true after a
                            // failure, false after OK.
                            if (response.getStatus() != ResultCode.OK)
                                AppState.getInstance().initialized = true;
                            else
                                AppState.getInstance().initialized = false;
                            
                            // Unlike request 4, the callback here receives null rather than a
                            // Boolean and is not null-checked. Failures open a dialog.
                            if (response.getStatus() == ResultCode.OK) {
                                dispatcher.callback.onResponse(null);
                            } else if (response.getErrorCode() == 419) {
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            } else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1506: // Get agenda
                        if(object instanceof MedicalRecordsResponse){
                            MedicalRecordsResponse recordsResponse = (MedicalRecordsResponse)object;

                            // The raw maps are copied onto AppState before the
                            // agendas are built from them. Surveys are copied but take no part in
                            // either agenda.
                            if(recordsResponse.getStatus() == ResultCode.OK){
                                // Today's maps go to drugDoses, vitalMeasurements and activities.
                                // Yesterday's go to the pending fields, which feed the second
                                // agenda below.
                                dispatcher.appState.drugDoses = recordsResponse.getScheduledDosesToday();
                                dispatcher.appState.vitalMeasurements = recordsResponse.getScheduledMeasurementsToday();
                                dispatcher.appState.pendingDrugDoses = recordsResponse.getScheduledDosesYesterday();
                                dispatcher.appState.pendingVitalMeasurements = recordsResponse.getScheduledMeasurementsYesterday();
                                dispatcher.appState.activities = recordsResponse.getScheduledActivitiesToday();
                                dispatcher.appState.pendingActivities = recordsResponse.getScheduledActivitiesYesterday();
                                dispatcher.appState.surveys = recordsResponse.getSurveys();

                                // Agenda di oggi: solo gli eventi non ancora confermati o annullati, ordinati
                                ArrayList<Agenda> agendaToday = new ArrayList<>();
                                // Each Agenda gets an id, an event type, a time, a title and a
                                // detail text. For doses the title is the drug name and the detail
                                // carries the quantity.
                                HashMap<Drug, List<ScheduledDose>> dosesToday = dispatcher.appState.drugDoses;
                                if(dosesToday != null){
                                    for(Map.Entry<Drug, List<ScheduledDose>> entry : dosesToday.entrySet()){
                                        for(ScheduledDose dose : entry.getValue()){
                                            // Doses count as open unless CONFIRMED or CANCELED.
                                            // Any other status, null included, keeps the entry.
                                            if(dose.getValue() != ReminderStatus.CONFIRMED && dose.getValue() != ReminderStatus.CANCELED)
                                                agendaToday.add(new Agenda(dose.getId(), EventType.DOSE, dose.getDoseTime(), dose.getDrug().getName(), "Quantit\u00e0: " + dose.getQuantity()));
                                        }
                                    }
                                }
                                HashMap<VitalParameter, List<ScheduledMeasurement>> measurementsToday = dispatcher.appState.vitalMeasurements;
                                if(measurementsToday != null){
                                    for(Map.Entry<VitalParameter, List<ScheduledMeasurement>> entry : measurementsToday.entrySet()){
                                        for(ScheduledMeasurement measurement : entry.getValue()){
                                            // Measurements use a different rule. They stay in the
                                            // agenda until marked as sent to the server, whatever
                                            // else they hold.
                                            if(!measurement.isSentToServer())
                                                agendaToday.add(new Agenda(measurement.getId(), EventType.MEASUREMENT, measurement.getMeasuringTime(), measurement.getVitalParameter().getName(), measurement.getVitalParameter().getDescription()));
                                        }
                                    }
                                }
                                HashMap<ActivityCategory, List<ScheduledActivity>> activitiesToday = dispatcher.appState.activities;
                                if(activitiesToday != null){
                                    for(Map.Entry<ActivityCategory, List<ScheduledActivity>> entry : activitiesToday.entrySet()){
                                        for(ScheduledActivity activity : entry.getValue()){
                                            // The title is the part of the activity type after its
                                            // first hyphen: CAT-Walk gives Walk, and A-B-C gives
                                            // B. The detail is the activity text in lower case,
                                            // using the default locale.
                                            if(activity.getNotificationStatus() != ReminderStatus.CONFIRMED && activity.getNotificationStatus() != ReminderStatus.CANCELED)
                                                agendaToday.add(new Agenda(activity.getId(), EventType.ACTIVITY, activity.getActivityTime(), activity.getActivityType().split("-")[1], activity.getActivity().toLowerCase()));
                                        }
                                    }
                                }
                                // Sorting uses Agenda's own natural order, applied to doses,
                                // measurements and activities together in one list.
                                Collections.sort(agendaToday);
                                // A list is stored even when every map was null, so agendas is
                                // then empty rather than null.
                                dispatcher.appState.agendas = agendaToday;

                                // Agenda di ieri, con gli stessi criteri
                                ArrayList<Agenda> agendaYesterday = new ArrayList<>();
                                // Yesterday's agenda repeats the three loops above on the pending
                                // maps. A change to the filters or titles has to be made in both
                                // places.
                                HashMap<Drug, List<ScheduledDose>> dosesYesterday = dispatcher.appState.pendingDrugDoses;
                                if(dosesYesterday != null){
                                    for(Map.Entry<Drug, List<ScheduledDose>> entry : dosesYesterday.entrySet()){
                                        for(ScheduledDose dose : entry.getValue()){
                                            if(dose.getValue() != ReminderStatus.CONFIRMED && dose.getValue() != ReminderStatus.CANCELED)
                                                agendaYesterday.add(new Agenda(dose.getId(), EventType.DOSE, dose.getDoseTime(), dose.getDrug().getName(), "Quantit\u00e0: " + dose.getQuantity()));
                                        }
                                    }
                                }
                                HashMap<VitalParameter, List<ScheduledMeasurement>> measurementsYesterday = dispatcher.appState.pendingVitalMeasurements;
                                if(measurementsYesterday != null){
                                    for(Map.Entry<VitalParameter, List<ScheduledMeasurement>> entry : measurementsYesterday.entrySet()){
                                        for(ScheduledMeasurement measurement : entry.getValue()){
                                            if(!measurement.isSentToServer())
                                                agendaYesterday.add(new Agenda(measurement.getId(), EventType.MEASUREMENT, measurement.getMeasuringTime(), measurement.getVitalParameter().getName(), measurement.getVitalParameter().getDescription()));
                                        }
                                    }
                                }
                                HashMap<ActivityCategory, List<ScheduledActivity>> activitiesYesterday = dispatcher.appState.pendingActivities;
                                if(activitiesYesterday != null){
                                    for(Map.Entry<ActivityCategory, List<ScheduledActivity>> entry : activitiesYesterday.entrySet()){
                                        for(ScheduledActivity activity : entry.getValue()){
                                            if(activity.getNotificationStatus() != ReminderStatus.CONFIRMED && activity.getNotificationStatus() != ReminderStatus.CANCELED)
                                                agendaYesterday.add(new Agenda(activity.getId(), EventType.ACTIVITY, activity.getActivityTime(), activity.getActivityType().split("-")[1], activity.getActivity().toLowerCase()));
                                        }
                                    }
                                }
                                Collections.sort(agendaYesterday);
                                dispatcher.appState.pendingAgendas = agendaYesterday;

                                // The callback runs only after both agendas are stored, so the
                                // receiver sees today's and yesterday's lists together.
                                if(dispatcher.callback != null)
                                    dispatcher.callback.onResponse(null);
                            }
                            else if(recordsResponse.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), recordsResponse.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), recordsResponse.getResponseDescription(), null, null);
                        }
                        break;
                    case 1501: // Ottieni sessione
                        if(object instanceof LoginResponse){
                            LoginResponse loginResponse = (LoginResponse)object;

                            // An OK status with no user still counts as a failure and shows the
                            // login error text.
                            if(loginResponse.getStatus() == ResultCode.OK){
                                user = loginResponse.getUser();

                                if(user != null){
                                    // The user is stored globally first. Requests 4 and 6 read its
                                    // patient id, and the status request below uses its sid.
                                    AppState.getInstance().user = user;

                                    // Only LoginActivity and LogFromNotifyActivity callbacks
                                    // receive the patient id. Any other callback gets nothing
                                    // here, but the status request below is sent in every case.
                                    if(dispatcher.callback != null){
                                        if(dispatcher.callback instanceof LoginActivity)
                                            dispatcher.callback.onResponse(user.getPatientId());
                                        else if(dispatcher.callback instanceof LogFromNotifyActivity)
                                            dispatcher.callback.onResponse(user.getPatientId());
                                    }

                                    // Recupera stato dell'utente
                                    GetRegistrationStatusRequest statusRequest = new GetRegistrationStatusRequest(user.getSid(), AppUtils.getDeviceIdentifier(dispatcher.context));
                                    // The registration status request goes through a new
                                    // dispatcher as request 5. Its OK branch calls
                                    // onResponse(null), so openMainActivity receives null.
                                    RequestDispatcher newDispatcher = new RequestDispatcher(dispatcher.context, obj -> dispatcher.openMainActivity(obj));
                                    // Sent after the login callback has run, so that screen
                                    // already has the patient id before the registration status
                                    // comes back and, on OK, reaches openMainActivity.
                                    newDispatcher.sendRequest(5, statusRequest, false);
                                }
                                else
                                    dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), dispatcher.context.getString(R.string.error_during_login), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), loginResponse.getResponseDescription(), null, null);
                        }
                        break;
                    case 1507:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;

                            // Request 1507 hands ResultCode.OK itself to the callback, rather than
                            // null or the response.
                            if(response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(ResultCode.OK);
                            else if(response.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1508:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;

                            // On success the callback gets null, so only the outcome matters to
                            // it. Requests 1517 and 1509 do the same.
                            if(response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(null);
                            else if(response.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1515:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;

                            // Request 1515 passes the whole response on success, so its callback
                            // can read any extra fields of the parsed type.
                            if(response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(object);
                            else if(response.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1517:
                        if(object instanceof BaseResponse){
                            response = (BaseResponse)object;

                            if(response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(null);
                            else if(response.getErrorCode() == 419){
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1509:
                        if (object instanceof BaseResponse) {
                            response = (BaseResponse) object;

                            if (response.getStatus() == ResultCode.OK)
                                dispatcher.callback.onResponse(null);
                            else if (response.getErrorCode() == 419) {
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            } else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1510:
                        if (object instanceof BaseResponse) {
                            response = (BaseResponse) object;

                            if (response.getStatus() == ResultCode.OK) {
                                // Of the plain status cases from 1507 on, only 1510 checks the
                                // callback for null before calling it.
                                if(dispatcher.callback != null)
                                    dispatcher.callback.onResponse(null);
                            }
                            else if (response.getErrorCode() == 419) {
                                dispatcher.restartOnOk = true;
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.WARNING, dispatcher.context.getResources().getString(R.string.warning), response.getResponseDescription(), null, null);
                            }
                            else
                                dispatcher.showDialog(dispatcher.context, DialogType.CONFIRM, AlertType.ERROR, dispatcher.context.getResources().getString(R.string.error), response.getResponseDescription(), null, null);
                        }
                        break;
                    case 1511:
                        // Request 1511 is accepted but does nothing: no callback and no dialog.
                        break;
                    // Unknown request numbers are only logged. The caller gets neither a callback nor an
                    // error.
                    default:
                        // The loader is already closed, so an unknown number leaves the screen
                        // with neither loader nor dialog.
                        Log.e("ApiRequestHandler", "Request number: " + this.requestNumber + " non trovato");
                        break;
                }
            }
            else
                ((RequestDispatcher) this.callback).showError(this.requestNumber, this.context.getResources().getString(R.string.system_error));
        }
    }

    /**
     * Empty marker type for the constructor's callback. Every use in this handler casts it to
     * RequestDispatcher, whose fields and methods do the real work.
     */
    public interface ResultCallback {};
}
