package com.sydero.affmlight.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Sets the requested orientation. landscape true follows the sensor, and false uses NOSENSOR.
 */
public class OrientationUtils {

  public static void lockUserPortrait(Activity activity) {

    setOrientationLock(false, activity);
  }

  public static void lockUserLandscape(Activity activity) {

    setOrientationLock(true, activity);
  }

  public static void setOrientationLock(boolean landscape, Activity activity) {
    if (landscape) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
  }
}
