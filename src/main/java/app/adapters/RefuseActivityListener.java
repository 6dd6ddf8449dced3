/*
 * Handles the buttons of the confirmation dialog for refusing a scheduled activity. A positive
 * answer reports the activity to the server as CANCELED. When the dispatcher calls back, it marks
 * the matching entries in the shared AppState maps as canceled, removes the activity's agenda
 * entry and redraws the adapter that opened the dialog. A negative answer only closes the dialog.
 */
package app.adapters;

import android.app.AlertDialog;
import android.widget.Toast;

import app.model.types.ReminderStatus;
import app.main.core.monitor.listeners.DialogActionListener;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.ActivityCarryingOutRequest;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;

import java.util.Date;
import java.util.List;

public class RefuseActivityListener implements DialogActionListener {

    /**
     * Only this activity's id is used, both to build the request and to match entries in AppState.
     */
    public final ScheduledActivity activity;
    /**
     * Supplies the context for the request and the toast, and is redrawn after the statuses
     * change.
     */
    public final ScheduledActivityAdapter scheduledActivityAdapter;

    public RefuseActivityListener(ScheduledActivityAdapter scheduledActivityAdapter, ScheduledActivity activity) {
        this.scheduledActivityAdapter = scheduledActivityAdapter;
        this.activity = activity;
    }

    @Override
    public void onDataConfirmed(AlertDialog dialog, Object data) {
        // do nothing
    }

    @Override
    public void onActionSelected(AlertDialog dialog, String action) {
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // The request gives the current time as the moment of refusal and a zero postpone
        // interval.
        ActivityCarryingOutRequest activityCarryingOutRequest = new ActivityCarryingOutRequest(AppState.getInstance().user.getSid(),
                activity.getId(), ReminderStatus.CANCELED, new Date(), 0L, null);
        new RequestDispatcher(scheduledActivityAdapter.context, (response) -> {
            AppUtils.showToast(scheduledActivityAdapter.context, R.string.drug_refused, Toast.LENGTH_LONG);

            // Each list stops at its first entry with the id, but every list in both maps is
            // searched, so a copy held under more than one key is updated in each.
            for (List<ScheduledActivity> list : AppState.getInstance().activities.values()) {
                for (ScheduledActivity sa : list) {
                    if (sa.getId().equals(activity.getId())) {
                        sa.setNotificationStatus(ReminderStatus.CANCELED);
                        break;
                    }
                }
            }

            for (List<ScheduledActivity> list : AppState.getInstance().pendingActivities.values()) {
                for (ScheduledActivity sa : list) {
                    if (sa.getId().equals(activity.getId())) {
                        sa.setNotificationStatus(ReminderStatus.CANCELED);
                        break;
                    }
                }
            }

            AppUtils.removeAgendaById(activity.getId());

            scheduledActivityAdapter.notifyDataSetChanged();

        }).sendRequest(1517, activityCarryingOutRequest, false);

        // The dialog closes as soon as the request is sent, without waiting for the callback.
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        dialog.dismiss();
    }
}
