/*
 * Sets up the request search screen. ButterKnife binds the toolbar field, which becomes the action
 * bar with an up arrow. On a first start a RequestSearchFragment created with false is placed in
 * R.id.container.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.RequestSearchFragment;

/**
 * Hosts the request search. The fragment reads "REQUEST_SEARCH_RETURN" from this activity's intent
 * and sets the result.
 */
public class SearchRequestActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        // Must come after setContentView, because binding looks up R.id.toolbar among the inflated
        // views. Before that call the field is still null.
        ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the search fragment instead of this adding a
        // new one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, RequestSearchFragment.newInstance(false));
            ft.commit();
        }
    }
}
