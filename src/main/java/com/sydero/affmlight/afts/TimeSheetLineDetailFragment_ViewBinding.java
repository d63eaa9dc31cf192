/*
 * Binds TimeSheetLineDetailFragment's view fields to views found by resource ID under a given
 * root, and clears them all in unbind. The constructor fills each field in turn and fails with an
 * exception naming the field if an ID is absent from the layout, so the layout must contain every
 * ID listed. unbind can run only once per binder: it drops its target reference, then nulls each
 * field it set, so the fragment keeps no reference to the old view tree. The assignments in the
 * constructor and in unbind must stay in step when a field is added or removed.
 */
package com.sydero.affmlight.afts;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.view.TextViewAwesome;
import com.google.android.material.textfield.TextInputEditText;

public class TimeSheetLineDetailFragment_ViewBinding implements Unbinder {
  private TimeSheetLineDetailFragment target;

  public TimeSheetLineDetailFragment_ViewBinding(TimeSheetLineDetailFragment target,
      View source) {
    this.target = target;

    // Lookups run in this order; the first missing ID throws and leaves every later field unset.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    // Fields filled with findRequiredView are typed View and get no class check, while the typed
    // lookups also verify the view's class.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    // The quoted field description is used only in the error message when the lookup fails.
    target.productLabel = Utils.findRequiredViewAsType(source, R.id.product_label, "field 'productLabel'", TextView.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.timeContainer = Utils.findRequiredView(source, R.id.time_container, "field 'timeContainer'");
    target.timeQty = Utils.findRequiredViewAsType(source, R.id.time_qty, "field 'timeQty'", TextView.class);
    target.timeAdjustmentQty = Utils.findRequiredViewAsType(source, R.id.time_adjustment_qty, "field 'timeAdjustmentQty'", TextView.class);
    target.timeAdjustmentModifier = Utils.findRequiredViewAsType(source, R.id.time_adjustment_modifier, "field 'timeAdjustmentModifier'", Spinner.class);
    target.timeAdjustmentPercentage = Utils.findRequiredViewAsType(source, R.id.time_adjustment_percentage, "field 'timeAdjustmentPercentage'", TextView.class);
    target.productQtyContainer = Utils.findRequiredView(source, R.id.product_qty_container, "field 'productQtyContainer'");
    target.productQty = Utils.findRequiredViewAsType(source, R.id.product_qty, "field 'productQty'", TextInputEditText.class);
    target.productQtyLabel = Utils.findRequiredViewAsType(source, R.id.product_qty_label, "field 'productQtyLabel'", TextView.class);
    target.requestLabel = Utils.findRequiredViewAsType(source, R.id.request_label, "field 'requestLabel'", TextView.class);
    target.requestButton = Utils.findRequiredView(source, R.id.request_button, "field 'requestButton'");
    // Several field names differ from their IDs, as here with bg_avatar and later with form,
    // scan_request and time_sheet; renaming a layout ID needs an edit on these lines.
    target.iconContainer = Utils.findRequiredView(source, R.id.bg_avatar, "field 'iconContainer'");
    target.requestIcon = Utils.findRequiredViewAsType(source, R.id.request_icon, "field 'requestIcon'", TextViewAwesome.class);
    target.requestDocumentNoTextView = Utils.findRequiredViewAsType(source, R.id.request_detail_doc_no, "field 'requestDocumentNoTextView'", TextView.class);
    target.requestContentContainer = Utils.findRequiredView(source, R.id.form, "field 'requestContentContainer'");
    target.bpNameTextView = Utils.findRequiredViewAsType(source, R.id.bp_name, "field 'bpNameTextView'", TextView.class);
    target.summaryTextView = Utils.findRequiredViewAsType(source, R.id.summary, "field 'summaryTextView'", TextView.class);
    target.noRequestTextView = Utils.findRequiredViewAsType(source, R.id.no_request, "field 'noRequestTextView'", TextView.class);
    target.requestProgress = Utils.findRequiredViewAsType(source, R.id.request_progress, "field 'requestProgress'", SeekBar.class);
    target.scanRequestLabel = Utils.findRequiredViewAsType(source, R.id.scan_request_label, "field 'scanRequestLabel'", TextView.class);
    target.scanRequestButton = Utils.findRequiredViewAsType(source, R.id.scan_request, "field 'scanRequestButton'", Button.class);
    target.requestProgressValue = Utils.findRequiredViewAsType(source, R.id.request_progress_value, "field 'requestProgressValue'", TextView.class);
    target.timeSheetEditText = Utils.findRequiredViewAsType(source, R.id.time_sheet, "field 'timeSheetEditText'", TextInputEditText.class);
    target.productDiscountContainer = Utils.findRequiredView(source, R.id.product_discount_container, "field 'productDiscountContainer'");
    target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.edit_description, "field 'descriptionEditText'", TextInputEditText.class);
    target.explanationEditText = Utils.findRequiredViewAsType(source, R.id.edit_explanation, "field 'explanationEditText'", TextInputEditText.class);
    target.suggestedDiscountSeekBar = Utils.findRequiredViewAsType(source, R.id.suggested_discount, "field 'suggestedDiscountSeekBar'", SeekBar.class);
    target.suggestedDiscountLabel = Utils.findRequiredViewAsType(source, R.id.suggested_discount_label, "field 'suggestedDiscountLabel'", TextView.class);
    target.suggestedDiscountValue = Utils.findRequiredViewAsType(source, R.id.suggested_discount_value, "field 'suggestedDiscountValue'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field first makes a repeated call throw instead
    // of touching the fragment again.
    TimeSheetLineDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is reset here in the same order, letting the views be
    // collected while the fragment object lives on.
    target.loading = null;
    target.content = null;
    target.productLabel = null;
    target.productName = null;
    target.timeContainer = null;
    target.timeQty = null;
    target.timeAdjustmentQty = null;
    target.timeAdjustmentModifier = null;
    target.timeAdjustmentPercentage = null;
    target.productQtyContainer = null;
    target.productQty = null;
    target.productQtyLabel = null;
    target.requestLabel = null;
    target.requestButton = null;
    target.iconContainer = null;
    target.requestIcon = null;
    target.requestDocumentNoTextView = null;
    target.requestContentContainer = null;
    target.bpNameTextView = null;
    target.summaryTextView = null;
    target.noRequestTextView = null;
    target.requestProgress = null;
    target.scanRequestLabel = null;
    target.scanRequestButton = null;
    target.requestProgressValue = null;
    target.timeSheetEditText = null;
    target.productDiscountContainer = null;
    target.descriptionEditText = null;
    target.explanationEditText = null;
    target.suggestedDiscountSeekBar = null;
    target.suggestedDiscountLabel = null;
    target.suggestedDiscountValue = null;
  }
}
