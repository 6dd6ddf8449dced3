package app.activity.sync;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.util.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.start.StartActivity;

import java.io.IOException;
import java.util.TimerTask;

public class TokenSyncTask extends TimerTask
{
  public final Context context;

  public TokenSyncTask(StartActivity activity, Context context)
  {
    this.context =  context;
  }

  @Override
  public void run()
  {
    try
    {
      final FirebaseInstanceId instance = FirebaseInstanceId.getInstance();

      // Making sure we're not on the main thread
      if(Looper.getMainLooper() == Looper.myLooper())
      {
        // This stops the blocking delete below from running on the main thread.
        throw new IOException("MAIN_THREAD");

      }

      instance.deleteInstanceId();
    }
    catch(Exception e)
    {
      // Every failure, including the main-thread guard, ends here and shows the sync error as a
      // long toast.
      e.printStackTrace();
      AppUtils.showToast(context, R.string.error_notification_sync, Toast.LENGTH_LONG);
    }
  }
}
