/*
 * Lets the user turn this device's notifications on or off, and offers a restart path when
 * registration looks missing. onCreateView checks the stored "registrationmap" preference, a JSON
 * map from patient id to a flag. If registration is off and the patient has no true entry, the
 * switch is disabled and a button appears that clears a stored registration key and asks to
 * restart; answering yes logs out. onResume queries the registration status, sets the switch from
 * it and only then attaches the change listener, which sends a registration request when the new
 * value differs from the stored state. onPause detaches that listener again.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import app.dialog.DialogBuilder;
import app.dialog.callbacks.DialogListener;
import app.model.types.DialogType;
import app.model.types.Origin;
import app.model.types.Platform;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;
import app.util.PrefsStore;

import com.google.gson.reflect.TypeToken;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.managers.network.request.DeviceRegistrationRequest;
import com.almetor.even.monzino.managers.network.request.GetRegistrationStatusRequest;
import com.almetor.even.monzino.models.common.UserRegistration;
import com.almetor.even.monzino.models.session.User;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.HashMap;

/**
 * @file SettingsFragment.java
 * @brief Gestisce la modifica delle preferenze dell'utente
 * relativamente alla ricezione delle notifiche rispetto all'app installata sul dispositivo
 */

public class SettingsFragment extends BaseFragment implements DialogListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    public Switch notifySwitch;

    public boolean notifyEnabled;

    /**
     * Points at this fragment so the dialog created inside the button lambda reports back to
     * onPositiveClick and onNegativeClick here.
     */
    public DialogListener dialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.menu_settings);
        dialogListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);
        notifySwitch = v.findViewById(R.id.st_can_notify);
        Button btnFixRegistration = v.findViewById(R.id.btn_fix_registration);

        final PrefsStore preferences = PrefsStore.getInstance();

        // The check runs only when the registration state is off; registration is read without a
        // null check, so it must be set before the view is created.
        if (!AppState.getInstance().registration.isState()){
            BigInteger patientId    = AppState.getInstance().user.getPatientId();
            HashMap<BigInteger, Boolean> registrationMap = null;
            // The map is decoded only if the key exists; the TypeToken keeps the BigInteger and
            // Boolean type arguments that a plain class literal would lose.
            if (preferences.hasKey(getActivity(), "registrationmap")) {
                Type mapType = new TypeToken<HashMap<BigInteger, Boolean>>() {
                }.getType();
                String mapString = preferences.getStringOrNull(getActivity(), "registrationmap");
                registrationMap = AppUtils.createGson().fromJson(mapString, mapType);
            }
            // Null both when no map was stored and when the patient has no entry.
            Boolean regValue = (registrationMap!=null) ? registrationMap.get(patientId) : null;
            // True when there is no map, no entry for this patient, or a false entry; only a
            // stored true skips this path. Example: a map {42: false} for patient 42 disables the
            // switch and shows the button.
            if (registrationMap == null || registrationMap.get(patientId) == null || (regValue != null && !regValue)){
                notifySwitch.setEnabled(false);
                btnFixRegistration.setOnClickListener(view -> {
                    // The stored key is removed as soon as the button is pressed, before the
                    // dialog, so it is gone even if the user answers no.
                    preferences.removeKeyFirebaseRegistrationCCM(getActivity());
                    if (getActivity() != null && getActivity().getResources() != null)
                        AppUtils.showDialogSafely(
                                DialogBuilder.createConfirmDialog(getActivity(),
                                        DialogType.YES_NO,
                                        AlertType.WARNING,
                                        getActivity().getResources().getString(R.string.warning),
                                        getActivity().getResources().getString(R.string.restart_application_alert),
                                        null,
                                        dialogListener
                                ));
                });
                // The button is made visible only on this path; otherwise it keeps the layout's
                // visibility.
                btnFixRegistration.setVisibility(View.VISIBLE);
            }
        }


        return v;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Detaching here means the setChecked in the next onResume response cannot fire the
        // listener and send a registration request.
        notifySwitch.setOnCheckedChangeListener(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Request 5 asks for the registration status of this session and device; the switch is
        // updated only inside its response.
        new RequestDispatcher(getActivity(), new RequestDispatcher.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Verifica se la registrazione c'è
                if (AppState.getInstance().registration != null) {
                    // At this point no change listener is attached, so this programmatic change
                    // does not send a request.
                    notifySwitch.setChecked(AppState.getInstance().registration.isState());
                } else {
                    notifySwitch.setEnabled(false);
                    AppUtils.showToast(getActivity(), R.string.device_not_registered, Toast.LENGTH_LONG);
                }
                // Imposta il listener dopo aver controllato il valore del cambio di registrazione
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        notifyEnabled = isChecked;
                        User user = AppState.getInstance().user;
                        if(AppState.getInstance().registration != null) {
                            UserRegistration userRegistration = AppState.getInstance().registration;
                            if (userRegistration != null) {
                                // A request is sent only when the new value differs from the
                                // stored state. For example, stored true and switched off sends
                                // false; switching back to the stored value shows the no-change
                                // toast instead.
                                if (isChecked != userRegistration.isState()) {
                                    // Carries the session id, this device's identifier, the
                                    // requested flag and the Android platform, and is sent as
                                    // request 6.
                                    DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(user.getSid(),
                                            AppUtils.getDeviceIdentifier(getActivity()),
                                            isChecked,
                                            Platform.ANDROID);
                                    new RequestDispatcher(getActivity(), new RequestDispatcher.ResponseCallback() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // Stores the value this request sent, so the local
                                            // state follows the server even if the switch moved
                                            // again while waiting.
                                            AppState.getInstance().registration.setState(isChecked);
                                            // Marks the stored state as changed by the user.
                                            AppState.getInstance().registration.setModifiedByUser(Origin.USER);
                                            AppUtils.showToast(getActivity(), R.string.modification_applied, Toast.LENGTH_LONG);
                                        }
                                    }).sendRequest(6, deviceRegistrationRequest, false);
                                } else {
                                    AppUtils.showToast(getActivity(), R.string.no_modification_to_apply, Toast.LENGTH_LONG);
                                }
                            }
                        }
                        else{
                            AppUtils.showToast(getActivity(), R.string.device_not_registered, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }).sendRequest(5,new GetRegistrationStatusRequest(AppState.getInstance().user.getSid(),
                AppUtils.getDeviceIdentifier(getActivity())), false);
    }

    @Override
    public void onDataConfirmed(AlertDialog alertDialog, Object object) {

    }

    /**
     * Yes on the restart warning: dismisses the dialog, then logs out through MainActivity when
     * attached.
     */
    @Override
    public void onPositiveClick(AlertDialog alertDialog) {
        alertDialog.dismiss();

        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.logout();
        }
    }

    @Override
    public void onNegativeClick(AlertDialog alertDialog) {
        alertDialog.dismiss();
    }

    @Override
    public void onActionSelected(AlertDialog alertDialog, String action) {

    }
}
