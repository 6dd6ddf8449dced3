package app.activity;

import android.os.Bundle;

import app.activity.base.BaseActivity;
import app.state.AppState;
import app.util.AppUtils;

/**
 * Activity that keeps the globals (AppState) across lifecycle operations by saving them as JSON
 * in the instance state and restoring them on creation.
 */
public abstract class GlobalsActivity extends BaseActivity
{
  /**
   * Runs only when the bundle holds "globals"; a fresh start keeps the current AppState instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if((savedInstanceState != null) && savedInstanceState.containsKey("globals"))
    {
      AppState.instance = AppUtils.createGson().fromJson(savedInstanceState.getString("globals"), AppState.class);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle state)
  {
    // The key must match the one onCreate reads back.
    state.putString("globals", AppUtils.createGson().toJson(AppState.getInstance()));

    super.onSaveInstanceState(state);
  }
}
