package com.sydero.affmlight.view.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.view.activity.MainActivity;

/**
 * A fragment reachable from the navigation drawer. On attach, it puts its drawer item's
 * translation on the action bar.
 */
public abstract class NavigationFragment extends BaseFragment {

    public abstract NavigationDrawerItem getDrawerItem();

    @Override
    public void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);
    }

    /**
     * This is a plain cast. It is null only when G() is null and throws if G() is not a
     * MainActivity.
     */
    MainActivity getMainActivityOrNull() {
        return (MainActivity) this.G();
    }

    /**
     * Returns null instead of throwing when G() is not a BaseActivity.
     */
    private ActionBar getActionBarSafe() {
        if (G() instanceof BaseActivity) {
            return ((BaseActivity) G()).getSupportActionBar();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getDrawerItem is called during attach, so subclasses must return it without relying on
        // state set up later.
        if (getDrawerItem().translation != null) {
            ActionBar actionBar = getActionBarSafe();
            if (actionBar != null) {
                actionBar.B(getDrawerItem().translation);
            }
        }
    }

}
