/*
 * Shows the scheduled doses of one drug for one day in a list. newInstance stores the drug and the
 * day as Gson JSON under "drug" and "day". onCreate reads them from the arguments on first
 * creation or from the saved state afterwards, and onSaveInstanceState writes them back. The
 * adapter starts without doses, and each onResume fills it from AppState's drugDoses for TODAY or
 * pendingDrugDoses for YESTERDAY, looked up with the drug as key.
 */
package app.ui.drugs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.adapters.DoseListAdapter;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.ActionBarFragment;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.Drug;

public class ScheduledDosesFragment extends ActionBarFragment {

    public final static String TAG = ScheduledDosesFragment.class.getSimpleName();

    public Drug drug;
    public DayReference day;
    public DoseListAdapter adapter;

    /**
     * The framework recreates fragments through an empty public constructor, so the drug and day
     * must travel in the arguments rather than as constructor parameters.
     */
    public ScheduledDosesFragment() {
    }

    public static ScheduledDosesFragment newInstance(Drug drug, DayReference day) {
        ScheduledDosesFragment scheduledDosesFragment = new ScheduledDosesFragment();
        Bundle args = new Bundle();
        args.putString("drug", new Gson().toJson(drug));
        args.putString("day", new Gson().toJson(day));
        scheduledDosesFragment.setArguments(args);
        return scheduledDosesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                this.drug = new Gson().fromJson(getArguments().getString("drug"), Drug.class);
                this.day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
            }
        } else {
            this.drug = new Gson().fromJson(savedInstanceState.getString("drug"), Drug.class);
            this.day = new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("drug", new Gson().toJson(drug));
        outState.putString("day", new Gson().toJson(day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scheduled_doses, container, false);

        // Set adapter
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_scheduled_doses);
        // Doses start as null and are only filled in onResume.
        adapter = new DoseListAdapter(null, day, getActivity());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        // Set before super.onResume() is called, so TITLE already holds the drug name when the
        // base class's onResume runs.
        TITLE = drug.getName();
        if (day == DayReference.TODAY) {
            // The lookup uses a Drug rebuilt from JSON, so finding its list depends on Drug's
            // equals and hashCode; with no match, get returns null and the adapter receives null.
            // For any other day the previous doses are kept.
            adapter.doses = AppState.getInstance().drugDoses.get(drug);
        } else if (day == DayReference.YESTERDAY) {
            adapter.doses = AppState.getInstance().pendingDrugDoses.get(drug);
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

}
