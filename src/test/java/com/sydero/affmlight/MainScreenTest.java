/*
 * Checks the main screen's navigation drawer and content area after a login done by the inherited
 * logIn helper. Drawer entries are read back from the ListView adapter, and the shown page from
 * the fragment in R.id.container. Entry positions come from
 * NavigationDrawerItem.getNavigationDrawerPosition over the current Module list, so no index that
 * shifts with the user's modules is hard-coded.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sydero.affmlight.afgo.TimeExpenseSheetFragment;
import com.sydero.affmlight.afts.RequestsFragment;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.fragment.WorkflowListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen: its drawer lists the entries of the user's modules, choosing one shows its
 * fragment, and a sync notification's extra opens a given entry.
 */
public class MainScreenTest extends AppTest {

    /**
     * Copies the adapter's items in order, so comparing lists checks both which entries appear and
     * their order.
     */
    private static List<NavigationDrawerItem> drawerEntries(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.modules_lv)).getAdapter();
        List<NavigationDrawerItem> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add((NavigationDrawerItem) adapter.getItem(i));
        }
        return entries;
    }

    /**
     * Returns the fragment currently in the container view, or null before any has been added.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerShowsOneEntryPerModuleOfTheUser() {
        MainActivity main = logIn();
        // With every module present, all NavigationDrawerItem values appear in declaration order.
        assertEquals(Arrays.asList(NavigationDrawerItem.values()), drawerEntries(main));
        assertEquals("Requests", NavigationDrawerItem.REQUESTS.translation);
        assertTrue(shown(main) instanceof WorkflowListFragment);

        // Without the time sheet module (afts) its two entries are gone.
        AppDatabase.getInstance().executeUpdate("DELETE FROM AAPP_Module WHERE Value = ?", "afts");
        // The test builds a fresh MainActivity to see the change; the four remaining entries keep
        // their relative order.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(NavigationDrawerItem.WORK_FLOWS, NavigationDrawerItem.TEAM_MEMBER,
                NavigationDrawerItem.B_PARTNER_INFO, NavigationDrawerItem.TIME_EXPENSE), drawerEntries(next));
    }

    @Test
    public void choosingAnEntryShowsItsFragment() {
        MainActivity main = logIn();
        ListView list = main.findViewById(R.id.modules_lv);
        // The position depends on which modules exist, so it is computed rather than fixed.
        int position = NavigationDrawerItem.REQUESTS.getNavigationDrawerPosition(Module.getModules());

        // Simulates a tap using the adapter's own view for that row; both the position and the id
        // are given as the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The drawer, open at the first start, slides shut before the entry is shown; Robolectric
        // draws no frames, so the slide is ended at once.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        assertTrue("entry not shown", waitUntil(() -> shown(main) instanceof RequestsFragment));
        // The action bar title follows the chosen entry's translated name.
        assertEquals("Requests", main.getSupportActionBar().getTitle());
    }

    @Test
    public void notificationExtraSelectsItsEntry() {
        logIn();
        int position = NavigationDrawerItem.TIME_EXPENSE.getNavigationDrawerPosition(Module.getModules());
        // The extra carries a drawer position, as the intent from a sync notification does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("selected_navigation_drawer_position_by_notification", position);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue("entry not shown", waitUntil(() -> shown(main) instanceof TimeExpenseSheetFragment));
        // The list's checked item must match, so the drawer highlights the entry opened from the
        // notification.
        assertEquals(position, ((ListView) main.findViewById(R.id.modules_lv)).getCheckedItemPosition());
    }
}
