/*
 * Sends each completed edit of a text field to
 * TimeSheetLineDetailFragment.onExplanationTextChanged, mirroring DetailFieldWatcher but feeding
 * the fragment's explanation handler instead of its description handler; the earlier TextWatcher
 * callbacks go to TextWatcherDefaults with this watcher and never reach the fragment.
 */
package com.sydero.affmlight.afts;

import android.text.Editable;

import com.sydero.affmlight.view.view.TextWatcherDefaults;
import com.sydero.affmlight.view.view.TextWatcherListener;

public final class DetailTextWatcher implements TextWatcherListener {
    public final TimeSheetLineDetailFragment detailFragment;

    public DetailTextWatcher(TimeSheetLineDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        detailFragment.onExplanationTextChanged(editable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        TextWatcherDefaults.beforeTextChanged(this, charSequence, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        TextWatcherDefaults.onTextChanged(this, charSequence, start, before, count);
    }
}
