/*
 * Lets an implementation supply only afterTextChanged: the other two TextWatcher callbacks default
 * to the empty static methods in TextWatcherDefaults.
 */
package com.sydero.affmlight.view.view;

import android.text.TextWatcher;

public interface TextWatcherListener extends TextWatcher {

    default void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDefaults.onTextChanged(this, s, start, before, count);
    }

    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
    }
}
