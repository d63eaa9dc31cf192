/*
 * Glide request listener that resizes the target view when an image is ready for it. It sets the
 * view's layout width and height to the given dp values, converted to pixels with the screen
 * density. Both callbacks return false, so Glide still puts the image or the error into the target
 * as usual.
 */
package com.sydero.affmlight.timesheet;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Gives the view of a loaded image a fixed size in dp. A width or height of 0 keeps the view's
 * own size. Glide still sets the image itself.
 */
public class ImageSizeListener implements RequestListener<Drawable> {

    private final int widthDp;
    private final int heightDp;

    public ImageSizeListener(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // false leaves the failure to Glide's normal handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Both sizes must be positive; if either is 0 or negative, or the target is not a
        // ViewTarget, nothing is resized.
        if (widthDp > 0 && heightDp > 0 && target instanceof ViewTarget) {
            View view = ((ViewTarget<?, ?>) target).getView();
            // Example: 48 dp at density 2.625 gives Math.round(126.0) = 126 px, and 50 dp gives
            // Math.round(131.25) = 131 px.
            float density = view.getResources().getDisplayMetrics().density;
            // The existing layout params are changed in place and set again so the view lays out
            // with the new size; the view must already have layout params.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Math.round(widthDp * density);
            params.height = Math.round(heightDp * density);
            view.setLayoutParams(params);
        }
        return false;
    }
}
