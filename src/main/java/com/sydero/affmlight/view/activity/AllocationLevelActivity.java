/*
 * Shows AllocationLevelFragment under the app bar, with the layout's toolbar set as the support
 * action bar.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.AllocationLevelFragment;

/**
 * Hosts AllocationLevelFragment, which reads the extra "afgo_team_member_id" from this intent.
 */
public class AllocationLevelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        // setContentView must come first, or findViewById cannot find the toolbar.
        setSupportActionBar(findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            showFragment(new AllocationLevelFragment(), R.id.container, false, null);
        }
    }
}
