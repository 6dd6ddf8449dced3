/*
 * Handles the answers to the agenda-entry dialog. On a positive answer it searches AppState for
 * the scheduled item whose id equals the entry's id. The map it searches depends on the entry type
 * (measurement, dose or activity) and on the fragment's day (today's maps or the pending ones). It
 * then asks MainActivity to show the scheduled-items screen for the map key that holds the match,
 * passing the day along. A negative answer dismisses the dialog, and the other two callbacks do
 * nothing.
 */
package app.ui.agenda;

import android.app.AlertDialog;

import app.dialog.callbacks.DialogListener;
import app.model.types.ActivityCategory;
import app.model.types.DayReference;
import app.model.types.EventType;
import app.state.AppState;
import app.ui.activities.ScheduledActivitiesFragment;
import app.ui.drugs.ScheduledDosesFragment;
import app.vitals.ui.ScheduledMeasurementsFragment;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.List;

/**
 * Created per tap by AgendaFragment with the tapped entry, so each dialog carries its own target.
 */
public class AgendaItemDialogListener implements DialogListener {

    /**
     * Source of the day and of the host activity, which is cast to MainActivity when navigating.
     */
    public final AgendaFragment fragment;

    public final Agenda agenda;

    /**
     * AppState whose per-key lists are searched for the entry's id.
     */
    public final AppState patientData;

    public AgendaItemDialogListener(AgendaFragment fragment, Agenda agenda, AppState patientData) {
        this.fragment = fragment;
        this.agenda = agenda;
        this.patientData = patientData;
    }

    @Override
    public void onPositiveClick(AlertDialog alertDialog) {
        // The type is checked first, then the day; if the type is none of the three or the day is
        // neither TODAY nor YESTERDAY, nothing happens. Unlike the negative answer, this path does
        // not dismiss the dialog itself.
        if (agenda.getType() == EventType.MEASUREMENT) {
            if (fragment.day == DayReference.TODAY) {
                // Every list under every key is scanned and the loop does not stop at a match, so
                // an id found under several parameters calls showFragment once per match.
                for (VitalParameter parameter : patientData.vitalMeasurements.keySet()) {
                    List<ScheduledMeasurement> measurements = patientData.vitalMeasurements.get(parameter);
                    if (measurements != null) {
                        for (ScheduledMeasurement measurement : measurements) {
                            // The key of the current outer iteration, not the measurement, is what
                            // the next screen receives.
                            if (measurement.getId().equals(agenda.getId())) {
                                // Navigation is skipped when the fragment is no longer attached to
                                // an activity.
                                if (fragment.getActivity() != null){
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledMeasurementsFragment.newInstance(parameter, fragment.day), ScheduledMeasurementsFragment.TAG, true);

                                }
                            }
                        }
                    }
                }
            } else if (fragment.day == DayReference.YESTERDAY) {
                // Same lookup over the pending measurements, used for YESTERDAY.
                for (VitalParameter parameter : patientData.pendingVitalMeasurements.keySet()) {
                    List<ScheduledMeasurement> measurements = patientData.pendingVitalMeasurements.get(parameter);
                    if (measurements != null) {
                        for (ScheduledMeasurement measurement : measurements) {
                            if (measurement.getId().equals(agenda.getId())) {
                                if (fragment.getActivity() != null)
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledMeasurementsFragment.newInstance(parameter, fragment.day), ScheduledMeasurementsFragment.TAG, true);
                            }
                        }
                    }
                }
            }
        } else if (agenda.getType() == EventType.DOSE) {
            if (fragment.day == DayReference.TODAY) {
                // Dose lookup: the Drug key holding the matching dose becomes the argument of the
                // doses screen.
                for (Drug drug : patientData.drugDoses.keySet()) {
                    List<ScheduledDose> doses = patientData.drugDoses.get(drug);
                    if (doses != null) {
                        for (ScheduledDose dose : doses) {
                            if (dose.getId().equals(agenda.getId())) {
                                if (fragment.getActivity() != null)
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledDosesFragment.newInstance(drug, fragment.day), ScheduledDosesFragment.TAG, true);
                            }
                        }
                    }
                }
            } else if (fragment.day == DayReference.YESTERDAY) {
                // Same dose lookup over the pending doses, used for YESTERDAY.
                for (Drug drug : patientData.pendingDrugDoses.keySet()) {
                    List<ScheduledDose> doses = patientData.pendingDrugDoses.get(drug);
                    if (doses != null) {
                        for (ScheduledDose dose : doses) {
                            if (dose.getId().equals(agenda.getId())) {
                                if (fragment.getActivity() != null)
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledDosesFragment.newInstance(drug, fragment.day), ScheduledDosesFragment.TAG, true);
                            }
                        }
                    }
                }
            }
        } else if (agenda.getType() == EventType.ACTIVITY) {
            if (fragment.day == DayReference.TODAY) {
                // Activity lookup: the category holding the matching activity is passed to the
                // activities screen.
                for (ActivityCategory activityCategory : patientData.activities.keySet()) {
                    List<ScheduledActivity> activities = patientData.activities.get(activityCategory);
                    if (activities != null) {
                        for (ScheduledActivity activity : activities) {
                            if (activity.getId().equals(agenda.getId())) {
                                if (fragment.getActivity() != null)
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledActivitiesFragment.newInstance(activityCategory, fragment.day), ScheduledActivitiesFragment.TAG, true);
                            }
                        }
                    }
                }
            } else if (fragment.day == DayReference.YESTERDAY) {
                // Same activity lookup over the pending activities, used for YESTERDAY.
                for (ActivityCategory activityCategory : patientData.pendingActivities.keySet()) {
                    List<ScheduledActivity> activities = patientData.pendingActivities.get(activityCategory);
                    if (activities != null) {
                        for (ScheduledActivity activity : activities) {
                            if (activity.getId().equals(agenda.getId())) {
                                if (fragment.getActivity() != null)
                                    ((MainActivity) fragment.getActivity()).showFragment(ScheduledActivitiesFragment.newInstance(activityCategory, fragment.day), ScheduledActivitiesFragment.TAG, true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNegativeClick(AlertDialog alertDialog) {
        alertDialog.dismiss();
    }

    @Override
    public void onDataConfirmed(AlertDialog alertDialog, Object object) {

    }

    @Override
    public void onActionSelected(AlertDialog alertDialog, String action) {

    }
}
