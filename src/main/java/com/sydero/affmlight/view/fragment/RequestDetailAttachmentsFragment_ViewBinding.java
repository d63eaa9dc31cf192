/*
 * Binds RequestDetailAttachmentsFragment's recycler view from the inflated layout by id and sets
 * it back to null on unbind, which may run only once per binder.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class RequestDetailAttachmentsFragment_ViewBinding implements Unbinder {
  private RequestDetailAttachmentsFragment target;

  public RequestDetailAttachmentsFragment_ViewBinding(
      RequestDetailAttachmentsFragment target,
      View source) {
    this.target = target;

    // Binding stops with an error quoting the field if recycler_view is absent or is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RequestDetailAttachmentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
