/*
 * Handles the confirm dialog for refusing a scheduled dose. A positive click sends a CANCELED
 * status request for the dose and dismisses the dialog without waiting for the reply. The
 * dispatcher callback then marks every matching dose in the AppState maps as CANCELED, removes its
 * agenda entry and redraws the adapter. A negative click only dismisses, and the data and action
 * callbacks do nothing.
 */
package app.adapters;

import android.app.AlertDialog;
import android.widget.Toast;

import app.dialog.callbacks.DialogListener;
import app.model.types.ReminderStatus;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.DrugDoseRequest;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;

import java.util.Date;
import java.util.List;

public class CancelDoseListener implements DialogListener {

    /**
     * Dose being refused; only its id is used, both in the request and to find the matching
     * entries in AppState.
     */
    public final ScheduledDose dose;
    public final DoseListAdapter adapter;

    public CancelDoseListener(DoseListAdapter adapter, ScheduledDose dose) {
        this.adapter = adapter;
        this.dose = dose;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        DrugDoseRequest request = new DrugDoseRequest(AppState.getInstance().user.getSid(),
                dose.getId(), ReminderStatus.CANCELED, new Date(), 0, null);

        new RequestDispatcher(adapter.context, result -> {
            AppUtils.showToast(adapter.context, R.string.drug_refused, Toast.LENGTH_LONG);

            // Each map value is a list of doses. The break ends only the scan of the current list,
            // so the matching dose is still searched for in every other list of the map.
            for (List<ScheduledDose> doses : AppState.getInstance().drugDoses.values())
                for (ScheduledDose item : doses) {
                    if (item.getId().equals(dose.getId())) {
                        item.setValue(ReminderStatus.CANCELED);

                        break;
                    }

                }



            for (List<ScheduledDose> doses : AppState.getInstance().pendingDrugDoses.values())
                for (ScheduledDose doseItem : doses) {
                    if (doseItem.getId().equals(dose.getId())) {
                        doseItem.setValue(ReminderStatus.CANCELED);
                        break;
                    }
                }

            AppUtils.removeAgendaById(dose.getId());

            adapter.notifyDataSetChanged();
        }).sendRequest(1508, request, false);

        // Runs as soon as sendRequest returns, so the dialog closes before any reply reaches the
        // callback above.
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDataConfirmed(AlertDialog dialog, Object data) {

    }

    @Override
    public void onActionSelected(AlertDialog dialog, String action) {

    }
}
