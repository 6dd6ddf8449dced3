/*
 * Hosts the day pages of the activities screen in a ViewPager with a tab strip, and rebuilds the
 * pager every time the fragment resumes. On resume it sends a request carrying the user's session
 * id through RequestDispatcher. In the callback it first tries to match a pending notification
 * against AppState.activities, and only then attaches a new DayPagerAdapter. A match copies the
 * category and TODAY into AppState.notification, which DayActivitiesFragment later reads to open
 * that category directly. viewPager is only assigned in onCreateView, so onResume relies on the
 * view having been created first.
 */
package app.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.adapters.DayPagerAdapter;
import app.dialog.callbacks.DefaultDialogListener;
import app.model.types.ActivityCategory;
import app.model.types.DayReference;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AlertType;

import androidx.core.content.ContextCompat;

import app.dialog.DialogBuilder;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class ActivitiesPagerFragment extends BaseFragment {

    public static final String TAG = ActivitiesPagerFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView and given a fresh adapter on every resume callback.
     */
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        TITLE = getResources().getString(R.string.activities);
        viewPager = view.findViewById(R.id.vpPager);
        PagerTabStrip pagerTabStrip = view.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setDrawFullUnderline(true);
        // Tab colors are applied only while the fragment is attached to an activity; without one
        // the strip keeps its default colors.
        if (getActivity() != null) {
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            pagerTabStrip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RequestDispatcher requestDispatcher = new RequestDispatcher(
                getActivity(),
                o -> {
                    // Only a notification that still carries a payload object is matched, and its
                    // id is compared with every scheduled activity in every category.
                    if (AppState.getInstance().notification != null && AppState.getInstance().notification.getPayloadNotificationObject() != null) {
                        BigInteger notificationObjectId = AppState.getInstance().notification.getPayloadNotificationObject().getObjectId();
                        HashMap<ActivityCategory, List<ScheduledActivity>> activities = AppState.getInstance().activities;
                        for (ActivityCategory category : activities.keySet()) {
                            if (!activities.isEmpty()) {
                                List<ScheduledActivity> acts = activities.get(category);
                                if (acts != null) {
                                    for (ScheduledActivity act : acts) {
                                        // A match records the category, fixes the day to TODAY and
                                        // clears the payload so the notification is not matched
                                        // again. The loop does not stop there, so a later match in
                                        // the map's iteration order would replace the category.
                                        if (act.getId().equals(notificationObjectId)) {
                                            AppState.getInstance().notification.setActivityType(category);
                                            AppState.getInstance().notification.setDay(DayReference.TODAY);
                                            AppState.getInstance().notification.setPayloadNotificationObject(null);
                                        }
                                    }
                                }
                            }
                        }
                        // The warning depends on the activity type still being null, not on this
                        // loop, so a notification whose type was already set skips it. The payload
                        // is cleared here as well, so the warning appears once per notification.
                        if (AppState.getInstance().notification.getActivityType() == null) {
                            AppState.getInstance().notification.setPayloadNotificationObject(null);
                            AlertDialog dialog = DialogBuilder.createAlertDialog(getActivity(), AlertType.WARNING, "Notifica", getString(R.string.notificationid_not_found), "ok", new DefaultDialogListener());
                            dialog.show();
                        }
                    }
                    // The adapter is built inside the callback, so the pages appear only after the
                    // dispatcher calls back; setCurrentItem(1) opens the pager on its second page
                    // rather than the first.
                    DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(getChildFragmentManager(), getActivity(), 4);
                    viewPager.setAdapter(dayPagerAdapter);
                    viewPager.setCurrentItem(1);
                }
        );
        // AppState.user must be set before this fragment resumes, because its session id is read
        // without a null check.
        BaseRequest request = new BaseRequest(AppState.getInstance().user.getSid());
        requestDispatcher.sendRequest(1506, request, false);
    }

}
