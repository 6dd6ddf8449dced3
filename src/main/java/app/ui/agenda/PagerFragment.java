/*
 * Hosts the agenda as a swipeable pager of days under a tab strip. onCreateView styles the strip.
 * When the fragment is attached, it also sets the toolbar to show a plain title and unlocks the
 * drawer. On each resume it sends request 1506 with the user's session id, and the day pages are
 * created only when that request answers. The callback builds a new DayPagerAdapter and selects
 * page 1.
 */
package app.ui.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.adapters.DayPagerAdapter;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.managers.network.request.BaseRequest;

/**
 * @file PagerFragment.java
 * @brief Viene richiamato per implementare il pager view che gestisce l'agenda
 */

public class PagerFragment extends BaseFragment {

    public static final String TAG = PagerFragment.class.getSimpleName();

    /**
     * Kept as a field because the response callback in onResume sets its adapter.
     */
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_pager, container, false);

        viewPager = v.findViewById(R.id.vpPager);
        final PagerTabStrip pagerTabStrip = v.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setDrawFullUnderline(true);

        // Styling and toolbar setup run only when attached; the host is cast to AppCompatActivity
        // and to MainActivity.
        if (getActivity() != null) {
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            pagerTabStrip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            AppUtils.setToolbarActionBarHeight(toolbar, getActivity());
            ((MainActivity) getActivity()).setDrawerLocked(false);
        }

        return v;
    }

    @Override
    public void onResume() {
        // The request goes out before super.onResume; the pager has no adapter until the response
        // arrives, so no day page exists before then.
        new RequestDispatcher(getActivity(), new RequestDispatcher.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // A new adapter is built on every response, using the child fragment manager so
                // the day pages are nested inside this fragment.
                DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(getChildFragmentManager(), getActivity(), 1);
                viewPager.setAdapter(dayPagerAdapter);
                // Selects the page at index 1 once the adapter is in place.
                viewPager.setCurrentItem(1);
            }
        }).sendRequest(1506, new BaseRequest(AppState.getInstance().user.getSid()), false);

        TITLE = getResources().getString(R.string.agenda);
        super.onResume();
    }

}
