/*
 * Gates entry to the app on runtime permissions. On creation it asks PermissionUtils which
 * requested permissions are still missing and goes straight to StartActivity when there are none.
 * Otherwise the continue button requests the missing permissions with code 1234.
 * onRequestPermissionsResult then checks again, and while any permission is still missing it shows
 * a snackbar whose OK action opens a warning dialog that offers the app settings or leaving. The
 * missing list is recomputed at each step rather than kept, so grants made in between are picked
 * up.
 */
package com.almetor.even.monzino.activities.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.activity.base.BaseActivity;
import app.dialog.callbacks.DialogListener;
import app.model.types.DialogType;
import app.util.AlertType;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.dialog.DialogBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.start.StartActivity;

import java.util.List;

public class PermissionsActivity extends BaseActivity {

    /**
     * Anchor for the result snackbar; it is set in onCreate, before any permission result can
     * arrive.
     */
    public CoordinatorLayout coordinatorLayout;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the snackbar and dialog callbacks can reach the activity as a Context.
        this.context = this;
        setContentView(R.layout.activity_permission);
        setTitle(getString(R.string.authorizations_title));

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // When this list is empty the buttons are never wired up, and the activity finishes at
        // once through navigateToStart.
        final List<String> permissionNotGrantedList = PermissionUtils.listRequestedPermissions(this.context);

        if (permissionNotGrantedList.isEmpty()) {
            navigateToStart();
        } else {

            final Button continueButton = findViewById(R.id.btn_continue);
            continueButton.setOnClickListener(v -> {
                // Recomputed at click time, so permissions granted since onCreate (for example
                // from the app settings) are not requested again, and an empty list leads straight
                // to the start screen.
                List<String> permissions = PermissionUtils.listRequestedPermissions(this.context);
                if (permissions.isEmpty()) {
                    navigateToStart();
                } else {
                    String[] requestedPermissions = permissions.toArray(new String[]{});
                    // The code 1234 must match the check in onRequestPermissionsResult; with any
                    // other code the result would be ignored.
                    ActivityCompat.requestPermissions(PermissionsActivity.this, requestedPermissions, 1234);
                }
            });

            final Button closeButton = findViewById(R.id.btn_close);
            closeButton.setOnClickListener(v -> {
                // finishAndRemoveTask is only available from Lollipop; older devices close every
                // activity of the task's affinity instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            });
        }
    }

    /**
     * Finishes this screen after starting the next one, so Back from StartActivity does not return
     * here.
     */
    public final void navigateToStart() {
        Intent iStartActivity = new Intent(this, StartActivity.class);
        startActivity(iStartActivity);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        List<String> requestedPermissions;
        // Results for any other request code are ignored.
        if (requestCode == 1234) {
            // The decision uses the current state of every requested permission, not grantResults,
            // so permissions outside this request also count.
            requestedPermissions = PermissionUtils.listRequestedPermissions(this);
            if (requestedPermissions.isEmpty()) {
                navigateToStart();
            } else {
                // Indefinite duration keeps the message on screen until the user taps OK.
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.permission_require_message,
                        Snackbar.LENGTH_INDEFINITE);
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                // Allows up to five lines so the longer explanation is not cut to the snackbar's
                // default line count.
                tv.setMaxLines(5);
                snackbar.setAction(R.string.ok, v1 -> {
                    snackbar.dismiss();
                    // The loop stops at the first permission that is still denied, so each OK tap
                    // shows at most one dialog even when several are missing. If all were granted
                    // in the meantime, no dialog appears and the screen stays open.
                    for (String permission : requestedPermissions) {
                        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            DialogBuilder.createConfirmDialog(PermissionsActivity.this.context, DialogType.OK_CANCEL,
                                    AlertType.WARNING,
                                    PermissionsActivity.this.getResources().getString(R.string.warning),
                                    PermissionsActivity.this.getResources().getString(R.string.permission_alert_message),
                                    null,
                                    new DialogListener() {
                                        @Override
                                        public void onPositiveClick(AlertDialog alertDialog) {
                                            alertDialog.dismiss();
                                            // The activity stays open, so after coming back from
                                            // settings the user can press continue again.
                                            AppUtils.openAppSettings(PermissionsActivity.this);
                                        }

                                        @Override
                                        public void onNegativeClick(AlertDialog alertDialog) {
                                            alertDialog.dismiss();
                                            // Closes only this activity, unlike the close button,
                                            // which removes the whole task.
                                            PermissionsActivity.this.finish();
                                        }

                                        @Override
                                        public void onDataConfirmed(AlertDialog alertDialog, Object input) {
                                            // No input is expected from this dialog, so the dialog
                                            // is only dismissed.
                                            alertDialog.dismiss();
                                        }

                                        @Override
                                        public void onActionSelected(AlertDialog alertDialog, String buttonText) {
                                            alertDialog.dismiss();
                                            PermissionsActivity.this.finish();
                                        }
                                    }).show();
                            break;
                        }
                    }
                });
                snackbar.show();
            }
        }
    }
}
