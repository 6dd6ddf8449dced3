/*
 * A TimerTask that, on each run, passes the AudioRecorderActivity it was built with to the static
 * AudioRecorderActivity.onTimerTick.
 */
package app.activity.recording;

import com.almetor.even.monzino.activities.media.AudioRecorderActivity;

import java.util.TimerTask;

public class RecordingTimerTask extends TimerTask
{
  public final AudioRecorderActivity activity;

  public RecordingTimerTask(AudioRecorderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    AudioRecorderActivity.onTimerTick(activity);
  }
}
