/*
 * Shows the user's surveys in a list and opens SurveyQuestionsFragment for the tapped survey, or
 * for the survey named by a pending notification. The list starts empty in onCreateView. On each
 * resume, a request carrying the user's session id goes through RequestDispatcher. Its callback
 * points the adapter at AppState.surveys, updates the empty text and then matches the
 * notification. Unlike the activities screen, a matching notification is opened right here instead
 * of being handed on to another fragment.
 */
package app.ui.surveys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.adapters.SurveyAdapter;
import app.dialog.callbacks.DefaultDialogListener;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AlertType;

import app.dialog.DialogBuilder;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.models.report.Survey;

import java.math.BigInteger;
import java.util.ArrayList;

public class SurveyListFragment extends BaseFragment {

    public static final String TAG = SurveyListFragment.class.getSimpleName();

    public SurveyAdapter adapter;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_survey, container, false);

        // specify an adapter
        RecyclerView recyclerView = view.findViewById(R.id.rv_surveys);
        // The list starts empty rather than null, so the adapter can draw before the first
        // callback and there are no rows to tap yet.
        adapter = new SurveyAdapter(new ArrayList<>());
        // The listener reads adapter.surveys at tap time, so it sees the list that the callback
        // assigns later.
        adapter.listener = (view1, position) -> {
            Survey survey = adapter.surveys.get(position);
            if (getActivity() != null)
                ((MainActivity) getActivity()).showFragment(SurveyQuestionsFragment.newInstance(survey), SurveyQuestionsFragment.TAG, true);
        };
        recyclerView.setAdapter(adapter);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // add divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        emptyView = view.findViewById(R.id.tv_no_surveys);

        return view;
    }

    @Override
    public void onResume() {
        // TITLE is assigned before super.onResume(), so any use of it during the superclass's
        // resume already has the surveys title.
        TITLE = getResources().getString(R.string.menu_surveys);
        super.onResume();
        RequestDispatcher requestDispatcher = new RequestDispatcher(
                getActivity(),
                o -> {
                    // The adapter takes the AppState list itself, not a copy, so both refer to
                    // the same list, empty or not.
                    adapter.surveys = AppState.getInstance().surveys;
                    adapter.notifyDataSetChanged();
                    // The empty text is toggled after notifyDataSetChanged and uses INVISIBLE, so
                    // the view keeps its space in the layout.
                    if (AppState.getInstance().surveys.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    if (AppState.getInstance().notification != null && AppState.getInstance().notification.getPayloadNotificationObject() != null) {
                        BigInteger notificationObjectId = AppState.getInstance().notification.getPayloadNotificationObject().getObjectId();
                        for (Survey survey : AppState.getInstance().surveys) {
                            // A match stores the survey on the notification, clears the payload
                            // and shows the survey's questions. The loop keeps going, so a second
                            // survey with the same id would open another fragment.
                            if (survey.getId().equals(notificationObjectId)) {
                                AppState.getInstance().notification.setSurvey(survey);
                                AppState.getInstance().notification.setPayloadNotificationObject(null);
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).showFragment(SurveyQuestionsFragment.newInstance(survey), SurveyQuestionsFragment.TAG, true);
                            }
                        }
                        // The warning depends only on the notification having no survey, so a
                        // notification whose survey was set earlier skips it even if nothing
                        // matched now. The notification object itself stays in AppState, with its
                        // payload cleared.
                        if (AppState.getInstance().notification.getSurvey() == null) {
                            AppState.getInstance().notification.setPayloadNotificationObject(null);
                            AlertDialog dialog = DialogBuilder.createAlertDialog(getActivity(), AlertType.WARNING, "Notifica", getString(R.string.notificationid_not_found), "ok", new DefaultDialogListener());
                            dialog.show();
                        }
                    }
                }
        );
        // This uses the same request code and request type as ActivitiesPagerFragment.
        // AppState.user must already be set, because its session id is read directly.
        BaseRequest request = new BaseRequest(AppState.getInstance().user.getSid());
        requestDispatcher.sendRequest(1506, request, false);
    }

}
