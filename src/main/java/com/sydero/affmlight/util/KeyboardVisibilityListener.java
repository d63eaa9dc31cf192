/*
 * Reports keyboard opening and closing for an activity by watching global layouts of its content
 * view. register creates one instance per callback and keeps it in a static map, replacing any
 * earlier one for that callback; unregister detaches it and drops the entry. Each layout pass
 * compares the window's visible height with the root view's height and calls back only when the
 * state flips.
 */
package com.sydero.affmlight.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Utility class to perform an action according to the current state of the keyboard visibility
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Holds each instance, and with it the activity's view, until unregister is called for its
     * callback.
     */
    private static HashMap<OnVisibilityChangedListener, KeyboardVisibilityListener> listeners = new HashMap<>();
    private View rootView;
    private OnVisibilityChangedListener callback;
    /**
     * Null until the first layout, so the first pass always reports a state.
     */
    private Boolean keyboardOpen = null;
    private float density;


    /**
     * Constructor
     * @param activity The activity
     * @param callback Callback for onVisibilityChanged
     */
    private KeyboardVisibilityListener(Activity activity, OnVisibilityChangedListener callback) {
        this.callback = callback;
        ViewGroup contentViewGroup = activity.findViewById(android.R.id.content);
        this.rootView = contentViewGroup.getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        density = activity.getResources().getDisplayMetrics().density;
    }


    public static void register(Activity activity, OnVisibilityChangedListener listener) {
        unregister(listener);
        listeners.put(listener, new KeyboardVisibilityListener(activity, listener));
    }

    public static void unregister(OnVisibilityChangedListener listener) {
        if (listeners.containsKey(listener)) {
            KeyboardVisibilityListener keyboardVisibilityListener = listeners.get(listener);
            if (keyboardVisibilityListener != null) {
                keyboardVisibilityListener.detach();
            }
            listeners.remove(listener);
        }
    }

    private void detach() {
        // Cleared so that onGlobalLayout reports nothing if it is called after detaching.
        callback = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // The keyboard counts as open when more than 180dp of the window is hidden
    @Override
    public void onGlobalLayout() {
        boolean keyboardOpen = false;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        final int maxDiff = 180;
        // Example at density 2.0: a root of 1920 px and a visible frame of 1200 px differ by 720
        // px, which is 360 dp, so the keyboard counts as open; a 100 px status bar alone is only
        // 50 dp.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        float heightDiffDp = heightDiff / density;
        if (heightDiffDp > maxDiff) {
            keyboardOpen = true;
        }
        if (callback != null) {
            if (this.keyboardOpen == null || keyboardOpen != this.keyboardOpen) {
                this.keyboardOpen = keyboardOpen;
                callback.onVisibilityChanged(keyboardOpen);
            }
        }
    }

    public interface OnVisibilityChangedListener {

        void onVisibilityChanged(boolean keyboardOpen);
    }
}
