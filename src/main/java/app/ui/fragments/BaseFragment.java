package app.ui.fragments;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens. onResume shows TITLE in the host's action bar, and
 * onShowDrawerToggle asks the host (an ActionBarCallback, i.e. MainActivity) to show or hide the
 * drawer toggle.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by the activity hosting the fragments.
     */
    public interface ActionBarCallback {
        void setDrawerIndicatorEnabled(boolean enable);
    }

    /**
     * Screen title; subclasses set it before super.onResume().
     */
    public String TITLE;

    public ActionBarCallback actionBarCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionBarCallback) {
            actionBarCallback = (ActionBarCallback) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TITLE != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(TITLE);
            }
        }
    }

    public void onShowDrawerToggle(boolean show) {
        if (actionBarCallback != null) {
            actionBarCallback.setDrawerIndicatorEnabled(show);
        }
    }
}
