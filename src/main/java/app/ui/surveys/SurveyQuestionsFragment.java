/*
 * Lets the user answer one survey's questions and submit them. The survey arrives as Gson JSON,
 * and its template's questions feed a QuestionAdapter. The menu's send option checks that every
 * question has a value, asks for confirmation, and sends the answers through RequestDispatcher
 * with this fragment as the callback. While on screen, the fragment replaces the action bar title
 * with a custom header showing the survey name and resizes the toolbar; onDetach restores the
 * plain title and the toolbar height. The send option shows only between onResume and onPause,
 * which turn the options menu on and off.
 */
package app.ui.surveys;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;
import app.adapters.QuestionAdapter;
import app.dialog.callbacks.DialogListener;
import app.model.types.DialogType;
import app.network.responses.RequestDispatcher;
import app.ui.fragments.ActionBarFragment;
import app.util.AlertType;
import app.util.AppUtils;
import app.state.AppState;

import app.dialog.DialogBuilder;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.managers.network.request.SurveyAnswersRequest;
import com.almetor.even.monzino.models.report.Answer;
import com.almetor.even.monzino.models.report.Question;
import com.almetor.even.monzino.models.report.Survey;

import java.util.ArrayList;

public class SurveyQuestionsFragment extends ActionBarFragment implements RequestDispatcher.ResponseCallback {

    public static final String TAG = SurveyQuestionsFragment.class.getSimpleName();

    /**
     * Restored in onCreate from the arguments or the saved state. onCreateView and onViewCreated
     * dereference it, so a fragment created without newInstance fails there.
     */
    public Survey survey;
    public QuestionAdapter adapter;

    /**
     * Holds this fragment as the response callback so the anonymous dialog listener can pass it
     * on; inside that listener, this would refer to the listener itself.
     */
    public RequestDispatcher.ResponseCallback listener = this;

    public Toolbar toolbar;
    /**
     * Taken in onViewCreated and reused by onDetach, which fetches it again only if it is still
     * null.
     */
    public ActionBar actionBar;

    /**
     * The whole survey, template and questions included, is stored as JSON, so the restored survey
     * is a new object, not the one held in AppState.surveys.
     */
    public static SurveyQuestionsFragment newInstance(Survey survey) {
        SurveyQuestionsFragment fragment = new SurveyQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("survey", new Gson().toJson(survey));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity's toolbar is looked up here and on each resume, and reused by onDetach.
        if (getActivity() != null)
            toolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.compile_survey);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                survey = new Gson().fromJson(getArguments().getString("survey"), Survey.class);
            }
        } else {
            survey = new Gson().fromJson(savedInstanceState.getString("survey"), Survey.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("survey", new Gson().toJson(survey));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.survey_questions_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_questions, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_questions);
        // specify an adapter
        adapter = new QuestionAdapter(survey.getTemplate().getQuestions(), getActivity());
        recyclerView.setAdapter(adapter);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        TextView tvEmpty = view.findViewById(R.id.tv_no_questions);
        // GONE removes the empty text from the layout, unlike the INVISIBLE used by the list
        // fragments.
        if (survey.getTemplate().getQuestions().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        // add divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // If the view was never created, actionBar is still null, so it is fetched here before the
        // custom header is turned off.
        if (actionBar == null && getActivity() != null)
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // Resets the toolbar height that onResume changed with setToolbarHeightByScreenRatio.
        // toolbar is the one found on the last resume.
        AppUtils.setToolbarActionBarHeight(toolbar, getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send option returns true whatever the outcome, so the event counts as handled; any
        // other item returns false and is left to other handlers.
        switch (item.getItemId()) {
            case R.id.opt_send_survey:
                boolean isValid = true;
                // Validation stops at the first question with a null or empty value. For example,
                // with three questions whose second is empty, a toast appears and no dialog opens.
                // An empty question list passes, so the confirm dialog still appears and zero
                // answers would be sent.
                for (Question question : adapter.questions) {
                    if (question.getValue() == null || question.getValue().isEmpty()) {
                        isValid = false;
                        break;
                    }
                }
                if (isValid) {
                    AlertDialog confirmDialog = DialogBuilder.createConfirmDialog(getActivity(), DialogType.YES_NO, AlertType.INFORMATION, getResources().getString(R.string.pu_title_send_survey), getResources().getString(R.string.alert_msg_send_survey), null, new DialogListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                            // Answers are collected only after confirmation, in adapter order,
                            // pairing each question id with its current value.
                            ArrayList<Answer> answers = new ArrayList<>();
                            for (Question question : adapter.questions) {
                                answers.add(new Answer(question.getId(), question.getValue()));
                            }
                            SurveyAnswersRequest request = new SurveyAnswersRequest(AppState.getInstance().user.getSid(), survey.getId(), answers);
                            // The dispatcher is given listener, so the reply to request 1509
                            // arrives in this fragment's onResponse.
                            RequestDispatcher dispatcher = new RequestDispatcher(getActivity(), listener);
                            dispatcher.sendRequest(1509, request, false);
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDataConfirmed(AlertDialog dialog, Object data) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onActionSelected(AlertDialog dialog, String action) {
                            dialog.dismiss();
                        }

                    });
                    confirmDialog.show();
                } else {
                    AppUtils.showToast(getActivity(), R.string.msg_validate_survey, Toast.LENGTH_LONG);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning the options menu off on pause and back on in onResume means the send item
        // appears only while this fragment is resumed.
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onShowDrawerToggle(false);
        // Looked up again: a recreated activity attaches this fragment before it has its layout.
        toolbar = getActivity().findViewById(R.id.toolbar);
        AppUtils.setToolbarHeightByScreenRatio(6.7F, toolbar, getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // create a custom header view
                View headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_single_header, null);
                TextView tvTitle = headerLayout.findViewById(R.id.tv_title);
                TextView tvSubtitle = headerLayout.findViewById(R.id.tv_header1);
                // set the new header view
                tvTitle.setText(TITLE);
                tvSubtitle.setText(survey.getName());
                // set the custom view into the actionbar
                actionBar.setCustomView(headerLayout);
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Shown after the dispatcher calls back with the send result. Only onActionSelected does
        // more than dismiss: it also syncs the main activity's navigation selection.
        AlertDialog confirmedDialog = DialogBuilder.createAlertDialog(getActivity(), AlertType.SUCCESS, getResources().getString(R.string.sended_survey), getResources().getString(R.string.msg_send_survey), getResources().getString(R.string.back_to_home), new DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDataConfirmed(AlertDialog dialog, Object data) {
                dialog.dismiss();
            }

            @Override
            public void onActionSelected(AlertDialog dialog, String action) {
                dialog.dismiss();
                if (getActivity() != null)
                    ((MainActivity) getActivity()).syncNavigationSelection();
            }

        });
        confirmedDialog.show();
    }

}
