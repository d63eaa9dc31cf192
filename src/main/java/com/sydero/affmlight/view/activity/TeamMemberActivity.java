/*
 * Shows the team member layout without reading any intent extras or saved state, and passes every
 * menu selection to BaseActivity.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.sydero.affmlight.R;

public class TeamMemberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
