/*
 * Relays every seek bar progress change, together with whether the user caused it, to
 * TimeSheetLineDetailFragment.onRequestProgressChanged; touch start and stop are delegated to
 * SeekBarListenerDefaults with this listener, so the fragment sees progress values but not the
 * drag gestures themselves.
 */
package com.sydero.affmlight.afts;

import android.widget.SeekBar;

import com.sydero.affmlight.view.view.SeekBarListenerDefaults;
import com.sydero.affmlight.view.view.SeekBarListener;

public final class DetailProgressListener implements SeekBarListener {
    public final TimeSheetLineDetailFragment detailFragment;

    public DetailProgressListener(TimeSheetLineDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.detailFragment.onRequestProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SeekBarListenerDefaults.onStartTrackingTouch(this, seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekBarListenerDefaults.onStopTrackingTouch(this, seekBar);
    }
}
