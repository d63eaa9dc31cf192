/*
 * Builds alert dialogs that show the dialog_progress layout under a title read from a string
 * resource. Both public factories funnel into buildDialog, and only the listener variant installs
 * a cancel callback.
 */
package com.sydero.affmlight.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.sydero.affmlight.R;

public class ProgressDialogs {

  public static Dialog createProgressDialog(Context context, int message) {
    return createProgressDialogWithListener(context, message, null);
  }

  public static Dialog createProgressDialogWithListener(Context context, int message,
      DialogInterface.OnCancelListener onCancelListener) {
    return buildDialog(context, context.getString(message), onCancelListener);
  }

  private static Dialog buildDialog(Context context, String title,
      DialogInterface.OnCancelListener onCancelListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setView(R.layout.dialog_progress);
    Dialog dialog = builder.create();
    if (onCancelListener != null) {
      dialog.setOnCancelListener(onCancelListener);
    }
    // Only outside touches are blocked; cancelable stays at the builder default, so the back key
    // can still cancel the dialog and fire the listener.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}
