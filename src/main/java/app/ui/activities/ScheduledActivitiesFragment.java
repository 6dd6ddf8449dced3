/*
 * Shows the scheduled activities of one category on one day. The category and the day are stored
 * as Gson JSON in the arguments and in the saved state. The view creates a
 * ScheduledActivityAdapter with no list, and onResume fills it from AppState every time the
 * fragment returns to the foreground. The day picks the source map the same way as in
 * DayActivitiesFragment: activities for TODAY, pendingActivities for YESTERDAY.
 */
package app.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.adapters.ScheduledActivityAdapter;
import app.model.types.ActivityCategory;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.ActionBarFragment;

import com.almetor.even.monzino.R;

public class ScheduledActivitiesFragment extends ActionBarFragment {

    public static final String TAG = ScheduledActivitiesFragment.class.getSimpleName();

    public DayReference day;
    public ActivityCategory activityType;
    public ScheduledActivityAdapter adapter;

    public static ScheduledActivitiesFragment newInstance(ActivityCategory activityType, DayReference day) {
        ScheduledActivitiesFragment fragment = new ScheduledActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityType", new Gson().toJson(activityType));
        bundle.putString("day", new Gson().toJson(day));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. The category must end up non-null,
        // since onResume dereferences activityType without a check.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                activityType = new Gson().fromJson(getArguments().getString("activityType"), ActivityCategory.class);
                day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
            }
        } else {
            activityType = new Gson().fromJson(savedInstanceState.getString("activityType"), ActivityCategory.class);
            day = new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("activityType", new Gson().toJson(activityType));
        outState.putString("day", new Gson().toJson(day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_scheduled_activities, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_scheduled_activities);
        // specify an adapter
        adapter = new ScheduledActivityAdapter(null, day, getActivity());
        recyclerView.setAdapter(adapter);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onResume() {
        // The title and the adapter data are assigned before super.onResume(), so anything the
        // superclass reads from them during its resume already holds this category's values.
        TITLE = activityType.description;
        if (day == DayReference.TODAY) {
            // get returns null when the category is missing from the map. For any day other than
            // TODAY or YESTERDAY, the adapter keeps whatever list it already had.
            adapter.activities = AppState.getInstance().activities.get(activityType);
        } else  if (day == DayReference.YESTERDAY) {
            adapter.activities = AppState.getInstance().pendingActivities.get(activityType);
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

}
