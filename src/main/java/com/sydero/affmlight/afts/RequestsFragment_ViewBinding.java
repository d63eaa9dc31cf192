/*
 * Fills RequestsFragment's three view fields from an inflated root when ButterKnife binds it, and
 * unbind sets them back to null. Each lookup fails with an exception naming the field if the ID is
 * missing or the view has the wrong type.
 */
package com.sydero.affmlight.afts;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class RequestsFragment_ViewBinding implements Unbinder {
  private RequestsFragment target;

  public RequestsFragment_ViewBinding(RequestsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_requests, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RequestsFragment target = this.target;
    // Because target is nulled just after this check, a second unbind throws rather than clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loading = null;
    target.swipeRefresh = null;
  }
}
