/*
 * Shows one time sheet line without letting it be changed. The line comes from the
 * TimeSheetDetailViewModel of the main activity. onCreateView binds the views and sets the scan
 * label from the line selected at that moment. Translations fill the labels as they arrive, and
 * from onResume on, each selected line is drawn by showLine. showLine splits on the unit: lines in
 * HR fill the time and adjustment fields, and any other unit fills product quantity and discount.
 * Both kinds then fill the texts, the seek bar, and either the request card or a not-found text.
 */
package com.sydero.affmlight.afts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AFTSRequestRecord;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.view.fragment.BaseFragment;
import com.sydero.affmlight.view.view.TextViewAwesome;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

/**
 * Read-only view of the line selected in TimeSheetDetailViewModel; inputs are filled in but the
 * seek bar and scan button are disabled.
 */
public class TimeSheetLineReadOnlyDetailFragment extends BaseFragment {

    private TimeSheetDetailViewModel viewModel;
    // One observer for every resume: observing it again with the same view lifecycle adds nothing.
    private final Observer<TimeSheetLine> lineObserver = this::showLine;

    private TextView productLabel;

    private TextView productBtnLabel;

    private TextView productNameView;

    private TextView productQtyLabel;

    private TextInputEditText productQtyInput;

    private LinearLayout productQtyContainer;

    private TextView requestLabel;

    private TextView suggestedDiscountLabel;
    private TextView suggestedDiscountValue;

    private ImageButton scanProductButton;

    private TextViewAwesome requestIconView;
    private TextView bpNameView;
    private TextView summaryView;
    private TextView requestDocNoView;

    private TextView noRequestView;

    private LinearLayout avatarBackground;

    private LinearLayout formContainer;

    private TextInputEditText descriptionInput;

    private TextInputEditText explanationInput;

    private TextInputEditText timeQtyInput;

    private TextInputEditText adjustmentQtyInput;

    private TextInputEditText adjustmentPercentageInput;

    private TextInputLayout descriptionLayout;

    private TextInputLayout explanationLayout;

    private Spinner adjustmentModifierSpinner;

    private SeekBar suggestedDiscountSeekBar;

    private LinearLayout timeContainer;

    private LinearLayout productDiscountContainer;


    /**
     * Must run before any field is used; onCreateView calls it right after inflating.
     */
    private void bindViews(View view) {
        timeContainer = view.findViewById(R.id.time_container);
        productQtyContainer = view.findViewById(R.id.product_qty_container);
        productDiscountContainer = view.findViewById(R.id.product_discount_container);
        productBtnLabel = view.findViewById(R.id.product_btn_label);
        productLabel = view.findViewById(R.id.product_label);
        productNameView = view.findViewById(R.id.product_name);
        productQtyLabel = view.findViewById(R.id.product_qty_label);
        productQtyInput = view.findViewById(R.id.product_qty);
        requestLabel = view.findViewById(R.id.request_label);
        suggestedDiscountLabel = view.findViewById(R.id.suggested_discount_label);
        suggestedDiscountValue = view.findViewById(R.id.suggested_discount_value);
        scanProductButton = view.findViewById(R.id.scan_product_btn);

        ConstraintLayout requestButton = view.findViewById(R.id.request_button);
        requestIconView = view.findViewById(R.id.request_icon);
        bpNameView = view.findViewById(R.id.bp_name);
        summaryView = view.findViewById(R.id.summary);
        requestDocNoView = view.findViewById(R.id.request_detail_doc_no);
        TextView quantityView = view.findViewById(R.id.quantity_text);

        noRequestView = view.findViewById(R.id.no_request);
        avatarBackground = view.findViewById(R.id.bg_avatar);
        formContainer = view.findViewById(R.id.form);

        descriptionInput = view.findViewById(R.id.edit_description);
        explanationInput = view.findViewById(R.id.edit_explanation);
        timeQtyInput = view.findViewById(R.id.time_qty);
        adjustmentQtyInput = view.findViewById(R.id.time_adjustment_qty);
        adjustmentPercentageInput = view.findViewById(R.id.time_adjustment_percentage);
        TextInputLayout timeSheetLayout = view.findViewById(R.id.text_input_layout_time_sheet);

        descriptionLayout = view.findViewById(R.id.text_input_layout_description);
        explanationLayout = view.findViewById(R.id.text_input_layout_explanation);

        adjustmentModifierSpinner = view.findViewById(R.id.time_adjustment_modifier);

        suggestedDiscountSeekBar = view.findViewById(R.id.suggested_discount);

    }

    /**
     * A null map is ignored. A key missing from the map sets a null text or hint.
     */
    private void showTranslations(Map<String, String> translations) {

        if (translations == null) {
            return;
        }

        // Each label reads its own key; views not set here keep their layout text.
        productLabel.setText(translations.get("ProductName"));
        productQtyLabel.setText(translations.get("Qty"));
        requestLabel.setText(translations.get("R_Request_ID"));
        descriptionLayout.setHint(translations.get("Description"));
        explanationLayout.setHint(translations.get("Explanation"));
        suggestedDiscountLabel.setText(translations.get("Discount"));
    }

