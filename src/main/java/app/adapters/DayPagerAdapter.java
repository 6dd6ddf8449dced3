package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import b.l.a.i;
import b.l.a.p;

import com.almetor.even.monzino.R;

public class DayPagerAdapter extends p
{
  // the context
  public Context context;

  public int pageCount;

  public DayPagerAdapter(i fm, Context context, int pageCount)
  {
    // the constructor of mother; behavior 1 resumes only the current fragment
    super(fm, 1);

    this.context = context;
    this.pageCount = pageCount;
  }

  @Override
  public void a(ViewGroup container)
  {
    try
    {
      // A NullPointerException from the superclass call is caught and only a message is printed;
      // other exceptions still propagate.
      super.a(container);
    }
    catch (NullPointerException nullPointerException) {
      System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
    }
  }

  @Override
  public CharSequence a(int position) {
    // Position 0 is yesterday and 1 is today; any other position has no title.
    switch (position)
    {
      case 1:

        return context.getResources().getString(R.string.today);

      case 0:

        return context.getResources().getString(R.string.yesterday);

    }

    return null;
  }

}
