/*
 * Main screen shown after login, which hosts drawer navigation that swaps one fragment at a time
 * into the body container and keeps the checked drawer item in line with it. onCreate reads the
 * session user from AppState to fill the drawer header, tag crash and analytics data, and raise
 * syncPending. The first onResume after that uses syncPending to pick the opening screen from any
 * pending notification. While the activity is resumed, it also installs the syncState callback
 * that turns incoming messages into snackbars. The header image can be cropped and uploaded as
 * Base64, and back presses unwind the fragment back stack or end in an exit dialog that logs out.
 */
package com.almetor.even.monzino.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.DialogBuilder;
import app.activity.GlobalsActivity;
import app.model.types.DialogType;
import app.dialog.callbacks.DefaultDialogListener;
import app.dialog.callbacks.DialogListener;
import app.network.responses.RequestDispatcher;
import app.state.AppState;
import app.ui.activities.ActivitiesPagerFragment;
import app.ui.activities.DayActivitiesFragment;
import app.ui.agenda.AgendaFragment;
import app.ui.agenda.PagerFragment;
import app.ui.drugs.DrugListFragment;
import app.ui.drugs.DrugPagerFragment;
import app.ui.fragments.AboutFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.DiaryFragment;
import app.ui.fragments.SettingsFragment;
import app.ui.surveys.SurveyListFragment;
import app.util.AlertType;
import app.util.AppUtils;
import app.client.mobile.core.util.crop.CropImageOptions;
import app.client.mobile.core.util.crop.CropImageResult;
import app.vitals.ui.VitalParametersListFragment;
import app.vitals.ui.VitalParametersPagerFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.CropImageActivity;
import com.almetor.even.monzino.activities.login.LoginActivity;
import com.almetor.even.monzino.managers.network.request.BaseRequest;
import com.almetor.even.monzino.managers.network.request.ProfileImageRequest;
import com.almetor.even.monzino.models.session.User;
import com.almetor.even.monzino.tools.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Acts as the fragments' ActionBarCallback, so they can switch the toolbar between drawer icon and
 * back arrow, and as the drawer's item listener.
 */
