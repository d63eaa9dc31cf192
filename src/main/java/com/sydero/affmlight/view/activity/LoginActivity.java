/*
 * Opens the login screen: it inflates the shared app-bar layout, installs its toolbar as the
 * action bar and, on a first start, shows a LoginFragment in R.id.container.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.LoginFragment;

/**
 * The launcher screen. It hosts LoginFragment; SydeRoApplication.ensureLoggedIn never redirects
 * it, so it is where every other screen sends a user without a valid account.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app_bar_layout must contain both R.id.toolbar and R.id.container, which are looked up
        // next.
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment(new LoginFragment(), R.id.container, false, null);
        }
    }
}
