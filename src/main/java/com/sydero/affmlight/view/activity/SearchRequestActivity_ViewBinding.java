/*
 * Binds the toolbar of a SearchRequestActivity when the binding is constructed and sets it back to
 * null in unbind. Because unbind also clears the stored target, a second call throws
 * IllegalStateException.
 */
package com.sydero.affmlight.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class SearchRequestActivity_ViewBinding implements Unbinder {
  private SearchRequestActivity target;

  public SearchRequestActivity_ViewBinding(SearchRequestActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the source has no view with this id, or if
    // the view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SearchRequestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
