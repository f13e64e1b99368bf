package com.qihoo.xstmcrack.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Convenience class for accessing a handler on the app's main loop
 **/
public final class MainHandler {

  private static Handler mainHandler = null;

  /**
   * Created on first call and reused; it is bound to the main looper, so posted work runs on the
   * UI thread.
   */
  public static Handler getMainHandler() {
    if(mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }
}
