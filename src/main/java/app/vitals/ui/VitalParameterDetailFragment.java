/*
 * Shows the description and measurable parameters of one vital parameter, with a custom action bar
 * header and a resized toolbar while it is visible. The parameter arrives as JSON under
 * "parameter" in the arguments or the saved state. onViewCreated replaces the action bar title
 * with an inflated header showing TITLE and the parameter name, and onResume hides the drawer
 * toggle and sizes the toolbar by screen ratio. onDetach turns the standard title back on and
 * resets the toolbar height, relying on the toolbar and actionBar fields that the other callbacks
 * fill.
 */
package app.vitals.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import app.adapters.CollapsibleParameterAdapter;
import app.ui.fragments.ActionBarFragment;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.VitalParameter;

public class VitalParameterDetailFragment extends ActionBarFragment {
    public final static String TAG = VitalParameterDetailFragment.class.getSimpleName();

    /**
     * The activity's toolbar, looked up in onAttach and again in onResume; onDetach resets the
     * height of whichever one was found last.
     */
    public Toolbar toolbar;
    /**
     * Set in onViewCreated; onDetach fetches it itself if it is still null, so the title is
     * restored even when the view was never created.
     */
    public ActionBar actionBar;
    public VitalParameter parameter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() != null)
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.vital_parameter_detail);
        // Saved state wins over arguments; with neither present, parameter stays null and
        // onCreateView would dereference it.
        if (savedInstanceState == null) {
            if (getArguments() != null)
                parameter = new Gson().fromJson(getArguments().getString("parameter"), VitalParameter.class);
        } else
            parameter = new Gson().fromJson(savedInstanceState.getString("parameter"), VitalParameter.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("parameter", new Gson().toJson(parameter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_vital_parameter, container, false);

        TextView tvParameterDescription = (TextView) rootView.findViewById(R.id.tv_description_parameter);
        tvParameterDescription.setText(parameter.getDescription());

        RecyclerView rvParameter = (RecyclerView) rootView.findViewById(R.id.rv_measurable_parameters);

        CollapsibleParameterAdapter adapterParameter = new CollapsibleParameterAdapter(parameter.getMeasurableParameters());
        rvParameter.setAdapter(adapterParameter);
        rvParameter.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Reset ActionBar
        if (actionBar == null && getActivity() != null) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            // Reverses onViewCreated: hides the custom header view and shows the normal title
            // again.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Undoes the ratio-based height set in onResume.
        AppUtils.setToolbarActionBarHeight(toolbar, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the drawer toggle while the detail screen is shown.
        super.onShowDrawerToggle(false);

        float ratio = 6.7f;
        // Looked up again: a recreated activity attaches this fragment before it has its layout.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        AppUtils.setToolbarHeightByScreenRatio(ratio, toolbar, getActivity());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup ActionBar
        if (getActivity() != null) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // Inflated without a parent because the action bar adopts it through
                // setCustomView.
                View title = LayoutInflater.from(getActivity()).inflate(
                        R.layout.custom_actionbar_single_header, null);
                TextView tvTitle = (TextView) title
                        .findViewById(R.id.tv_title);
                TextView tvHeader = (TextView) title
                        .findViewById(R.id.tv_header1);
                // TITLE was set in onCreate, which always runs before onViewCreated.
                tvTitle.setText(TITLE);
                tvHeader.setText(parameter.getName());

                actionBar.setCustomView(title);
            }
        }
    }

}
