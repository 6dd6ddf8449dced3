package app.ui.fragments;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.almetor.even.monzino.activities.main.MainActivity;

/**
 * onResume applies these settings each time the fragment resumes; onDetach undoes them once, when
 * it leaves its activity.
 */
public class ActionBarFragment extends BaseFragment {

    @Override
    public void onDetach() {
        super.onDetach();

        // get ActionBar
        if (getActivity() != null) {
            // The casts below assume the host is MainActivity; the drawer is unlocked only when an
            // action bar exists.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // update ActionBar display options
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                // unlock Drawer
                ((MainActivity) getActivity()).setDrawerLocked(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // get ActionBar
        if (getActivity() != null) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // lock Drawer
                ((MainActivity) getActivity()).setDrawerLocked(true);
                // hide Drawer Toggle
                super.onShowDrawerToggle(false);
                // update ActionBar display options
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

}
