/*
 * Tests the survey screens: the list opened from the drawer, its empty state, its refresh on
 * resume, questions surviving recreation, and answering and sending. openList logs in, taps the
 * drawer item and polls until rows or the empty text appear. openSurvey builds on it by tapping a
 * row and laying out the questions. send taps the toolbar action, confirms, and polls the server
 * until answers are recorded; answers() flattens them into "questionId=text;" strings for one-line
 * assertions. The class runs in native graphics mode, and each test gets a new server.
 */
package com.almetor.even.monzino;

import static com.almetor.even.monzino.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.session.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.adapters.QuestionAdapter;
import app.state.AppState;
import app.ui.surveys.SurveyListFragment;
import app.util.AppUtils;
import server.StandInServer;

/** Surveys: the list from the drawer, then answering one and sending it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveysTest {

    AppDriver driver;
    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() {
        driver = new AppDriver();
        server = driver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * RecyclerView creates only the rows that fit once laid out, and getChildAt reads just those,
     * so the list is measured and placed at a fixed 480 by 800 size before rows are read.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Logs in, taps the drawer's surveys item and waits for the answer to 1506. */
    RecyclerView openList(String user, String password) throws Exception {
        main = (MainActivity) driver.login(user, password);
        driver.settle(300);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_surveys, 0);
        driver.settle(100);
        RecyclerView list = main.findViewById(R.id.rv_surveys);
        // Polls up to 100 rounds of settle(50) and stops once the adapter holds rows or the empty
        // text is visible; running out fails nothing here and leaves that to the test's own
        // assertions.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0
                && main.findViewById(R.id.tv_no_surveys).getVisibility() != View.VISIBLE; i++) {
            driver.settle(50);
        }
        layout(list);
        return list;
    }

    /** Opens the survey at that row of mario's list; returns its question rows. */
    RecyclerView openSurvey(int row) throws Exception {
        // Row indexes follow the list order: 0 is the daily survey and 1 the sleep survey.
        openList("mario", "secret").getChildAt(row).performClick();
        driver.settle(100);
        RecyclerView questions = main.findViewById(R.id.rv_questions);
        layout(questions);
        return questions;
    }

    /** Taps the send action in the toolbar. */
    void tapSend() {
        driver.pass(0);
        // The assertion confirms that the toolbar action found is the send item before it is
        // clicked.
        View send = AppDriver.action(main.findViewById(R.id.toolbar));
        assertEquals(R.id.opt_send_survey, ((ActionMenuItemView) send).getItemData().getItemId());
        send.performClick();
    }

    /** Taps send and Si in the confirm dialog; returns the answers the server stored. */
    JsonArray send() throws Exception {
        tapSend();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_msg_send_survey), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the server has recorded a submission; only the first recorded submission is
        // returned, so each test sends once per server.
        for (int i = 0; i < 100 && server.recorded().getAsJsonArray("answers").isEmpty(); i++) driver.settle(50);
        driver.settle(100);
        return server.recorded().getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("answers");
    }

    /**
     * questionId is appended as JSON, so a number prints bare; a record of question 11 with text
     * Si gives "11=Si;".
     */
    static String answers(JsonArray answers) {
        StringBuilder b = new StringBuilder();
        for (JsonElement a : answers)
            b.append(a.getAsJsonObject().get("questionId")).append('=').append(a.getAsJsonObject().get("text").getAsString()).append(';');
        return b.toString();
    }

    @Test
    public void listShowsSurveys() throws Exception {
        RecyclerView list = openList("mario", "secret");
        // Dates are expected in Italian day/month/year form.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        assertEquals(2, list.getAdapter().getItemCount());
        View daily = list.getChildAt(0), weekly = list.getChildAt(1);
        assertEquals("Questionario giornaliero", text(daily, R.id.tv_surveyname));
        assertEquals("Come è andata la giornata", text(daily, R.id.tv_surveydescription));
        // The daily survey's date is today and the weekly one's, below, is four days ahead, so
        // both follow the current date.
        assertEquals(format.format(new Date()), text(daily, R.id.tv_surveydate));
        assertEquals("Qualità del sonno", text(weekly, R.id.tv_surveyname));
        assertEquals("Questionario settimanale sul sonno", text(weekly, R.id.tv_surveydescription));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 4);
        assertEquals(format.format(end.getTime()), text(weekly, R.id.tv_surveydate));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.tv_no_surveys).getVisibility());
    }

    @Test
    public void noSurveysShowsEmptyText() throws Exception {
        RecyclerView list = openList("lucia", "lucia123");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_surveys).getVisibility());
    }

    @Test
    public void listEmptiedOnResumeShowsNoStaleSurveys() throws Exception {
        RecyclerView list = openList("mario", "secret");
        assertEquals(2, list.getAdapter().getItemCount());
        // the next fetch finds no open survey (lucia's session has none)
        AppState.getInstance().user = AppUtils.createGson().fromJson(
                AppDriver.post(server, 1501, "{\"username\":\"lucia\",\"pwd\":\"lucia123\"}").get("user"), User.class);
        // Pausing and resuming makes the list fetch again, and the two earlier rows must be
        // cleared rather than left beside the empty text.
        driver.controller.pause().resume();
        for (int i = 0; i < 100 && main.findViewById(R.id.tv_no_surveys).getVisibility() != View.VISIBLE; i++) driver.settle(50);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_surveys).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void surveyKeepsItsQuestionsWhenRecreated() throws Exception {
        openSurvey(1);
        // The activity is recreated as on a configuration change, and the question list must come
        // back showing the same survey.
        main = (MainActivity) driver.recreate();
        driver.settle(300);
        RecyclerView questions = main.findViewById(R.id.rv_questions);
        layout(questions);
        assertEquals("Ti svegli durante la notte?", text(questions.getChildAt(0), R.id.tv_question_text));
    }

    @Test
    public void answerAndSend() throws Exception {
        // The sleep survey asks three questions: yes/no (11), multiple choice (12) and open (13).
        RecyclerView questions = openSurvey(1);
        assertEquals("Ti svegli durante la notte?", text(questions.getChildAt(0), R.id.tv_question_text));
        ((Switch) questions.getChildAt(0).findViewById(R.id.st_answer_binary)).setChecked(true);
        ((Spinner) questions.getChildAt(1).findViewById(R.id.sp_answer_multiple)).setSelection(2);
        ((EditText) questions.getChildAt(2).findViewById(R.id.et_answer_open)).setText("Dormo bene");
        driver.settle(50);

        // The checked switch gives Si, the spinner's third option (index 2) gives its text, and
        // the open answer is sent as typed.
        assertEquals("11=Si;12=Più di 7;13=Dormo bene;", answers(send()));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sended_survey), Shadows.shadowOf(success).getTitle().toString());
        // OK on the success dialog returns to the survey list in the main container.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body) instanceof SurveyListFragment);
    }

    @Test
    public void emptyAnswerRefusedAndUntouchedAnswersSent() throws Exception {
        RecyclerView questions = openSurvey(0);
        // Kept to prove that no confirm dialog appears when validation fails.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tapSend();
        // An empty open answer blocks sending and shows the msg_validate_survey toast.
        assertEquals(main.getString(R.string.msg_validate_survey), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) questions.getChildAt(2).findViewById(R.id.et_answer_open)).setText("Nessuna");
        // The switch left off answers No, the spinner left alone its first option.
        assertEquals("1=No;2=Buono;3=Nessuna;", answers(send()));
    }

    @Test
    public void recycledRowsWriteOnlyTheirNewQuestion() throws Exception {
        // Restarted with a data set that appends question 14 (open) and question 15 (yes/no) to
        // the first patient's second survey, the sleep survey.
        server.stop();
        // The sleep survey gets one more open and one more yes/no question.
        server = driver.startServer("surveys-recycled", data -> {
            JsonArray added = JsonParser.parseString("[{\"id\": 14, \"text\": \"Sogni?\", \"expectedAnswer\": \"OPEN\"},"
                    + "{\"id\": 15, \"text\": \"Russi?\", \"expectedAnswer\": \"BINARY\"}]").getAsJsonArray();
            data.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonArray("surveys").get(1).getAsJsonObject()
                    .getAsJsonObject("template").getAsJsonArray("questions").addAll(added);
        });
        RecyclerView questions = openSurvey(1);
        QuestionAdapter adapter = (QuestionAdapter) questions.getAdapter();
        // The rows for question 11 (yes/no, position 0) and question 13 (open, position 2) get
        // answers before they are reused.
        RecyclerView.ViewHolder binary = questions.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder open = questions.findViewHolderForAdapterPosition(2);
        ((Switch) binary.itemView.findViewById(R.id.st_answer_binary)).setChecked(true);
        EditText answer = open.itemView.findViewById(R.id.et_answer_open);
        answer.setText("Dormo bene");
        // Each row is bound to the later question of its kind, as when it is recycled on scrolling.
        adapter.onBindViewHolder(binary, 4);
        adapter.onBindViewHolder(open, 3);
        // Typing after rebinding must land in question 14 only. Question 13 keeps its earlier
        // text, and 15 is sent as No rather than taking 11's checked switch. Question 12 keeps its
        // first option.
        answer.setText("Raramente");
        assertEquals("11=Si;12=Meno di 5;13=Dormo bene;14=Raramente;15=No;", answers(send()));
    }
}
