/*
 * Shows the app name in custom fonts for three seconds, then opens StartActivity when no requested
 * permission is missing, or PermissionsActivity otherwise, and finishes itself either way. The
 * delayed routing runs through this activity's own handler, which onDestroy clears.
 */
package com.almetor.even.monzino.activities.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import app.activity.base.BaseActivity;
import app.util.FontSpan;
import app.util.PermissionUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.permission.PermissionsActivity;
import com.almetor.even.monzino.activities.start.StartActivity;

public class SplashActivity extends BaseActivity {
    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * the delayed block runs on the UI thread.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView tvAppName = findViewById(R.id.tv_label_appname);
        FontSpan.applyFontsToText(this, getResources().getString(R.string.app_name),
                "Amaranth-Bold.ttf", "Amaranth-BoldItalic.ttf", 3, tvAppName);
        handler.postDelayed(() -> {
            // Checked when the 3000 ms delay ends, not at creation, so permissions granted in
            // between are counted.
            if (PermissionUtils.listRequestedPermissions(SplashActivity.this).isEmpty()) {
                final Intent iStartActivity = new Intent(SplashActivity.this,
                        StartActivity.class);
                startActivity(iStartActivity);
            } else {
                final Intent iPermissionsActivity = new Intent(SplashActivity.this,
                        PermissionsActivity.class);
                startActivity(iPermissionsActivity);
            }
            finish();
        }, 3000L);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (e.g. with Back) before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
    }
}
