/*
 * Lists drugs for one day, taken from the keys of AppState's drugDoses map for TODAY or
 * pendingDrugDoses for YESTERDAY. The day travels as Gson JSON under "day" through the arguments
 * and the saved state. Tapping a row opens ScheduledDosesFragment for that drug and day through
 * MainActivity.showFragment. onCreateView makes the same navigation on its own when AppState holds
 * a notification with a drug and a matching day, then clears the notification. onResume rebuilds
 * the list from the same map and shows or hides the empty-state label.
 */
package app.ui.drugs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;
import app.adapters.DrugAdapter;
import app.dialog.callbacks.ItemClickListener;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.BaseFragment;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.registry.Drug;

import java.util.ArrayList;
import java.util.List;

public class DrugListFragment extends BaseFragment {

    public DrugAdapter adapter;
    /**
     * Only TODAY and YESTERDAY select a map; any other value, null included, leaves the list
     * empty.
     */
    public DayReference day;
    public TextView emptyView;

    public static DrugListFragment newInstance(DayReference day) {
        DrugListFragment drugListFragment = new DrugListFragment();
        Bundle args = new Bundle();
        Gson parser = new Gson();
        args.putString("day", parser.toJson(day));
        drugListFragment.setArguments(args);
        return drugListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.drugs);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                this.day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
            }
        } else {
            this.day = new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("day", new Gson().toJson(day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drugs, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_drugs);

        // Stays empty for a day other than TODAY or YESTERDAY. Copying the key set into an
        // ArrayList gives the adapter access by index, in the map's iteration order rather than
        // any sort.
        List<Drug> drugs = new ArrayList<>();

        // Set adapter
        if (day == DayReference.TODAY) {
            drugs = new ArrayList<>(AppState.getInstance().drugDoses.keySet());
        } else if (day == DayReference.YESTERDAY) {
            drugs = new ArrayList<>(AppState.getInstance().pendingDrugDoses.keySet());
        }

        adapter = new DrugAdapter(drugs, getActivity(), day);
        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from adapter.drugs rather than the local list, because onResume replaces
                // that list; position indexes the list currently shown.
                Drug drug = adapter.drugs.get(position);
                ScheduledDosesFragment fragment = ScheduledDosesFragment.newInstance(drug, day);
                ((MainActivity) getActivity()).showFragment(fragment, ScheduledDosesFragment.TAG, true);
            }
        };

        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Its visibility is only set in onResume, which runs after this view is created.
        emptyView = rootView.findViewById(R.id.tv_no_drugs);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        // Example: a notification holding drug D and day TODAY opens D's doses from the TODAY
        // list, while the YESTERDAY list skips it. Setting the notification to null afterwards
        // makes this fire once, so a later view creation does not navigate again.
        if (AppState.getInstance().notification != null && AppState.getInstance().notification.getDrug() != null
                && AppState.getInstance().notification.getDay() != null && AppState.getInstance().notification.getDay() == day) {
            ScheduledDosesFragment fragment = ScheduledDosesFragment.newInstance(AppState.getInstance().notification.getDrug(), day);
            ((MainActivity) getActivity()).showFragment(fragment, ScheduledDosesFragment.TAG, true);
            AppState.getInstance().notification = null;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null only if onCreateView has not run yet.
        if (adapter != null) {
            // Refresh the drug list
            List<Drug> drugs = new ArrayList<>();
            if (day == DayReference.TODAY) {
                drugs = new ArrayList<>(AppState.getInstance().drugDoses.keySet());
            } else if (day == DayReference.YESTERDAY) {
                drugs = new ArrayList<>(AppState.getInstance().pendingDrugDoses.keySet());
            }

            // INVISIBLE hides the label but keeps its space in the layout.
            if (!drugs.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            adapter.drugs = drugs;
            adapter.notifyDataSetChanged();
        }
    }

}
