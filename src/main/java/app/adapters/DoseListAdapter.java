/*
 * Binds a list of scheduled drug doses to RecyclerView rows and wires each row's buttons to status
 * changes. Rows for CONFIRMED or CANCELED doses hide the reminder, note and action sections, while
 * other rows offer postpone, take and refuse. Postpone and take build a DrugDoseRequest and send
 * it through RequestDispatcher; refuse goes through a confirm dialog handled by
 * CancelDoseListener. Each reply callback updates the matching doses in the AppState drugDoses and
 * pendingDrugDoses maps and then calls notifyDataSetChanged, so rows are redrawn from the doses
 * list. dayFilter decides whether postponing is offered and which day a taken time falls on.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogBuilder;
import app.model.types.DayReference;
import app.model.types.DialogType;
import app.model.types.ReminderStatus;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.DrugDoseRequest;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoseListAdapter extends RecyclerView.Adapter<DoseListAdapter.DoseViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder. It may be null, and then the adapter
     * reports zero rows.
     */
    public List<ScheduledDose> doses;
    /**
     * Used to inflate dialogs, read string resources and show toasts from the row listeners.
     */
    public Context context;
    /**
     * Formats the dose time, the reminder time and every postpone choice as 24-hour hours and
     * minutes, for example 09:05.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
    /**
     * Day the list shows: YESTERDAY hides the postpone button, and TODAY fixes the taken time to
     * today.
     */
    public DayReference dayFilter;

    public DoseListAdapter(List<ScheduledDose> doses, DayReference dayFilter, Context context) {
        this.doses = doses;
        this.context = context;
        this.dayFilter = dayFilter;
    }

    /**
     * Holds the row's views, looked up once per inflated row, so a recycled row is rebound without
     * calling findViewById again.
     */
    public static class DoseViewHolder extends RecyclerView.ViewHolder {

        public TextView bandText;
        public TextView timeText;
        public TextView remindTimeLabel;
        public TextView toggleRemindButton;
        public LinearLayout remindLayout;
        public TextView remindTimeText;
        public TextView toggleNoteButton;
        public LinearLayout noteLayout;
        public TextView noteLabel;
        public TextView noteText;
        public TextView stateText;
        public Button postponeButton;
        public Button assumeButton;
        public Button refuseButton;

        public DoseViewHolder(View view) {
            super(view);

            bandText = (TextView) view.findViewById(R.id.tv_band);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            remindTimeLabel = (TextView) view.findViewById(R.id.tv_remind_time_label);
            toggleRemindButton = (TextView) view.findViewById(R.id.tv_show_collapse_remind_time);
            remindLayout = (LinearLayout) view.findViewById(R.id.ll_remind_time);
            remindTimeText = (TextView) view.findViewById(R.id.tv_remind_time);
            toggleNoteButton = (TextView) view.findViewById(R.id.tv_show_collapse_note);
            noteLayout = (LinearLayout) view.findViewById(R.id.ll_note);
            noteLabel = (TextView) view.findViewById(R.id.tv_note_label);
            noteText = (TextView) view.findViewById(R.id.tv_note);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            postponeButton = (Button) view.findViewById(R.id.btn_postpone);
            assumeButton = (Button) view.findViewById(R.id.btn_assume);
            refuseButton = (Button) view.findViewById(R.id.btn_refuse);
        }
    }

    @Override
    public DoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduled_dose, parent, false);

        return new DoseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoseViewHolder holder, int position) {
        // Holders are recycled, so every text, visibility and listener below is set again on each
        // bind instead of relying on the row's previous state.
        final ScheduledDose dose = doses.get(position);

        holder.bandText.setText(dose.getBand().getName());
        holder.timeText.setText(timeFormat.format(dose.getDoseTime()));
        holder.remindTimeText.setText(timeFormat.format(dose.getRemindTime()));

        // An empty note counts as no note: the toggle is hidden and the placeholder text is shown.
        if (dose.getNote() != null && !dose.getNote().isEmpty()) {
            holder.toggleNoteButton.setVisibility(View.VISIBLE);
            holder.noteText.setText(dose.getNote());
        } else {
            holder.toggleNoteButton.setVisibility(View.GONE);
            holder.noteText.setText(R.string.no_note);
        }

        // A null status skips the switch and leaves stateText as it was. POSPONED, WAITING and any
        // other status all show the waiting text.
        if (dose.getValue() != null)
            switch (dose.getValue()) {
                case CONFIRMED:
                    holder.stateText.setText(R.string.drug_ok);
                    break;

                case CANCELED:
                    holder.stateText.setText(R.string.drug_refused);
                    break;

                case POSPONED:
                    holder.stateText.setText(R.string.drug_waiting);
                    break;

                case WAITING:
                    holder.stateText.setText(R.string.drug_waiting);
                    break;

                default:
                    holder.stateText.setText(R.string.drug_waiting);
            }

        // Taken or refused doses have nothing left to act on, so their reminder, note and action
        // controls are all hidden.
        if (dose.getValue() == ReminderStatus.CONFIRMED || dose.getValue() == ReminderStatus.CANCELED) {
            holder.remindLayout.setVisibility(View.GONE);
            holder.remindTimeLabel.setVisibility(View.GONE);
            holder.remindTimeText.setVisibility(View.GONE);
            holder.toggleRemindButton.setVisibility(View.GONE);

            holder.noteLayout.setVisibility(View.GONE);
            holder.noteLabel.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.GONE);
            holder.toggleNoteButton.setVisibility(View.GONE);

            holder.assumeButton.setVisibility(View.GONE);
            holder.postponeButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
        } else {
            holder.remindLayout.setVisibility(View.VISIBLE);
            holder.remindTimeLabel.setVisibility(View.VISIBLE);
            holder.remindTimeText.setVisibility(View.VISIBLE);
            holder.toggleRemindButton.setVisibility(View.VISIBLE);

            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteLabel.setVisibility(View.VISIBLE);
            holder.noteText.setVisibility(View.VISIBLE);
            // Keeps the note check instead of a plain VISIBLE, so a dose without a note shows its
            // note section with the placeholder but no toggle.
            holder.toggleNoteButton.setVisibility(dose.getNote() != null && !dose.getNote().isEmpty() ? View.VISIBLE : View.GONE);

            holder.assumeButton.setVisibility(View.VISIBLE);
            holder.postponeButton.setVisibility(View.VISIBLE);
            holder.refuseButton.setVisibility(View.VISIBLE);
        }

        // The toggle picks its direction by comparing its own label with the show and hide
        // strings. Show expands the reminder section and relabels the toggle to hide; hide
        // collapses it and relabels to show. Any other label does nothing.
        holder.toggleRemindButton.setOnClickListener(view -> {
            TextView clickedButton = (TextView) view;

            if (clickedButton.getText().toString().equals(context.getResources().getString(R.string.show))) {
                AppUtils.expandView(holder.remindLayout);

                clickedButton.setText(R.string.hide);
            } else if (clickedButton.getText().toString().equals(context.getResources().getString(R.string.hide))) {
                AppUtils.collapseView(holder.remindLayout);

                clickedButton.setText(R.string.show);
            }
        });

        // Same label-driven expand and collapse, applied to the note section.
        holder.toggleNoteButton.setOnClickListener(view -> {
            TextView clickedButton = (TextView) view;

            if (clickedButton.getText().toString().equals(context.getResources().getString(R.string.show))) {
                AppUtils.expandView(holder.noteLayout);

                clickedButton.setText(R.string.hide);
            } else if (clickedButton.getText().toString().equals(context.getResources().getString(R.string.hide))) {
                AppUtils.collapseView(holder.noteLayout);

                clickedButton.setText(R.string.show);
            }
        });

        // Must come after the status block, which sets this button VISIBLE for open doses and
        // would otherwise undo the hiding.
        if (dayFilter == DayReference.YESTERDAY)
            holder.postponeButton.setVisibility(View.GONE);

        holder.postponeButton.setOnClickListener(view ->
        {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_postpone_drug, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            dialogBuilder.setView(layout);

            Spinner sprPostpone = (Spinner) layout.findViewById(R.id.sp_postpone);

            // Captured when the dialog opens. Both the offered times and the request's base time
            // use this moment, not the moment the user confirms.
            final Date currentDate = new Date();

            // Parallel lists: the label at index i of periodItems is the formatted time for the
            // offset at index i of periodValues, and the spinner position indexes both.
            List<String> periodItems = new ArrayList<>();
            List<Long> periodValues = new ArrayList<>();

            // Only periods that end after the scheduled dose time are offered
            if (currentDate.getTime() + 900000 > dose.getDoseTime().getTime()) {
                // The offsets are 15, 30, 60 and 120 minutes in milliseconds. For a dose at 10:00
                // opened at 09:40, now plus 15 minutes is 09:55, which is not after 10:00, so that
                // option is skipped and the choices are 10:10, 10:40 and 11:40.
                periodItems.add(timeFormat.format(new Date(currentDate.getTime() + 900000)));
                periodValues.add((long) 900000);
            }

            if (currentDate.getTime() + 1800000 > dose.getDoseTime().getTime()) {
                periodItems.add(timeFormat.format(new Date(currentDate.getTime() + 1800000)));
                periodValues.add((long) 1800000);
            }

            if (currentDate.getTime() + 3600000 > dose.getDoseTime().getTime()) {
                periodItems.add(timeFormat.format(new Date(currentDate.getTime() + 3600000)));
                periodValues.add((long) 3600000);
            }

            if (currentDate.getTime() + 7200000 > dose.getDoseTime().getTime()) {
                periodItems.add(timeFormat.format(new Date(currentDate.getTime() + 7200000)));
                periodValues.add((long) 7200000);
            }

            // When even now plus two hours is not past the dose time, nothing can be offered, so a
            // toast replaces the dialog.
            if (periodItems.isEmpty()) {
                AppUtils.showToast(context, R.string.cant_postpone_dose_notification_yet, Toast.LENGTH_LONG);
                return;
            }

            sprPostpone.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, periodItems));

            dialogBuilder.setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                // Reads the offset for the chosen spinner row from the parallel values list.
                long selectedPeriod = periodValues.get(sprPostpone.getSelectedItemPosition());

                // The request carries the dialog-open time and the chosen offset. Locally, the new
                // remind time is that time plus the offset; for example, 09:40 plus 30 minutes
                // gives 10:10.
                DrugDoseRequest request = new DrugDoseRequest(AppState.getInstance().user.getSid(),
                        dose.getId(), ReminderStatus.POSPONED, currentDate, selectedPeriod, null);

                new RequestDispatcher(context, result -> {
                    AppUtils.showToast(context, R.string.dose_notification_postponed_successfully, Toast.LENGTH_LONG);

                    // As in the other status handlers, the break leaves only the current list, so
                    // matches in other lists of either map are still updated.
                    for (List<ScheduledDose> doses : AppState.getInstance().drugDoses.values())
                        for (ScheduledDose doseItem : doses) {
                            if (doseItem.getId().equals(dose.getId())) {
                                doseItem.setValue(ReminderStatus.POSPONED);
                                doseItem.setRemindTime(new Date(currentDate.getTime() + selectedPeriod));

                                break;
                            }
                        }

                    for (List<ScheduledDose> doses : AppState.getInstance().pendingDrugDoses.values())
                        for (ScheduledDose doseItem : doses) {
                            if (doseItem.getId().equals(dose.getId())) {
                                doseItem.setValue(ReminderStatus.POSPONED);
                                doseItem.setRemindTime(new Date(currentDate.getTime() + selectedPeriod));

                                break;
                            }
                        }

                    // Rebinds the rows from doses after the shared state has changed.
                    notifyDataSetChanged();
                }).sendRequest(1508, request, false);

                // Runs as soon as sendRequest returns, so the dialog closes before the reply
                // callback runs.
                dialogInterface.dismiss();
            });

            // Cancel only dismisses, through the shared listener.
            dialogBuilder.setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE);

            dialogBuilder.setTitle(R.string.postpone_dose);
            dialogBuilder.setIcon(R.drawable.ic_information);

            AlertDialog alert = dialogBuilder.create();

            alert.show();

            // Applied after show; from then on, touches outside the dialog no longer close it.
            alert.setCanceledOnTouchOutside(false);
        });

        holder.assumeButton.setOnClickListener(view -> {
            // Current hour and minute, used as the picker's starting time.
            final Calendar calendar = Calendar.getInstance();
            final int minutes = calendar.get(Calendar.MINUTE);
            final int hours = calendar.get(Calendar.HOUR_OF_DAY);

            View pickerView = View.inflate(context, R.layout.date_time_picker, null);
            final Switch sw_yesterday_today = (Switch) pickerView.findViewById(R.id.sw_yesterday_today);
            final RelativeLayout containerSwitch = (RelativeLayout) pickerView.findViewById(R.id.rl_switch);

            // On the today list the switch stays checked and hidden, so the taken time is always
            // today. Otherwise it starts unchecked, meaning yesterday, and the user may flip it.
            if (dayFilter == DayReference.TODAY) {
                sw_yesterday_today.setChecked(true);
                containerSwitch.setVisibility(View.GONE);
            } else {
                sw_yesterday_today.setChecked(false);
                containerSwitch.setVisibility(View.VISIBLE);
            }

            final TimePicker timePicker = (TimePicker) pickerView.findViewById(R.id.time_picker);
            timePicker.setIs24HourView(true);
            // setHour and setMinute exist only from API 23, so on older devices the picker opens
            // at its own default time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hours);
                timePicker.setMinute(minutes);
            }

            final AlertDialog dialog = new AlertDialog.Builder(context).create();

            pickerView.findViewById(R.id.btn_confirm)
                    .setOnClickListener(buttonView -> {
                                // The dialog closes before the time is checked, so a rejected time
                                // still closes it and the user must open it again.
                                dialog.dismiss();

                                // Starts from the current moment, so its seconds and milliseconds
                                // remain after the hour and minute are replaced.
                                Calendar selectedCalendar = Calendar.getInstance();

                                // An unchecked switch means yesterday: one day is subtracted
                                // before the chosen hour and minute are applied.
                                if (!sw_yesterday_today.isChecked())
                                    selectedCalendar.add(Calendar.DATE, -1);

                                // Below API 23 the older getCurrentHour and getCurrentMinute are
                                // read, because getHour and getMinute are not available there.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                                    selectedCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                                } else {
                                    selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                                    selectedCalendar.set(Calendar.MINUTE, timePicker.getMinute());
                                }

                                // Only a time for today can lie in the future, so a time for
                                // yesterday is never rejected. At 14:30, picking 15:00 for today
                                // shows the toast and sends nothing.
                                if (sw_yesterday_today.isChecked() && selectedCalendar.getTime().getTime() > new Date().getTime())
                                    AppUtils.showToast(context, R.string.datetime_not_future, Toast.LENGTH_LONG);
                                else {
                                    // Confirms the dose with the picked time as its timestamp and
                                    // a zero offset.
                                    DrugDoseRequest request = new DrugDoseRequest(AppState.getInstance().user.getSid(),
                                            dose.getId(), ReminderStatus.CONFIRMED, selectedCalendar.getTime(), 0, null);

                                    new RequestDispatcher(context, result -> {
                                        AppUtils.showToast(context, R.string.drug_taken, Toast.LENGTH_LONG);

                                        for (List<ScheduledDose> doses : AppState.getInstance().drugDoses.values())
                                            for (ScheduledDose item : doses) {
                                                if (item.getId().equals(dose.getId())) {
                                                    item.setValue(ReminderStatus.CONFIRMED);

                                                    break;
                                                }

                                            }

                                        for (List<ScheduledDose> doses : AppState.getInstance().pendingDrugDoses.values())
                                            for (ScheduledDose item : doses) {
                                                if (item.getId().equals(dose.getId())) {
                                                    item.setValue(ReminderStatus.CONFIRMED);

                                                    break;
                                                }

                                            }

                                        // Once the dose is taken, its agenda entry is removed, as
                                        // on refusal.
                                        AppUtils.removeAgendaById(dose.getId());

                                        notifyDataSetChanged();
                                    }).sendRequest(1508, request, false);
                                }
                            }

                    );

            dialog.setView(pickerView);
            dialog.setTitle(context.getString(R.string.select_drug_accept_time));

            dialog.show();
        });

        holder.refuseButton.setOnClickListener(view -> {
            // Refusal needs confirmation first. CancelDoseListener receives this adapter so it can
            // refresh the rows after its cancel request.
            DialogBuilder.createConfirmDialog(context,
                    DialogType.YES_NO,
                    AlertType.WARNING,
                    context.getString(R.string.refuse_drug_dose),
                    context.getString(R.string.drug_take_confirmation),
                    null,
                    new CancelDoseListener(this, dose)).show();
        });
    }

    @Override
    public int getItemCount() {
        if (doses != null)
            return doses.size();
        else
            return 0;
    }
}
