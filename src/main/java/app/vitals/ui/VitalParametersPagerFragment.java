/*
 * Hosts a pager of day pages and, on every resume, sends request 1506 with the user's session id
 * before building the pages. In the response callback, a pending notification that carries a
 * payload object is matched against today's scheduled measurements by id. On a match, it records
 * the parameter and TODAY on the notification and drops the payload, which the list fragment later
 * uses to jump. With no match, the payload is dropped and a warning dialog is shown. Only after
 * this is a new DayPagerAdapter attached and page 1 selected.
 */
package app.vitals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.adapters.DayPagerAdapter;
import app.model.types.DayReference;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AlertType;
import app.dialog.callbacks.DefaultDialogListener;

import androidx.core.content.ContextCompat;

import app.dialog.DialogBuilder;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.math.BigInteger;
import java.util.List;

public class VitalParametersPagerFragment extends BaseFragment {
    public final static String TAG = VitalParametersPagerFragment.class
            .getSimpleName();

    /**
     * Assigned in onCreateView and used later inside the response callback started from onResume.
     */
    public ViewPager viewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager, container, false);

        TITLE = getResources().getString(R.string.vitals_parameters);

        viewPager = (ViewPager) v.findViewById(R.id.vpPager);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) v.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setDrawFullUnderline(true);

        if(getActivity() != null) {
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            pagerTabStrip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        new RequestDispatcher(getActivity(), new RequestDispatcher.ResponseCallback() {

            @Override
            public void onResponse(Object responseObject) {
                // Runs only while the notification still has a payload; both outcomes null it, so
                // later resumes skip this block.
                if (AppState.getInstance().notification != null && AppState.getInstance().notification.getPayloadNotificationObject() != null) {
                    //cerca il parametro della misurazione da programmare/eseguire
                    BigInteger notificationId = AppState.getInstance().notification.getPayloadNotificationObject().getObjectId();
                    for (VitalParameter param : AppState.getInstance().vitalMeasurements.keySet()) {
                        if (AppState.getInstance().vitalMeasurements != null && !AppState.getInstance().vitalMeasurements.isEmpty()) {
                            List<ScheduledMeasurement> list = AppState.getInstance().vitalMeasurements.get(param);
                            for (ScheduledMeasurement s : list) {
                                // Every match writes the same fields, so if the id appears under
                                // more than one parameter, the last one iterated wins.
                                if (s.getId().equals(notificationId)) {
                                    AppState.getInstance().notification.setVitalParameter(param);
                                    AppState.getInstance().notification.setDay(DayReference.TODAY);
                                    AppState.getInstance().notification.setPayloadNotificationObject(null);
                                }
                            }
                        }
                    }

                    // No parameter was found, or one was already set earlier. In the no-match case
                    // the payload is cleared too, so this warning shows at most once per
                    // notification.
                    if (AppState.getInstance().notification.getVitalParameter() == null) {
                        AppState.getInstance().notification.setPayloadNotificationObject(null);
                        DialogBuilder.createAlertDialog(getActivity(), AlertType.WARNING, "Notifica", getString(R.string.notificationid_not_found), "ok",
                                new DefaultDialogListener()).show();
                    }
                }
                // Two pages, yesterday and today, opened on index 1, today.
                DayPagerAdapter adapter = new DayPagerAdapter(getChildFragmentManager(), getActivity(), 3);

                // Each resume, once the response arrives, installs a fresh adapter in place of the
                // previous pages.
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);


            }
        }).sendRequest(1506, new BaseRequest(AppState.getInstance().user.getSid()), false);



    }



}
