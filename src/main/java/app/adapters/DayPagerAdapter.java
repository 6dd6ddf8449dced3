/*
 * Supplies a two-page day pager whose positions map to yesterday and today. The pageType fixed in
 * the constructor picks which fragment kind both pages hold, and each page receives the matching
 * DayReference. Page titles are read from string resources through the stored context, which
 * getPageTitle therefore needs.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.types.DayReference;
import app.ui.activities.DayActivitiesFragment;
import app.ui.agenda.AgendaFragment;
import app.ui.drugs.DrugListFragment;
import app.vitals.ui.VitalParametersListFragment;

import com.almetor.even.monzino.R;

public class DayPagerAdapter extends FragmentPagerAdapter
{
  // the context
  public Context context;

  public int pageType;

  public DayPagerAdapter(FragmentManager fm, Context context, int pageType)
  {
    // the constructor of mother; only the current fragment is resumed
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    this.context = context;
    this.pageType = pageType;
  }

  @Override
  public void finishUpdate(ViewGroup container)
  {
    try
    {
      // A NullPointerException from the base class while finishing fragment transactions is caught
      // and printed to standard output, so the pager goes on instead of crashing.
      super.finishUpdate(container);
    }
    catch (NullPointerException nullPointerException) {
      System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position)
    {
      case 1:

        return context.getResources().getString(R.string.today);

      case 0:

        return context.getResources().getString(R.string.yesterday);

    }

    // Positions other than 0 and 1 get no title.
    return null;
  }

  @Override
  public Fragment getItem(int position)
  {
    // Position 0 is yesterday and 1 is today; pageType picks the page: 1 agenda, 2 drugs,
    // 3 vital parameters, 4 activities.
    DayReference day = (position == 0) ? DayReference.YESTERDAY : DayReference.TODAY;
    switch (pageType)
    {
      case 2:
        return DrugListFragment.newInstance(day);
      case 3:
        return VitalParametersListFragment.newInstance(day);
      case 4:
        return DayActivitiesFragment.newInstance(day);
      default:
        return AgendaFragment.newInstance(day);
    }
  }

  @Override
  public int getCount()
  {
    // Always two pages, the two positions getItem and getPageTitle handle.
    return 2;
  }

}
