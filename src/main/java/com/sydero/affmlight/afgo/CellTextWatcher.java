/*
 * Forwards edits of one weekday's time cell to its view holder: afterTextChanged passes the holder
 * the change listener, the weekday fixed at construction and the new text. One watcher is
 * therefore bound to exactly one cell. The other two TextWatcher callbacks only delegate to
 * TextWatcherDefaults.
 */
package com.sydero.affmlight.afgo;

import android.text.Editable;

import com.sydero.affmlight.afgo.sheet.Weekday;
import com.sydero.affmlight.view.view.TextWatcherDefaults;
import com.sydero.affmlight.view.view.TextWatcherListener;

public final class CellTextWatcher implements TextWatcherListener {
    public final TimeExpenseSpreadSheetAdapter.ContentViewHolder holder;
    public final TimeExpenseSpreadSheetAdapter.ChangeListener listener;
    /**
     * The weekday column this watcher reports for; it never changes, so a recycled cell needs a
     * new watcher.
     */
    public final Weekday day;

    public CellTextWatcher(TimeExpenseSpreadSheetAdapter.ContentViewHolder holder, TimeExpenseSpreadSheetAdapter.ChangeListener listener, Weekday day) {
        this.holder = holder;
        this.listener = listener;
        this.day = day;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        holder.onTimeSpentEdited(listener, day, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDefaults.onTextChanged(this, s, start, before, count);
    }
}
