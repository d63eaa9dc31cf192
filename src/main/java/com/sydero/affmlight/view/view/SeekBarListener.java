/*
 * Lets an implementation supply only onProgressChanged: both tracking callbacks default to the
 * empty static methods in SeekBarListenerDefaults.
 */
package com.sydero.affmlight.view.view;

import android.widget.SeekBar;

public interface SeekBarListener extends SeekBar.OnSeekBarChangeListener {

    default void onStartTrackingTouch(SeekBar seekBar) {
        SeekBarListenerDefaults.onStartTrackingTouch(this, seekBar);
    }

    default void onStopTrackingTouch(SeekBar seekBar) {
        SeekBarListenerDefaults.onStopTrackingTouch(this, seekBar);
    }
}
