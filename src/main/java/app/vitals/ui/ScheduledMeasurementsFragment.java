/*
 * Shows the scheduled measurements of one vital parameter for one day. newInstance packs the
 * parameter and the day as JSON arguments, and onCreate restores them from the arguments or the
 * saved state. onCreateView attaches an adapter with no data. onResume refills that adapter from
 * AppState every time the fragment returns, using the today map for TODAY and the pending map for
 * YESTERDAY, so values saved elsewhere show up on return.
 */
package app.vitals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.adapters.ScheduledMeasurementAdapter;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.ActionBarFragment;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.VitalParameter;

public class ScheduledMeasurementsFragment extends ActionBarFragment {
    public final static String TAG = ScheduledMeasurementsFragment.class
            .getSimpleName();

    public ScheduledMeasurementAdapter adapter;
    public VitalParameter parameter;
    public DayReference day;


    /**
     * Both values travel as JSON strings under "param" and "day"; onCreate and onSaveInstanceState
     * use the same keys.
     */
    public static ScheduledMeasurementsFragment newInstance(VitalParameter parameter, DayReference day) {
        ScheduledMeasurementsFragment myFragment = new ScheduledMeasurementsFragment();

        Bundle args = new Bundle();
        args.putString("param", new Gson().toJson(parameter));
        args.putString("day", new Gson().toJson(day));
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            if(getArguments() != null) {
                parameter = new Gson().fromJson(getArguments().getString("param"), VitalParameter.class);
                day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
            }
        } else {
            parameter = new Gson().fromJson(savedInstanceState.getString("param"), VitalParameter.class);
            day= new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("param", new Gson().toJson(parameter));
        outState.putString("day", new Gson().toJson(day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scheduled_measurement, container, false);
        RecyclerView rvMeasurements = (RecyclerView) rootView.findViewById(R.id.rv_scheduled_measurements);
        // Starts with no list; onResume supplies it, so the adapter holds null until the first
        // resume.
        adapter = new ScheduledMeasurementAdapter(null, getActivity());
        rvMeasurements.setAdapter(adapter);
        rvMeasurements.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onResume() {
        TITLE = parameter.getName();
        // The map lookup uses equals on a deserialized VitalParameter, so it relies on how
        // VitalParameter defines equality. Any other day value leaves adapter.measurements as it
        // was.
        if (day == DayReference.TODAY) {
            adapter.measurements = AppState.getInstance().vitalMeasurements.get(parameter);
        } else if (day == DayReference.YESTERDAY) {
            adapter.measurements = AppState.getInstance().pendingVitalMeasurements.get(parameter);
        }
        // Needed because the list reference is swapped directly on the adapter rather than through
        // a method that would notify it.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

}
