/*
 * Shows one drug's name, contraindications, side effects, interactions and conservation text under
 * a custom action bar header that carries the screen title and the drug name. The drug arrives as
 * Gson JSON under the "drug" key, first in the fragment arguments and later in the saved state, so
 * it survives recreation. onViewCreated switches the action bar to the custom header and hides the
 * plain title, and onDetach turns both flags back. The toolbar field is looked up in onAttach and
 * again in onResume. onResume sizes it by screen ratio, and onDetach passes it to
 * AppUtils.setToolbarActionBarHeight.
 */
package app.ui.drugs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import app.ui.fragments.ActionBarFragment;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.Drug;

public class DrugDetailFragment extends ActionBarFragment {

    public final static String TAG = DrugDetailFragment.class.getSimpleName();

    public ActionBar actionBar;
    public Toolbar toolbar;

    /**
     * Must be set by onCreate before the view is built, because both onCreateView and
     * onViewCreated call drug.getName().
     */
    public Drug drug;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null)
            toolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLE = getResources().getString(R.string.drug_detail);
        // On first creation the drug comes from the arguments. After recreation the arguments are
        // skipped and the copy written by onSaveInstanceState is used instead, so both paths must
        // share the "drug" key and the JSON form.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                this.drug = new Gson().fromJson(getArguments().getString("drug"), Drug.class);
            }
        } else {
            this.drug = new Gson().fromJson(savedInstanceState.getString("drug"), Drug.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("drug", new Gson().toJson(drug));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_drug, container, false);

        // load elements
        TextView name = rootView.findViewById(R.id.tv_name_parameter);
        TextView contraindications = rootView.findViewById(R.id.tv_contraindications);
        TextView sideEffects = rootView.findViewById(R.id.tv_sideeffects);
        TextView interactions = rootView.findViewById(R.id.tv_interactions);
        TextView conservation = rootView.findViewById(R.id.tv_conservation);

        // set text
        name.setText(drug.getName());
        contraindications.setText(drug.getContraindications());
        sideEffects.setText(drug.getSideEffects());
        interactions.setText(drug.getInteractions());
        conservation.setText(drug.getConservation());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            // onViewCreated normally sets actionBar already; this lookup covers a detach where
            // onViewCreated never ran or found no action bar.
            if (actionBar == null) {
                actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            }
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // The toolbar passed here is whatever the most recent lookup in onAttach or onResume
            // returned.
            AppUtils.setToolbarActionBarHeight(toolbar, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onShowDrawerToggle(false);

        // Looked up again: a recreated activity attaches this fragment before it has its layout.
        toolbar = getActivity().findViewById(R.id.toolbar);
        AppUtils.setToolbarHeightByScreenRatio(6.7F, toolbar, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // With custom display on and the title off, only the header built below is
                // visible. onDetach sets both flags back to their plain-title state.
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // The view is inflated without a parent because it is passed to actionBar.setCustomView below
                // rather than added to a layout.
                View customActionbarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_single_header, null);
                TextView title = customActionbarView.findViewById(R.id.tv_title);
                TextView header1 = customActionbarView.findViewById(R.id.tv_header1);
                title.setText(TITLE);
                header1.setText(drug.getName());

                actionBar.setCustomView(customActionbarView);

            }
        }
    }
}
