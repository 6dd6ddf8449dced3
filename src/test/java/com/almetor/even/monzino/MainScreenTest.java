/*
 * Drives the app's main screen through the drawer, the agenda pager, the notification settings and
 * the about page, with each test logging in against a fresh server from AppDriver. Some tests
 * first post requests straight to the server with a session id so the app finds that data at
 * login. The helpers work together: login stores the MainActivity, body reads the fragment in the
 * body container, page finds one day's AgendaFragment inside that pager, and tapDrawer and
 * openFirstRow perform taps the way a user would. Any call to body, page or the tap helpers needs
 * login to have run first.
 */
package com.almetor.even.monzino;

import static com.almetor.even.monzino.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.managers.network.request.DeviceRegistrationRequest;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.model.types.DayReference;
import app.model.types.Platform;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.activities.ActivitiesPagerFragment;
import app.ui.agenda.AgendaFragment;
import app.ui.agenda.PagerFragment;
import app.ui.drugs.DrugPagerFragment;
import app.ui.fragments.AboutFragment;
import app.ui.fragments.DiaryFragment;
import app.ui.fragments.SettingsFragment;
import app.ui.surveys.SurveyListFragment;
import app.util.PrefsStore;
import app.vitals.ui.ScheduledMeasurementsFragment;
import app.vitals.ui.VitalParametersPagerFragment;
import server.StandInServer;

