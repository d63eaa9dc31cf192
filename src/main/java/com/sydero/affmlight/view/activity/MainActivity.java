package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.view.fragment.NavigationDrawerFragment;

/**
 * The main screen: a drawer with one entry per available module, and the chosen entry's fragment
 * in the container.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer fragment reads the modules while the layout is inflated.
        loadModules();
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        navigationDrawerFragment.setDrawerEnabled(true);

        // A sync notification names the drawer entry to open; positions past the list are ignored.
        int position = getIntent().getIntExtra("selected_navigation_drawer_position_by_notification", -1);
        if (position >= 0) {
            navigationDrawerFragment.selectDrawerItem(position);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem) {
        showFragment(navigationDrawerItem.getInstance(), R.id.container, false, navigationDrawerItem.name());
    }

    /**
     * Called by SydeRoAppUser.logout once the token is cleared.
     */
    public void onLogout() {
        logout();
    }
}
