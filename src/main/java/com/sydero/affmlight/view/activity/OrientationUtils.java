/*
 * Switches an activity between a fixed orientation that ignores the sensor (lock) and one that
 * follows the sensor (unlock); BaseActivity uses it around logout.
 */
package com.sydero.affmlight.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Sets the requested orientation. followSensor true follows the sensor, and false uses NOSENSOR.
 */
public class OrientationUtils {

  public static void lockOrientation(Activity activity) {

    setOrientationLock(false, activity);
  }

  public static void unlockOrientation(Activity activity) {

    setOrientationLock(true, activity);
  }

  public static void setOrientationLock(boolean followSensor, Activity activity) {
    if (followSensor) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
  }
}
