/*
 * Builds a two-pane screen for one contact: an add-relation form and the relations view. Both
 * fragments are created from the same partner and user ids, read from the launching intent, and
 * both are placed in one transaction on a first start only.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.NetworkAddFragment;
import com.sydero.affmlight.view.fragment.NetworkViewFragment;

/**
 * Shows the relations network of the contact in the extras "C_BPartner_ID" and "AD_User_ID",
 * with the form for adding a relation above it.
 */
public class NetworkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            // A missing extra becomes 0 for either id, and 0 is then passed to both fragments
            // unchanged.
            long bPartnerId = getIntent().getLongExtra("C_BPartner_ID", 0);
            long userId = getIntent().getLongExtra("AD_User_ID", 0);
            // One commit places both panes together. On recreation both are restored instead.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.network_add_container, NetworkAddFragment.newInstance(bPartnerId, userId));
            ft.replace(R.id.network_view_container, NetworkViewFragment.newInstance(bPartnerId, userId));
            ft.commit();
        }
    }
}
