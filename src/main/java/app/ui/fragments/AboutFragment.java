/*
 * Shows the About screen. onCreate sets the title, enables the options menu and reads the app
 * version name, which onCreateView later puts into the version label, so onCreate must run first.
 * onCreateView inflates the layout and fills the styled app name, version, author, a tappable
 * privacy link and the branches text. onResume shows the drawer toggle, and onViewCreated removes
 * the action bar's elevation on Lollipop and later.
 */
package app.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.FontSpan;

import com.almetor.even.monzino.R;

public class AboutFragment extends BaseFragment {

    public static final String LOG_TAG = AboutFragment.class.getSimpleName();

    /**
     * Set in onCreate from the host activity and read by onCreateView, so it is filled before the
     * view is built.
     */
    public String versionName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TITLE is inherited from BaseFragment, since this class does not declare it; its text
        // comes from the menu_about string resource.
        this.TITLE = getResources().getString(R.string.menu_about);
        setHasOptionsMenu(true);

        // get version name
        this.versionName = AppUtils.getAppVersionName(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View _view = inflater.inflate(R.layout.fragment_about, container, false);

        // private fonts
        final String fontNameBold = "Amaranth-Bold.ttf";
        // Both font files go to FontSpan together with Typeface.BOLD_ITALIC to style the app-name
        // label.
        final String fontNameBoldItalic = "Amaranth-BoldItalic.ttf";

        // Action Bar (toolbar) - label appname
        final TextView tvLabelAppname = (TextView) _view.findViewById(R.id.tv_label_appname);
        String appname = getResources().getString(R.string.app_name);
        FontSpan.applyFontsToText(getActivity(),
                                  appname,
                                  fontNameBold,
                                  fontNameBoldItalic,
                                  Typeface.BOLD_ITALIC,
                                  tvLabelAppname);

        // Version
        final TextView tvAppVersion = (TextView) _view.findViewById(R.id.tv_app_version);
        // Joins the word, one space and versionName; concat throws NullPointerException if
        // versionName is null.
        tvAppVersion.setText("Versione".concat(" ").concat(versionName));

        // App by
        final TextView tvAppBy = (TextView) _view.findViewById(R.id.tv_app_by);
        tvAppBy.setText(getResources().getString(R.string.app_by));

        // Privacy Policy
        final TextView tvPrivacyPolicy = (TextView) _view.findViewById(R.id.tv_privacy_policy);
        // Html.fromHtml turns the link markup in the resource into spans, and LinkMovementMethod
        // makes those spans react to taps; without it the link shows but cannot be clicked.
        tvPrivacyPolicy.setText(Html.fromHtml(getString(R.string.link_privacy)));
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // App by branches
        final TextView tvAppByBranches = (TextView) _view.findViewById(R.id.tv_app_by_branches);
        tvAppByBranches.setText(getResources().getString(R.string.app_by_branches));

        return _view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Runs on each resume, so the drawer toggle is shown again whenever this screen returns to
        // the foreground.
        super.onResume();
        // show Drawer Toggle and Hamburger icon
        super.onShowDrawerToggle(true);
    }

    // remove ActionBar elevation
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The elevation call is made only on Lollipop and later, and only while attached, because
        // getActivity() returns null otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            getActivity() != null) {
            // The cast assumes the host activity is an AppCompatActivity; any other host throws
            // ClassCastException.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Hosts without a support action bar are left unchanged.
            if (actionBar != null) {
                actionBar.setElevation(0f);
            }
        }
    }

}
