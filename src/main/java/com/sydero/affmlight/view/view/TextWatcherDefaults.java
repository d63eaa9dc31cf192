/*
 * Empty bodies behind TextWatcherListener's default callbacks, so changes before and during an
 * edit are ignored unless overridden.
 */
package com.sydero.affmlight.view.view;

public final class TextWatcherDefaults {

    public static void onTextChanged(TextWatcherListener instance, CharSequence s, int start, int before, int count) {

    }

    public static void beforeTextChanged(TextWatcherListener instance, CharSequence s, int start, int count, int after) {

    }
}
