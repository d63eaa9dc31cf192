/*
 * Shows a UserInfoFragment for the business partner and user ids from the starting intent, under a
 * toolbar with an up button. The fragment is created only on first creation and placed in the
 * container.
 */
package com.sydero.affmlight.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.UserInfoFragment;

public class UserInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment, with a photo it waits for.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A missing AD_User_ID or C_BPartner_ID extra reaches the fragment as -1.
        long adUserId = intent.getLongExtra("AD_User_ID", -1);
        UserInfoFragment fragment = (UserInfoFragment) UserInfoFragment.newInstance(intent.getLongExtra("C_BPartner_ID", -1), adUserId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
