/*
 * Binds the NoResultViewHolder's message field to the text1 view of the platform
 * simple_list_item_1 layout that the adapter inflates for it, and sets the field to null on
 * unbind. A second unbind throws IllegalStateException because target has already been cleared.
 */
package com.sydero.affmlight.afgo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeExpenseSpreadSheetAdapter$NoResultViewHolder_ViewBinding implements Unbinder {
  private TimeExpenseSpreadSheetAdapter.NoResultViewHolder target;

  public TimeExpenseSpreadSheetAdapter$NoResultViewHolder_ViewBinding(
      TimeExpenseSpreadSheetAdapter.NoResultViewHolder target, View source) {
    this.target = target;

    target.message = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeExpenseSpreadSheetAdapter.NoResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
  }
}
