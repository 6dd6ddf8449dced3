/*
 * Checks what the app does with a push payload built by json(), along its three ways in. The
 * payload can arrive as the "data" extra of an Intent to StartActivity or LogFromNotifyActivity.
 * It can also be an ObjectToNotify placed in AppState before MainActivity starts, or string extras
 * of a Firebase messaging-event Intent handed to the app's messaging service. Results are read
 * back through shown(), through the latest dialog or Snackbar, or from the notifications posted to
 * NotificationManager. setUp clears the AppState singleton, starts a new server and seeds a
 * successful cached push registration in LocalSettings; tearDown stops that server.
 */
package com.almetor.even.monzino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.almetor.even.monzino.activities.login.LogFromNotifyActivity;
import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.activities.start.StartActivity;
import com.almetor.even.monzino.managers.network.request.NotificationRequest;
import com.almetor.even.monzino.models.notification.ObjectToNotify;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.model.types.ActivityCategory;
import app.model.types.DayReference;
import app.state.AppState;
import app.ui.activities.ScheduledActivitiesFragment;
import app.ui.surveys.SurveyQuestionsFragment;
import app.vitals.ui.ScheduledMeasurementsFragment;
import app.ui.drugs.ScheduledDosesFragment;
import app.ui.surveys.SurveyListFragment;
import server.StandInServer;

