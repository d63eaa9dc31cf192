package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.view.AFPProgressBar;
import com.sydero.affmlight.view.view.AttachmentLayout;

/**
 * Binds UserInfoFragment's views from the layout. Clicks on profile_picture are routed to
 * profilePictureHandler through a DebouncingOnClickListener.
 */
public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  private View profilePictureView;

  public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.profile_picture, "field 'profilePic' and method 'profilePictureHandler'");
    target.profilePic = Utils.castView(view, R.id.profile_picture, "field 'profilePic'", AttachmentLayout.class);
    // Kept so unbind can remove the click listener.
    profilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.profilePictureHandler();
      }
    });
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.tell = Utils.findRequiredViewAsType(source, R.id.tell, "field 'tell'", TextView.class);
    target.overtime = Utils.findRequiredViewAsType(source, R.id.overtime, "field 'overtime'", TextView.class);
    target.unjustified = Utils.findRequiredViewAsType(source, R.id.unjustified_hours, "field 'unjustified'", TextView.class);
    target.progressBarHolidaysAcc = Utils.findRequiredViewAsType(source, R.id.progress_bar_holidays_acc, "field 'progressBarHolidaysAcc'", AFPProgressBar.class);
    target.progressBarHolidaysUsed = Utils.findRequiredViewAsType(source, R.id.progress_bar_holidays_used, "field 'progressBarHolidaysUsed'", AFPProgressBar.class);
    target.cbDrafted = Utils.findRequiredViewAsType(source, R.id.cb_drafted, "field 'cbDrafted'", CheckBox.class);
    target.cbCompleted = Utils.findRequiredViewAsType(source, R.id.cb_completed, "field 'cbCompleted'", CheckBox.class);
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePic = null;
    target.contactName = null;
    target.email = null;
    target.tell = null;
    target.overtime = null;
    target.unjustified = null;
    target.progressBarHolidaysAcc = null;
    target.progressBarHolidaysUsed = null;
    target.cbDrafted = null;
    target.cbCompleted = null;

    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
  }
}
