/*
 * Binds the toolbar of a WorkflowDetailActivity when the binding is constructed and sets it back
 * to null in unbind. Because unbind also clears the stored target, calling it a second time throws
 * IllegalStateException.
 */
package com.sydero.affmlight.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class WorkflowDetailActivity_ViewBinding implements Unbinder {
  private WorkflowDetailActivity target;

  public WorkflowDetailActivity_ViewBinding(WorkflowDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WorkflowDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
