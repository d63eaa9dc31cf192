/*
 * Lets the user create a time sheet in a hosted fragment and hands the new sheet's id back to the
 * activity that started this one for a result. The fragment reports the new sheet through the
 * TimeSheetListener callback, which builds the result intent and closes the screen.
 */
package com.sydero.affmlight.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.view.fragment.NewTimeSheetFragment;

/**
 * Hosts NewTimeSheetFragment. A created sheet is returned with RESULT_OK as "time_sheet_id".
 */
public class CreateAFTSTimeSheetActivity extends BaseActivity implements NewTimeSheetFragment.TimeSheetListener {

    @Override
    public void onTimeSheetCreated(TimeSheet timeSheet) {
        Intent data = new Intent();
        // getId() is unboxed to a long, so the created sheet must already carry an id.
        data.putExtra("time_sheet_id", timeSheet.getId().longValue());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Skipped on recreation, when the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            showFragment(new NewTimeSheetFragment(), R.id.container, false, null);
        }
    }
}
