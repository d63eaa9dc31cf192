/*
 * A plain host screen: it inflates the shared app-bar layout, installs its toolbar and, on a first
 * start only, shows a new GalleryFragment in R.id.container.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.GalleryFragment;

/**
 * Hosts GalleryFragment, which reads the extra "attachmentIds" from this intent.
 */
public class GalleryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Skipped on recreation, when the saved state brings the fragment back.
        if (savedInstanceState == null) {
            showFragment(new GalleryFragment(), R.id.container, false, null);
        }
    }
}
