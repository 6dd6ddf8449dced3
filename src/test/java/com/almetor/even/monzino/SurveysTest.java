package com.almetor.even.monzino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.surveys.SurveyListFragment;
import app.ui.surveys.SurveyQuestionsFragment;
import server.StandInServer;

/** Surveys: the list from the drawer, then answering one and sending it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveysTest {

    AppDriver driver;
    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        server = driver.startServer();
        main = (MainActivity) driver.login("mario", "secret");
        driver.settle(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the drawer's surveys item and waits for the list. */
    RecyclerView openList() throws Exception {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_surveys, 0);
        RecyclerView list = main.findViewById(R.id.rv_surveys);
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            driver.settle(50);
            list = main.findViewById(R.id.rv_surveys);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Opens the survey at that row and returns its question list. */
    RecyclerView openSurvey(int row) throws Exception {
        RecyclerView list = openList();
        list.getChildAt(row).performClick();
        driver.settle(100);
        RecyclerView questions = main.findViewById(R.id.rv_questions);
        questions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        questions.layout(0, 0, 480, 800);
        return questions;
    }

    void send() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.opt_send_survey));
    }

    @Test
    public void listShowsSurveys() throws Exception {
        RecyclerView list = openList();
        driver.snapshot("surveys-list");
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(new Date());
        assertEquals("Questionario giornaliero", ((TextView) row.findViewById(R.id.tv_surveyname)).getText().toString());
        assertEquals("Come è andata la giornata", ((TextView) row.findViewById(R.id.tv_surveydescription)).getText().toString());
        assertEquals(today, ((TextView) row.findViewById(R.id.tv_surveydate)).getText().toString());
    }

    @Test
    public void answerAndSend() throws Exception {
        RecyclerView questions = openSurvey(1);
        driver.snapshot("survey-questions");
        ((Switch) questions.getChildAt(0).findViewById(R.id.st_answer_binary)).setChecked(true);
        ((Spinner) questions.getChildAt(1).findViewById(R.id.sp_answer_multiple)).setSelection(2);
        ((EditText) questions.getChildAt(2).findViewById(R.id.et_answer_open)).setText("Dormo bene");
        driver.settle(50);
        send();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(1000);
        driver.snapshot("survey-sent");
        JsonArray answers = server.recorded().getAsJsonArray("answers");
        System.out.println(answers);
    }
}
