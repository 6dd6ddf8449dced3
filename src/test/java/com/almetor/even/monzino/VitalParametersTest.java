/*
 * Robolectric tests that log in as a fixed user against a local server, open the vital parameters
 * screen from the navigation drawer and drive it by clicks, typed keys and picker changes. setUp
 * leaves the day pager shown with its adapter set, and every test starts from there. The helpers
 * find the fragment in the body container, lay out RecyclerViews so each row has a view holder,
 * and read one view of each row as a "[a, b]" string. The tests check the app's AppState and the
 * server's recorded copy of a measurement, and tearDown stops the server after each test.
 */
package com.almetor.even.monzino;

import static com.almetor.even.monzino.AppDriver.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MeasurableParameterAdapter;
import app.model.types.AnswerType;
import app.model.types.DayReference;
import app.model.types.GuideMode;
import app.state.AppState;
import app.vitals.ui.ManualMeasurementFragment;
import app.vitals.ui.ScheduledMeasurementsFragment;
import app.vitals.ui.VitalParameterDetailFragment;
import app.vitals.ui.VitalParametersListFragment;
import app.vitals.ui.VitalParametersPagerFragment;

import com.almetor.even.monzino.models.registry.MeasurableParameter;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Vital parameters of the day, detail, manual measurement and sending, from the drawer after login. */
@RunWith(RobolectricTestRunner.class)
public class VitalParametersTest {
    AppDriver drv;
    StandInServer server;
    /**
     * recreate() replaces this activity, so the helpers read it each time and never keep an older
     * one.
     */
    FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        drv = new AppDriver();
        server = drv.startServer();
        // The screen returned by login must be a FragmentActivity, or this cast throws before any
        // test runs.
        main = (FragmentActivity) drv.login("mario", "secret");
        drv.settle(300);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_parameters_detection, 0);
        // The tests read the day pages at once, so setup waits until the pager is ready.
        awaitPages();
    }

    /** The pages come with the answer to 1506. */
    void awaitPages() throws Exception {
        drv.pass(0);
        // Polls at most 200 rounds of settle(50). If the adapter is still null after that, the
        // loop gives up without failing, and the first page() or row() call fails instead.
        for (int i = 0; i < 200 && ((VitalParametersPagerFragment) shown()).viewPager.getAdapter() == null; i++) drv.settle(50);
        drv.pass(0);
    }

    @After
    public void tearDown() {
        // Stopping here keeps one test's server from still running during the next test's setUp.
        server.stop();
    }

    @Test
    public void listsTheDayParametersWithDetailWarningAndScheduledMeasurements() throws Exception {
        assertTrue(shown() instanceof VitalParametersPagerFragment);
        RecyclerView list = page(DayReference.YESTERDAY);
        // Yesterday and today list the same four parameters in the same order, and the row indexes
        // the other tests use follow this order.
        assertEquals("[Pressione arteriosa, Peso, Saturazione, Temperatura corporea]", texts(list, R.id.tv_vitalname));
        list = page(DayReference.TODAY);
        assertEquals("[Pressione arteriosa, Peso, Saturazione, Temperatura corporea]", texts(list, R.id.tv_vitalname));

        // Only the parameter with a custom measurement shows the warning, which tells of the drugs.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_warning_vital).getVisibility());
        row(list, 3).findViewById(R.id.btn_warning_vital).performClick();
        // Holds the dialog the warning click just created, which is the latest one built.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(Shadows.shadowOf(warning).getMessage().toString().contains("farmaci"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drv.pass(0);
        // Clicking the positive button dismisses the dialog rather than leaving it open.
        assertFalse(warning.isShowing());

        // Info: the description and each measurable parameter with its description and unit, collapsible.
        row(list, 0).findViewById(R.id.btn_info_vital).performClick();
        drv.pass(0);
        assertTrue(shown() instanceof VitalParameterDetailFragment);
        assertEquals("Pressione sistolica, diastolica e frequenza", text(shown().getView(), R.id.tv_description_parameter));
        RecyclerView params = shown().getView().findViewById(R.id.rv_measurable_parameters);
        assertEquals("[Sistolica, Diastolica, Frequenza cardiaca]", texts(params, R.id.tv_measurable_name));
        assertEquals("[mmHg, mmHg, bpm]", texts(params, R.id.tv_measure_unit));
        // The values of the first measurable parameter start collapsed. The two clicks below show
        // that the toggle flips the list both ways, not only opens it.
        View values = row(params, 0).findViewById(R.id.rv_collapse_or_show);
        assertEquals(View.GONE, values.getVisibility());
        row(params, 0).findViewById(R.id.tv_show_collapse_values).performClick();
        assertEquals(View.VISIBLE, values.getVisibility());
        row(params, 0).findViewById(R.id.tv_show_collapse_values).performClick();
        assertEquals(View.GONE, values.getVisibility());

        // Back to the list; a row opens the day's measurements of that parameter.
        main.onBackPressed();
        // The pager comes back after back navigation, and page() needs its child list fragments,
        // so it waits as setup does.
        awaitPages();
        row(page(DayReference.TODAY), 0).performClick();
        drv.pass(0);
        assertTrue(shown() instanceof ScheduledMeasurementsFragment);
        RecyclerView rows = measurements();
        assertEquals("[Mattina, Sera]", texts(rows, R.id.tv_band));
        assertEquals("[09:00, 19:00]", texts(rows, R.id.tv_time));
        // Before anything is entered, the first band has no values and can still be sent, and
        // shows no success mark.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_no_values).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.btn_send_measurement).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.iv_success).getVisibility());
    }

    @Test
    public void sentMeasurementIsMarkedSentAndLeavesTheAgenda() throws Exception {
        openMeasurements(0);
        // Fills systolic, diastolic and rate with 120, 80 and 70 and saves, which goes back to the
        // measurement list.
        enter(0, "120", "80", "70");
        assertTrue(shown() instanceof ScheduledMeasurementsFragment);
        View saved = row(measurements(), 0);
        assertEquals(View.GONE, saved.findViewById(R.id.tv_no_values).getVisibility());
        // The saved values appear in the row in the same order as the parameter names below them.
        assertEquals("[120, 80, 70]", texts(saved.findViewById(R.id.rv_values), R.id.tv_measurable_value));
        assertEquals("[Sistolica, Diastolica, Frequenza cardiaca]", texts(saved.findViewById(R.id.rv_values), R.id.tv_measurable_name));
        // 201 is looked up among today's scheduled measurements. The server gives yesterday's
        // items the data id plus 1000, so this id belongs to today.
        assertTrue(inAgenda(201));
        row(measurements(), 0).findViewById(R.id.btn_send_measurement).performClick();
        // While the send runs, the latest dialog is a ProgressDialog. The wait stops when a newer
        // dialog replaces it, or after 200 rounds; the message check below then fails.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog; i++) drv.settle(50);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals(main.getString(R.string.measuration_successful_sent), Shadows.shadowOf(done).getMessage().toString());
        View row = row(measurements(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_success).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_send_measurement).getVisibility());
        // A measurement sent successfully drops out of AppState's agendas.
        assertFalse(inAgenda(201));

        // records() answers from the same live items that the server's 1507 handler changed, and
        // returns a deep copy, so reading it leaves the server unchanged.
        JsonObject sent = measurement(server.records("mario"), 201);
        assertTrue(sent.get("sentToServer").getAsBoolean());
        assertEquals("[120, 80, 70]", values(sent.getAsJsonArray("values")));
        java.util.Date measured = AppState.getInstance().vitalMeasurements.values().iterator().next().get(0).getMeasuringDateDetected();
        // The server stores the detection date with the same "yyyy-MM-dd HH:mm:ss" pattern. Both
        // sides run in one JVM with the same default time zone, so the strings match to the
        // second.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(measured), sent.get("measuringDateDetected").getAsString());
    }

    @Test
    public void missingValueBlocksSaveAndSend() throws Exception {
        openMeasurements(0);
        // Sending before any values are saved is refused with a toast.
        row(measurements(), 0).findViewById(R.id.btn_send_measurement).performClick();
        drv.settle(300);
        assertEquals(main.getString(R.string.no_data_to_send), ShadowToast.getTextOfLatestToast());

        // type() appends nothing for "", so the diastolic field stays empty while the other two
        // are filled.
        enter(0, "120", "", "70");
        assertTrue(shown() instanceof ManualMeasurementFragment);
        assertEquals(main.getString(R.string.must_insert_all_parameters), ShadowToast.getTextOfLatestToast());
        // The refused save stores nothing, so this measurement's values are still null.
        assertNull(AppState.getInstance().vitalMeasurements.values().iterator().next().get(0).getValues());
        assertFalse(measurement(server.records("mario"), 201).get("sentToServer").getAsBoolean());
    }

    @Test
    public void parameterWithoutManualInsertRefusesIt() throws Exception {
        // Row 3 of the list is the body temperature parameter, which refuses manual insert.
        openMeasurements(3);
        manual(0);
        assertTrue(shown() instanceof ScheduledMeasurementsFragment);
        // The app stays on the measurement list and explains the refusal in a toast.
        assertEquals(main.getString(R.string.no_manual_insert_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decimalFieldKeepsTwoDecimalsAndFourDigits() throws Exception {
        // Row 1 of the list is weight, whose classic field takes decimals.
        openMeasurements(1);
        manual(0);
        EditText weight = row(inputs(), 0).findViewById(R.id.et_input_classic);
        assertNotEquals(0, weight.getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        type(weight, "72.456");
        // Typed one key at a time, "72.456" stops at two decimals: the final 6 is rejected,
        // leaving 72.45.
        assertEquals("72.45", weight.getText().toString());
        weight.setText("");
        type(weight, "123456");
        // In "123456" the field takes only the first four digits, so the fifth and sixth keys are
        // dropped.
        assertEquals("1234", weight.getText().toString());
    }

    @Test
    public void guidedPickersStayWithinTheBoundsAndSaveTheirValues() throws Exception {
        // Row 2 of the list is saturation, whose inputs are pickers bounded by the parameter's
        // limits.
        openMeasurements(2);
        manual(0);
        NumberPicker spo2 = row(inputs(), 0).findViewById(R.id.et_input_guided);
        NumberPicker rate = row(inputs(), 1).findViewById(R.id.et_input_guided);
        assertEquals(80, spo2.getMinValue());
        assertEquals(100, spo2.getMaxValue());
        assertEquals(30, rate.getMinValue());
        assertEquals(200, rate.getMaxValue());
        // This parameter gets no hundredths picker.
        assertEquals(View.GONE, row(inputs(), 0).findViewById(R.id.et_input_guided_decimal).getVisibility());
        pick(spo2, 97);
        pick(rate, 64);
        shown().getView().findViewById(R.id.btn_save_data).performClick();
        drv.pass(0);
        // The picked values reach the saved row only because pick() also fires each picker's
        // listener.
        assertEquals("[97, 64]", texts(row(measurements(), 0).findViewById(R.id.rv_values), R.id.tv_measurable_value));
    }

    @Test
    public void recycledClassicRowWritesOnlyItsNewParameter() throws Exception {
        openMeasurements(0);
        manual(0);
        MeasurableParameterAdapter adapter = (MeasurableParameterAdapter) inputs().getAdapter();
        // The same holder is rebound below, the way RecyclerView reuses a row that scrolls away.
        RecyclerView.ViewHolder holder = inputs().findViewHolderForAdapterPosition(0);
        EditText field = holder.itemView.findViewById(R.id.et_input_classic);
        type(field, "120");
        // The row is bound to the next parameter, as when it is recycled on scrolling.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", field.getText().toString());
        type(field, "80");
        // The first binding's writer must not follow the field to its new parameter. Otherwise
        // typing "80" would overwrite 120 in parameter 0.
        assertEquals("120", adapter.measurables.get(0).getValue());
        assertEquals("80", adapter.measurables.get(1).getValue());
    }

    @Test
    public void guidedTwoDecimalsKeepTheHundredths() {
        // A guided weight with two decimals, bounded 30 to 200, built directly so the adapter can
        // be tested without the screens.
        MeasurableParameter weight = new MeasurableParameter(9, "Peso", "", "kg", AnswerType.TWO_POSITION_DECIMAL, GuideMode.GUIDED, "30", "200", null, 0);
        MeasurableParameterAdapter adapter = new MeasurableParameterAdapter(java.util.Collections.singletonList(weight));
        // The view type chosen for a guided parameter must give a GuidedViewHolder, or this cast
        // fails.
        MeasurableParameterAdapter.GuidedViewHolder holder = (MeasurableParameterAdapter.GuidedViewHolder)
                adapter.createViewHolder(new android.widget.FrameLayout(main), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        pick(holder.valuePicker, 72);
        pick(holder.decimalPicker, 5);
        // Integer part 72 and hundredths 5 give "72.05": the hundredths are padded to two digits,
        // not written "72.5".
        assertEquals("72.05", weight.getValue());
        pick(holder.valuePicker, 73);
        // Changing only the integer picker keeps the hundredths already chosen.
        assertEquals("73.05", weight.getValue());
    }

    @Test
    public void screensKeepTheirContentWhenRecreated() throws Exception {
        // The pager has to rebuild its pages after recreation, so the test waits as setup does.
        recreate();
        awaitPages();
        assertEquals("[Pressione arteriosa, Peso, Saturazione, Temperatura corporea]", texts(page(DayReference.TODAY), R.id.tv_vitalname));
        row(page(DayReference.TODAY), 0).findViewById(R.id.btn_info_vital).performClick();
        drv.pass(0);
        recreate();
        // The detail is read back without waiting, so it must be restored together with the
        // activity.
        assertEquals("Pressione sistolica, diastolica e frequenza", text(shown().getView(), R.id.tv_description_parameter));

        main.onBackPressed();
        awaitPages();
        openMeasurements(0);
        recreate();
        assertEquals("[09:00, 19:00]", texts(measurements(), R.id.tv_time));
        manual(0);
        recreate();
        // The manual screen still shows the parameter it was opened for after recreation.
        assertEquals("Pressione arteriosa", text(shown().getView(), R.id.tv_parameter_name));
    }

    // --- helpers ---

    Fragment shown() {
        // Looks the fragment up on the current activity, so it finds the new screen after
        // recreate().
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container_body);
    }

    RecyclerView page(DayReference day) {
        // Finds the list fragment for the given day among the pager's child fragments. If the
        // pages are not created yet, this throws AssertionError.
        for (Fragment f : shown().getChildFragmentManager().getFragments())
            if (f instanceof VitalParametersListFragment && ((VitalParametersListFragment) f).day == day)
                return f.getView().findViewById(R.id.rvVitalParameters);
        throw new AssertionError("no page " + day);
    }

    /** Recreates the main screen, as a rotation does. */
    void recreate() throws Exception {
        // The driver returns the new activity, which replaces main for all later lookups.
        main = (FragmentActivity) drv.recreate();
        drv.settle(300);
    }

    RecyclerView measurements() {
        return shown().getView().findViewById(R.id.rv_scheduled_measurements);
    }

    RecyclerView inputs() {
        return shown().getView().findViewById(R.id.rv_input_measurable_parameters);
    }

    /** Opens today's measurements of the parameter at this row of the list. */
    void openMeasurements(int parameter) throws Exception {
        row(page(DayReference.TODAY), parameter).performClick();
        drv.pass(0);
    }

    void manual(int measurement) {
        row(measurements(), measurement).findViewById(R.id.btn_manual_measurement).performClick();
        drv.pass(0);
    }

    /** Opens manual insert on a measurement row, types the values and saves. */
    void enter(int measurement, String... values) throws Exception {
        manual(measurement);
        assertTrue(shown() instanceof ManualMeasurementFragment);
        // Types values[i] into the classic field of row i, so every value needs a row with a
        // classic field.
        for (int i = 0; i < values.length; i++) type(row(inputs(), i).findViewById(R.id.et_input_classic), values[i]);
        shown().getView().findViewById(R.id.btn_save_data).performClick();
        drv.pass(0);
    }

    /** Types one key at a time, as the keyboard does, so that the field's filters see each one. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) field.getText().append(c);
    }

    static void pick(NumberPicker picker, int value) {
        // NumberPicker.setValue does not call the change listener, so the listener is called
        // through the shadow with the old and new values.
        int old = picker.getValue();
        picker.setValue(value);
        Shadows.shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static View row(RecyclerView list, int position) {
        layOut(list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out in its own place, tall enough for all its rows. */
    static void layOut(RecyclerView list) {
        // Exact width but unspecified height lets the list measure as tall as all its rows. The
        // layout then keeps its top and uses that full height.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
    }

    static String texts(RecyclerView list, int id) {
        layOut(list);
        StringBuilder b = new StringBuilder();
        // Joins the view with this id from each row with ", ". An empty adapter gives "[]".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            b.append(i == 0 ? "" : ", ").append(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        return "[" + b + "]";
    }

    static boolean inAgenda(int id) {
        // Matches on the id's int value against the app's current agendas.
        for (Agenda a : AppState.getInstance().agendas) if (a.getId().intValue() == id) return true;
        return false;
    }

    static JsonObject measurement(JsonObject records, int id) {
        // Each element is a [vital parameter, measurements] pair built by the server, so index 1
        // holds that parameter's measurements for today.
        for (JsonElement pair : records.getAsJsonArray("scheduledMeasurementsToday"))
            for (JsonElement m : pair.getAsJsonArray().get(1).getAsJsonArray())
                if (m.getAsJsonObject().get("id").getAsInt() == id) return m.getAsJsonObject();
        throw new AssertionError("no measurement " + id);
    }

    static String values(JsonArray values) {
        StringBuilder b = new StringBuilder();
        // Joins the "value" of each sent value object in order, as texts() does, so the results
        // compare as "[120, 80, 70]".
        for (JsonElement v : values) b.append(b.length() == 0 ? "" : ", ").append(v.getAsJsonObject().get("value").getAsString());
        return "[" + b + "]";
    }
}
