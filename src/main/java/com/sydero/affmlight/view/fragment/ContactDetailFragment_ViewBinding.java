/*
 * Fills the fragment's nine view fields from the inflated layout by id. Each lookup needs the view
 * to exist with the stated type, or it throws with the field name in the message. unbind sets each
 * field and the stored target to null, so the fragment must not use those views afterwards.
 * Calling unbind a second time throws IllegalStateException.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.view.AttachmentLayout;

public class ContactDetailFragment_ViewBinding implements Unbinder {
  private ContactDetailFragment target;

  public ContactDetailFragment_ViewBinding(ContactDetailFragment target, View source) {
    this.target = target;

    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.profilePicture, "field 'profilePicture'", AttachmentLayout.class);
    target.callBp = Utils.findRequiredViewAsType(source, R.id.call, "field 'callBp'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.updates = Utils.findRequiredViewAsType(source, R.id.updates, "field 'updates'", TextView.class);
    target.network = Utils.findRequiredViewAsType(source, R.id.network, "field 'network'", TextView.class);
    target.callBpEt = Utils.findRequiredViewAsType(source, R.id.call_et, "field 'callBpEt'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.addressEt = Utils.findRequiredViewAsType(source, R.id.address_et, "field 'addressEt'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePicture = null;
    target.callBp = null;
    target.email = null;
    target.address = null;
    target.updates = null;
    target.network = null;
    target.callBpEt = null;
    target.emailEt = null;
    target.addressEt = null;
  }
}
