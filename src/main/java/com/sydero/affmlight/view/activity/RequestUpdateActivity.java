/*
 * Hosts the request update form for one user. The user id is copied from the launching intent into
 * the fragment's argument bundle, and the fragment keeps its arguments when the system recreates
 * it.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.RequestUpdateFragment;

/**
 * Hosts RequestUpdateFragment for the user in the extra "AD_User_ID".
 */
public class RequestUpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            RequestUpdateFragment fragment = new RequestUpdateFragment();
            Bundle args = new Bundle();
            // A missing extra is stored as 0.
            args.putLong("AD_User_ID", getIntent().getLongExtra("AD_User_ID", 0));
            fragment.setArguments(args);
            showFragment(fragment, R.id.container, false, null);
        }
    }
}
