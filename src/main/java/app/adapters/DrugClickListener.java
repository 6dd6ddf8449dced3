/*
 * Opens a DrugDetailFragment for one drug: the drug is serialized to JSON with Gson, passed as the
 * "drug" argument, and the fragment is shown through the MainActivity behind the owning adapter.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.drugs.DrugDetailFragment;

import com.google.gson.Gson;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.almetor.even.monzino.models.registry.Drug;

public class DrugClickListener implements View.OnClickListener
{
  public final Drug drug;
  public final DrugAdapter owner;

  public DrugClickListener(DrugAdapter owner, Drug drug)
  {
    this.owner = owner;
    this.drug  = drug;
  }

  @Override
  public void onClick(View view)
  {
    // Throws ClassCastException if the adapter's context is not a MainActivity.
    final MainActivity activity = (MainActivity)owner.context;
    final Fragment fragment = new DrugDetailFragment();
    final Bundle bundle = new Bundle();

    bundle.putString("drug", new Gson().toJson(drug));
    fragment.setArguments(bundle);

    activity.showFragment(fragment, DrugDetailFragment.TAG, true);
  }
}