/** Push notifications: opening the item a notification names, the in-app notice, the system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    AppDriver driver;
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    StandInServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the shared singleton first keeps a session or pending notification from an
        // earlier test out of this one.
        AppState.instance = null;
        driver = new AppDriver();
        server = driver.startServer();
        // a push registration from an earlier start, so start-up goes straight on
        app.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE).edit().putString("firebase_registration_instance_ccm",
                "{\"token\":\"t1\",\"deviceId\":\"5f1e2d3c4b5a6978\",\"registrationSuccess\":true}").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only objectId, patientId and objectType vary; id, title and message are fixed and
     * description is empty, so json(101, 123, "DOSE") names dose 101 of patient 123. The type is
     * spliced in unescaped, so it must hold no quote or backslash.
     */
    static String json(long objectId, long patientId, String type) {
        return "{\"id\":7,\"objectId\":" + objectId + ",\"patientId\":" + patientId + ",\"objectType\":\"" + type
                + "\",\"title\":\"Promemoria\",\"description\":\"\",\"messageContent\":\"Prendi il farmaco\"}";
    }

    /** The push message as the Firebase stand-in delivers it to the app's messaging service. */
    void deliver(String json) throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        // The explicit class name makes startService reach the app's own service rather than
        // depend on resolving the action.
        intent.setClassName(app, "com.almetor.even.monzino.services.firebase.MessagingService");
        // Each top-level field becomes a string extra, the form in which data-message fields
        // arrive, so the number 101 is put as "101"; a nested object or array in the payload would
        // make getAsString throw.
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : com.google.gson.JsonParser.parseString(json).getAsJsonObject().entrySet())
            intent.putExtra(e.getKey(), e.getValue().getAsString());
        app.startService(intent);
        driver.settle(300);
    }

    /** The fragment of that class shown anywhere in the screen, or null. */
    static Fragment shown(FragmentManager fm, Class<?> cls) {
        // Searches depth first over each manager's fragments: a visible instance of cls is
        // returned at once, otherwise that fragment's children are searched. Child managers are
        // read only from added fragments, since asking a detached fragment for one throws
        // IllegalStateException.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) return f;
            Fragment child = f.isAdded() ? shown(f.getChildFragmentManager(), cls) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Throws ClassCastException when the activity is not a FragmentActivity.
     */
    static Fragment shown(Activity main, Class<?> cls) {
        return shown(((FragmentActivity) main).getSupportFragmentManager(), cls);
    }

    @Test
    public void openingANotificationLogsInAndOpensTodaysDose() throws Exception {
        driver.login("mario", "secret"); // remembers the credentials
        // Cleared again after login so the start below runs as a fresh launch in which only what
        // login stored persists, not the in-memory session.
        AppState.instance = null;
        driver.start(new Intent(app, StartActivity.class).putExtra("data", json(101, 123, "DOSE")));
        driver.settle(1000);
        // The payload names patient 123, whose credentials were just remembered, so the hop to
        // LogFromNotifyActivity is followed by MainActivity rather than LoginActivity.
        assertTrue(driver.next() instanceof LogFromNotifyActivity);
        Activity main = driver.await();
        assertTrue(main instanceof MainActivity);
        driver.settle(2000);
        // shown() returns null when no such fragment is visible, which makes the next line fail
        // with a NullPointerException rather than an assertion.
        ScheduledDosesFragment doses = (ScheduledDosesFragment) shown(main, ScheduledDosesFragment.class);
        assertEquals("Acido acetilsalicilico 100 mg", doses.drug.getName());
        assertEquals(DayReference.TODAY, doses.day);
    }

    @Test
    public void notificationsOfTheOtherTypesOpenTheirItem() throws Exception {
        driver.login("mario", "secret");
        // Each call replaces the pending notification and starts a new MainActivity, which is why
        // the lookups go through driver.current rather than a saved activity.
        notify(203, "MEASUREMENT");
        assertEquals("Saturazione", ((ScheduledMeasurementsFragment) shown(driver.current, ScheduledMeasurementsFragment.class)).parameter.getName());
        notify(402, "ACTIVITY");
        assertEquals(ActivityCategory.PHOTO, ((ScheduledActivitiesFragment) shown(driver.current, ScheduledActivitiesFragment.class)).activityType);
        notify(10, "SURVEY");
        assertEquals("Qualità del sonno", ((SurveyQuestionsFragment) shown(driver.current, SurveyQuestionsFragment.class)).survey.getName());
    }

    /** MainActivity opened with a notification kept in AppState, as LogFromNotifyActivity leaves it. */
    void notify(long objectId, String type) throws Exception {
        // Patient 123 is fixed here, and the five remaining constructor arguments are passed as
        // null.
        AppState.getInstance().notification = new ObjectToNotify(new Gson().fromJson(json(objectId, 123, type),
                NotificationRequest.class), null, null, null, null, null);
        driver.start(new Intent(app, MainActivity.class));
        driver.settle(2000);
    }

    @Test
    public void notificationForAnUnknownItemWarns() throws Exception {
        driver.login("mario", "secret");
        // Object 999 is absent from the server's data, so instead of a fragment the latest dialog
        // carries the notificationid_not_found text.
        notify(999, "MEASUREMENT");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notificationid_not_found), Shadows.shadowOf(warning).getMessage().toString());
    }

    @Test
    public void notificationOfAPatientWithoutRememberedCredentialsOpensLogin() throws Exception {
        driver.login("mario", "secret");
        // Patient 124 is not the patient whose credentials login remembered, so
        // LogFromNotifyActivity sends the user to LoginActivity.
        driver.start(new Intent(app, LogFromNotifyActivity.class).putExtra("data", json(111, 124, "DOSE")));
        assertTrue(driver.next() instanceof LoginActivity);
    }

    @Test
    public void messageWhileInTheAppShowsANoticeWhoseOkOpensTheSurveys() throws Exception {
        Activity main = driver.login("mario", "secret");
        driver.settle(1000);
        // With the activity in front, the message appears as a Snackbar whose text is the
        // payload's messageContent, not as a system notification.
        deliver(json(9, 123, "SURVEY"));
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Prendi il farmaco", text.getText().toString());
        // The Snackbar's action follows the payload's SURVEY type by showing the survey list.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        driver.settle(1500);
        assertNotNull(shown(main, SurveyListFragment.class));
    }

    @Test
    public void messageOutsideTheAppPostsANotificationThatOpensStart() throws Exception {
        MainActivity main = (MainActivity) driver.login("mario", "secret");
        main.onBackPressed(); // exit: Yes
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        assertTrue(main.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // as Android does on finish
        // With the activity finished and paused, the message takes the system-notification path;
        // its title and text come from the payload's title and messageContent.
        deliver(json(101, 123, "DOSE"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // get(0) throws if nothing was posted.
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Promemoria", Shadows.shadowOf(n).getContentTitle().toString());
        assertEquals("Prendi il farmaco", Shadows.shadowOf(n).getContentText().toString());
        // The tap target is StartActivity carrying the original payload in "data", the same extra
        // the first test starts StartActivity with, so a tap leads into the login-and-open path.
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        NotificationRequest request = new Gson().fromJson(tap.getStringExtra("data"), NotificationRequest.class);
        assertEquals(101, request.getObjectId().intValue());
        assertEquals(123, request.getPatientId().intValue());
    }
}
