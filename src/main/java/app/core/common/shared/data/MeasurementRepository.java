package app.core.common.shared.data;

import app.state.AppState;

import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.HashMap;
import java.util.List;

/**
 * The scheduled measurements held by AppState: measurementGroups is vitalMeasurements and
 * secondaryMeasurementGroups is pendingVitalMeasurements. Each getInstance reads the current
 * AppState, so the maps are the live ones.
 */
public class MeasurementRepository {

    public HashMap<VitalParameter, List<ScheduledMeasurement>> measurementGroups;
    public HashMap<VitalParameter, List<ScheduledMeasurement>> secondaryMeasurementGroups;

    public static MeasurementRepository getInstance() {
        MeasurementRepository repository = new MeasurementRepository();
        repository.measurementGroups = AppState.getInstance().vitalMeasurements;
        repository.secondaryMeasurementGroups = AppState.getInstance().pendingVitalMeasurements;
        return repository;
    }
}
