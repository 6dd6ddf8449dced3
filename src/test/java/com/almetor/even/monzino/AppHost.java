package com.almetor.even.monzino;

import android.app.Activity;

import com.almetor.even.monzino.activities.permission.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, with Robolectric as its host (run by the README's start
 * command, not by the test run): the launcher activity, then each screen it opens, a PNG of each
 * under target/screens/. On the permissions screen the user taps Continue and allows all. The
 * server is the one at the configured url (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        Activity activity = driver.launch();
        for (int step = 1; activity != null && step < 10; step++) {
            driver.settle(1500);
            String name = step + "-" + activity.getClass().getSimpleName();
            System.out.println("screen: " + name + " -> " + driver.snapshot(name));
            if (activity instanceof PermissionsActivity) {
                activity.findViewById(R.id.btn_continue).performClick();
                String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                activity.onRequestPermissionsResult(1234, asked, new int[asked.length]);
            }
            driver.pass(3000);
            driver.settle(activity.getClass().getSimpleName().equals("StartActivity") ? 12000 : 500);
            activity = driver.next();
        }
    }
}
