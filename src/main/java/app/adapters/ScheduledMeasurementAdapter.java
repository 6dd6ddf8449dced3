/*
 * Shows a list of scheduled measurements as RecyclerView rows, each with its band name, time, an
 * optional collapsible note and a collapsible list of entered values. For a measurement not yet
 * sent, the row offers three actions: opening the manual entry fragment, picking a medical device
 * in a dialog that opens the fragment matching the device's protocol, and sending the entered
 * values to the server. After a send, the dispatcher's callback flags the matching items in the
 * AppState agenda maps as sent and redraws the list, so the row can switch to its success state.
 * The context given to the constructor must be a MainActivity, because the manual and bluetooth
 * actions cast it.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.dialog.DialogBuilder;
import app.vitals.ui.ManualMeasurementFragment;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.fragments.bluetooth.ble.BluetoothLeFragment;
import com.almetor.even.monzino.fragments.bluetooth.hdp.BluetoothHDPFragment;
import com.almetor.even.monzino.managers.network.request.ParameterMeasurementRequest;
import com.almetor.even.monzino.models.medicalrecords.MeasurementData;
import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduledMeasurementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Rows are bound from this list by position, and a null list gives zero rows through
     * getItemCount.
     */
    public List<ScheduledMeasurement> measurements;

    //formattazione orario
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

    /**
     * Used for resources and as the host activity; the manual and bluetooth actions cast it to
     * Activity and MainActivity.
     */
    public Context context;

    /**
     * Holds the device dialog most recently shown by any row's bluetooth button, so the device
     * click listener can dismiss it later even though the listener is built before the dialog
     * exists; it stays null until the first dialog is created.
     */
    public AlertDialog dialog;

    public ScheduledMeasurementAdapter(List<ScheduledMeasurement> measurements, Context context)
    {
        this.measurements = measurements;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because RecyclerView adds the row itself; the parent is
        // still passed so the row's layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduled_measurement, parent, false);

        return new MeasurementViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder creates only MeasurementViewHolder, whatever
        // the view type.
        MeasurementViewHolder measurementHolder = (MeasurementViewHolder) holder;

        ScheduledMeasurement measurement = measurements.get(position);

        measurementHolder.bandText.setText(measurement.getBand().getName());
        // HH:mm is a 24-hour format, so a measuring time of 2:05 PM shows as 14:05.
        measurementHolder.timeText.setText(timeFormat.format(measurement.getMeasuringTime()));

        //se c'è una nota visualizzo il pulsante per visualizzarla
        if(measurement.getNote() != null && !measurement.getNote().isEmpty())
        {
            measurementHolder.toggleNoteButton.setVisibility(View.VISIBLE);
            measurementHolder.noteText.setText(measurement.getNote());
        }
        else
        {
            measurementHolder.toggleNoteButton.setVisibility(View.GONE);
            // A null or empty note hides the toggle and shows the placeholder text instead.
            measurementHolder.noteText.setText(R.string.no_note);
        }
        // A recycled row starts with its note collapsed, as the layout does.
        measurementHolder.noteLayout.setVisibility(View.GONE);
        // Resetting the label to show keeps it in step with the collapsed layout, because the
        // click listener decides what to do only by reading this label.
        measurementHolder.toggleNoteButton.setText(R.string.show);

        //controlla se presenti i valori
        if(measurement.getValues() != null && !measurement.getValues().isEmpty())
        {
            //visibilità
            measurementHolder.valuesList.setVisibility(View.VISIBLE);
            measurementHolder.toggleValuesButton.setVisibility(View.VISIBLE);
            measurementHolder.noValuesText.setVisibility(View.GONE);

            //popolo la lista
            MeasurableParameterValueAdapter adapter = new MeasurableParameterValueAdapter(context, measurement.getValues());
            // A new adapter and layout manager are set on every bind, so a recycled row never
            // keeps the values of the measurement it showed before.
            measurementHolder.valuesList.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            measurementHolder.valuesList.setLayoutManager(layoutManager);
        }
        else
        {
            measurementHolder.valuesList.setVisibility(View.GONE);
            measurementHolder.toggleValuesButton.setVisibility(View.GONE);
            measurementHolder.noValuesText.setVisibility(View.VISIBLE);
        }

        //mostro o nasconto il campo nota
        measurementHolder.toggleNoteButton.setOnClickListener(v ->
        {
            // The clicked view is the toggle itself, and its current label is the only record of
            // whether the note is open; a label matching neither show nor hide makes the click do
            // nothing.
            TextView t = (TextView) v;

            // Labels are compared with the resource strings of the current locale, so the label
            // must always be set from the same resources.
            if(t.getText().toString().equals(context.getResources().getString(R.string.show)))
            {
                AppUtils.expandView(measurementHolder.noteLayout);

                t.setText(R.string.hide);
            }
            else if(t.getText().toString().equals(context.getResources().getString(R.string.hide)))
            {
                AppUtils.collapseView(measurementHolder.noteLayout);

                t.setText(R.string.show);
            }
        });

        //mostro o nascondo i valori
        measurementHolder.toggleValuesButton.setOnClickListener(v ->
        {
            TextView t = (TextView) v;

            if(t.getText().toString().equals(context.getResources().getString(R.string.show)))
            {
                // Same label-driven toggle as the note, applied to the values list.
                AppUtils.expandView(measurementHolder.valuesList);

                t.setText(R.string.hide);
            }
            else if(t.getText().toString().equals(context.getResources().getString(R.string.hide)))
            {
                AppUtils.collapseView(measurementHolder.valuesList);

                t.setText(R.string.show);
            }
        });

        //se la misurazione è già stata inviata non permetto l'inserimento
        if(measurement.isSentToServer())
        {
            // A sent measurement cannot be entered or sent again, so all three action buttons are
            // hidden and the success icon and text appear instead.
            measurementHolder.manualInsertButton.setVisibility(View.GONE);
            measurementHolder.bluetoothButton   .setVisibility(View.GONE);
            measurementHolder.sendButton        .setVisibility(View.GONE);

            measurementHolder.successIcon.setVisibility(View.VISIBLE);
            measurementHolder.successText.setVisibility(View.VISIBLE);
        }
        else
        {
            //se il server non ha misure visualizzo i pulsanti manuale e bluetooth
            measurementHolder.manualInsertButton.setVisibility(View.VISIBLE);
            // Visibility is set in both branches because a recycled row may come from a sent
            // measurement.
            measurementHolder.bluetoothButton   .setVisibility(View.VISIBLE);
            measurementHolder.sendButton        .setVisibility(View.VISIBLE);

            //nascondo la scritta di successo e l'icona
            measurementHolder.successIcon.setVisibility(View.GONE);
            measurementHolder.successText.setVisibility(View.GONE);

            //apri il fragment per l'inserimento manuale della misura
            measurementHolder.manualInsertButton.setOnClickListener(v ->
            {
                //se inserimento manuale consentito per questo parametro...
                if(measurement.getVitalParameter().isAllowedManualInsert())
                {
                    //..apri form per inserimento manuale
                    MainActivity activity = (MainActivity) context;

                    // The fragment gets the whole measurement as Gson JSON under the key
                    // measurement, so it works on a deserialized copy and must read that same key.
                    Fragment parameterFragment = new ManualMeasurementFragment();
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    String json = gson.toJson(measurement);
                    bundle.putString("measurement", json);

                    parameterFragment.setArguments(bundle);

                    activity.showFragment(parameterFragment, ManualMeasurementFragment.TAG, true);
                }
                else
                {
                    // A parameter that does not allow manual entry only gets a short notice.
                    Toast.makeText(context, R.string.no_manual_insert_allowed, Toast.LENGTH_SHORT).show();
                }
            });

            //apri la lista di dispositivi bluetooth
            measurementHolder.bluetoothButton.setOnClickListener(v ->
            {
                //ho dispositivi medici associati al parametro?
                if(measurement.getVitalParameter().getMedicalDevices() != null && !measurement.getVitalParameter().getMedicalDevices().isEmpty())
                {
                    //creo la dialog
                    AlertDialog.Builder b = new AlertDialog.Builder(context);

                    //il layout della dialog
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    // Inflated with no parent because the AlertDialog hosts the view through
                    // setView.
                    View dialogLayout = inflater.inflate(R.layout.dialog_medical_device_list, null);

                    RecyclerView medicalDeviceList = dialogLayout.findViewById(R.id.rv_medical_devices);
                    //creo l'adapter dei dispositivi medici
                    MedicalDeviceAdapter medicalDeviceAdapter = new MedicalDeviceAdapter(measurement.getVitalParameter().getMedicalDevices(), context);

                    //andando su un dispositivo medico...
                    medicalDeviceAdapter.listener = (view, devicePosition) ->
                    {
                        //fragment da aprire
                        Fragment fragment = null;

                        // Any failure while building the fragment, such as a null protocol in the
                        // switch, a missing custom class or method, or a result that is not a
                        // Fragment, lands in the catch below and is reported like a device that is
                        // not integrated.
                        try
                        {
                            //dispositivo cliccato
                            MedicalDevice device = medicalDeviceAdapter.devices.get(devicePosition);

                            //apro il fragment in base al tipo di comunicazione
                            switch(device.getCommunicationProtocolType())
                            {
                                // BLE and HDP each have a dedicated fragment factory that takes
                                // the measurement and the chosen device.
                                case BLE:
                                    fragment = BluetoothLeFragment.newInstance(measurement, device);
                                    break;

                                case HDP:
                                    fragment = BluetoothHDPFragment.newInstance(measurement, device);
                                    break;

                                // The class name is built from the producer, lowercased only in
                                // the package part: producer Foo gives the class
                                // BluetoothFooFragment in the custom subpackage foo.
                                case OTHER:

                                    //fragment specifico del produttore, caricato per nome
                                    String customFragmentName = "com.almetor.even.monzino.fragments.bluetooth.custom." + device.getProducer().toLowerCase() + ".Bluetooth" + device.getProducer() + "Fragment";

                                    Class<?> classDeclaration = Class.forName(customFragmentName);

                                    // getMethod finds only a public newInstance with exactly these
                                    // parameter types; any other signature throws and is caught
                                    // below.
                                    Method method = classDeclaration.getMethod("newInstance", ScheduledMeasurement.class, MedicalDevice.class);

                                    // An instance is made through the no-argument constructor and
                                    // used as the receiver of invoke, so the class needs an
                                    // accessible no-argument constructor.
                                    Object classInstance = classDeclaration.newInstance();

                                    fragment = (Fragment) method.invoke(classInstance, measurement, device);

                                    break;
                            }

                            // A protocol with no case above leaves fragment null, which gets the
                            // same notice as a failure.
                            if(fragment != null)
                            {
                                //apro il fragment
                                MainActivity activity = (MainActivity) context;
                                // The fragment's simple class name is used as its tag.
                                activity.showFragment(fragment, fragment.getClass().getSimpleName(), true);

                                //spengo la dialog
                                if(dialog != null)
                                {
                                    // dialog is the adapter-wide field, so this closes the dialog
                                    // shown most recently.
                                    dialog.dismiss();
                                }
                            }
                            else
                            {
                                AppUtils.showToast(context, R.string.device_not_integrated_yet, Toast.LENGTH_LONG);

                                if(dialog != null)
                                {
                                    dialog.dismiss();
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            AppUtils.showToast(context, R.string.device_not_integrated_yet, Toast.LENGTH_LONG);

                            if(dialog != null)
                            {
                                dialog.dismiss();
                            }
                        }
                    };

                    medicalDeviceList.setAdapter(medicalDeviceAdapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    medicalDeviceList.setLayoutManager(layoutManager);
                    // The divider follows the layout manager's orientation, vertical by default.
                    medicalDeviceList.addItemDecoration(new DividerItemDecoration(medicalDeviceList.getContext(), layoutManager.getOrientation()));

                    //costruisco la dialog
                    b.setView(dialogLayout);

                    //bottone per annullare
                    b.setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss());

                    // Stored in the field before show, so the device listener built above can
                    // dismiss it.
                    dialog = b.create();
                    // Not cancelable, so back presses and outside taps leave it open; it closes
                    // only through Cancel or a device choice.
                    dialog.setCancelable(false);
                    dialog.setTitle("Misurazione Bluetooth");
                    dialog.setIcon(R.drawable.ic_information);
                    dialog.show();
                }
                else
                {
                    // With no devices linked to the parameter, no dialog is built.
                    AppUtils.showToast(context, R.string.no_device_for_parameter, Toast.LENGTH_LONG);
                }
            });

            //invio la misura inserita manualmente
            measurementHolder.sendButton.setOnClickListener(v ->
            {
                //ho qualche dato da inviare?
                if(measurement.getValues() != null && !measurement.getValues().isEmpty())
                {
                    //array di misurazioni dove mettere il valore cliccato
                    ArrayList<MeasurementData> measurements = new ArrayList<MeasurementData>();

                    //vitalParameterID
                    measurements.add(new MeasurementData(measurement.getVitalParameter().getId(), measurement.getValues()));

                    //nuovo invio
                    ParameterMeasurementRequest data = new ParameterMeasurementRequest(AppState.getInstance().user.getSid(),
                            measurement.getScheduledMeasurementResultId(),
                            measurement.getId(),
                            measurements.get(0),
                            measurement.getMeasuringDateDetected(),
                            measurement.getNote());

                    //invio la misura
                    RequestDispatcher request = new RequestDispatcher(context, result ->
                    {
                        // The callback first confirms the send to the user with a success dialog.
                        DialogBuilder.createAlertDialog(context,
                                AlertType.SUCCESS,
                                context.getString(R.string.sended_misuration),
                                context.getString(R.string.measuration_successful_sent),
                                null,
                                new DismissDialogCallback(ScheduledMeasurementAdapter.this)).show();

                        //segno la misura come inviata nelle liste delle agende
                        for(List<ScheduledMeasurement> list : AppState.getInstance().vitalMeasurements.values())
                        {
                            // Each agenda list is searched by id and only its first match is
                            // flagged before moving to the next list, so an id appearing twice in
                            // one list flags only its first occurrence.
                            for(ScheduledMeasurement m : list)
                            {
                                if(m.getId().equals(measurement.getId()))
                                {
                                    m.setSentToServer(true);
                                    break;
                                }
                            }
                        }

                        // The pending map is flagged the same way, so the measurement reads as
                        // sent in both maps.
                        for(List<ScheduledMeasurement> list : AppState.getInstance().pendingVitalMeasurements.values())
                        {
                            for(ScheduledMeasurement m : list)
                            {
                                if(m.getId().equals(measurement.getId()))
                                {
                                    m.setSentToServer(true);
                                    break;
                                }
                            }
                        }

                        AppUtils.removeAgendaById(measurement.getId());

                        // Rebinds every row, so any item now flagged as sent shows the success
                        // state and loses its action buttons.
                        notifyDataSetChanged();
                    });

                    // Dispatches the payload with request code 1507; the payload carries the
                    // current user's session id from AppState, so a user must be loaded, and a
                    // single MeasurementData pairing the vital parameter id with all entered
                    // values.
                    request.sendRequest(1507, data, false);
                }
                else
                {
                    //altrimenti informo l'utente che non c'è nulla da inviare
                    AppUtils.showToast(context, R.string.no_data_to_send, Toast.LENGTH_LONG);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty instead of throwing.
        return measurements != null? measurements.size() : 0;
    }

    //classe per la mappatura del layout con gli elementi reali
    public static class MeasurementViewHolder extends RecyclerView.ViewHolder
    {
        public TextView       bandText;
        public TextView       timeText;
        public TextView       toggleNoteButton;
        public LinearLayout   noteLayout;
        public TextView       noteText;

        public TextView       noValuesText;
        public TextView       toggleValuesButton;
        public TextView       successText;
        public RecyclerView  valuesList;

        /**
         * The three actions, visible only while the measurement is unsent.
         */
        public ImageButton    manualInsertButton;
        public ImageButton    bluetoothButton;
        public ImageButton    sendButton;

        /**
         * Shown together with successText once the measurement is sent.
         */
        public ImageView      successIcon;

        /**
         * A static nested class with no link to the adapter, so every listener is set during bind;
         * views are looked up once here and bind only changes their contents.
         */
        public MeasurementViewHolder(View v)
        {
            super(v);

            bandText            = v.findViewById(R.id.tv_band);
            timeText            = v.findViewById(R.id.tv_time);
            toggleNoteButton    = v.findViewById(R.id.tv_show_collapse_note);
            noteLayout          = v.findViewById(R.id.ll_note);
            noteText            = v.findViewById(R.id.tv_note);

            noValuesText        = v.findViewById(R.id.tv_no_values);
            toggleValuesButton  = v.findViewById(R.id.tv_show_collapse_values);
            successText         = v.findViewById(R.id.tv_success);
            valuesList          = v.findViewById(R.id.rv_values);

            manualInsertButton  = v.findViewById(R.id.btn_manual_measurement);
            bluetoothButton     = v.findViewById(R.id.btn_bluetooth_measurement);
            sendButton          = v.findViewById(R.id.btn_send_measurement);

            successIcon         = v.findViewById(R.id.iv_success);
        }
    }
}
