/*
 * Binds the three buttons of RequestDetailTimerFragment to both its fields and its click handlers,
 * and binds the elapsed-time label to a field only. Each clickable view is found once, cast to its
 * field type and given a debounced listener. The raw views are kept so unbind can remove those
 * listeners. unbind clears the fields and listeners and throws if it is called twice.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class RequestDetailTimerFragment_ViewBinding implements Unbinder {
  private RequestDetailTimerFragment target;

  private View viewCreateTimesheetLine;

  private View viewCancelTimer;

  private View viewStartTimer;

  public RequestDetailTimerFragment_ViewBinding(final RequestDetailTimerFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView checks only that the view exists; castView then throws if its class does
    // not match the field type.
    view = Utils.findRequiredView(source, R.id.createtimesheet_request_detail, "field 'createTimesheetLine' and method 'createTimeSheetLine'");
    target.createTimesheetLine = Utils.castView(view, R.id.createtimesheet_request_detail, "field 'createTimesheetLine'", Button.class);
    viewCreateTimesheetLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no argument, so the clicked view p0 is not passed on.
        target.createTimeSheetLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.request_detail_cancel_timer, "field 'cancelTimer' and method 'cancelTimer'");
    target.cancelTimer = Utils.castView(view, R.id.request_detail_cancel_timer, "field 'cancelTimer'", Button.class);
    viewCancelTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_timer, "field 'startTimer' and method 'startTimer'");
    // The field is a TextView, so any TextView subclass, including a Button, satisfies the cast.
    target.startTimer = Utils.castView(view, R.id.start_timer, "field 'startTimer'", TextView.class);
    viewStartTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTimer();
      }
    });
    // Field only: the timer label gets no click listener.
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer_request_detail, "field 'timer'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestDetailTimerFragment target = this.target;
    // A repeated unbind throws before touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createTimesheetLine = null;
    target.cancelTimer = null;
    target.startTimer = null;
    target.timer = null;

    viewCreateTimesheetLine.setOnClickListener(null);
    viewCreateTimesheetLine = null;
    viewCancelTimer.setOnClickListener(null);
    viewCancelTimer = null;
    viewStartTimer.setOnClickListener(null);
    viewStartTimer = null;
  }
}
