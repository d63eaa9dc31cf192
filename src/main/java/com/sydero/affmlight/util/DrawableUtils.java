package com.sydero.affmlight.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * This class provides util functions for working with {@link android.graphics.drawable.Drawable}.
 */
public class DrawableUtils {

    /**
     * Loads a Drawable and puts it at the specified index of the TextView's compound Drawables, keeping the others.
     * @param textView The TextView to replace a Drawable of
     * @param resId The id of the Drawable
     * @param context The context
     * @param index New Drawable's index on the Drawable array (0 to 3)
     */
    public static void replaceCompoundDrawable(TextView textView, int resId, Context context, int index) {
        Drawable newDrawable = getDrawable(resId, context);
        Drawable[] drawables = textView.getCompoundDrawables();
        // index must be 0 to 3 (left, top, right, bottom). The array from getCompoundDrawables has
        // four entries, so any other index throws ArrayIndexOutOfBoundsException.
        drawables[index] = newDrawable;
        // The kept drawables are also reset to their intrinsic bounds.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Loads a Drawable resource, using the compat loader below API 21.
     * @param id The desired resource identifier of the drawable
     * @param context The context
     * @return The loaded Drawable
     */
    public static Drawable getDrawable(int id, Context context) {
        // Resources.getDrawable(int, Theme) exists only from API 21 (LOLLIPOP), so older devices
        // take the first branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id, context.getTheme());
        }
    }

    /**
     * Sets a Drawable as the only compound Drawable of the TextView, at the given position.
     * @param view The TextView to set a Drawable to
     * @param resId The id of the Drawable
     * @param context The context
     * @param position The position of the new Drawable (0: left, 1: top, 2: right, 3: bottom)
     */
    public static void setCompoundDrawableAt(TextView view, int resId, Context context, int position) {
        Drawable drawable = getDrawable(resId, context);
        // Unlike replaceCompoundDrawable, this clears the other three positions.
        switch (position) {
            case 0:
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case 1:
                view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case 2:
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case 3:
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            default:
                // The drawable has already been loaded when this throws.
                throw new RuntimeException(String.format("setVectorDrawableCompat: value %s for position argument not recognize.", position));
        }
    }

    /**
     * Tints the drawable with a color string Color.parseColor accepts, such as "#FF5722". An
     * unparsable, empty or missing color clears the tint instead. SRC_ATOP tints the drawable only
     * where it is drawn, keeping its shape.
     */
    public static void setColorFilterOrClear(Drawable drawable, String color) {
        try {
            drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
            drawable.clearColorFilter();
        }
    }
}
