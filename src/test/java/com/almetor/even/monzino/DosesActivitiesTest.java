/*
 * Drives the treatment-plan and things-to-do screens of MainActivity under Robolectric against a
 * local server whose dose and activity times are set relative to the current clock. Each test
 * starts from a cleared AppState and a default zone chosen so local time is near noon, and both
 * are restored afterwards. open() edits the server data, logs in and opens a drawer item. The
 * helpers then locate day pages among the pager's child fragments, rows by item id in the
 * adapters, and the fragment in fl_container_body. Actions click row buttons and dialog buttons,
 * then until() polls until a toast, row state or agenda change shows. The outcome is checked both
 * on screen and in the item the server holds for that id.
 */
package com.almetor.even.monzino;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.adapters.DoseListAdapter;
import app.adapters.ScheduledActivityAdapter;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.activities.DayActivitiesFragment;
import app.ui.activities.ScheduledActivitiesFragment;
import app.ui.drugs.DrugDetailFragment;
import app.ui.drugs.DrugListFragment;
import app.ui.drugs.ScheduledDosesFragment;
import server.StandInServer;

import static com.almetor.even.monzino.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Treatment plan and things to do, from the drawer of MainActivity after login: the drugs of the
 * day, reports of a dose (postpone, taken, refuse) and of an activity, each checked on the screen
 * and on the stand-in server's next 1506. The app and the stand-in both read the real clock, so
 * the items' times are set in the server's data relative to now (ids: today's as in data.json,
 * yesterday's + 1000).
 */
@RunWith(RobolectricTestRunner.class)
public class DosesActivitiesTest {

    /**
     * Hour and minute as the app shows them, used both to set server times and to compare with row
     * text.
     */
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    AppDriver driver = new AppDriver();
    StandInServer server;
    MainActivity main;

    /**
     * Captured when JUnit creates the instance, before fresh() changes the default, so stop() can
     * restore it.
     */
    TimeZone zone = TimeZone.getDefault();

    /** The app and the stand-in share this JVM's zone: one where it is about noon now. */
    @Before
    public void fresh() {
        // Clears the shared app state so agendas from an earlier test are not seen by this one.
        AppState.instance = null;
        // The offset is 12 minus the current UTC hour; at 09:xx UTC it is +3, giving 12:xx
        // locally. Offsets stay between -11 and +12, and items set minutes or hours from now stay
        // within the same day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
    }

    @After
    public void stop() {
        // The server is created only inside open(), so a test failing earlier leaves it null.
        if (server != null) server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void drugsOfTheDayListDrugsDetailsAndDoses() throws Exception {
        open(R.id.nav_treatment_plan, Map.of());
        DrugListFragment yesterday = page(DayReference.YESTERDAY), today = page(DayReference.TODAY);
        // Both day pages show three drugs from the unedited data.
        assertEquals(3, yesterday.adapter.getItemCount());
        assertEquals(3, today.adapter.getItemCount());
        // drugRow throws when no row has this name, so the call alone asserts the row exists.
        drugRow(today, "Acido acetilsalicilico 100 mg");

        drugRow(today, "Ramipril 5 mg").findViewById(R.id.btn_info_drug).performClick();
        DrugDetailFragment detail = shown();
        View v = detail.getView();
        assertEquals("Ramipril 5 mg", text(v, R.id.tv_name_parameter));
        assertEquals("Gravidanza", text(v, R.id.tv_contraindications));
        assertEquals("Tosse secca, capogiri", text(v, R.id.tv_sideeffects));
        assertEquals("Diuretici risparmiatori di potassio", text(v, R.id.tv_interactions));
        assertEquals("Al riparo dall'umidità", text(v, R.id.tv_conservation));

        // Back rebuilds the pager's pages, so the test waits for a fresh TODAY page with its three
        // rows instead of reusing the earlier reference.
        main.onBackPressed();
        until(() -> page(DayReference.TODAY) != null && page(DayReference.TODAY).adapter.getItemCount() == 3);
        drugRow(page(DayReference.TODAY), "Metformina 500 mg").performClick();
        ScheduledDosesFragment doses = shown();
        assertEquals(2, doses.adapter.getItemCount());
        View row = doseRow(doses, 103);
        assertEquals("Pomeriggio", text(row, R.id.tv_band));
        assertEquals("13:00", text(row, R.id.tv_time));
        assertEquals("13:00", text(row, R.id.tv_remind_time));
        assertEquals("In attesa", text(row, R.id.tv_state));
        assertEquals("Durante il pasto", text(row, R.id.tv_note));
        // The note toggle first shows the note with its label changed, and a second click hides
        // ll_note again.
        row.findViewById(R.id.tv_show_collapse_note).performClick();
        assertEquals("Nascondi", text(row, R.id.tv_show_collapse_note));
        row.findViewById(R.id.tv_show_collapse_note).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.ll_note).getVisibility());
    }

    @Test
    public void reportADosePostponedTakenRefused() throws Exception {
        // Dose 102 is at midnight, already past today, and 104 is twenty minutes from now, so
        // postponing 104 is allowed.
        ScheduledDosesFragment doses = openDoses("Ramipril 5 mg", DayReference.TODAY, Map.of(102, "00:00", 104, at(20)));

        doseRow(doses, 104).findViewById(R.id.btn_postpone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before confirming, because the first option is what both the row and the server's
        // remindTime must show afterwards.
        String later = (String) ((Spinner) dialog.findViewById(R.id.sp_postpone)).getItemAtPosition(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "Dose posticipata".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(later, text(doseRow(doses, 104), R.id.tv_remind_time));
        assertEquals("POSPONED", item(104).get("value").getAsString());
        // remindTime is "date HH:mm…", so characters 11 to 16 hold the hour and minute.
        assertEquals(later, item(104).get("remindTime").getAsString().substring(11, 16));

        doseRow(doses, 102).findViewById(R.id.btn_assume).performClick();
        // The take dialog is confirmed with its default time, which for a dose already past is
        // accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until(() -> "Assunzione registrata".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Assunto", text(doseRow(doses, 102), R.id.tv_state));
        assertEquals(View.GONE, doseRow(doses, 102).findViewById(R.id.btn_assume).getVisibility());
        // A taken dose leaves the agenda lists held in AppState.
        assertFalse(inAgenda(102));
        assertEquals("CONFIRMED", item(102).get("value").getAsString());

        refuse(doseRow(doses, 104), true);
        until(() -> "Rifiutato".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rifiutato", text(doseRow(doses, 104), R.id.tv_state));
        assertEquals("CANCELED", item(104).get("value").getAsString());
    }

    @Test
    public void postponeOffersOnlyDelaysEndingAfterTheDose() throws Exception {
        // Dose 103 is twenty minutes away and 105 is 130 minutes away.
        ScheduledDosesFragment doses = openDoses("Metformina 500 mg", DayReference.TODAY, Map.of(103, at(20), 105, at(130)));

        doseRow(doses, 103).findViewById(R.id.btn_postpone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner delays = dialog.findViewById(R.id.sp_postpone);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < delays.getCount(); i++) offered.add((String) delays.getItemAtPosition(i));
        // The offered delays are the times 30, 60 and 120 minutes from now, all later than dose
        // 103 at +20.
        assertEquals(List.of(at(30), at(60), at(120)), offered);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        doseRow(doses, 105).findViewById(R.id.btn_postpone).performClick();
        // Dose 105 is too far ahead to postpone, so a toast appears and no new dialog is shown;
        // the latest dialog is the one cancelled above.
        assertEquals("Non è ancora possibile posticipare questa dose", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takenTimeNeverInTheFutureAndYesterdaySwitchPicksTheDay() throws Exception {
        ScheduledDosesFragment today = openDoses("Acido acetilsalicilico 100 mg", DayReference.TODAY, Map.of());
        // Today's dose hides the day switch; 23:59 today lies in the future and is refused.
        take(doseRow(today, 101), null);
        assertEquals("L'orario non può essere nel futuro", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        until(() -> page(DayReference.TODAY) != null);
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(0);
        drugRow(page(DayReference.YESTERDAY), "Acido acetilsalicilico 100 mg").performClick();
        ScheduledDosesFragment yesterday = shown();
        View row = doseRow(yesterday, 1101);
        // Yesterday's dose 1101 has no postpone button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_postpone).getVisibility());
        // Switch set to today with 23:59 is again a future time and is refused.
        take(row, true);
        assertEquals("L'orario non può essere nel futuro", ShadowToast.getTextOfLatestToast());
        // Waits so that a refused take, had it been sent, would have reached the server before
        // checking both doses are still WAITING.
        settleAndCheck(() -> assertEquals("WAITING", item(101).get("value").getAsString()));
        assertEquals("WAITING", item(1101).get("value").getAsString());

        // Switch set to yesterday makes 23:59 a past time, so the take is accepted and dated
        // yesterday at 23:59.
        take(doseRow(yesterday, 1101), false);
        until(() -> "Assunzione registrata".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CONFIRMED", item(1101).get("value").getAsString());
        assertEquals(LocalDate.now().minusDays(1) + " 23:59", item(1101).get("doseDate").getAsString().substring(0, 16));
    }

    @Test
    public void refusalLeavesTheAgendaOnlyWhenAnsweredYes() throws Exception {
        ScheduledDosesFragment doses = openDoses("Acido acetilsalicilico 100 mg", DayReference.TODAY, Map.of());
        assertTrue(inAgenda(101));
        // Answering No leaves the dose WAITING and in the agenda; only Yes cancels it and removes
        // it.
        refuse(doseRow(doses, 101), false);
        settleAndCheck(() -> assertEquals("WAITING", item(101).get("value").getAsString()));
        assertTrue(inAgenda(101));
        refuse(doseRow(doses, 101), true);
        until(() -> !inAgenda(101));
        assertEquals("CANCELED", item(101).get("value").getAsString());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_things_to_do, 0);
        until(() -> activityPage(DayReference.TODAY) != null);
        // Activity 402 sits in the Foto category; activities report their state in
        // notificationStatus, where doses use value.
        ScheduledActivitiesFragment acts = openCategory(DayReference.TODAY, "Foto");
        assertTrue(inAgenda(402));
        refuse(activityRow(acts, 402), true);
        until(() -> !inAgenda(402));
        assertEquals("CANCELED", item(402).get("notificationStatus").getAsString());
    }

    @Test
    public void activitiesOfTheDayPostponedDoneRefused() throws Exception {
        // Activity 401 is at midnight and 403 twenty minutes ahead, matching the dose test's
        // layout.
        open(R.id.nav_things_to_do, Map.of(401, "00:00", 403, at(20)));
        DayActivitiesFragment yesterday = activityPage(DayReference.YESTERDAY);
        assertEquals(2, yesterday.adapter.getItemCount());
        ScheduledActivitiesFragment acts = openCategory(DayReference.TODAY, "Attività Generica");
        assertEquals(2, acts.adapter.getItemCount());
        View row = activityRow(acts, 401);
        // A midnight activity falls in the Mattina band.
        assertEquals("Mattina", text(row, R.id.tv_band));
        assertEquals("00:00", text(row, R.id.tv_time));
        assertEquals("In attesa", text(row, R.id.tv_state));

        activityRow(acts, 403).findViewById(R.id.btn_postpone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String later = (String) ((Spinner) dialog.findViewById(R.id.sp_postpone)).getItemAtPosition(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "Attività posticipata".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(later, text(activityRow(acts, 403), R.id.tv_remind_time));
        assertEquals("POSPONED", item(403).get("notificationStatus").getAsString());
        assertEquals(later, item(403).get("remindTime").getAsString().substring(11, 16));

        // Confirming an activity takes two clicks: the row's button, then the confirm button in
        // its dialog.
        activityRow(acts, 401).findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until(() -> "Attività registrata come svolta".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Svolta", text(activityRow(acts, 401), R.id.tv_state));
        assertFalse(inAgenda(401));
        assertEquals("CONFIRMED", item(401).get("notificationStatus").getAsString());

        refuse(activityRow(acts, 403), true);
        // Polls the row's state label rather than a toast.
        until(() -> "Rifiutata".equals(text(activityRow(acts, 403), R.id.tv_state)));
        assertEquals("CANCELED", item(403).get("notificationStatus").getAsString());
    }

    @Test
    public void screensKeepTheirContentWhenRecreated() throws Exception {
        open(R.id.nav_treatment_plan, Map.of());
        // Each recreate happens after a navigation step, and the following check proves the shown
        // fragment and its data came back.
        recreate();
        until(() -> page(DayReference.TODAY) != null && page(DayReference.TODAY).adapter.getItemCount() == 3);
        drugRow(page(DayReference.TODAY), "Ramipril 5 mg").findViewById(R.id.btn_info_drug).performClick();
        shown();
        recreate();
        assertEquals("Ramipril 5 mg", text(((DrugDetailFragment) shown()).getView(), R.id.tv_name_parameter));

        main.onBackPressed();
        until(() -> page(DayReference.TODAY) != null && page(DayReference.TODAY).adapter.getItemCount() == 3);
        drugRow(page(DayReference.TODAY), "Metformina 500 mg").performClick();
        shown();
        recreate();
        assertEquals(2, ((ScheduledDosesFragment) shown()).adapter.getItemCount());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_things_to_do, 0);
        until(() -> activityPage(DayReference.TODAY) != null);
        recreate();
        until(() -> activityPage(DayReference.TODAY) != null);
        openCategory(DayReference.TODAY, "Attività Generica");
        recreate();
        assertEquals(2, ((ScheduledActivitiesFragment) shown()).adapter.getItemCount());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Time of day now plus these minutes, as the app shows it. */
    static String at(int minutes) {
        // Uses the default zone set in fresh(), as the app does; at 12:40 local, at(20) gives
        // "13:00".
        return LocalTime.now().plusMinutes(minutes).format(HM);
    }

    /**
     * Starts the stand-in with mario's items (doses and activities, by data.json id) at the given
     * times of day, logs in and opens the drawer item.
     */
    void open(int navId, Map<Integer, String> times) throws Exception {
        // The callback edits the loaded data before the server answers. Doses and activities of
        // the first patient share one map, so their ids must not overlap.
        server = driver.startServer("doses-activities", data -> {
            JsonObject mario = data.getAsJsonArray("patients").get(0).getAsJsonObject();
            for (String list : new String[]{"doses", "activities"})
                for (JsonElement e : mario.getAsJsonArray(list)) {
                    String time = times.get(e.getAsJsonObject().get("id").getAsInt());
                    // Items whose id is not in the map keep the time from the data file.
                    if (time != null) e.getAsJsonObject().addProperty("time", time);
                }
        });
        main = (MainActivity) driver.login("mario", "secret");
        driver.settle(300);
        main.navigationView.getMenu().performIdentifierAction(navId, 0);
        // Waits for the day page matching the drawer item just opened, since each screen's pages
        // load asynchronously.
        until(() -> navId == R.id.nav_treatment_plan ? page(DayReference.TODAY) != null : activityPage(DayReference.TODAY) != null);
    }

    /** Recreates the main screen, as a rotation does. */
    void recreate() throws Exception {
        main = (MainActivity) driver.recreate();
        driver.settle(300);
    }

    ScheduledDosesFragment openDoses(String drug, DayReference day, Map<Integer, String> times) throws Exception {
        open(R.id.nav_treatment_plan, times);
        drugRow(page(day), drug).performClick();
        return shown();
    }

    ScheduledActivitiesFragment openCategory(DayReference day, String category) throws Exception {
        DayActivitiesFragment page = activityPage(day);
        RecyclerView rv = page.getView().findViewById(R.id.rv_activities);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.tv_activity_type).equals(category)) rv.getChildAt(i).performClick();
        return shown();
    }

    /** The fragment the container shows once the last click's transaction has run. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown() throws Exception {
        // Lets the fragment transaction from the last click run. The cast is unchecked, so a wrong
        // type fails where the caller assigns the result.
        driver.settle(100);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
    }

    DrugListFragment page(DayReference day) {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
        // Returns null until the pager fragment is attached, which lets until() poll on it.
        if (pager == null || !pager.isAdded()) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (f instanceof DrugListFragment && ((DrugListFragment) f).day == day && f.getView() != null) return (DrugListFragment) f;
        return null;
    }

    DayActivitiesFragment activityPage(DayReference day) {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
        if (pager == null || !pager.isAdded()) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (f instanceof DayActivitiesFragment && ((DayActivitiesFragment) f).day == day && f.getView() != null) return (DayActivitiesFragment) f;
        return null;
    }

    View drugRow(DrugListFragment page, String name) throws Exception {
        driver.settle(50);
        RecyclerView rv = page.getView().findViewById(R.id.rv_drugs);
        // Only rows currently laid out in the RecyclerView are searched.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.tv_drug).equals(name)) return rv.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    View doseRow(ScheduledDosesFragment f, long id) throws Exception {
        driver.settle(50);
        DoseListAdapter adapter = f.adapter;
        // Finds the dose by id in the adapter's data, then takes the row view at that position; a
        // row that is not laid out has no view holder and the call fails.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.doses.get(i).getId().longValue() == id)
                return ((RecyclerView) f.getView().findViewById(R.id.rv_scheduled_doses)).findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError("no dose " + id);
    }

    View activityRow(ScheduledActivitiesFragment f, long id) throws Exception {
        driver.settle(50);
        ScheduledActivityAdapter adapter = f.adapter;
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.activities.get(i).getId().longValue() == id)
                return ((RecyclerView) f.getView().findViewById(R.id.rv_scheduled_activities)).findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError("no activity " + id);
    }

    /** Refuse on a row, then Si (yes) or No in the confirm dialog. */
    void refuse(View row, boolean yes) {
        row.findViewById(R.id.btn_refuse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Taken at 23:59, with the yesterday/today switch set to today (true), yesterday (false) or left (null). */
    void take(View row, Boolean today) {
        row.findViewById(R.id.btn_assume).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Switch sw = dialog.findViewById(R.id.sw_yesterday_today);
        assertEquals(today == null ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.rl_switch).getVisibility());
        if (today != null) sw.setChecked(today);
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(23);
        picker.setMinute(59);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    boolean inAgenda(long id) {
        // An item counts as pending if it is in either AppState list, agendas or pendingAgendas.
        for (List<Agenda> agendas : List.of(AppState.getInstance().agendas, AppState.getInstance().pendingAgendas))
            for (Agenda a : agendas)
                if (a.getId().equals(BigInteger.valueOf(id))) return true;
        return false;
    }

    /** The item with this id in what the next 1506 answers. */
    JsonObject item(long id) {
        // Searches the logged-in user's records on the server and fails with the id if none
        // matches.
        JsonObject found = find(server.records("mario"), id);
        assertNotNull("no item " + id, found);
        return found;
    }

    static JsonObject find(JsonElement e, long id) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // An item is an object with both patientId and id; other objects with an id are
            // searched through, not matched. The search is depth-first and returns the first
            // match.
            if (o.has("patientId") && o.has("id") && o.get("id").getAsLong() == id) return o;
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                JsonObject f = find(m.getValue(), id);
                if (f != null) return f;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : (JsonArray) e) {
                JsonObject f = find(c, id);
                if (f != null) return f;
            }
        }
        return null;
    }

    void until(Callable<Boolean> condition) throws Exception {
        // Settles up to 200 × 50 ms, about ten seconds, then calls the condition once more so a
        // timeout fails with a message.
        for (int i = 0; i < 200 && !condition.call(); i++) driver.settle(50);
        assertTrue("timed out", condition.call());
    }

    /** Lets a request that should not have been sent have its time, then checks. */
    void settleAndCheck(Runnable check) throws Exception {
        // 500 ms is long enough for a request that was wrongly sent to reach the server before the
        // check runs.
        driver.settle(500);
        check.run();
    }
}
