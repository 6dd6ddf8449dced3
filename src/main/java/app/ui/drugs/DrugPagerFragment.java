/*
 * Hosts the day tabs in a ViewPager. On each resume it sends request 1506 with the user's session
 * id through RequestDispatcher, and it builds the pager only once onResponse runs. onResponse
 * ignores its argument and works on AppState. When the notification carries a payload object, it
 * searches today's scheduled doses for a dose with that object id. A match records the drug and
 * TODAY on the notification for DrugListFragment to act on; with no drug set, the payload is
 * dropped and a warning dialog appears. A new adapter with a count of 2 is then set, opening on
 * page 1.
 */
package app.ui.drugs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.adapters.DayPagerAdapter;
import app.dialog.DialogBuilder;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AlertType;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;

import app.dialog.callbacks.DefaultDialogListener;
import app.network.responses.RequestDispatcher;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class DrugPagerFragment extends BaseFragment {

    public final static String TAG = DrugPagerFragment.class.getSimpleName();

    public ViewPager pager;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);

        TITLE = getResources().getString(R.string.drugs);

        // Locate the ViewPager
        pager = rootView.findViewById(R.id.vpPager);
        PagerTabStrip pagerTabStrip = rootView.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setDrawFullUnderline(true);
        if (getActivity() != null) {
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            pagerTabStrip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager has no adapter until onResponse runs, and every resume sends the request again
        // and installs a fresh adapter.
        new RequestDispatcher(getActivity(), this::onResponse).sendRequest(1506, new BaseRequest(AppState.getInstance().user.getSid()), false);
    }

    // Called when the drug registry request has completed
    private void onResponse(Object response) {
        if (AppState.getInstance().notification != null && AppState.getInstance().notification.getPayloadNotificationObject() != null) {
            BigInteger objectId = AppState.getInstance().notification.getPayloadNotificationObject().getObjectId();
            HashMap<Drug, List<ScheduledDose>> drugDoses = AppState.getInstance().drugDoses;
            // Every dose of every drug is scanned. objectId was copied to a local, so clearing the
            // payload on a match does not stop the search, and a later match would overwrite the
            // recorded drug.
            for (Drug drug : drugDoses.keySet()) {
                if (!drugDoses.isEmpty()) {
                    List<ScheduledDose> scheduledDoses = drugDoses.get(drug);
                    if (scheduledDoses != null) {
                        for (ScheduledDose scheduledDose : scheduledDoses) {
                            if (scheduledDose.getId().equals(objectId)) {
                                AppState.getInstance().notification.setDrug(drug);
                                AppState.getInstance().notification.setDay(DayReference.TODAY);
                                AppState.getInstance().notification.setPayloadNotificationObject(null);
                            }
                        }
                    }
                }
            }

            // A notification still without a drug after the search gets its payload cleared, so
            // the next response skips the search and the warning is not repeated.
            if (AppState.getInstance().notification.getDrug() == null) {
                AppState.getInstance().notification.setPayloadNotificationObject(null);
                DialogBuilder.createAlertDialog(getActivity(), AlertType.WARNING, "Notifica", getString(R.string.notificationid_not_found), "ok",
                        new DefaultDialogListener()).show();
            }
        }

        // Create an adapter with the fragments we show on the ViewPager
        DayPagerAdapter tabsAdapter = new DayPagerAdapter(getChildFragmentManager(), getActivity(), 2);
        pager.setAdapter(tabsAdapter);
        // Index 1 is the second of the two pages; which day it holds is decided by
        // DayPagerAdapter.
        pager.setCurrentItem(1);

    }

}
