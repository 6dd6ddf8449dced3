/*
 * Covers the first screens. The splash hands off to PermissionsActivity while any permission in
 * AppDriver.DANGEROUS is missing, and to StartActivity once all are granted. PermissionsActivity
 * is checked for its request, refusal, close and continue paths, and ProjectData for building
 * request URLs from the config XML. Where a screen went is read through nextScreen() from the
 * activities that driver.current started.
 */
package com.almetor.even.monzino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.almetor.even.monzino.activities.permission.PermissionsActivity;
import com.almetor.even.monzino.activities.start.StartActivity;
import com.almetor.even.monzino.models.common.ProjectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: splash, the permissions gate, and the server URL from the config XML. */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionsTest {
    AppDriver driver = new AppDriver();
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Throws NullPointerException if driver.current started no activity.
     */
    String nextScreen() {
        Intent next = Shadows.shadowOf(driver.current).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensPermissionsWhileOneIsMissingElseStart() throws Exception {
        driver.launch();
        driver.pass(3000);
        assertEquals(PermissionsActivity.class.getName(), nextScreen());

        // Granting every permission in AppDriver.DANGEROUS before the second launch is what
        // switches the splash's target.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.DANGEROUS);
        driver.launch();
        driver.pass(3000);
        assertEquals(StartActivity.class.getName(), nextScreen());
        assertTrue(driver.current.isFinishing());
    }

    @Test
    public void permissionsAsksForTheMissingOnesAndWarnsOnRefusal() throws Exception {
        Activity permissions = driver.start(new Intent(app, PermissionsActivity.class));
        permissions.findViewById(R.id.btn_continue).performClick();
        String[] asked = Shadows.shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // With nothing granted, exactly the permissions in AppDriver.DANGEROUS are requested, in
        // that order.
        assertArrayEquals(AppDriver.DANGEROUS, asked);

        // There is one result per requested permission; the three entries line up with asked only
        // while AppDriver.DANGEROUS holds three permissions.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        permissions.onRequestPermissionsResult(1234, asked, denied);
        driver.pass(0);
        TextView bar = permissions.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_require_message), bar.getText().toString());
        // On refusal the Snackbar shows permission_require_message, its action opens the
        // permission_alert_message dialog, and that dialog's negative button finishes the
        // activity.
        permissions.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        driver.pass(0);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_alert_message), Shadows.shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        driver.pass(0);
        assertTrue(permissions.isFinishing());

        Activity again = driver.start(new Intent(app, PermissionsActivity.class));
        // Close finishes the activity without requesting anything.
        again.findViewById(R.id.btn_close).performClick();
        assertTrue(again.isFinishing());

        Activity granted = driver.start(new Intent(app, PermissionsActivity.class));
        // The permissions are granted before the tap, so continue goes straight to StartActivity
        // with no request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.DANGEROUS);
        granted.findViewById(R.id.btn_continue).performClick();
        assertEquals(StartActivity.class.getName(), nextScreen());
    }

    @Test
    public void configXmlGivesTheRequestUrls() {
        // The number becomes requestnumber and also picks classname: 1506 gives PatientApi and 1
        // gives VersionApi, on the same host and servlet path.
        assertEquals("http://127.0.0.1:8089/app/ApiServlet?typereq=json&classname=PatientApi&requestnumber=1506",
                ProjectData.generateUrlToCall(1506));
        assertEquals("http://127.0.0.1:8089/app/ApiServlet?typereq=json&classname=VersionApi&requestnumber=1",
                ProjectData.generateUrlToCall(1));
    }
}
