/*
 * Shows a custom alert with a title, an optional description and negative and positive buttons.
 * Texts and click listeners are collected in the Builder, copied into the dialog when it is built,
 * and applied to the views in onCreate. Views exist only after onCreate binds them. Until then,
 * setButtonText and setTitle store their text in the pending fields, which onCreate then applies.
 * After that, they write straight to the views.
 */
package com.sydero.affmlight.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.util.DrawableUtils;

public class SydeRoAlertDialog extends AlertDialog {

  /**
   * These stay null until ButterKnife binds them in onCreate, and the setters test that null to
   * know whether the layout exists yet.
   */
  @BindView(R.id.btn_negative)
  Button negativeBtn;
  @BindView(R.id.btn_positive)
  Button positiveBtn;
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.description)
  TextView descriptionTextView;
  @BindView(R.id.progress_bar)
  View progressView;

  /**
   * These are pending values copied from the Builder and applied to the views in onCreate.
   */
  private View.OnClickListener negativeClickListener;
  private View.OnClickListener positiveClickListener;
  private String negativeText;
  private String positiveText;
  private String titleText;
  private String descriptionText;

  SydeRoAlertDialog(Context context, Builder builder) {
    super(context);
    this.negativeClickListener = builder.negativeClickListener;
    this.negativeText = builder.negativeText;
    this.positiveClickListener = builder.positiveClickListener;
    this.positiveText = builder.positiveText;
    this.titleText = builder.title;
    this.descriptionText = builder.description;
  }

  /**
   * The which argument is DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, and any other value
   * is ignored. For example, a call before show() stores the text, and onCreate later writes it to
   * the button. A call after show() sets the button text directly.
   */
  public void setButtonText(int which, String text) {
    switch (which) {
      case DialogInterface.BUTTON_NEGATIVE:
        if (negativeBtn == null) {
          negativeText = text;
          return;
        }
        negativeBtn.setText(text);
        break;
      case DialogInterface.BUTTON_POSITIVE:
        if (positiveBtn == null) {
          positiveText = text;
          return;
        }
        positiveBtn.setText(text);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before content is added, so this has to come before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_sydero_alert);
    Window window = getWindow();
    if (window != null) {
      // With a transparent window background, only the background drawn by dialog_sydero_alert
      // shows.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    ButterKnife.bind(this);

    DrawableUtils
        .setCompoundDrawableAt(descriptionTextView, R.drawable.ic_warning_theme_warning_24dp,
            getContext(), 2);
    // titleText may have been replaced by setTitle since the Builder copied it.
    title.setText(titleText);
    negativeBtn.setOnClickListener(negativeClickListener);
    negativeBtn.setText(negativeText);
    positiveBtn.setOnClickListener(positiveClickListener);
    positiveBtn.setText(positiveText);

    // A null description removes the view with GONE, so it takes no space in the layout.
    if (descriptionText != null) {
      descriptionTextView.setText(descriptionText);
    } else {
      descriptionTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public void setTitle(int title) {
    if (this.title != null) {
      this.title.setText(title);
    } else {
      this.titleText = getContext().getString(title);
    }
  }

  /**
   * Resource ids are resolved to strings at once with the given context. Each build() call returns
   * a new dialog that copies the Builder's current values.
   */
  public static class Builder {
    protected Context context;
    String title;
    String description;
    String negativeText;
    String positiveText;
    View.OnClickListener negativeClickListener;
    View.OnClickListener positiveClickListener;

    public Builder(Context context) {
      this.context = context;
    }

    public SydeRoAlertDialog build() {
      return new SydeRoAlertDialog(context, this);
    }

    public Builder setNegativeButton(int text, View.OnClickListener clickListener) {
      this.negativeText = context.getString(text);
      this.negativeClickListener = clickListener;
      return this;
    }

    public Builder setPositiveButton(int text, View.OnClickListener clickListener) {
      this.positiveText = context.getString(text);
      this.positiveClickListener = clickListener;
      return this;
    }

    public Builder setTitleResId(int title) {
      this.title = context.getString(title);
      return this;
    }

    /**
     * This overwrites any value from setTitleResId, because the last call wins.
     */
    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }
  }
}
