/*
 * Forwards edits of a row's description field to its view holder: afterTextChanged passes the
 * holder the change listener and the edited text through onDescriptionEdited. Unlike
 * CellTextWatcher it carries no weekday. The other two TextWatcher callbacks only delegate to
 * TextWatcherDefaults.
 */
package com.sydero.affmlight.afgo;

import android.text.Editable;

import com.sydero.affmlight.view.view.TextWatcherDefaults;
import com.sydero.affmlight.view.view.TextWatcherListener;

public final class RowTextWatcher implements TextWatcherListener {
    public final TimeExpenseSpreadSheetAdapter.ContentViewHolder holder;
    public final TimeExpenseSpreadSheetAdapter.ChangeListener listener;

    public RowTextWatcher(TimeExpenseSpreadSheetAdapter.ContentViewHolder holder, TimeExpenseSpreadSheetAdapter.ChangeListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        holder.onDescriptionEdited(listener, s);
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
