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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This is a plain cast. It is null only when getActivity() is null and throws if getActivity() is not a
     * MainActivity.
     */
    MainActivity getMainActivityOrNull() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Returns null instead of throwing when getActivity() is not a BaseActivity.
     */
    private ActionBar getActionBarSafe() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getSupportActionBar();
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
                actionBar.setTitle(getDrawerItem().translation);
            }
        }
    }

}
