/*
 * Copies the five views NavigationDrawerFragment reads from its inflated drawer layout into its
 * package-private fields, looking each up by id, and sets them back to null on unbind. One binder
 * holds one fragment and can be unbound only once.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.view.AttachmentLayout;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  /**
   * Each lookup is required: a view missing from source, or of another type, stops binding with an
   * error that quotes the field description given here.
   */
  public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
    this.target = target;

    target.mDrawerListView = Utils.findRequiredViewAsType(source, R.id.modules_lv, "field 'mDrawerListView'", ListView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.profile_picture, "field 'userPhoto'", AttachmentLayout.class);
    target.sydero_logo = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_logo, "field 'sydero_logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // Clearing target before the fields makes a second unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerListView = null;
    target.username = null;
    target.email = null;
    target.userPhoto = null;
    target.sydero_logo = null;
  }
}
