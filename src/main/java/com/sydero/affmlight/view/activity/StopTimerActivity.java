/*
 * Shows a TimeSheetLineDetailFragment for the request named in the starting intent, either for a
 * product line or for the time tracked by that request's timer. On first creation, a non-zero
 * productId selects the product form with unit EA. Otherwise the timer's hours and minutes become
 * a decimal-hours quantity and the timer is removed. After recreation, the fragment already in the
 * container is put back in it.
 */
package com.sydero.affmlight.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afts.TimeSheetLineDetailFragment;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.sync.TimerService;

public class StopTimerActivity extends BaseActivity {
    private static final String TAG = StopTimerActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_layout);
        // Binding must follow setContentView, which creates the toolbar that the binding looks up.
        ButterKnife.bind(this);
        Fragment fragment = null;
        setSupportActionBar(this.toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            Intent i = getIntent();
            // Missing requestId or productId extras read as 0; a productId of 0 selects the timer
            // path below.
            long rRequestId = i.getLongExtra("requestId", 0);
            long productId = i.getLongExtra("productId", 0);
            Logger.verbose(TAG, "onCreate: R_Request_ID=" + rRequestId);
            String productName = null;
            if (i.hasExtra("ProductName")) {
                productName = i.getStringExtra("ProductName");
            }
            if (productId != 0) {
                fragment = TimeSheetLineDetailFragment.newInstanceForProduct(rRequestId, productId, productName, "EA");
            } else {
                TimerService.TimerManager timerManager = TimerService.TimerManager.getInstance();
                // The hours and minutes are read before removeTimer runs for this request.
                fragment = TimeSheetLineDetailFragment.newInstanceForQty(AppUtils.toDecimalHours(timerManager.getHours(rRequestId), timerManager.getMinutes(rRequestId)), rRequestId);
                // The removal is guarded only by whether any timer exists, not by whether this
                // request has one.
                if (timerManager.hasTimers()) {
                    timerManager.removeTimer(rRequestId);
                }
            }
        }
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
