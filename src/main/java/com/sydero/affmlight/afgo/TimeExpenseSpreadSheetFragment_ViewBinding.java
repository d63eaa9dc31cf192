/*
 * Binds the fragment's recycler view, save button and five total-hour fields. It routes taps on
 * the save button to saveChanges through DebouncingOnClickListener, so a rapid double tap runs it
 * once. unbind sets the fields to null and detaches the click listener, and a second call throws
 * IllegalStateException because target is already null.
 */
package com.sydero.affmlight.afgo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class TimeExpenseSpreadSheetFragment_ViewBinding implements Unbinder {
  private TimeExpenseSpreadSheetFragment target;

  private View saveChangesView;

  @UiThread
  public TimeExpenseSpreadSheetFragment_ViewBinding(final TimeExpenseSpreadSheetFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One view backs both the field and the click method, so it is looked up once and kept in
    // saveChangesView for unbind to detach.
    view = Utils.findRequiredView(source, R.id.save_change_btn, "field 'saveChangesButton' and method 'saveChanges'");
    target.saveChangesButton = Utils.castView(view, R.id.save_change_btn, "field 'saveChangesButton'", Button.class);
    saveChangesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveChanges();
      }
    });
    // The list order, mo through fr, is what updateTotalHours relies on when it indexes with
    // Weekday.ordinal().
    target.totalHoursWorkDay = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.total_hours_mo, "field 'totalHoursWorkDay'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.total_hours_tu, "field 'totalHoursWorkDay'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.total_hours_we, "field 'totalHoursWorkDay'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.total_hours_th, "field 'totalHoursWorkDay'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.total_hours_fr, "field 'totalHoursWorkDay'", EditText.class));
  }

  @Override
  public void unbind() {
    TimeExpenseSpreadSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.saveChangesButton = null;
    target.totalHoursWorkDay = null;

    // Detaching the listener drops the anonymous listener's reference to the fragment along with
    // the view.
    saveChangesView.setOnClickListener(null);
    saveChangesView = null;
  }
}
