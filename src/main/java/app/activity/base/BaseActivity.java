package app.activity.base;

import android.os.Bundle;

import b.b.k.j;

/**
 * Base activity.
 * Intended to be derived for further use.
 */
public abstract class BaseActivity extends j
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
