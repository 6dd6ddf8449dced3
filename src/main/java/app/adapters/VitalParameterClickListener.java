/*
 * Opens the detail fragment for one vital parameter when its view is clicked, passing the
 * parameter to the fragment as Gson JSON under the key parameter.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import app.vitals.ui.VitalParameterDetailFragment;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.registry.VitalParameter;

public class VitalParameterClickListener implements View.OnClickListener
{
    public final VitalParameterAdapter host;

    public final VitalParameter vitalParameter;

    public VitalParameterClickListener(final VitalParameterAdapter host, final VitalParameter vitalParameter)
    {
        this.host = host;
        this.vitalParameter = vitalParameter;
    }

    @Override
    public void onClick(View v)
    {
        // The host adapter's context is read at click time and must be a MainActivity.
        MainActivity activity = (MainActivity) this.host.context;

        Fragment detailFragment = new VitalParameterDetailFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The fragment receives a serialized copy, so changes it makes do not reach this parameter
        // object.
        String json = gson.toJson(this.vitalParameter);
        bundle.putString("parameter", json);
        detailFragment.setArguments(bundle);

        activity.showFragment(detailFragment, VitalParameterDetailFragment.TAG, true);
    }
}