public class MainActivity extends GlobalsActivity
        implements BaseFragment.ActionBarCallback,
        NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    /**
     * Drawer item that navigateToPendingItem will open; every caller sets it right before calling
     * that method, so it always holds the latest target.
     */
    public MenuItem pendingMenuItem;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Holds this activity itself, so the lambdas and anonymous listeners below can reach it as a
     * Context or cast it back to Activity.
     */
    public Context context;
    public ImageView profileImageView;
    /**
     * Copied from the session user in onCreate; they stay null when no user is stored.
     */
    public String patientName;
    public String base64ProfileImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Both instances are fetched on every create but are only written to when a user exists
        // and no debugger is attached.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);

        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        coordinatorLayout = findViewById(R.id.cl_content_main);

        setSupportActionBar(toolbar);

        // The toggle draws the hamburger icon on the toolbar and animates it as the drawer opens
        // and closes; syncState aligns the icon with the drawer's current open state.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // This listener only fires while the drawer indicator is disabled, so that a fragment
        // showing a back arrow gets normal back handling from it.
        drawerToggle.setToolbarNavigationClickListener(view -> onBackPressed());
        navigationView.setNavigationItemSelectedListener(this);

        User u = AppState.getInstance().user;
        // With a debugger attached, nothing is sent to crash reports or analytics, so debug
        // sessions leave no user identity or login event behind.
        boolean debugMode = Debug.isDebuggerConnected();

        if (u != null) {
            BigInteger uid = u.getPatientId();
            patientName = u.getPatientName();
            base64ProfileImage = u.getBase64ProfileImage();

            if (!debugMode) {
                String formattedUid = String.valueOf(uid);

                // The patient id is sent as its decimal string, for example a BigInteger of 42
                // becomes "42"; a null id becomes the text "null".
                crashlytics.setUserId(formattedUid);
                crashlytics.setCustomKey("username", patientName);

                Bundle loginBundle = new Bundle();
                loginBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(uid));
                loginBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, patientName);
                loginBundle.putString(FirebaseAnalytics.Param.METHOD, "login");
                mFirebaseAnalytics.logEvent("login", loginBundle);
            }

            // The header is inflated only when a user exists, so without one profileImageView
            // stays null and the header has no click target.
            View nvHeader = navigationView.inflateHeaderView(R.layout.nav_header_main);

            ImageView addImageView = nvHeader.findViewById(R.id.iv_add_user_profile_image);
            profileImageView = nvHeader.findViewById(R.id.iv_user_profile_image);

            TextView userTextView = nvHeader.findViewById(R.id.tv_user);

            // Tapping the add icon opens the crop screen with request code 203, which
            // onActivityResult matches. The options ask for a fixed 1:1 oval crop resized to fit
            // inside 260 by 260 pixels.
            addImageView.setOnClickListener(v -> {
                CropImageOptions cropOptions = new CropImageOptions();
                cropOptions.borderColor = android.R.color.white;
                cropOptions.guidelines = CropImageView.Guidelines.ON_TOUCH;
                cropOptions.cropShape = CropImageView.CropShape.OVAL;
                cropOptions.doneButtonText = getString(R.string.crop_image_apply);
                cropOptions.autoZoomEnabled = false;
                cropOptions.outputRequestWidth = 260;
                cropOptions.outputRequestHeight = 260;
                cropOptions.outputRequestScaleType = CropImageView.ScaleType.RESIZE_INSIDE;
                cropOptions.aspectRatioX = 1;
                cropOptions.aspectRatioY = 1;
                cropOptions.fixAspectRatio = true;
                cropOptions.doneButtonIcon = R.drawable.ic_baseline_done;
                Activity activity = (Activity) context;
                // Options are validated before they are parcelled, so an invalid set fails here
                // and not inside the crop screen.
                cropOptions.validate();
                Intent intent = new Intent();
                intent.setClass(activity, CropImageActivity.class);
                Bundle cropBundle = new Bundle();
                // The source is passed as null, which leaves the crop screen to obtain the image
                // on its own; the options travel inside a nested bundle under the bundle key.
                cropBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                cropBundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", cropBundle);
                activity.startActivityForResult(intent, 203);
            });

            // A stored image is only decoded when present; if the Base64 text decodes to bytes
            // that are not an image, decodeByteArray returns null and the view is given a null
            // bitmap.
            if (base64ProfileImage != null && !base64ProfileImage.isEmpty()) {
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                byte[] decodedString = Base64.decode(base64ProfileImage, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);

                profileImageView.setImageBitmap(bitmap);
            }

            userTextView.setText(patientName);

            // A recreated activity (e.g. after a rotation) keeps the screens it restored.
            AppState.getInstance().syncPending = savedInstanceState == null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to see configuration changes to redraw its icon correctly, for example
        // after a rotation handled without recreation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once this screen is left, a message becomes a system notification again.
        AppState.getInstance().syncState = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The settings item's action view serves as a badge: a bold "!" in the primary color when
        // AppState reports initialized, hidden otherwise.
        TextView msgTextView = (TextView) navigationView.getMenu().findItem(R.id.nav_settings).getActionView();

        if (AppState.getInstance().initialized) {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setGravity(Gravity.CENTER_VERTICAL);
            msgTextView.setTypeface(null, Typeface.BOLD);
            msgTextView.setTextSize(20);
            msgTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            msgTextView.setText("!");
        } else {
            msgTextView.setVisibility(View.GONE);
        }

        // onPause clears this callback, so each resume installs a new one bound to this activity
        // instance, and messages only appear as snackbars while the screen is in front.
        if (AppState.getInstance().syncState == null) {
            AppState.getInstance().syncState = request -> {
                // The snackbar stays until the user acts on it, and up to five lines of message
                // text are shown instead of the default shorter limit.
                Snackbar bar = Snackbar.make(coordinatorLayout, request.getMessageContent(), Snackbar.LENGTH_INDEFINITE);
                TextView bodyTextView = bar.getView().findViewById(R.id.snackbar_text);
                bodyTextView.setMaxLines(5);
                bar.setAction(R.string.ok, view -> {
                    bar.dismiss();
                    // Branches on the notified object type
                    switch (request.getObjectType()) {
                        // Dose, measurement and activity messages all lead to the agenda, unlike
                        // the opening-screen switch below, which gives each type its own screen;
                        // types other than these and SURVEY only dismiss the bar.
                        case DOSE:
                        case MEASUREMENT:
                        case ACTIVITY:
                            PagerFragment agendaFragment = (PagerFragment) getSupportFragmentManager()
                                    .findFragmentByTag(PagerFragment.TAG);

                            // Navigation is skipped when the target screen is already visible, so
                            // pressing OK does not rebuild the current screen.
                            if (agendaFragment == null || !agendaFragment.isVisible()) {
                                pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_agenda);
                                navigateToPendingItem();
                                navigationView.getMenu().findItem(R.id.nav_agenda).setChecked(true);
                            }
                            break;
                        case SURVEY:
                            SurveyListFragment surveyListFragment = (SurveyListFragment) getSupportFragmentManager()
                                    .findFragmentByTag(SurveyListFragment.TAG);

                            if (surveyListFragment == null || !surveyListFragment.isVisible()) {
                                pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_surveys);
                                navigateToPendingItem();
                                navigationView.getMenu().findItem(R.id.nav_surveys).setChecked(true);
                            }
                            break;
                        default:
                            break;
                    }
                });
                bar.show();
            };
        }

        // syncPending is raised in onCreate only when a user is present and the activity is not
        // being recreated. It is cleared once the first navigation runs, so the initial screen is
        // chosen on the first resume only, not on every return to the activity.
        if (AppState.getInstance().syncPending) {
            // When a notification with a payload object is pending, its type picks the first
            // screen: DOSE opens the treatment plan, MEASUREMENT the parameters, SURVEY the
            // surveys and ACTIVITY the things to do. Anything else, including having no
            // notification, opens the agenda.
            if (AppState.getInstance().notification != null && AppState.getInstance().notification.getPayloadNotificationObject() != null) {
                // Branches on the notified object type
                switch (AppState.getInstance().notification.getPayloadNotificationObject().getObjectType()) {
                    case DOSE:
                        pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_treatment_plan);
                        navigateToPendingItem();
                        navigationView.getMenu().findItem(R.id.nav_treatment_plan).setChecked(true);
                        break;
                    case MEASUREMENT:
                        pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_parameters_detection);
                        navigateToPendingItem();
                        navigationView.getMenu().findItem(R.id.nav_parameters_detection).setChecked(true);
                        break;
                    case SURVEY:
                        pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_surveys);
                        navigateToPendingItem();
                        navigationView.getMenu().findItem(R.id.nav_surveys).setChecked(true);
                        break;
                    case ACTIVITY:
                        pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_things_to_do);
                        navigateToPendingItem();
                        navigationView.getMenu().findItem(R.id.nav_things_to_do).setChecked(true);
                        break;
                    // An unknown type also shows a warning dialog before falling back to the
                    // agenda.
                    default:
                        DialogBuilder.createAlertDialog(this, AlertType.WARNING, "Notifica", getString(R.string.notificationid_not_found), "ok",
                                new DefaultDialogListener()).show();
                        pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_agenda);
                        navigateToPendingItem();
                        navigationView.getMenu().findItem(R.id.nav_agenda).setChecked(true);
                        break;
                }
            } else {
                pendingMenuItem = navigationView.getMenu().findItem(R.id.nav_agenda);
                navigateToPendingItem();
                navigationView.getMenu().findItem(R.id.nav_agenda).setChecked(true);
            }

            // Cleared after the first navigation, and onCreate only raises it again for a fresh,
            // non-restored creation.
            AppState.getInstance().syncPending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the profile image crop
        if (requestCode == 203) {
            // Request code 203 is the crop screen started from the header icon.
            try {
                // With no data the result is null, and the RESULT_OK branch then throws. Any
                // failure in this block is caught, printed and told with a toast; the header may
                // already show the crop while nothing is uploaded.
                CropImageView.CropResult result = data != null
                        ? (CropImageResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.uri;
                    profileImageView.setImageURI(resultUri);

                    // The crop result is read back from the image view's drawable and not from the
                    // URI directly. This only works while setImageURI leaves a BitmapDrawable in
                    // the view; any other drawable type makes the cast throw into the catch below.
                    Bitmap bitmap = ((BitmapDrawable) profileImageView.getDrawable()).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality value of 100 has no effect. The
                    // Base64.DEFAULT encoding below wraps its output into lines.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    byte[] byteArray = stream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    ProfileImageRequest request = new ProfileImageRequest(
                            AppState.getInstance().user.getSid(),
                            encodedImage
                    );

                    // Request 1515 sends the session id with the encoded image; the success toast
                    // only comes from the dispatcher's callback, while any failure handling is
                    // left to the dispatcher.
                    new RequestDispatcher(context, o ->
                            AppUtils.showToast(
                                    context,
                                    R.string.profile_image_success,
                                    Toast.LENGTH_SHORT
                            )).sendRequest(1515, request, false);

                } else if (resultCode == 204) {
                    // A result code of 204 from the crop screen is reported as a system error; a
                    // cancelled crop shows nothing.
                    AppUtils.showToast(context, R.string.system_error, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(context, R.string.system_error, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press, and only a closed drawer lets the fragment
        // history or the exit dialog handle it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            syncNavigationSelection();
        }
    }

    /**
     * Pops one back-stack entry and then checks the drawer item that matches the fragment class
     * found, so the highlighted entry follows what is shown. popBackStack only schedules the pop,
     * so the count read afterwards is still the count from before the pop.
     */
    public void syncNavigationSelection() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            ft.commit();
            // The lookup uses the name of the topmost back-stack entry as a fragment tag; a tag
            // that matches no fragment leaves f null, and then no item is checked.
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            if (f instanceof PagerFragment || f instanceof AgendaFragment) {
                navigationView.getMenu().findItem(R.id.nav_agenda).setChecked(true);
            } else if (f instanceof DrugPagerFragment || f instanceof DrugListFragment) {
                navigationView.getMenu().findItem(R.id.nav_treatment_plan).setChecked(true);
            } else if (f instanceof VitalParametersPagerFragment || f instanceof VitalParametersListFragment) {
                navigationView.getMenu().findItem(R.id.nav_parameters_detection).setChecked(true);
            } else if (f instanceof ActivitiesPagerFragment || f instanceof DayActivitiesFragment) {
                navigationView.getMenu().findItem(R.id.nav_things_to_do).setChecked(true);
            } else if (f instanceof DiaryFragment) {
                navigationView.getMenu().findItem(R.id.nav_diary).setChecked(true);
            } else if (f instanceof SurveyListFragment) {
                navigationView.getMenu().findItem(R.id.nav_surveys).setChecked(true);
            } else if (f instanceof SettingsFragment) {
                navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
            } else if (f instanceof AboutFragment) {
                navigationView.getMenu().findItem(R.id.nav_about).setChecked(true);
            }
        } else {
            // With an empty back stack, back does not close the app directly; the user must
            // confirm through the exit dialog.
            showExitDialog();
        }
    }

    /**
     * Always returns true, so the tapped item is shown as selected even when it opens a dialog, as
     * logout does.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        pendingMenuItem = item;
        navigateToPendingItem();
        return true;
    }

    /**
     * Maps the pending item to a new fragment and its tag; each call builds a fresh instance,
     * while showFragment decides whether it is actually shown. A null pending item does nothing.
     */
    public void navigateToPendingItem() {
        if (pendingMenuItem != null) {
            Fragment fragment = null;
            String tag = null;
            switch (pendingMenuItem.getItemId()) {
                case R.id.nav_agenda:
                    fragment = new PagerFragment();
                    tag = PagerFragment.TAG;
                    break;
                case R.id.nav_diary:
                    fragment = new DiaryFragment();
                    tag = DiaryFragment.TAG;
                    break;
                case R.id.nav_surveys:
                    fragment = new SurveyListFragment();
                    fragment.setArguments(new Bundle());
                    tag = SurveyListFragment.TAG;
                    break;
                case R.id.nav_treatment_plan:
                    fragment = new DrugPagerFragment();
                    tag = DrugPagerFragment.TAG;
                    break;
                case R.id.nav_things_to_do:
                    fragment = new ActivitiesPagerFragment();
                    tag = ActivitiesPagerFragment.TAG;
                    break;
                case R.id.nav_parameters_detection:
                    fragment = new VitalParametersPagerFragment();
                    tag = VitalParametersPagerFragment.TAG;
                    break;
                case R.id.nav_settings:
                    fragment = new SettingsFragment();
                    fragment.setArguments(new Bundle());
                    tag = SettingsFragment.TAG;
                    break;
                case R.id.nav_about:
                    fragment = new AboutFragment();
                    tag = AboutFragment.LOG_TAG;
                    break;
                // Logout creates no fragment, so only the exit dialog appears and the drawer is
                // left open.
                case R.id.nav_logout:
                    showExitDialog();
                    break;
                default:
                    // Unknown ids are logged and ignored, leaving the current screen unchanged.
                    Log.i(TAG, "Id non presente: " + pendingMenuItem.getItemId());
                    break;
            }

            if (fragment != null) {
                // Drawer navigation never adds to the back stack, so back from a screen reached
                // this way goes to the exit dialog and not to the previous screen.
                showFragment(fragment, tag, false);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Confirming logs out, while declining or the other dialog events leave the screen as it is.
     */
    public void showExitDialog() {

        DialogBuilder.createConfirmDialog(
                context,
                DialogType.YES_NO,
                AlertType.WARNING,
                getString(R.string.warning),
                getString(R.string.exit_message),
                null,
                new DialogListener() {
                    @Override
                    public void onActionSelected(AlertDialog dialog, String actionId) {
                    }

                    @Override
                    public void onDataConfirmed(AlertDialog dialog, Object data) {
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        logout();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                }).show();
    }

    /**
     * Sends request 1511 with the session id and closes the app at once, without waiting for a
     * reply: login, under this screen, is brought back with EXIT and finishes too.
     */
    public void logout() {
        new RequestDispatcher(context).sendRequest(1511,
                new BaseRequest(AppState.getInstance().user.getSid()), false);

        // CLEAR_TOP removes this activity and any others above the existing login screen, which
        // then receives the EXIT extra.
        Intent exit = new Intent(context, LoginActivity.class);
        exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exit.putExtra("EXIT", true);
        startActivity(exit);
        finish();
    }

    /**
     * Puts the fragment into the body container unless a fragment of the same class is already
     * there; in that case nothing is replaced, but the drawer still closes. Passing null does
     * nothing.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackstack) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment lastFragment = fm.findFragmentById(R.id.fl_container_body);

            if (lastFragment == null || fragment.getClass() != lastFragment.getClass()) {
                // When the back stack holds an entry named by tag, that entry and everything above
                // it are popped at once and no new transaction runs. Example: opening Diary over
                // the agenda, with no entry named DiaryFragment.TAG, makes the pop return false,
                // and Diary replaces the agenda under its tag.
                if (!fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fl_container_body, fragment, tag);
                    if (addToBackstack) {
                        // The back-stack entry is named after the simple class name of the
                        // fragment being replaced, or an empty string when the container is empty;
                        // syncNavigationSelection later uses that name as a tag.
                        String prevFragmentTag = getSupportFragmentManager().findFragmentById(R.id.fl_container_body) != null ?
                                getSupportFragmentManager().findFragmentById(R.id.fl_container_body).getClass().getSimpleName() : "";
                        ft.addToBackStack(prevFragmentTag);
                    }

                    ft.commit();
                }
            }

            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Called by fragments through ActionBarCallback; with the indicator off, the toolbar shows the
     * up arrow and its click goes to onBackPressed.
     */
    @Override
    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerToggle.setDrawerIndicatorEnabled(enable);
    }

    /**
     * Locking keeps the drawer closed and hides its icon, while unlocking restores both; syncState
     * redraws the icon to match the new state in either case.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
    }
}
