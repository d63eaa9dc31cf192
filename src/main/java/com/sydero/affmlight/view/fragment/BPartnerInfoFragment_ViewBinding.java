/*
 * Finds the progress bar by id in the inflated view and stores it in the fragment's field,
 * throwing if it is missing; unbind clears the field and the target, and a second unbind throws
 * IllegalStateException.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class BPartnerInfoFragment_ViewBinding implements Unbinder {
  private BPartnerInfoFragment target;

  public BPartnerInfoFragment_ViewBinding(BPartnerInfoFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BPartnerInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
