package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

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
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            showFragment(new GalleryFragment(), R.id.container, false, null);
        }
    }
}
