package app.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity.
 * Intended to be derived for further use.
 */
public abstract class BaseActivity extends AppCompatActivity
{
  /**
   * Adds no behaviour of its own; everything is passed to the superclass.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
}
