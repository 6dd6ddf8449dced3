/*
 * Lets the user type a value for each measurable parameter of one scheduled measurement and writes
 * the values into the shared app state. onCreate reads the measurement from JSON in the arguments
 * or the saved state, and onCreateView builds the input list from it. On save, the entered values
 * go into every matching entry of both the today map and the pending map, and the main activity is
 * asked to resync its navigation selection. onCreateView dereferences measurement, so the fragment
 * needs a "measurement" argument.
 */
package app.vitals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.adapters.MeasurableParameterAdapter;
import app.ui.fragments.ActionBarFragment;
import app.util.AppUtils;
import app.state.AppState;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Allows the user to manual input the measurements that relativelly to a certain {@link ScheduledMeasurement} needs to be taken in thue field  */
public class ManualMeasurementFragment extends ActionBarFragment {
	public final static String TAG = ManualMeasurementFragment.class.getSimpleName();

	/**
	 * This is a Gson-deserialized copy, so setting values on it would not reach AppState; the save
	 * handler looks for the matching entries by id instead.
	 */
	public ScheduledMeasurement measurement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLE = getResources().getString(R.string.manual_insert);
		// After recreation the saved state takes precedence over the arguments; with neither
		// present, measurement stays null.
		if(savedInstanceState == null) {
			if(getArguments() != null)
				measurement = new Gson().fromJson(getArguments().getString("measurement"), ScheduledMeasurement.class);
		} else measurement = new Gson().fromJson(savedInstanceState.getString("measurement"), ScheduledMeasurement.class);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as JSON under the same key as the argument, so both paths in onCreate parse it
		// the same way.
		outState.putString("measurement", new Gson().toJson(measurement));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_manual_measuration, container, false);
		RecyclerView rvParameter = (RecyclerView) rootView.findViewById(R.id.rv_input_measurable_parameters);
		final MeasurableParameterAdapter adapterParameter = new MeasurableParameterAdapter(measurement.getVitalParameter().getMeasurableParameters());
		rvParameter.setAdapter(adapterParameter);
		TextView tvParameterName = (TextView) rootView.findViewById(R.id.tv_parameter_name);
		tvParameterName.setText(measurement.getVitalParameter().getName());
		rvParameter.setLayoutManager(new LinearLayoutManager(getActivity()));
		((Button) rootView.findViewById(R.id.btn_save_data)).setOnClickListener(view -> {
			ArrayList<MeasurableParameterValue> parameterValues = new ArrayList<>();
			// All-or-nothing: the first null or empty value shows a toast and returns before
			// AppState is touched. For example, with three parameters and the second one blank,
			// one value is collected, then the toast shows and nothing is stored.
			for (MeasurableParameter parameter : adapterParameter.measurables) {
				if (parameter.getValue() != null && !parameter.getValue().isEmpty()) {

					parameterValues.add(new MeasurableParameterValue(parameter.getId(), parameter.getValue()));
				} else {
					AppUtils.showToast(getActivity(), R.string.must_insert_all_parameters, Toast.LENGTH_LONG);
					return;
				}
			}

			// Matches by id because measurement is a copy. Every match gets the same
			// parameterValues list and the current time, and both maps are scanned, so an id
			// present in both is updated in both.
			for (List<ScheduledMeasurement> sList : AppState.getInstance().vitalMeasurements.values()) {
				for (ScheduledMeasurement s : sList) {
					if (s.getId().equals(measurement.getId())) {
						s.setValues(parameterValues);
						s.setMeasuringDateDetected(new Date());
						// Runs once for each matching entry. The null check keeps the cast from
						// running when the fragment has no activity.
						if(getActivity() != null)
							((MainActivity)getActivity()).syncNavigationSelection();
					}

				}
			}
			for (List<ScheduledMeasurement> sList : AppState.getInstance().pendingVitalMeasurements.values()) {
				for (ScheduledMeasurement s : sList) {
					if (s.getId().equals(measurement.getId())) {
						s.setValues(parameterValues);
						s.setMeasuringDateDetected(new Date());
						if(getActivity() != null)
							((MainActivity)getActivity()).syncNavigationSelection();
					}

				}
			}
		});
		return rootView;
	}
}
