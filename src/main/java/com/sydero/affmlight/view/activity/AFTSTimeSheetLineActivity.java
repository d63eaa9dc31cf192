/*
 * Puts up the toolbar layout and, on first creation, puts TimeSheetLineFragment into the
 * container.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afts.TimeSheetLineFragment;

/**
 * Shows the lines of one sheet. The intent extras ("AFTS_Timesheet_ID" and optionally "readOnly")
 * become the arguments of TimeSheetLineFragment; the line editor and the read-only line view
 * replace it in the same container.
 */
public class AFTSTimeSheetLineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Skipped on recreation, when the fragment manager brings the fragment back with its
        // arguments.
        if (savedInstanceState == null) {
            TimeSheetLineFragment fragment = new TimeSheetLineFragment();
            // An intent without extras gives the fragment null arguments.
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, R.id.container, false, null);
        }
    }
}
