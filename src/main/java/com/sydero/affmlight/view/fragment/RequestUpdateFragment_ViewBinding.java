/*
 * Assigns the two lists, the type spinner and the input field of RequestUpdateFragment from its
 * view, and clears them on unbind. No listeners are attached, and a second unbind throws
 * IllegalStateException.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class RequestUpdateFragment_ViewBinding implements Unbinder {
  private RequestUpdateFragment target;

  public RequestUpdateFragment_ViewBinding(RequestUpdateFragment target, View source) {
    this.target = target;

    // Throws if the id is absent or its view is not of the stated class; the quoted name is used
    // in that message.
    target.listViewLogBook = Utils.findRequiredViewAsType(source, R.id.listViewReqUpdates, "field 'listViewLogBook'", ListView.class);
    target.listViewRequest = Utils.findRequiredViewAsType(source, R.id.listViewRequest, "field 'listViewRequest'", ListView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'spinner'", Spinner.class);
    target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestUpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails at the check above.
    this.target = null;

    target.listViewLogBook = null;
    target.listViewRequest = null;
    target.spinner = null;
    target.result = null;
  }
}
