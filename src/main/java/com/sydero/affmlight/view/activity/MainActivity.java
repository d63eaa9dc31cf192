/*
 * Builds the main screen around a navigation drawer fragment taken from the inflated layout.
 * onCreate loads the modules, inflates the layout, preselects a drawer entry if the launching
 * notification named one, and then wires the drawer to the drawer layout. The drawer calls back
 * with the chosen item, and that item's fragment is shown in the container. A click in the time
 * sheet list opens the line screen, and a logout is passed on to the base class.
 */
package com.sydero.affmlight.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afts.TimeSheetListFragment;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.view.fragment.NavigationDrawerFragment;

/**
 * The main screen: a drawer with one entry per available module, and the chosen entry's fragment
 * in the container.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        TimeSheetListFragment.OnTimeSheetClickListener {

    /**
     * Looked up once in onCreate and used only there.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer fragment reads the modules while the layout is inflated.
        loadModules();
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Found by id in the inflated layout, so this line must follow setContentView.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // A sync notification names the drawer entry to open; positions past the list are ignored.
        // It is chosen before setUp: a drawer opened and closed before the first layout never
        // reports the close, so the entry would not be shown.
        int position = getIntent().getIntExtra("selected_navigation_drawer_position_by_notification", -1);
        // -1 is the default when the launch did not come from a notification, and then no entry is
        // preselected.
        if (position >= 0) {
            navigationDrawerFragment.selectDrawerItem(position);
        }
        navigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        navigationDrawerFragment.setDrawerEnabled(true);
    }

    @Override
    public void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem) {
        // getInstance() gives the fragment for the entry, and name() is passed to showFragment
        // along with it.
        showFragment(navigationDrawerItem.getInstance(), R.id.container, false, navigationDrawerItem.name());
    }

    /**
     * Opens the lines of the chosen time sheet; a sheet that can no longer change opens read only.
     */
    @Override
    public void onTimeSheetClicked(int position, TimeSheet timeSheet) {
        Intent intent = new Intent(this, AFTSTimeSheetLineActivity.class);
        // getId() is unboxed, so the sheet must have an id.
        intent.putExtra("AFTS_Timesheet_ID", timeSheet.getId().longValue());
        // Boolean.TRUE.equals makes a null isUpdatable count as not updatable, so such a sheet
        // opens read only.
        intent.putExtra("readOnly", !Boolean.TRUE.equals(timeSheet.isUpdatable()));
        startActivity(intent);
    }

    /**
     * Called by SydeRoAppUser.logout once the token is cleared.
     */
    public void onLogout() {
        logout();
    }
}
