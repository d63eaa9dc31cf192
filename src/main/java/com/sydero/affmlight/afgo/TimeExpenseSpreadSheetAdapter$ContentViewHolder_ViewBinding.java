/*
 * Binds a ContentViewHolder's fields to views in a spreadsheet row and clears them again on
 * unbind. The constructor looks up each required view by id and casts it to the field's type. It
 * collects the five weekday time cells into timeSpentEditTexts, and the adapter indexes that list
 * with Weekday.ordinal(). unbind may run only once, because a second call finds target already
 * null and throws IllegalStateException.
 */
package com.sydero.affmlight.afgo;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class TimeExpenseSpreadSheetAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private TimeExpenseSpreadSheetAdapter.ContentViewHolder target;

  public TimeExpenseSpreadSheetAdapter$ContentViewHolder_ViewBinding(
      TimeExpenseSpreadSheetAdapter.ContentViewHolder target, View source) {
    this.target = target;

    target.projectText = Utils.findRequiredViewAsType(source, R.id.project_text, "field 'projectText'", TextView.class);
    target.expenseItemText = Utils.findRequiredViewAsType(source, R.id.expense_item_text, "field 'expenseItemText'", EditText.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", EditText.class);
    // Each lookup is required, so a missing id fails at this point and does not leave a shorter
    // list. The list order, mo through fr, is the order the adapter's index relies on.
    target.timeSpentEditTexts = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.time_spent_mo, "field 'timeSpentEditTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.time_spent_tue, "field 'timeSpentEditTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.time_spent_we, "field 'timeSpentEditTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.time_spent_th, "field 'timeSpentEditTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.time_spent_fr, "field 'timeSpentEditTexts'", EditText.class));
  }

  @Override
  public void unbind() {
    TimeExpenseSpreadSheetAdapter.ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.projectText = null;
    target.expenseItemText = null;
    target.descriptionText = null;
    target.timeSpentEditTexts = null;
  }
}
