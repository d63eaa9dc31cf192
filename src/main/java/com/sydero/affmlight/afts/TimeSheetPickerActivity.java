/*
 * Lets the user pick a time sheet from TimeSheetListFragment and returns its AFTS_TimeSheet_ID as
 * the "timeSheetSelected" extra with RESULT_OK, which TimeSheetLineFragment reads under request
 * code 10. The toolbar title arrives through a Translator callback. Leaving without a tap keeps
 * the RESULT_CANCELED set in onCreate.
 */
package com.sydero.affmlight.afts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.view.activity.BaseActivity;

public class TimeSheetPickerActivity extends BaseActivity implements TimeSheetListFragment.OnTimeSheetClickListener {

    @Override
    public void onTimeSheetClicked(int position, TimeSheet timeSheet) {

        // The launching intent is reused as the result, so any extras it was started with go back
        // along with the pick.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("timeSheetSelected", timeSheet.getAFTS_TimeSheet_ID());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Translator.getInstance().getTranslation(translation ->
                            actionBar.setTitle(translation.get("AFTS_TimeSheet_ID"))
                    , new String[]{"AFTS_TimeSheet_ID"});
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, new TimeSheetListFragment());
        ft.commit();


        // Default result until a sheet is tapped.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning false keeps any options menu from being shown.
        menu.clear();
        return false;
    }
}
