/*
 * Wires TimeSheetLineFragment's ButterKnife fields and click handlers to an inflated view and
 * undoes that on unbind. The constructor fills the four view fields and fails through
 * Utils.findRequiredView when a required id is missing, the quoted strings naming the field or
 * method in that error. The add_time and add_product buttons call addTime and addProduct through
 * DebouncingOnClickListener, which drops rapid repeat clicks. unbind nulls the fields, detaches
 * both click listeners and throws if called a second time.
 */
package com.sydero.affmlight.afts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.github.clans.fab.FloatingActionMenu;

public class TimeSheetLineFragment_ViewBinding implements Unbinder {
    private TimeSheetLineFragment target;

    /**
     * Kept so unbind can detach their click listeners.
     */
    private View addTimeButton;
    private View addProductButton;

    public TimeSheetLineFragment_ViewBinding(final TimeSheetLineFragment target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.fabMenu = Utils.findRequiredViewAsType(source, R.id.floating_action_button_menu, "field 'fabMenu'", FloatingActionMenu.class);
        View view;
        view = Utils.findRequiredView(source, R.id.add_time, "method 'addTime'");

        this.addTimeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.addTime();
            }
        });
        view = Utils.findRequiredView(source , R.id.add_product, "method 'addProduct'");
        addProductButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.addProduct();
            }
        });
    }

    @Override
    public void unbind() {
        TimeSheetLineFragment target1 = target;
        // A null target means unbind already ran; the check makes a second call fail here instead
        // of dereferencing the nulled button fields.
        if (target1 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            target1.progressBar = null;
            target1.recyclerView = null;
            target1.swipeRefresh = null;
            target1.fabMenu = null;

            addTimeButton.setOnClickListener(null);
            addTimeButton = null;
            addProductButton.setOnClickListener(null);
            addProductButton = null;
        }
    }
}