/** The main screen after login: drawer, agenda, notification settings and about, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    AppDriver driver;
    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() {
        // Clears the shared AppState singleton so no user, session or registration from an earlier
        // test carries into this one.
        AppState.instance = null;
        driver = new AppDriver();
        server = driver.startServer();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test gets its own.
        server.stop();
    }

    @Test
    public void drawerOpensEachScreenChecksItsItemAndShowsThePatient() throws Exception {
        // Request 1501 with the credentials returns a user object whose sid authorises the
        // following post, made before the app logs in.
        String sid = post(server, 1501, "{\"username\":\"mario\",\"pwd\":\"secret\"}").getAsJsonObject("user").get("sid").getAsString();
        // a 2x2 PNG as the patient's stored profile image
        post(server, 1515, "{\"sid\":\"" + sid + "\",\"base64ProfileImage\":\"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==\"}");
        // Logging in only after the image is stored lets the drawer header load it on its first
        // display.
        login("mario");

        View header = main.navigationView.getHeaderView(0);
        assertEquals("Mario Rossi", ((TextView) header.findViewById(R.id.tv_user)).getText().toString());
        // A width of 2 shows that the header decoded the stored picture rather than keeping a
        // default image.
        assertEquals(2, ((BitmapDrawable) ((android.widget.ImageView) header.findViewById(R.id.iv_user_profile_image)).getDrawable()).getBitmap().getWidth());
        // With no failed registration, the settings row's action view stays hidden; the
        // failed-registration test expects it visible.
        assertEquals(View.GONE, main.navigationView.getMenu().findItem(R.id.nav_settings).getActionView().getVisibility());

        // Items and screens are paired by index, so both arrays must stay the same length and
        // order; agenda comes last so the pager is on screen when the loop ends.
        int[] items = {R.id.nav_treatment_plan, R.id.nav_parameters_detection, R.id.nav_things_to_do, R.id.nav_surveys,
                R.id.nav_diary, R.id.nav_settings, R.id.nav_about, R.id.nav_agenda};
        Class<?>[] screens = {DrugPagerFragment.class, VitalParametersPagerFragment.class, ActivitiesPagerFragment.class,
                SurveyListFragment.class, DiaryFragment.class, SettingsFragment.class, AboutFragment.class, PagerFragment.class};
        for (int i = 0; i < items.length; i++) {
            tapDrawer(items[i]);
            assertEquals(screens[i], body().getClass());
            // Each tap must also check its own drawer item, not just swap the body fragment.
            assertTrue(main.navigationView.getMenu().findItem(items[i]).isChecked());
        }

        // a row of the agenda opens its list on the back stack; Back returns to the agenda and checks it
        tapDrawer(R.id.nav_about);
        tapDrawer(R.id.nav_agenda);
        // Opening a row pushes the measurement list onto the back stack, so the Back press below
        // can return to the agenda.
        openFirstRow();
        assertEquals(ScheduledMeasurementsFragment.class, body().getClass());
        // a list under the agenda locks the drawer closed and shows Back instead of its toggle
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertFalse(main.drawerToggle.isDrawerIndicatorEnabled());
        main.navigationView.setCheckedItem(R.id.nav_about); // a stale check, for Back to correct
        main.onBackPressed();
        driver.settle(300);
        // Back pops the list and shows the agenda pager again.
        assertEquals(PagerFragment.class, body().getClass());
        // The agenda item is checked again despite the stale check on about set above.
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_agenda).isChecked());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertTrue(main.drawerToggle.isDrawerIndicatorEnabled());
        // setDrawerLocked(true) locks the drawer directly, without any list being open.
        main.setDrawerLocked(true);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void agendaListsTodaysOpenItemsAndARowOpensItsDayList() throws Exception {
        login("mario");

        assertEquals(PagerFragment.class, body().getClass());
        AgendaFragment today = page(DayReference.TODAY);
        RecyclerView list = today.getView().findViewById(R.id.rvAgenda);
        // Mario's data yields 13 open items for today.
        assertEquals(13, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // The first child is the earliest item, so its name and its 07:30 time also confirm the
        // list is ordered by time.
        assertEquals("Peso", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("07:30", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, today.getView().findViewById(R.id.tv_noAgenda).getVisibility());

        openFirstRow();
        // The confirmation dialog names the tapped item with its time before opening it.
        assertTrue(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Peso 07:30"));
        Fragment opened = body();
        assertEquals(ScheduledMeasurementsFragment.class, opened.getClass());
        // The opened list is for the parameter of the tapped row.
        assertEquals("Peso", ((ScheduledMeasurementsFragment) opened).parameter.getName());
    }

    @Test
    public void agendaKeepsItsDaysWhenRecreated() throws Exception {
        login("mario");
        // Recreating the activity replaces it, so main must point at the new instance before
        // body() and page() are used.
        main = (MainActivity) driver.recreate();
        driver.settle(1000);
        assertEquals(PagerFragment.class, body().getClass());
        // Today's page in the recreated pager still has all 13 items.
        assertEquals(13, page(DayReference.TODAY).adapter.getItemCount());
    }

    @Test
    public void agendaKeepsOnlyOpenItemsByTimeAndYesterdaysPageShowsYesterday() throws Exception {
        String sid = post(server, 1501, "{\"username\":\"mario\",\"pwd\":\"secret\"}").getAsJsonObject("user").get("sid").getAsString();
        // Confirming dose 101 through request 1508 removes it from today's open items, leaving 12
        // of the 13.
        post(server, 1508, "{\"sid\":\"" + sid + "\",\"scheduledDoseId\":101,\"result\":\"CONFIRMED\"}");
        // Canceling activity 1401 through request 1517 must remove it from yesterday's page.
        post(server, 1517, "{\"sid\":\"" + sid + "\",\"scheduledActivityId\":1401,\"result\":\"CANCELED\"}");
        login("mario");

        List<Agenda> today = page(DayReference.TODAY).adapter.getAgendas();
        assertEquals(12, today.size());
        for (int i = 0; i < today.size(); i++) {
            // Today holds neither the confirmed dose nor any id of 1000 or above; the yesterday
            // checks below show those ids are yesterday's.
            assertFalse(today.get(i).getId().intValue() == 101 || today.get(i).getId().intValue() >= 1000);
            // Each item's time must be no earlier than the one before it.
            if (i > 0) assertFalse(today.get(i).getTime().before(today.get(i - 1).getTime()));
        }

        PagerFragment pager = (PagerFragment) body();
        // Page 0 of the pager is yesterday; it is selected and given time so its fragment exists
        // before page() searches for it.
        pager.viewPager.setCurrentItem(0);
        driver.settle(300);
        assertEquals("Ieri", pager.viewPager.getAdapter().getPageTitle(0));
        List<Agenda> yesterday = page(DayReference.YESTERDAY).adapter.getAgendas();
        List<Integer> ids = new ArrayList<>();
        for (Agenda a : yesterday) ids.add(a.getId().intValue());
        assertEquals(12, ids.size());
        assertTrue(ids.contains(1101));
        assertFalse(ids.contains(1401));
        // Every id on yesterday's page is above 1000, so none of today's items leak into it.
        for (int id : ids) assertTrue(id > 1000);
    }

    @Test
    public void agendaWithNothingOpenShowsTheEmptyText() throws Exception {
        String sid = post(server, 1501, "{\"username\":\"lucia\",\"pwd\":\"lucia123\"}").getAsJsonObject("user").get("sid").getAsString();
        // Canceling dose 111 leaves this user with no open items today.
        post(server, 1508, "{\"sid\":\"" + sid + "\",\"scheduledDoseId\":111,\"result\":\"CANCELED\"}");
        // The login helper always uses the password "secret", so this user logs in through the
        // driver with her own password and main is set by hand.
        driver.login("lucia", "lucia123");
        main = (MainActivity) driver.current;
        driver.settle(1000);

        View page = page(DayReference.TODAY).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_noAgenda).getVisibility());
        assertEquals("Nessun impegno in agenda", ((TextView) page.findViewById(R.id.tv_noAgenda)).getText().toString());
    }

    @Test
    public void settingsSwitchFollowsTheRegistrationAndTogglingItSendsIt() throws Exception {
        login("mario");
        tapDrawer(R.id.nav_settings);
        Switch notify = body().getView().findViewById(R.id.st_can_notify);
        assertTrue(notify.isEnabled());
        // The switch starts enabled and on, matching the registration the user has at login.
        assertTrue(notify.isChecked());

        notify.performClick();
        driver.settle(1000);
        // The server records registrations under this key; the toggle sets state to false and
        // marks the change as made by USER.
        JsonObject reg = server.recorded().getAsJsonObject("registrations").getAsJsonObject("123/5f1e2d3c4b5a6978");
        assertFalse(reg.get("state").getAsBoolean());
        assertEquals("USER", reg.get("modifiedByUser").getAsString());
        assertEquals("Modifica applicata", ShadowToast.getTextOfLatestToast());

        // on, then off again before the answer: the state kept is the one the server was sent
        notify.performClick();
        notify.performClick();
        driver.settle(1000);
        assertTrue(server.recorded().getAsJsonObject("registrations").getAsJsonObject("123/5f1e2d3c4b5a6978").get("state").getAsBoolean());
        assertTrue(AppState.getInstance().registration.isState());
    }

    @Test
    public void aFailedRegistrationLocksTheSwitchAndTheFixLogsOut() throws Exception {
        login("mario");
        Context app = RuntimeEnvironment.getApplication();
        // Puts a stored registration instance with a device id into the preferences, which the fix
        // button later removes.
        PrefsStore.getInstance().putStringIfAbsent(app, "firebase_registration_instance_ccm", "{\"deviceId\":\"5f1e2d3c4b5a6978\"}");
        // the server refuses the registration (no device id): the app records it as failed
        new RequestDispatcher(main, null).sendRequest(4, new DeviceRegistrationRequest(AppState.getInstance().user.getSid(), null, true, Platform.ANDROID), false);
        driver.settle(1000);
        // onResume lets the drawer pick up the failure and show the settings row's action view.
        main.onResume();
        assertEquals(View.VISIBLE, main.navigationView.getMenu().findItem(R.id.nav_settings).getActionView().getVisibility());

        tapDrawer(R.id.nav_settings);
        View settings = body().getView();
        // With a failed registration the switch is disabled and the fix button is shown.
        assertFalse(settings.findViewById(R.id.st_can_notify).isEnabled());
        Button fix = settings.findViewById(R.id.btn_fix_registration);
        assertEquals(View.VISIBLE, fix.getVisibility());

        fix.performClick();
        // The stored registration instance is removed on the click itself, before the dialog is
        // answered.
        assertFalse(PrefsStore.getInstance().hasKey(app, "firebase_registration_instance_ccm"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(1000);
        assertTrue(main.isFinishing());
        // the app closes: login, below, comes back with EXIT and finishes as well
        assertTrue(driver.next() instanceof LoginActivity);
        assertTrue(driver.current.isFinishing());
        // After the fix, the old sid is refused: request 5 with it returns error code 419.
        assertEquals(419, post(server, 5, "{\"sid\":\"" + AppState.getInstance().user.getSid() + "\",\"deviceId\":\"x\"}").get("errorCode").getAsInt());
    }

    @Test
    public void aboutShowsNameVersionAuthorAndPrivacyLink() throws Exception {
        login("mario");
        tapDrawer(R.id.nav_about);
        View about = body().getView();
        assertEquals("Even Paziente", ((TextView) about.findViewById(R.id.tv_label_appname)).getText().toString());
        assertEquals("Versione 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(main.getString(R.string.app_by), ((TextView) about.findViewById(R.id.tv_app_by)).getText().toString());
        TextView privacy = about.findViewById(R.id.tv_privacy_policy);
        assertEquals("Informativa sulla privacy", privacy.getText().toString());
        // The privacy text carries exactly one link span.
        assertEquals(1, privacy.getUrls().length);
    }

    // --- helpers

    void login(String user) throws Exception {
        // Stores the MainActivity the driver returns, which body(), page() and the tap helpers
        // read afterwards.
        main = (MainActivity) driver.login(user, "secret");
        driver.settle(1000);
    }

    Fragment body() {
        // Returns whatever fragment currently fills the body container, or null if none does.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
    }

    /** The agenda page of the given day inside the pager on screen. */
    AgendaFragment page(DayReference day) {
        // Searches only the child fragments of the body, so the agenda pager must be on screen and
        // the day's page must already be created.
        for (Fragment f : body().getChildFragmentManager().getFragments())
            if (f instanceof AgendaFragment && ((AgendaFragment) f).day == day) return (AgendaFragment) f;
        throw new AssertionError("no agenda page for " + day);
    }

    /** Taps the drawer's row of the item, as the user does. */
    void tapDrawer(int id) throws Exception {
        // The navigation view's first child is the menu list, which holds child views only for the
        // rows currently laid out.
        NavigationMenuView menu = (NavigationMenuView) main.navigationView.getChildAt(0);
        // A row not yet laid out is reached by scrolling the menu 400 px at a time, up to three
        // times, before the search fails.
        for (int scroll = 0; scroll < 3; scroll++) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData().getItemId() == id) {
                    row.performClick();
                    // Waits after the click so the drawer closes and the new fragment is in place
                    // before the caller reads body().
                    driver.settle(800);
                    driver.pass(1000);
                    return;
                }
            }
            menu.scrollBy(0, 400);
            driver.settle(50);
        }
        throw new AssertionError("no drawer row " + id);
    }

    /** Taps the first row of today's agenda and answers Yes. */
    void openFirstRow() throws Exception {
        // Always uses today's page, so today must be created and have at least one row.
        RecyclerView list = page(DayReference.TODAY).getView().findViewById(R.id.rvAgenda);
        list.getChildAt(0).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answers Yes to the confirmation, which opens the item's list.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(500);
    }
}
