/*
 * Empty bodies behind SeekBarListener's default tracking callbacks, so touch start and stop do
 * nothing unless overridden.
 */
package com.sydero.affmlight.view.view;

import android.widget.SeekBar;

public final class SeekBarListenerDefaults {

    public static void onStartTrackingTouch(SeekBarListener instance, SeekBar seekBar) {

    }

    public static void onStopTrackingTouch(SeekBarListener instance, SeekBar seekBar) {

    }
}
