/*
 * Lists the activity categories for one day and opens a ScheduledActivitiesFragment for the tapped
 * category. The day is stored as Gson JSON under the key "day" in the arguments and in the saved
 * state. It picks which AppState map supplies the categories: activities for TODAY,
 * pendingActivities for YESTERDAY. onCreateView builds the list and also consumes a notification
 * that ActivitiesPagerFragment has matched, while onResume reloads the categories and toggles the
 * empty-state text.
 */
package app.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;
import app.adapters.ActivityTypeAdapter;
import app.model.types.ActivityCategory;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.BaseFragment;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DayActivitiesFragment extends BaseFragment {

    /**
     * Only TODAY and YESTERDAY select data; any other value, or null when no arguments were given,
     * yields an empty category list.
     */
    public DayReference day;
    public ActivityTypeAdapter adapter;
    public TextView emptyView;

    /**
     * A static factory is used instead of a constructor with arguments, so the day survives
     * fragment recreation through the arguments bundle.
     */
    public static DayActivitiesFragment newInstance(DayReference day) {
        DayActivitiesFragment fragment = new DayActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("day", new Gson().toJson(day));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.activities);
        // On recreation the saved state takes precedence over the arguments; both hold the same
        // JSON form, so a restored fragment keeps its day.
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
        final View view = inflater.inflate(R.layout.fragment_activities, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_activities);
        // specify an adapter
        List<ActivityCategory> activityTypes = new ArrayList<>();
        // The map's key set is copied into a new list, so the category order follows the map's
        // iteration order; for activities, a HashMap, that order is unspecified.
        if (day == DayReference.TODAY) {
            activityTypes = new ArrayList<>(AppState.getInstance().activities.keySet());
        } else  if (day == DayReference.YESTERDAY) {
            activityTypes = new ArrayList<>(AppState.getInstance().pendingActivities.keySet());
        }
        adapter = new ActivityTypeAdapter(activityTypes, getActivity(), day);
        // The listener reads adapter.activityTypes at tap time, so it follows the list that
        // onResume swaps in rather than this first one.
        adapter.itemClickListener = (view1, position) -> {
            ActivityCategory category = adapter.activityTypes.get(position);
            if (getActivity() != null)
                ((MainActivity) getActivity()).showFragment(ScheduledActivitiesFragment.newInstance(category, day), ScheduledActivitiesFragment.TAG, true);
        };
        recyclerView.setAdapter(adapter);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.tv_no_activities);

        // add divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        // Only the page whose day equals the notification's day opens the category; because
        // ActivitiesPagerFragment sets TODAY, the TODAY page does it. Setting the notification to
        // null afterwards stops other pages, and later view creations, from opening it again.
        if (AppState.getInstance().notification != null && AppState.getInstance().notification.getActivityType() != null && AppState.getInstance().notification.getDay() != null && AppState.getInstance().notification.getDay() == day) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showFragment(ScheduledActivitiesFragment.newInstance(AppState.getInstance().notification.getActivityType(), day), ScheduledActivitiesFragment.TAG, true);
            AppState.getInstance().notification = null;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is null until onCreateView has run. emptyView is changed only here, so the empty
        // text reflects the data as of the last resume.
        if (adapter != null) {
            List<ActivityCategory> activityTypes = new ArrayList<>();
            if (day == DayReference.TODAY) {
                activityTypes = new ArrayList<>(AppState.getInstance().activities.keySet());
            } else  if (day == DayReference.YESTERDAY) {
                activityTypes = new ArrayList<>(AppState.getInstance().pendingActivities.keySet());
            }
            if (activityTypes.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            // Replacing the list and then calling notifyDataSetChanged redraws every row with the
            // current keys of the chosen map.
            adapter.activityTypes = activityTypes;
            adapter.notifyDataSetChanged();
        }
    }

}
