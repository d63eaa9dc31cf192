/*
 * Shows RequestsFragment in its container and, when the fragment reports a selected request,
 * finishes with that request's id. A cancelled result is set up front, so leaving without a pick
 * still sends a defined answer.
 */
package com.sydero.affmlight.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afts.RequestsFragment;
import com.sydero.affmlight.model.AFTSRequest;

/**
 * Lets the user pick a request. Returns its R_Request_ID as "REQUEST_SELECTED" with RESULT_OK.
 */
public class AFTSRequestPickerActivity extends BaseActivity implements RequestsFragment.OnRequestSelectedListener {

    @Override
    public void onRequestSelected(AFTSRequest request) {
        // The launching intent is reused as the result, so any extras the caller put in come back
        // together with REQUEST_SELECTED.
        Intent returnIntent = getIntent();
        // Stored as a primitive long, so the caller reads it with getLongExtra.
        returnIntent.putExtra("REQUEST_SELECTED", request.getId().longValue());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            showFragment(new RequestsFragment(), R.id.container, false, null);
        }
        // Leaving without a pick returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
    }
}
