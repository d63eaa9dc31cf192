/*
 * Finds the five views of the alert layout inside a root view and assigns them to the dialog's
 * fields. The unbind method clears those fields, and it can run only once.
 */
package com.sydero.affmlight.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class SydeRoAlertDialog_ViewBinding implements Unbinder {

  private SydeRoAlertDialog target;

  public SydeRoAlertDialog_ViewBinding(SydeRoAlertDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view. The quoted text names the
    // field in that error.
    target.progressView = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressView'");
    target.positiveBtn = Utils.findRequiredViewAsType(source, R.id.btn_positive, "field 'positiveBtn'", Button.class);
    target.negativeBtn = Utils.findRequiredViewAsType(source, R.id.btn_negative, "field 'negativeBtn'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.descriptionTextView = Utils
        .findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SydeRoAlertDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields makes a second unbind hit the null check and throw.
    this.target = null;

    target.progressView = null;
    target.positiveBtn = null;
    target.negativeBtn = null;
    target.title = null;
    target.descriptionTextView = null;
  }
}
