/*
 * Text view that replaces its typeface with the one AppUtils.getIconTypeface returns, as soon as
 * it is constructed.
 */
package com.sydero.affmlight.view.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sydero.affmlight.util.AppUtils;

/**
 * Text view that is drawn with the icon typeface.
**/

public class TextViewAwesome extends AppCompatTextView {

    /**
     * Only the context-and-attributes constructor is declared, the one layout inflation calls.
     */
    public TextViewAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    private void setCustomFont (final Context context){
        setTypeface(AppUtils.getIconTypeface(context));
    }

}
