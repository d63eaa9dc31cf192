/*
 * Relays every afterTextChanged callback, with the edited text, to the onQtyTextChanged handler of
 * the fragment given to the constructor.
 */
package com.sydero.affmlight.afts;

import android.text.Editable;

import com.sydero.affmlight.view.view.TextWatcherListener;

public final class TimeSheetLineDetailWatcher implements TextWatcherListener {

	public final TimeSheetLineDetailFragment fragment;

	public TimeSheetLineDetailWatcher(TimeSheetLineDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void afterTextChanged(Editable editable) {

		fragment.onQtyTextChanged(editable);
	}
}
