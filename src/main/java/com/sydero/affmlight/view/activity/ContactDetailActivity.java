/*
 * Sets up the contact detail screen: it inflates its own layout, installs the toolbar as the
 * action bar and, on a first start only, places a new ContactDetailFragment. No arguments are
 * handed over here.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.ContactDetailFragment;

/**
 * Hosts ContactDetailFragment under R.id.fragment, where the fragment looks itself up. The
 * fragment reads the extra "AD_User_ID" or "AFGO_TeamMember_ID" from this intent.
 */
public class ContactDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        // A recreated activity gets the fragment back from the saved state. Replacing it again
        // would throw away the restored fragment and its state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, new ContactDetailFragment());
            ft.commit();
        }
    }
}
