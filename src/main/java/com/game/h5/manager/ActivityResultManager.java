/*
 * Routes activity results by request code to one listener per code, held in a process-wide
 * singleton map.
 */
package com.game.h5.manager;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Activity 结果分发：每个请求码的结果交给为它注册的监听 */
public class ActivityResultManager {

  public interface OnActivityResultListener {
    void onActivityResult(int resultCode, Intent data);
  }

  private static ActivityResultManager instance;
  private final Map<Integer, OnActivityResultListener> listeners = new HashMap<>();

  public static ActivityResultManager getInstance() {
    if (instance == null) {
      instance = new ActivityResultManager();
    }
    return instance;
  }

  /** A later listener for the same request code replaces the earlier one. */
  public void register(int requestCode, OnActivityResultListener listener) {
    // Listeners are never removed, so a code keeps calling its last listener on every later
    // result.
    listeners.put(requestCode, listener);
  }

  public void process(int requestCode, int resultCode, Intent data) {
    OnActivityResultListener listener = listeners.get(requestCode);
    // Results for codes with no listener are dropped.
    if (listener != null) {
      listener.onActivityResult(resultCode, data);
    }
  }
}
