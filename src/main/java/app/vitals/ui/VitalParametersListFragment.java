/*
 * Lists the vital parameters that have scheduled measurements for one day, today or yesterday, and
 * opens ScheduledMeasurementsFragment for the tapped one. The day arrives as JSON through
 * newInstance and is restored in onCreate. onCreateView builds the adapter from the keys of the
 * matching AppState map. If a pending notification names a parameter for this same day, it jumps
 * straight to that parameter's list and clears the notification. onResume rebuilds the key list
 * each time and shows or hides the empty-state label.
 */
package app.vitals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;

import app.adapters.VitalParameterAdapter;
import app.model.types.DayReference;
import app.dialog.callbacks.ItemClickListener;
import app.state.AppState;
import app.ui.fragments.BaseFragment;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.registry.VitalParameter;

import java.util.ArrayList;
import java.util.List;

public class VitalParametersListFragment extends BaseFragment {

    /**
     * Selects the map: TODAY uses vitalMeasurements, YESTERDAY uses pendingVitalMeasurements, and
     * any other value gives an empty list.
     */
    public DayReference day;
    public VitalParameterAdapter adapter;
    public TextView emptyView;

    public static VitalParametersListFragment newInstance(DayReference day) {
        VitalParametersListFragment myFragment = new VitalParametersListFragment();

        Bundle args = new Bundle();
        args.putString("day", new Gson().toJson(day));
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.vitals_parameters);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
            }
        } else {
            day = new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("day", new Gson().toJson(day));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vital_parameters, container, false);
        RecyclerView rvParameters = (RecyclerView) rootView.findViewById(R.id.rvVitalParameters);

        List<VitalParameter> vitalParameters = new ArrayList<>();

        if (day == DayReference.TODAY) {
            // Copied into a new list because keySet is a live view; item order follows the map's
            // iteration order.
            vitalParameters = new ArrayList<>(AppState.getInstance().vitalMeasurements.keySet());
        } else if (day == DayReference.YESTERDAY) {
            vitalParameters = new ArrayList<>(AppState.getInstance().pendingVitalMeasurements.keySet());
        }


        adapter = new VitalParameterAdapter(vitalParameters, getActivity(), day);
        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Reads the adapter's current list, which onResume replaces, so the position
                // indexes the data that is on screen.
                VitalParameter vitalParameter = adapter.parameters.get(position);

                ((MainActivity) getActivity()).showFragment(ScheduledMeasurementsFragment.newInstance(vitalParameter, day),
                        ScheduledMeasurementsFragment.TAG, true);
            }
        };
        rvParameters.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvParameters.setLayoutManager(llm);
        emptyView = (TextView) rootView.findViewById(R.id.tv_noVitals);

        // The divider follows the layout manager's orientation, which is vertical for this
        // LinearLayoutManager.
        rvParameters.addItemDecoration(new DividerItemDecoration(rvParameters.getContext(), llm.getOrientation()));

        // controlla se si ha ricevutouna primitiva di notifica
        // se si va alla lista corrispondente al giorno della notifica

        if (AppState.getInstance().notification != null && AppState.getInstance().notification.getVitalParameter() != null
                && AppState.getInstance().notification.getDay() != null && AppState.getInstance().notification.getDay() == day) {
            ((MainActivity) getActivity()).showFragment(ScheduledMeasurementsFragment.newInstance(AppState.getInstance().notification.getVitalParameter(), day),
                    ScheduledMeasurementsFragment.TAG, true);


            // Cleared after navigating, so recreating this view does not redirect again.
            AppState.getInstance().notification = null;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is null until onCreateView has run.
        if (adapter != null) {

            // Recomputed on every resume so parameters added or removed in AppState since the view
            // was built appear.
            List<VitalParameter> vitalParameters = new ArrayList<>();

            if (day == DayReference.TODAY) {
                vitalParameters = new ArrayList<>(AppState.getInstance().vitalMeasurements.keySet());
            } else if (day == DayReference.YESTERDAY) {
                vitalParameters = new ArrayList<>(AppState.getInstance().pendingVitalMeasurements.keySet());
            }

            if (vitalParameters.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE, so the label keeps its space in the layout.
                emptyView.setVisibility(View.INVISIBLE);
            }

            adapter.parameters = vitalParameters;

            adapter.notifyDataSetChanged();

        }
    }


}
