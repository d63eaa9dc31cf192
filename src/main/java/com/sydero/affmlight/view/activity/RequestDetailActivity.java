/*
 * Opens the detail screen of a single request: it inflates the shared app-bar layout, shows an up
 * arrow in the toolbar and places a RequestDetailFragment, built for the id from the intent, in
 * R.id.container.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.RequestDetailFragment;

/**
 * Shows one request, given by its R_Request_ID in the extra "req_id".
 */
public class RequestDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar is set, and then the arrow is
        // skipped.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            // A missing "req_id" gives 0, which goes to the fragment unchanged.
            long requestId = getIntent().getLongExtra("req_id", 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, RequestDetailFragment.newInstance(requestId));
            ft.commit();
        }
    }
}