    /**
     * Most fields are set only when their value is non-null, so a field whose value is missing
     * keeps what it showed before.
     */
    private void showLine(TimeSheetLine line) {

        // Lines in hours show the time fields; other lines show product quantity and discount.
        if (line.getUOM().equals("HR")) {
            // The line must carry a unit, because getUOM() is called without a null check here and
            // again for the request card.
            hideView(productQtyContainer);
            hideView(productDiscountContainer);
            showView(timeContainer);


            // Without a spent quantity the field shows 00:00; otherwise the line formats its own
            // time.
            timeQtyInput.setText(
                    line.getQtySpent() != null
                            ? line.getTimeString() : "00:00"
            );


            // Without a discount, the percentage, spinner and adjustment fields keep their
            // previous contents.
            if (line.getSuggestedDiscount() != null) {
                // Here getQtySpent() must be non-null whenever a discount is set. Example: 8 hours
                // at -25 gives an adjustment of -2.0, selects spinner index 1 and shows 2.0
                // formatted as hours.
                long percentage = line.getSuggestedDiscount();
                adjustmentPercentageInput.setText(percentage + "%");
                // The sign goes to the spinner (index 1 for negative, 0 otherwise); the fields
                // show the magnitude.
                if (percentage < 0) {
                    adjustmentModifierSpinner.setSelection(1);
                } else {
                    adjustmentModifierSpinner.setSelection(0);
                }
                // Dividing by 100.0D keeps the fraction; in long arithmetic, -25 / 100 would give
                // 0.
                double adjustment = line.getQtySpent().doubleValue() * (percentage / 100.0D);
                adjustmentQtyInput.setText(AppUtils.formatDecimalHours(Math.abs(adjustment)));
            }

            // For a line in hours this may be the time label that onCreateView set on the line.
            if (line.getproductName() != null) {
                productNameView.setText(line.getproductName());
            }
        } else {
            // Other units hide the time fields and show the product quantity and discount.
            hideView(timeContainer);
            showView(productQtyContainer);
            showView(productDiscountContainer);

            if (line.getproductName() != null) {
                productNameView.setText(line.getproductName());
            }

            if (line.getQtySpent() != null) {
                productQtyInput.setText(String.valueOf(line.getQtySpent()));
            }
        }

        if (line.getDescription() != null) {
            descriptionInput.setText(line.getDescription());
        }

        if (line.getExplanation() != null) {
            explanationInput.setText(line.getExplanation());
        }

        // Applies to every unit; the long discount is cast to int for the seek bar.
        if (line.getSuggestedDiscount() != null) {
            long discount = line.getSuggestedDiscount();
            // ProgressBar clamps progress to its range, so for -25 the text shows "-25 %" while
            // the bar rests at its minimum.
            suggestedDiscountSeekBar.setProgress((int) discount);
            suggestedDiscountValue.setText(discount + " %");
        }


        // Whether a request is present decides which view gets text at the end: the icon view or
        // the business partner name view.
        AFTSRequestRecord request = line.getRequest();

        // Both are chosen by the branches below and written by the single setText at the end.
        TextView view;
        String text;
        if (request != null) {
            // A found request shows the avatar, form and card and hides the not-found text.
            avatarBackground.setVisibility(View.VISIBLE);
            // Lines in hours keep the product quantity hidden.
            if (!line.getUOM().equals("HR")) {
                productQtyContainer.setVisibility(View.VISIBLE);
            }
            formContainer.setVisibility(View.VISIBLE);
            noRequestView.setVisibility(View.GONE);

            // An unparsable, empty or missing color leaves the background untinted.
            DrawableUtils.setColorFilterOrClear(avatarBackground.getBackground(), request.getIconColor());
            bpNameView.setText(request.getBPName());
            summaryView.setText(request.getSummary());
            requestDocNoView.setText(request.getDocumentNo());

            // The icon code is read as hexadecimal and turned into a character. For example "41"
            // gives code point 0x41, the letter A. A non-hex code throws NumberFormatException;
            // a request without icon code shows no icon.
            if (request.getIconCode() != null) {
                int code = Integer.parseInt(request.getIconCode(), 16);
                text = new String(Character.toChars(code));
            } else {
                text = null;
            }
            view = requestIconView;

            // Request data not found on the local database, so show a not-found message instead.
        } else {
            // When isAdded() is false, no string resource is read and a fixed English text is used.
            if (isAdded()) {
                text = getString(R.string.request_not_found);
            } else {
                text = "Request not found.";
            }
            // The not-found text goes into the business partner name view, and the icon view keeps
            // its previous text.
            view = bpNameView;
        }

        // A request without icon code passes null, which leaves the icon view empty.
        view.setText(text);
    }


    // Android Life Cycle callbacks

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_afts_time_sheet_line_read_only_detail, container, false);
        bindViews(view);
        // The provider is owned by the main activity, so this is the same view model instance its
        // other fragments get.
        viewModel = new ViewModelProvider(getMainActivity()).get(TimeSheetDetailViewModel.class);
        productBtnLabel.setText(R.string.scan_product);

        // Tied to the view lifecycle, so the observer is removed with the view and added again by
        // the next onCreateView.
        viewModel.getTranslationsLiveData().observe(getViewLifecycleOwner(),
                this::showTranslations);


        TimeSheetLine timeSheetLine = viewModel.getSelectedLineLiveData().getValue();
        // The selected line is read once, before any observer is attached. The time label is set
        // on that line object itself, so showLine shows it later as the product name.
        if (timeSheetLine != null && timeSheetLine.getUOM().equals("HR")) {
            // Lines in hours get the time unit label and, without a product, the time name.
            productBtnLabel.setText(R.string.scan_time_unit);
            // Only a line with neither a product id nor a product name is given the time label as
            // its name.
            if (timeSheetLine.getM_Product_ID() == null
                    && timeSheetLine.getproductName() == null) {
                timeSheetLine.setproductName(getString(R.string.time));
            }
        } else {
            // A null line, or a line in another unit, gets the product label.
            productBtnLabel.setText(R.string.scan_product);
        }

        // showLine never enables these again, so they stay disabled for every line shown.
        suggestedDiscountSeekBar.setEnabled(false);
        scanProductButton.setEnabled(false);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is only set in onCreateView, so onCreateView must have run before this call.
        viewModel.getSelectedLineLiveData().observe(getViewLifecycleOwner(), lineObserver);
    }


}
