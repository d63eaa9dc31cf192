/*
 * Looks up the six views that RequestDetailInfoFragment declares and assigns them to its fields,
 * then clears those fields on unbind. No listeners are attached, so unbind only nulls fields, and
 * a second unbind throws IllegalStateException.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.view.TextViewAwesome;

public class RequestDetailInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a later unbind sees null and throws.
   */
  private RequestDetailInfoFragment target;

  public RequestDetailInfoFragment_ViewBinding(RequestDetailInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or its view has a different class; the quoted name is
    // used in that message.
    target.containerLogo = Utils.findRequiredViewAsType(source, R.id.request_detail_icon_container, "field 'containerLogo'", LinearLayout.class);
    // The layout view must be a TextViewAwesome or a subclass for this cast check to pass.
    target.requestDetailIcon = Utils.findRequiredViewAsType(source, R.id.request_detail_icon, "field 'requestDetailIcon'", TextViewAwesome.class);
    target.requestDetailBP = Utils.findRequiredViewAsType(source, R.id.request_detail_bp, "field 'requestDetailBP'", TextView.class);
    target.requestDetailSummary = Utils.findRequiredViewAsType(source, R.id.request_detail_summary, "field 'requestDetailSummary'", TextView.class);
    target.requestDetailDocNo = Utils.findRequiredViewAsType(source, R.id.request_detail_doc_no, "field 'requestDetailDocNo'", TextView.class);
    target.requestDetailQuantity = Utils.findRequiredViewAsType(source, R.id.request_detail_quantity, "field 'requestDetailQuantity'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestDetailInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLogo = null;
    target.requestDetailIcon = null;
    target.requestDetailBP = null;
    target.requestDetailSummary = null;
    target.requestDetailDocNo = null;
    target.requestDetailQuantity = null;
  }
}
