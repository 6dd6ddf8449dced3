/*
 * Drives the list of scheduled activities for one day. Each row shows the activity's band, time,
 * reminder time, note and state, and offers confirm, postpone and refuse actions. Each action
 * opens a dialog and sends an ActivityCarryingOutRequest through RequestDispatcher. In its
 * callback, the action updates every entry with the same id in the shared AppState maps activities
 * and pendingActivities, then calls notifyDataSetChanged to redraw. The period field decides what
 * is offered: a YESTERDAY list hides postponing, and only a TODAY list fixes the confirmation day
 * to today. Refusal is handed to RefuseActivityListener, which makes the same kind of update with
 * the CANCELED status.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogBuilder;
import app.model.types.DayReference;
import app.model.types.DialogType;
import app.model.types.ReminderStatus;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;
import app.shared.view.helper.ViewInflater;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.ActivityCarryingOutRequest;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every row uses one holder type, so onBindViewHolder casts to ScheduledActivityViewHolder without
 * checking.
 */
public class ScheduledActivityAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ScheduledActivity> activities;
    /**
     * Formats every time this adapter shows as 24-hour hours and minutes, for example 7:05 pm as
     * "19:05".
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
    /**
     * The day this list covers; it is compared with YESTERDAY and TODAY to choose the actions and
     * choices offered.
     */
    public DayReference period;

    public ScheduledActivityAdapter(List<ScheduledActivity> activities, DayReference period, Context context) {
        this.activities = activities;
        this.context = context;
        this.period = period;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ScheduledActivityViewHolder scheduledActivityViewHolder = (ScheduledActivityViewHolder)holder;
        // The click listeners below capture this activity, so each dialog acts on the activity
        // that was bound to the row at this bind.
        final ScheduledActivity activity = activities.get(position);

        scheduledActivityViewHolder.bandText.setText(activity.getBand().getName());
        scheduledActivityViewHolder.timeText.setText(timeFormat.format(activity.getActivityTime()));

        scheduledActivityViewHolder.remindTimeText.setText(timeFormat.format(activity.getRemindTime()));

        // A null or empty note hides the toggle and puts the "no note" text in its place.
        if (activity.getNote() != null && !activity.getNote().isEmpty()) {
            scheduledActivityViewHolder.showNoteToggle.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.noteText.setText(activity.getNote());
        } else {
            scheduledActivityViewHolder.showNoteToggle.setVisibility(View.GONE);
            scheduledActivityViewHolder.noteText.setText(R.string.no_note);
        }

        // the state label follows the position of the notification status
        if (activity.getNotificationStatus() != null)
            switch (activity.getNotificationStatus().ordinal()) {
                case 0:
                    scheduledActivityViewHolder.stateText.setText(R.string.activity_waiting);
                    break;
                case 1:
                    scheduledActivityViewHolder.stateText.setText(R.string.activity_refused);
                    break;
                case 2:
                    scheduledActivityViewHolder.stateText.setText(R.string.activity_ok);
                    break;
                case 3:
                case 4:
                    scheduledActivityViewHolder.stateText.setText(R.string.activity_waiting);
                    break;
            }

        // A confirmed or canceled activity needs no further action, so its reminder, note and
        // buttons are all hidden. The else branch must restore each of them, because a recycled
        // row may have had them hidden.
        if (activity.getNotificationStatus() == ReminderStatus.CONFIRMED || activity.getNotificationStatus() == ReminderStatus.CANCELED) {
            scheduledActivityViewHolder.remindLayout.setVisibility(View.GONE);
            scheduledActivityViewHolder.remindLabelText.setVisibility(View.GONE);
            scheduledActivityViewHolder.remindTimeText.setVisibility(View.GONE);
            scheduledActivityViewHolder.showRemindToggle.setVisibility(View.GONE);

            scheduledActivityViewHolder.noteLayout.setVisibility(View.GONE);
            scheduledActivityViewHolder.noteLabelText.setVisibility(View.GONE);
            scheduledActivityViewHolder.noteText.setVisibility(View.GONE);
            scheduledActivityViewHolder.showNoteToggle.setVisibility(View.GONE);

            scheduledActivityViewHolder.confirmButton.setVisibility(View.GONE);
            scheduledActivityViewHolder.postponeButton.setVisibility(View.GONE);
            scheduledActivityViewHolder.refuseButton.setVisibility(View.GONE);
        }
        else {
            scheduledActivityViewHolder.remindLayout.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.remindLabelText.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.remindTimeText.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.showRemindToggle.setVisibility(View.VISIBLE);

            scheduledActivityViewHolder.noteLayout.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.noteLabelText.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.noteText.setVisibility(View.VISIBLE);
            // The note toggle is shown only when a note exists, matching the check above.
            scheduledActivityViewHolder.showNoteToggle.setVisibility(activity.getNote() != null && !activity.getNote().isEmpty() ? View.VISIBLE : View.GONE);

            scheduledActivityViewHolder.confirmButton.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.postponeButton.setVisibility(View.VISIBLE);
            scheduledActivityViewHolder.refuseButton.setVisibility(View.VISIBLE);
        }

        // The toggle's own text holds the expanded state: "show" expands the reminder section and
        // switches to "hide", and "hide" collapses it; any other text makes a tap do nothing.
        scheduledActivityViewHolder.showRemindToggle.setOnClickListener(v -> {
            TextView toggleButton = (TextView) v;
            if (toggleButton.getText().toString().equals(context.getResources().getString(R.string.show))) {
                AppUtils.expandView(scheduledActivityViewHolder.remindLayout);
                toggleButton.setText(R.string.hide);
            } else if (toggleButton.getText().toString().equals(context.getResources().getString(R.string.hide))) {
                AppUtils.collapseView(scheduledActivityViewHolder.remindLayout);
                toggleButton.setText(R.string.show);
            }
        });

        // The same show/hide cycle as above, applied to the note section.
        scheduledActivityViewHolder.showNoteToggle.setOnClickListener(v -> {
            TextView toggleButton = (TextView) v;
            if (toggleButton.getText().toString().equals(context.getResources().getString(R.string.show))) {
                AppUtils.expandView(scheduledActivityViewHolder.noteLayout);
                toggleButton.setText(R.string.hide);
            } else if (toggleButton.getText().toString().equals(context.getResources().getString(R.string.hide))) {
                AppUtils.collapseView(scheduledActivityViewHolder.noteLayout);
                toggleButton.setText(R.string.show);
            }
        });

        // This runs after the visibility branch so that it overrides the VISIBLE set there:
        // activities of yesterday can still be confirmed or refused, but not postponed.
        if (period == DayReference.YESTERDAY)
            scheduledActivityViewHolder.postponeButton.setVisibility(View.GONE);

        scheduledActivityViewHolder.postponeButton.setOnClickListener(v -> {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_postpone_carrying_out_activity, null);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setView(dialogView);

            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.sp_postpone);
            // The current time is both the base of every option and the remind time sent to the
            // server, fixed when the dialog opens rather than when it is confirmed.
            final Date remindTime = new Date();
            final List<String> postponeList = new ArrayList<>();
            // postponeList holds the labels the spinner shows, and intervalList holds the matching
            // milliseconds at the same index. An interval is offered only when now plus the
            // interval falls after the activity time. For an activity at 10:00 opened at 09:40, 15
            // minutes gives 09:55 and is left out, while 30, 60 and 120 minutes give 10:10, 10:40
            // and 11:40.
            final List<Long> intervalList = new ArrayList<>();
            // postponement options of 15, 30, 60 and 120 minutes
            if ((remindTime.getTime() + 900000L) > activity.getActivityTime().getTime()) {
                postponeList.add(timeFormat.format(new Date(remindTime.getTime() + 900000L)));
                intervalList.add(900000L);
            }
            if ((remindTime.getTime() + 1800000L) > activity.getActivityTime().getTime()) {
                postponeList.add(timeFormat.format(new Date(remindTime.getTime() + 1800000L)));
                intervalList.add(1800000L);
            }
            if ((remindTime.getTime() + 3600000L) > activity.getActivityTime().getTime()) {
                postponeList.add(timeFormat.format(new Date(remindTime.getTime() + 3600000L)));
                intervalList.add(3600000L);
            }
            if ((remindTime.getTime() + 7200000L) > activity.getActivityTime().getTime()) {
                postponeList.add(timeFormat.format(new Date(remindTime.getTime() + 7200000L)));
                intervalList.add(7200000L);
            }
            // If even now plus 120 minutes is not later than the activity time, for instance
            // before 08:00 for a 10:00 activity, no dialog opens and a toast says postponing is
            // not yet possible.
            if (postponeList.isEmpty()) {
                AppUtils.showToast(context, R.string.cant_postpone_carrying_out_activity_notification_yet, Toast.LENGTH_LONG);
                return;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, postponeList);
            spinner.setAdapter(adapter);

            dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                // The spinner position indexes intervalList, which lines up with postponeList
                // entry by entry.
                long selectedInterval = intervalList.get(spinner.getSelectedItemPosition());
                ActivityCarryingOutRequest activityCarryingOutRequest = new ActivityCarryingOutRequest(AppState.getInstance().user.getSid(),
                        activity.getId(), ReminderStatus.POSPONED, remindTime, selectedInterval, null);
                new RequestDispatcher(context, (response) -> {
                    AppUtils.showToast(context, R.string.carrying_out_activity_notification_postponed_successfully, Toast.LENGTH_LONG);

                    // The new remind time is the dialog's opening time plus the chosen interval;
                    // unlike confirm and refuse, this callback does not remove the agenda entry.
                    for (List<ScheduledActivity> list : AppState.getInstance().activities.values()) {
                        for (ScheduledActivity sa : list) {
                            if (sa.getId().equals(activity.getId())) {
                                sa.setNotificationStatus(ReminderStatus.POSPONED);
                                sa.setRemindTime(new Date(remindTime.getTime() + selectedInterval));
                                break;
                            }
                        }
                    }

                    for (List<ScheduledActivity> list : AppState.getInstance().pendingActivities.values()) {
                        for (ScheduledActivity sa : list) {
                            if (sa.getId().equals(activity.getId())) {
                                sa.setNotificationStatus(ReminderStatus.POSPONED);
                                sa.setRemindTime(new Date(remindTime.getTime() + selectedInterval));
                                break;
                            }
                        }
                    }

                    notifyDataSetChanged();
                }).sendRequest(1517, activityCarryingOutRequest, false);

                // Closes the dialog right after sending, without waiting for the response.
                dialog.dismiss();
            });
            dialogBuilder.setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss());
            dialogBuilder.setTitle(R.string.postpone_carrying_out_activity);
            dialogBuilder.setIcon(R.drawable.ic_information);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
        });

        scheduledActivityViewHolder.confirmButton.setOnClickListener(v -> {
            Calendar now = Calendar.getInstance();
            // The current hour and minute preset the picker, so confirming without changes reports
            // the present time.
            final int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);

            final View dialogView = View.inflate(context, R.layout.date_time_picker, null);

            final Switch yesterdayTodaySwitch = (Switch)dialogView.findViewById(R.id.sw_yesterday_today);
            final RelativeLayout switchRelativeLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_switch);
            // For a TODAY list, the switch is forced to today and hidden; other periods start on
            // yesterday, with the switch visible so either day can be picked.
            if (period == DayReference.TODAY) {
                yesterdayTodaySwitch.setChecked(true);
                switchRelativeLayout.setVisibility(View.GONE);
            }
            else {
                yesterdayTodaySwitch.setChecked(false);
                switchRelativeLayout.setVisibility(View.VISIBLE);
            }

            final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
            timePicker.setIs24HourView(true);
            // setHour and setMinute need API level M; on older versions the preset is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            }

            final AlertDialog dialog = new AlertDialog.Builder(context).create();

            // The dialog is dismissed first, so a time rejected below still closes it, and the
            // user has to open it again.
            dialogView.findViewById(R.id.btn_confirm).setOnClickListener((v1) -> {
                dialog.dismiss();
                // Starts from the current date and time, steps back one day when the switch is off
                // (yesterday), then replaces hour and minute with the picked ones; seconds and
                // milliseconds stay those of now.
                Calendar calendarTimePicker = Calendar.getInstance();
                if (!yesterdayTodaySwitch.isChecked())
                    calendarTimePicker.add(Calendar.DATE, -1);

                // getCurrentHour and getCurrentMinute serve versions before M, where getHour and
                // getMinute do not exist.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    calendarTimePicker.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendarTimePicker.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                } else {
                    calendarTimePicker.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    calendarTimePicker.set(Calendar.MINUTE, timePicker.getMinute());
                }

                // Only a time today can lie in the future. For example, at 14:05, picking 15:00
                // today is rejected with a toast and nothing is sent, while any time yesterday is
                // earlier than now.
                if (yesterdayTodaySwitch.isChecked() && calendarTimePicker.getTime().getTime() > new Date().getTime()) {
                    AppUtils.showToast(context, R.string.datetime_not_future, Toast.LENGTH_LONG);
                    return;
                }

                // The chosen moment is sent as the time the activity was carried out, with a zero
                // interval.
                ActivityCarryingOutRequest activityCarryingOutRequest = new ActivityCarryingOutRequest(AppState.getInstance().user.getSid(),
                        activity.getId(), ReminderStatus.CONFIRMED, calendarTimePicker.getTime(), 0L, null);
                new RequestDispatcher(context, (response) -> {
                    AppUtils.showToast(context, R.string.activity_carried, Toast.LENGTH_LONG);

                    // As with postponing, every list in both maps is searched and each stops at
                    // its first match; the agenda entry for the id is then removed.
                    for (List<ScheduledActivity> list : AppState.getInstance().activities.values()) {
                        for (ScheduledActivity sa : list) {
                            if (sa.getId().equals(activity.getId())) {
                                sa.setNotificationStatus(ReminderStatus.CONFIRMED);
                                break;
                            }
                        }
                    }

                    for (List<ScheduledActivity> list : AppState.getInstance().pendingActivities.values()) {
                        for (ScheduledActivity sa : list) {
                            if (sa.getId().equals(activity.getId())) {
                                sa.setNotificationStatus(ReminderStatus.CONFIRMED);
                                break;
                            }
                        }
                    }

                    AppUtils.removeAgendaById(activity.getId());

                    notifyDataSetChanged();

                }).sendRequest(1517, activityCarryingOutRequest, false);
            });

            dialog.setView(dialogView);
            dialog.setTitle(context.getString(R.string.select_activity_accept_time));
            dialog.show();
        });

        scheduledActivityViewHolder.refuseButton.setOnClickListener(v -> {
            // This only opens a yes/no warning dialog; RefuseActivityListener sends the refusal
            // and redraws this adapter.
            AlertDialog dialog = DialogBuilder.createConfirmDialog(context, DialogType.YES_NO, AlertType.WARNING, context.getString(R.string.refuse_carrying_out_activity),
                    context.getString(R.string.activity_take_confirmation), null, new RefuseActivityListener(this, activity));
            dialog.show();
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = ViewInflater.inflate(viewGroup, R.layout.row_scheduled_activity, viewGroup, false);
        return new ScheduledActivityViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null activity list yields zero rows.
        if (activities != null)
            return activities.size();
        else return 0;
    }

    /**
     * Holds every view a row binds, including the collapsible reminder and note sections and the
     * three action buttons.
     */
    public static class ScheduledActivityViewHolder extends RecyclerView.ViewHolder {

        public TextView bandText, timeText, remindTimeText, noteText,
                stateText, remindLabelText, noteLabelText, showRemindToggle, showNoteToggle;
        public Button postponeButton, confirmButton, refuseButton;
        public LinearLayout remindLayout, noteLayout;

        public ScheduledActivityViewHolder(View itemView) {
            super(itemView);

            bandText = (TextView) itemView.findViewById(R.id.tv_band);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            remindLabelText = (TextView) itemView.findViewById(R.id.tv_remind_time_label);
            showRemindToggle = (TextView) itemView.findViewById(R.id.tv_show_collapse_remind_time);
            remindLayout = (LinearLayout) itemView.findViewById(R.id.ll_remind_time);
            remindTimeText = (TextView) itemView.findViewById(R.id.tv_remind_time);
            showNoteToggle = (TextView) itemView.findViewById(R.id.tv_show_collapse_note);
            noteLayout = (LinearLayout) itemView.findViewById(R.id.ll_note);
            noteLabelText = (TextView) itemView.findViewById(R.id.tv_note_label);
            noteText = (TextView) itemView.findViewById(R.id.tv_note);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            postponeButton = (Button) itemView.findViewById(R.id.btn_postpone);
            // The picker dialog's confirm button uses the same id; each is looked up in its own
            // view tree, so they do not clash.
            confirmButton = (Button) itemView.findViewById(R.id.btn_confirm);
            refuseButton = (Button) itemView.findViewById(R.id.btn_refuse);
        }
    }
}
