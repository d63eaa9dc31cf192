/*
 * Shows and edits one time sheet line, either created from the fragment arguments or loaded by its
 * id, inside a form with a time part and a product part. onViewCreated binds the views, gets the
 * view models, starts the create or fetch, and then observes every result LiveData; each handler
 * writes what it gets into the TimeSheetLine and AFTSRequestProgress held by lineViewModel and
 * then mirrors it into the views. Pickers, the barcode scanner and the request and time sheet
 * pickers feed back through onActivityResult and the TimePicker listeners into that same shared
 * line. The field adjustmentAmount and the +/- spinner together give the suggested discount
 * percentage through computeDiscount. Saving validates the line, then calls save when online or
 * submit when offline; a successful submit also queues a SaveTimeSheetLineWorker job.
 */
package com.sydero.affmlight.afts;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.ViewModelFactory;
import com.sydero.affmlight.afts.result.LineProgressCreator;
import com.sydero.affmlight.afts.result.LineProgressLoader;
import com.sydero.affmlight.afts.result.RequestByCodeLoader;
import com.sydero.affmlight.afts.result.RequestLoader;
import com.sydero.affmlight.afts.result.RequestProgressLoader;
import com.sydero.affmlight.afts.result.SaveRequestProgress;
import com.sydero.affmlight.afts.result.TimeSheetLoader;
import com.sydero.affmlight.afts.result.TimeSheetLineSaver;
import com.sydero.affmlight.afts.view.TimeSheetLineDetailViewModel;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.data.MProduct;
import com.sydero.affmlight.data.AFTSRequestRecord;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.Product;
import com.sydero.affmlight.model.ProgressOnRequest;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.scan.BarcodeCaptureActivity;
import com.sydero.affmlight.view.activity.AFTSRequestPickerActivity;
import com.sydero.affmlight.view.activity.StopTimerActivity;
import com.sydero.affmlight.view.dialog.ProgressDialogs;
import com.sydero.affmlight.view.fragment.BaseFragment;
import com.sydero.affmlight.view.fragment.FragmentFactory;
import com.sydero.affmlight.view.view.TextViewAwesome;
import com.sydero.affmlight.view.view.SeekBarListener;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.util.Validator;
import com.sydero.affmlight.work.afts.SaveTimeSheetLineWorker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

public class TimeSheetLineDetailFragment extends BaseFragment {
    private static final String LOG_TAG = TimeSheetLineDetailFragment.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these two and on the
     * literal 30 that openBarcodeScanner uses.
     */
    private static final int REQ_REQUEST_SHEET = 10;
    private static final int REQ_TIME_SHEET = 20;
    @BindView(R.id.bp_name)
    TextView bpNameTextView;
    @BindView(R.id.content)
    View content;
    @BindView(R.id.edit_description)
    TextInputEditText descriptionEditText;
    @BindView(R.id.edit_explanation)
    TextInputEditText explanationEditText;
    @BindView(R.id.bg_avatar)
    View iconContainer;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.no_request)
    TextView noRequestTextView;
    @BindView(R.id.product_discount_container)
    View productDiscountContainer;
    @BindView(R.id.product_label)
    TextView productLabel;
    @BindView(R.id.product_name)
    TextView productName;
    @BindView(R.id.product_qty)
    TextInputEditText productQty;
    @BindView(R.id.product_qty_container)
    View productQtyContainer;
    @BindView(R.id.product_qty_label)
    TextView productQtyLabel;
    @BindView(R.id.request_button)
    View requestButton;
    @BindView(R.id.form)
    View requestContentContainer;
    @BindView(R.id.request_detail_doc_no)
    TextView requestDocumentNoTextView;
    @BindView(R.id.request_icon)
    TextViewAwesome requestIcon;
    @BindView(R.id.request_label)
    TextView requestLabel;
    @BindView(R.id.request_progress)
    SeekBar requestProgress;
    @BindView(R.id.request_progress_value)
    TextView requestProgressValue;
    @BindView(R.id.scan_request)
    Button scanRequestButton;
    @BindView(R.id.scan_request_label)
    TextView scanRequestLabel;
    @BindView(R.id.suggested_discount_label)
    TextView suggestedDiscountLabel;
    @BindView(R.id.suggested_discount)
    SeekBar suggestedDiscountSeekBar;
    @BindView(R.id.suggested_discount_value)
    TextView suggestedDiscountValue;
    @BindView(R.id.summary)
    TextView summaryTextView;
    @BindView(R.id.time_adjustment_modifier)
    Spinner timeAdjustmentModifier;
    /**
     * Rebuilt on each setupAdjustmentSpinner call, so it always opens at the discounted hours and
     * minutes of the line most recently bound.
     */
    private TimePickerDialog discountPicker;
    @BindView(R.id.time_adjustment_percentage)
    TextView timeAdjustmentPercentage;
    @BindView(R.id.time_adjustment_qty)
    TextView timeAdjustmentQty;
    @BindView(R.id.time_container)
    View timeContainer;
    @BindView(R.id.time_sheet)
    TextInputEditText timeSheetEditText;
    @BindView(R.id.time_qty)
    TextView timeQty;
    /**
     * Holds the line and the request progress that every handler and listener reads and writes. It
     * is assigned in onViewCreated, so listeners that reach it must not fire before then.
     */
    private TimeSheetLineDetailViewModel lineViewModel;
    /**
     * Supplies the translation map used for the form labels and hints and for the title of the
     * save menu item.
     */
    private TimeSheetDetailViewModel translationsViewModel;
    /**
     * Built only once, by the first setupTimeSpentPicker call, so later rebinds keep its first
     * hour and minute.
     */
    private TimePickerDialog timeSpentPicker;
    /**
     * Shown and dismissed only by the save path in handleSaveDialogState and by finishSave.
     */
    private Dialog savingDialog;
    /**
     * Each move writes the seek position as a whole percentage into the line's suggested discount;
     * position 15 shows "15 %" and stores 15.
     */
    private final SeekBarListener discountSeekListener = new SeekBarListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String val = progress + " %";
            suggestedDiscountValue.setText(val);
            lineViewModel.getTimeSheetLine().setSuggestedDiscount((long) progress);
        }
    };
    /**
     * Adjustment amount in the unit of the line's quantity spent, since computeDiscount divides it
     * by that quantity. Set by the discount picker and derived again from a stored discount in
     * bindTimeLine.
     */
    private double adjustmentAmount = 0;
    /**
     * Method references let the pickers call back into instance methods, which read lineViewModel
     * only at the time a value is picked.
     */
    private final TimePickerDialog.OnTimeSetListener timeSpentListener = this::onTimeSpentSet;
    private final TimePickerDialog.OnTimeSetListener discountTimeListener = this::onDiscountTimeSet;

    /**
     * A null map leaves the labels unchanged; a key missing from the map gives null text for that
     * view.
     */
    private void applyHints(Map<String, String> translations) {
        if (translations == null) {
            return;
        }
        productLabel.setText(translations.get("ProductName"));
        productQtyLabel.setText(translations.get("Qty"));
        requestLabel.setText(translations.get("R_Request_ID"));
        timeSheetEditText.setHint(translations.get("AFTS_TimeSheet_ID"));
        descriptionEditText.setHint(translations.get("Description"));
        explanationEditText.setHint(translations.get("Explanation"));
        suggestedDiscountLabel.setText(translations.get("Discount"));
        scanRequestLabel.setText(translations.get("Scan Request"));
    }

    /**
     * Order matters: setupAdjustmentSpinner runs before bindTimeLine, so the modifier selection
     * and adjustment text set in bindTimeLine replace those made by the spinner setup. Scanning a
     * product calls this again to lay out the form for the new unit.
     */
    private void bindLine(TimeSheetLine line) {
        setupTimeSpentPicker(line);
        setupAdjustmentSpinner(line);
        // Only "HR" selects the time layout; any other unit gets the product layout.
        if (line.getUOM().equals("HR")) {
            bindTimeLine(line);
        } else {
            bindProductLine(line);
        }
        // Runs last, so description, explanation and the discount seek bar are filled after the
        // layout has been chosen.
        bindLineToViews(line);
    }

    /**
     * Fields that are null on the line keep whatever text the views already show.
     */
    private void bindLineToViews(final TimeSheetLine line) {
        if (line.getDescription() != null) {
            descriptionEditText.setText(line.getDescription());
        }
        if (line.getExplanation() != null) {
            explanationEditText.setText(line.getExplanation());
        }
        if (line.getSuggestedDiscount() != null) {
            final long discount = line.getSuggestedDiscount();
            // Setting the seek bar progress may notify discountSeekListener, which writes the same
            // value back into the line.
            suggestedDiscountSeekBar.setProgress((int) discount);
            final String text = discount + " %";
            suggestedDiscountValue.setText(text);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one field is marked
     * with the required error per attempt.
     */
    private boolean validateLine(final TimeSheetLine line) {
        final String requiredError = getResources().getString(R.string.error_field_required);
        // Time sheet
        if (Validator.isNullOrZero(line.getAFTS_TimeSheet_ID())) {
            timeSheetEditText.setError(requiredError);
            return false;
        }
        // Product/Time
        if (line.getUOM().equals("EA")) {
            if (Validator.isNullOrZero(line.getM_Product_ID())) {
                productLabel.setError(requiredError);
                return false;
            }
            if (Validator.isNullOrZero(line.getQtySpent())) {
                productQtyLabel.setError(requiredError);
                return false;
            }
        } else {
            if (Validator.isNullOrZero(line.getQtySpent())) {
                timeQty.setError(requiredError);
                return false;
            }
        }
        // Request
        if (Validator.isNullOrZero(line.getR_Request_ID())) {
            requestLabel.setError(requiredError);
            return false;
        }
        return true;
    }

    /**
     * The null check keeps the first picker, so a line rebound after a scan keeps the starting
     * time of the first bind.
     */
    private void setupTimeSpentPicker(final TimeSheetLine line) {
        if (timeSpentPicker != null) {
            return;
        }
        int hours = line.getHoursSpent();
        int mins = line.getMinutesSpent();
        timeSpentPicker = new TimePickerDialog(getActivity(), timeSpentListener, hours, mins, true);
    }

    private void setupAdjustmentSpinner(final TimeSheetLine line) {
        // "-" is index 0 and "+" is index 1; computeDiscount compares the selected item with "-",
        // so the order and text must stay in step.
        String[] modifiers = new String[]{"-", "+"};
        // Uses adjustmentAmount as it stands before this line's stored discount is read; for time
        // lines bindTimeLine rewrites this text afterwards.
        timeAdjustmentQty.setText(AppUtils.formatDecimalHours(adjustmentAmount));
        final ArrayAdapter<String> adapter =
            new ArrayAdapter<>(requireContext(), R.layout.row_simple_spinner_item, modifiers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeAdjustmentModifier.setAdapter(adapter);
        // A null discount selects "-"; bindTimeLine may change the selection again for time lines.
        if (line.getSuggestedDiscount() != null && line.getSuggestedDiscount() >= 0) {
            timeAdjustmentModifier.setSelection(1);
        } else {
            timeAdjustmentModifier.setSelection(0);
        }
        // The listener reads the line from lineViewModel rather than the line passed in, so it
        // follows any line set on the view model later.
        timeAdjustmentModifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                TimeSheetLine currentLine = lineViewModel.getTimeSheetLine();
                final long discount = computeDiscount(currentLine, adjustmentAmount);
                currentLine.setSuggestedDiscount(discount);
                final String text = discount + "%";
                timeAdjustmentPercentage.setText(text);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // Setup the picker too.
        final int hoursDiscounted = Math.abs(line.getHoursDiscounted());
        final int minutesDiscounted = Math.abs(line.getMinutesDiscounted());
        // Absolute values are used because a discount can be negative when time is added, while
        // the picker takes only a non-negative hour and minute.
        discountPicker = new TimePickerDialog(requireContext(), discountTimeListener, hoursDiscounted, minutesDiscounted, true);
    }

    /**
     * A missing key reads as false, so arguments without the flag load an existing line.
     */
    private boolean isNewLine() {
        return requireArguments().getBoolean("IS_NEW_TIME_SHEET_LINE");
    }

    /**
     * Shows product quantity and discount and hides the time part; a null quantity leaves the
     * field text as it was.
     */
    private void bindProductLine(final TimeSheetLine line) {
        hideView(timeContainer);
        showView(productQtyContainer);
        showView(productDiscountContainer);
        if (line.getproductName() != null) {
            productName.setText(line.getproductName());
        }
        if (line.getQtySpent() != null) {
            productQty.setText(String.valueOf(line.getQtySpent()));
        }
    }

    /**
     * Lays out a time line: shows hours spent as text, derives adjustmentAmount from the stored
     * discount, and gives a name to a line with no product.
     */
    private void bindTimeLine(final TimeSheetLine line) {
        // Hide Product details
        hideView(productQtyContainer);
        hideView(productDiscountContainer);
        // Show TimeLine details
        showView(timeContainer);
        // A line with no quantity yet shows "00:00" rather than an empty field.
        if (line.getQtySpent() != null) {
            timeQty.setText(line.getTimeString());
        } else {
            timeQty.setText("00:00");
        }
        if (line.getSuggestedDiscount() != null) {
            final long discount = line.getSuggestedDiscount();
            final String text = discount + "%";
            timeAdjustmentPercentage.setText(text);
            // A negative discount means time was added, so "+" (index 1) is chosen; zero or
            // positive selects "-".
            timeAdjustmentModifier.setSelection(discount < 0 ? 1 : 0);
            // The stored percentage is turned back into an amount of time: quantity 2.0 with
            // discount 25 gives |2.0 × 0.25| = 0.5, and discount -25 gives the same 0.5 with "+"
            // selected.
            adjustmentAmount = Math.abs(line.getQtySpent() * (discount / 100.0));
            timeAdjustmentQty.setText(AppUtils.formatDecimalHours(adjustmentAmount));
        }
        // A line with neither product id nor name gets the localized "time" text as its name,
        // written into the line too, so it is saved with it.
        if (Validator.isNullOrZero(line.getM_Product_ID()) && Validator.isNullOrEmpty(line.getproductName())) {
            final String name = getString(R.string.time);
            line.setproductName(name);
            productName.setText(name);
        } else {
            productName.setText(line.getproductName());
        }
    }

    /**
     * Leaves this screen by popping the back stack; when the host is StopTimerActivity the whole
     * activity is finished as well.
     */
    private void finishSave() {
        savingDialog.dismiss();
        getParentFragmentManager().popBackStack();
        final Activity activity = requireActivity();
        if (activity instanceof StopTimerActivity) {
            activity.finish();
        }
    }

    /**
     * Content and spinner are always opposite: loading hides the form and shows the progress bar.
     */
    private void showLoading(final boolean state) {
        content.setVisibility(state ? View.GONE : View.VISIBLE);
        loading.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the seek position to a ProgressOnRequest; a position with no mapping returns null and
     * leaves both the progress and its label unchanged.
     */
    private void applyRequestProgress(final SeekBar seekBar,
                                      final int progress,
                                      final boolean fromUser) {
        ProgressOnRequest pr = ProgressOnRequest.getProgress(progress);
        if (pr != null) {
            lineViewModel.getRequestProgress().setProgressOnRequest(pr.value);
            requestProgressValue.setText(pr.displayText);
        }
    }

    /**
     * Shows only the sheet summary; the sheet id is stored on the line by handleTimeSheetLookup,
     * not here.
     */
    public void bindTimeSheet(TimeSheet sheet) {
        timeSheetEditText.setText(sheet.getSummary());
    }

    /**
     * Clears any required-field error on the request and switches from the "no request" text to
     * the request details.
     */
    private void bindRequest(final AFTSRequest request) {
        requestLabel.setError(null);
        requestContentContainer.setVisibility(View.VISIBLE);
        iconContainer.setVisibility(View.VISIBLE);
        noRequestTextView.setVisibility(View.GONE);
        // An unparsable, empty or missing color leaves the background untinted.
        DrawableUtils.setColorFilterOrClear(iconContainer.getBackground(), request.getIconColor());
        bpNameTextView.setText(request.getBPName());
        summaryTextView.setText(request.getSummary());
        requestDocumentNoTextView.setText(request.getDocumentNo());
        // The icon code is read as a hexadecimal code point. Character.toChars also handles values
        // above 0xFFFF, which need a surrogate pair. A request without icon code shows no icon.
        final String icon = request.getIconCode() == null ? null
            : new String(Character.toChars(Integer.parseInt(request.getIconCode(), 16)));
        requestIcon.setText(icon);
    }

    /**
     * Returns the adjustment as a whole percentage of the quantity spent, positive for "-" and
     * negative for "+". Example: quantity 2.0 and adjustment 0.5 give (0.5 / 2.0) × 100 = 25,
     * returned as 25 for "-" or -25 for "+"; 0.3 over 2.0 gives 15.
     */
    private int computeDiscount(final TimeSheetLine line, final double adjustment) {
        final Double actualSpent = line.getQtySpent();
        // No adjustment always means no discount, whatever the quantity.
        if (adjustment == 0) {
            return 0;
        }
        // An adjustment without a quantity cannot become a percentage, so the time field is marked
        // required and the discount is 0.
        if (actualSpent == null || actualSpent == 0) {
            timeQty.setError(getString(R.string.error_field_required));
            return 0;
        }
        timeQty.setError(null);
        final boolean isReduction = timeAdjustmentModifier.getSelectedItem().equals("-");
        final double newMinutes = (adjustment / actualSpent) * 100.0;
        // The int cast truncates toward zero before the sign is applied, so 12.9 becomes 12 or
        // -12.
        return isReduction ? (int) newMinutes : ((int) newMinutes) * -1;
    }

    /**
     * Queues a one-time job that runs only once a network connection is available, passing the
     * saved line id and progress id as its input.
     */
    private void enqueueSaveWorker(final long lineId, final long progressId) {
        final OneTimeWorkRequest req =
            new OneTimeWorkRequest.Builder(SaveTimeSheetLineWorker.class)
                .setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build())
                .setInputData(SaveTimeSheetLineWorker.createInputData(lineId, progressId))
                .build();
        WorkManager.getInstance(requireContext()).enqueue(req);
    }

    /**
     * Handles the result of creating a new line. On success the line, sheet, request and progress
     * are bound in that order, and sheet or request may be null for a new line.
     */
    private void handleNewLineState(final Resource<LineProgressCreator.Result> resource) {
        switch (resource.getStatus()) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                final TimeSheetLine line = resource.getData().getLine();
                // A quantity passed in by newInstanceForQty replaces the created line's quantity
                // before binding, so the time text and time picker start from it.
                if (requireArguments().containsKey("QTY_SPENT")) {
                    line.setQtySpent(requireArguments().getDouble("QTY_SPENT"));
                }
                // The line must be on the view model before bindLine, because the spinner listener
                // and picker callbacks read it from there.
                lineViewModel.setTimeSheetLine(line);
                bindLine(line);
                TimeSheet sheet = resource.getData().getSheet();
                if (sheet != null) {
                    bindTimeSheet(sheet);
                }
                AFTSRequest request = resource.getData().getRequest();
                if (request != null) {
                    bindRequest(request);
                }
                AFTSRequestProgress result = resource.getData().getProgress();
                // Set before bindProgress, because moving the seek bar reaches
                // applyRequestProgress, which writes into lineViewModel's request progress.
                this.lineViewModel.setRequestProgress(result);
                bindProgress(result);
                showLoading(false);
                break;
            case ERROR:
                showLoading(true);
                Toast.makeText(requireContext(), R.string.error_no_data, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Handles the fetch of an existing line with the same order of steps as handleNewLineState;
     * here sheet and request are bound without null checks.
     */
    private void handleLineState(final Resource<LineProgressLoader.Result> resource) {
        switch (resource.getStatus()) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                TimeSheetLine line = resource.getData().getLine();
                lineViewModel.setTimeSheetLine(line);
                bindLine(line);
                TimeSheet sheet = resource.getData().getSheet();
                bindTimeSheet(sheet);
                AFTSRequest request = resource.getData().getRequest();
                bindRequest(request);
                AFTSRequestProgress result = resource.getData().getProgress();
                this.lineViewModel.setRequestProgress(result);
                bindProgress(result);
                showLoading(false);
                break;
            case ERROR:
                showLoading(false);
                Toast.makeText(requireContext(), R.string.error_no_data, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Moves the seek bar only; the progress object must already be on the view model, since the
     * seek listener writes into it.
     */
    private void bindProgress(final AFTSRequestProgress progress) {
        requestProgress.setProgress(progress.getProgress());
    }

    /**
     * Only used for existing lines; a missing key reads as 0.
     */
    private long getTimeSheetLineId() {
        return requireArguments().getLong("TIME_SHEET_LINE_ID");
    }

    /**
     * Only success is handled; loading and error leave the current progress as it is.
     */
    private void handleProgressState(final Resource<RequestProgressLoader.Result> resource) {
        if (resource.isSuccess()) {
            final AFTSRequestProgress progress = resource.getData().getProgress();
            lineViewModel.setRequestProgress(progress);
            bindProgress(progress);
        }
    }

    /**
     * Null when the arguments carry no product name, as for the time sheet and quantity entry
     * points.
     */
    private String getProductName() {
        return requireArguments().getString("M_ProductName", null);
    }

    /**
     * Bundle.getLong gives 0 when the key is missing, so entry points without a product pass 0 to
     * createLine.
     */
    private Long getProductId() {
        return requireArguments().getLong("M_Product_ID");
    }

    /**
     * Stores the request id on both the line and its progress so they save against the same
     * request; on error the current request is kept.
     */
    private void handleRequestLookup(final Resource<RequestLoader.Result> resource) {
        switch (resource.getStatus()) {
            case SUCCESS:
                final AFTSRequest request = resource.getData().getRequest();
                lineViewModel.getTimeSheetLine().setR_Request_ID(request.getId());
                lineViewModel.getRequestProgress().setR_Request_ID(request.getId());
                bindRequest(request);
                break;
            case ERROR:
                Toast.makeText(requireContext(), R.string.error_request_not_found, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Like handleRequestLookup, but also copies the request's business partner onto the line; used
     * for a request found by its scanned document number.
     */
    private void handleRequestFetch(final Resource<RequestByCodeLoader.Result> resource) {
        switch (resource.getStatus()) {
            case SUCCESS:
                final AFTSRequest request = resource.getData().getRequest();
                lineViewModel.getTimeSheetLine().setR_Request_ID(request.getId());
                lineViewModel.getTimeSheetLine().setC_BPartner_ID(request.getC_BPartner_ID());
                lineViewModel.getRequestProgress().setR_Request_ID(request.getId());
                bindRequest(request);
                break;
            case ERROR:
                Toast.makeText(requireContext(), R.string.error_request_not_found, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stores the chosen sheet's id on the line and its document date on the request progress, so
     * the progress is dated like the sheet.
     */
    private void handleTimeSheetLookup(final Resource<TimeSheetLoader.Result> resource) {
        switch (resource.getStatus()) {
            case SUCCESS:
                final TimeSheet sheet = resource.getData().getSheet();
                lineViewModel.getTimeSheetLine().setAFTS_TimeSheet_ID(sheet.getId());
                lineViewModel.getRequestProgress().setDateDoc(sheet.getDateDoc());
                bindTimeSheet(sheet);
                break;
            case ERROR:
                Toast.makeText(requireContext(), R.string.error_time_sheet_not_found, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A missing key reads as 0, as with newInstanceFromTimeSheet.
     */
    private Long getRequestId() {
        return requireArguments().getLong("R_Request_ID");
    }

    /**
     * A missing unit defaults to "HR", so lines created by newInstanceForQty are time lines.
     */
    private String getUom() {
        return requireArguments().getString("UOM", "HR");
    }

    /**
     * Drives the online save path: the dialog is shown while saving, and on error it is dismissed
     * with the error message shown, leaving the user on the form.
     */
    private void handleSaveDialogState(final Resource<TimeSheetLineSaver.Result> resource) {
        switch (resource.getStatus()) {
            case LOADING:
                savingDialog.show();
                break;
            case SUCCESS:
                finishSave();
                break;
            case ERROR:
                savingDialog.dismiss();
                Toast.makeText(requireContext(), resource.getError().getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Drives the offline submit path; on success the stored ids are queued for
     * SaveTimeSheetLineWorker before the screen closes.
     */
    private void handleSaveState(final Resource<SaveRequestProgress.SaveProgressOutput> resource) {
        switch (resource.getStatus()) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                enqueueSaveWorker(resource.getData().getLineId(), resource.getData().getProgressId());
                finishSave();
            case ERROR:
                showLoading(false);
                break;
        }
    }

    private void onAdjustmentClick(final View view) {
        discountPicker.show();
    }

    private void onDescriptionChanged(final Editable description) {
        lineViewModel.getTimeSheetLine().setDescription(description == null ? null : description.toString());
    }

    /**
     * The picked hour and minute become adjustmentAmount through AppUtils.toDecimalHours, and the
     * discount is recomputed from it against the current quantity.
     */
    private void onDiscountTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final TimeSheetLine line = lineViewModel.getTimeSheetLine();
        timeAdjustmentQty.setText(AppUtils.formatHoursMinutes(hourOfDay, minute));
        adjustmentAmount = AppUtils.toDecimalHours(hourOfDay, minute);
        final long discount = computeDiscount(line, adjustmentAmount);
        line.setSuggestedDiscount(discount);
        final String text = discount + "%";
        timeAdjustmentPercentage.setText(text);
    }

    private void onExplanationChanged(final Editable explanation) {
        lineViewModel.getTimeSheetLine().setExplanation(explanation == null ? null : explanation.toString());
    }

    /**
     * Empty text leaves the line without a quantity, which validateLine then refuses. Text that
     * does not parse is logged and ignored, so the line keeps its last valid value.
     */
    private void onQtyChanged(final Editable qty) {
        if (qty == null || qty.toString().isEmpty()) {
            lineViewModel.getTimeSheetLine().setQtySpent(null);
            return;
        }
        try {
            final double value = Double.parseDouble(qty.toString());
            lineViewModel.getTimeSheetLine().setQtySpent(value);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "afterTextChanged: ", e);
        }
    }

    private void onRequestClick(final View view) {
        openRequestPicker();
    }

    private void onScanClick(final View view) {
        openBarcodeScanner();
    }

    private void onTimeClick(final View view) {
        timeSpentPicker.show();
    }

    private void onTimeSheetClick(final View view) {
        openTimeSheetPicker();
    }

    /**
     * Sets the quantity from the picked time and recomputes the discount, because the percentage
     * depends on the quantity. With a fixed adjustment of 0.5, going from 2.0 to 1.0 changes 25 to
     * 50.
     */
    private void onTimeSpentSet(final TimePicker view, final int hourOfDay, final int minute) {
        final TimeSheetLine line = lineViewModel.getTimeSheetLine();
        double value = AppUtils.toDecimalHours(hourOfDay, minute);
        line.setQtySpent(value);
        timeQty.setError(null);
        timeQty.setText(line.getTimeString());
        final long discount = computeDiscount(line, adjustmentAmount);
        line.setSuggestedDiscount(discount);
        final String text = discount + "%";
        timeAdjustmentPercentage.setText(text);
    }

    private void openBarcodeScanner() {
        // The literal 30 is the request code that the matching case in onActivityResult handles.
        startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class), 30);
    }

    private void openRequestPicker() {
        startActivityForResult(new Intent(getActivity(), AFTSRequestPickerActivity.class), REQ_REQUEST_SHEET);
    }

    private void openTimeSheetPicker() {
        startActivityForResult(new Intent(getActivity(), TimeSheetPickerActivity.class), REQ_TIME_SHEET);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQ_REQUEST_SHEET:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A result without the extra gives -1 as the request id.
                    final long requestId = data.getLongExtra("REQUEST_SELECTED", -1);
                    TimeSheetLine line = lineViewModel.getTimeSheetLine();
                    line.setR_Request_ID(requestId);
                    // The business partner is read from the request attached to the line, not from
                    // the picker result.
                    line.setC_BPartner_ID(line.getRequest().getC_BPartner_ID());
                    // The new request id is stored on the line before queryProgress loads data for
                    // it.
                    lineViewModel.queryProgress(requestId);
                }
                break;
            case REQ_TIME_SHEET:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A result without the extra gives -1 as the sheet id passed to
                    // fetchTimeSheet.
                    final long timeSheetId = data.getLongExtra("timeSheetSelected", -1);
                    lineViewModel.fetchTimeSheet(timeSheetId);
                }
                break;
            case 30:
                Context context;
                int message;
                // The scanner reports a successful scan with CommonStatusCodes.SUCCESS
                if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                    // The scanner returns its result as a Barcode parcelable under the "Barcode"
                    // extra.
                    com.google.android.gms.vision.barcode.Barcode barcode = data.getParcelableExtra("Barcode");
                    MProduct product = Product.parse(getActivity(), barcode.displayValue);
                    final AFTSRequestRecord req = AFTSRequest.parse(barcode.displayValue);
                    // Both parsers see the same text, and a request match wins: its document
                    // number is searched and the product match is ignored.
                    if (req != null) {
                        lineViewModel.search(req.getDocumentNo());
                        return;
                    }
                    if (product != null) {
                        TimeSheetLine line = lineViewModel.getTimeSheetLine();
                        // The scanned product's unit, id and name replace the line's, and bindLine
                        // then switches the form to the time or product layout for that unit.
                        line.setUOM(product.getUOM());
                        line.setM_Product_ID(product.getM_Product_ID());
                        line.setproductName(product.getName());
                        productName.setText(line.getproductName());
                        bindLine(line);
                        return;
                    } else {
                        context = requireContext();
                        message = R.string.barcode_invalid;
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    context = requireContext();
                    message = R.string.barcode_failure;
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Reached only for cases that do not return early; the request and product branches of the
        // scan return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the save item.
        setHasOptionsMenu(true);
    }

    /**
     * Opens an existing line; only its id is passed, and the line is fetched in onViewCreated.
     */
    public static Fragment newInstance(final long lineId) {
        final FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(TimeSheetLineDetailFragment.class);
        builder.withBoolean("IS_NEW_TIME_SHEET_LINE", false);
        builder.withLong("TIME_SHEET_LINE_ID", lineId);
        return builder.build();
    }

    /**
     * New line on a given sheet with a given unit; no request or product is passed, so those ids
     * read as 0.
     */
    public static Fragment newInstanceFromTimeSheet(final long timeSheetId, final String uom) {
        final FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(TimeSheetLineDetailFragment.class);
        builder.withBoolean("IS_NEW_TIME_SHEET_LINE", true);
        builder.withString("UOM", uom);
        builder.withLong("TIME_SHEET_ID", timeSheetId);
        return builder.build();
    }

    /**
     * New line tied to a request and a product with its name and unit; no sheet id is passed, so
     * it reads as 0.
     */
    public static Fragment newInstanceForProduct(final long requestId,
                                                 final long productId,
                                                 final String productName,
                                                 final String uom) {
        final FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(TimeSheetLineDetailFragment.class);
        builder.withBoolean("IS_NEW_TIME_SHEET_LINE", true);
        builder.withLong("R_Request_ID", requestId);
        builder.withLong("M_Product_ID", productId);
        builder.withString("M_ProductName", productName);
        builder.withString("UOM", uom);
        return builder.build();
    }

    /**
     * New line with a preset quantity and request; no unit is passed, so it becomes an "HR" time
     * line.
     */
    public static Fragment newInstanceForQty(final double qty, final long requestId) {
        final FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(TimeSheetLineDetailFragment.class);
        builder.withBoolean("IS_NEW_TIME_SHEET_LINE", true);
        builder.withDouble("QTY_SPENT", qty);
        builder.withLong("R_Request_ID", requestId);
        return builder.build();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is cleared, and the save item is added only when translations arrive, since its
        // title comes from the "SaveOnly" key.
        menu.clear();
        translationsViewModel.getTranslationsLiveData().observe(getMainActivity(), translations -> {
            if (translations == null) {
                return;
            }
            // The observer can fire more than once; this check keeps a single save item with id
            // 543.
            if (menu.findItem(543) != null) {
                return;
            }
            menu.add(Menu.NONE, 543,
                0, translations.get("SaveOnly"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_afts_time_sheet_line_detail, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Id 543 is the save item added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 543:
                TimeSheetLine line = lineViewModel.getTimeSheetLine();
                if (validateLine(line)) {
                    saveLine();
                    return true;
                }
            // When validation fails, control continues into this branch and the superclass handles
            // the item.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * DetailProgressListener is given this fragment; onRequestProgressChanged is the public entry
     * it can call.
     */
    private void setupRequestProgressSeekBar() {
        requestProgress.setOnSeekBarChangeListener(new DetailProgressListener(this));
    }

    /**
     * Public so listener classes outside this file can forward seek bar changes to
     * applyRequestProgress.
     */
    public void onRequestProgressChanged(SeekBar seekBar,
                                         int progress,
                                         boolean fromUser) {
        applyRequestProgress(seekBar, progress, fromUser);
    }

    private void observeTranslations() {
        // Observes with the main activity as owner, so the hint updates follow the activity's
        // lifecycle rather than this view's.
        translationsViewModel.getTranslationsLiveData().observe(getMainActivity(), translations -> applyHints(translations));
    }

    /**
     * Both paths report through LiveData observed in onViewCreated: save results through
     * handleSaveDialogState, submit results through handleSaveState.
     */
    private void saveLine() {
        if (isOnline()) {
            lineViewModel.save();
        } else {
            lineViewModel.submit();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: every later step here uses the bound views.
        ButterKnife.bind(this, view);
        // Only the line view model uses ViewModelFactory; the translations view model uses the
        // default factory.
        translationsViewModel = new ViewModelProvider(this).get(TimeSheetDetailViewModel.class);
        lineViewModel = new ViewModelProvider(this,
            new ViewModelFactory()).get(TimeSheetLineDetailViewModel.class);
        // Created before any observer is registered, because handleSaveDialogState shows and
        // dismisses it.
        savingDialog = ProgressDialogs.createProgressDialog(requireContext(), R.string.saving_time_sheet_line);
        requestButton.setOnClickListener(this::onRequestClick);
        timeSheetEditText.setOnClickListener(this::onTimeSheetClick);
        descriptionEditText.addTextChangedListener(new DetailFieldWatcher(this));
        explanationEditText.addTextChangedListener(new DetailTextWatcher(this));
        suggestedDiscountSeekBar.setOnSeekBarChangeListener(discountSeekListener);
        timeQty.setOnClickListener(this::onTimeClick);
        timeAdjustmentQty.setOnClickListener(this::onAdjustmentClick);
        productQty.addTextChangedListener(new TimeSheetLineDetailWatcher(this));
        DrawableUtils.setCompoundDrawableAt(scanRequestButton, R.drawable.ic_qrcode_theme_on_accent_surface_24dp, getContext(), 0);
        scanRequestButton.setOnClickListener(this::onScanClick);
        setupRequestProgressSeekBar();
        observeTranslations();
        // Initialize the data required
        if (isNewLine()) {
            // Creation and fetch run only when the view model holds no line yet, so recreating the
            // view with the same view model does not start loading again.
            if (this.lineViewModel.getTimeSheetLine() == null) {
                lineViewModel.createLine(getTimeSheetId(),
                    getRequestId(),
                    getProductId(),
                    getProductName(),
                    getUom());
            }
        } else if (!lineViewModel.hasTimeSheetLine()) {
            // The fetched line is delivered to handleLineState through the observer registered
            // below.
            lineViewModel.fetchLine(getTimeSheetLineId());
        }

        // Observers use the view lifecycle owner, so they are removed when the view is destroyed
        // and added again when it is rebuilt.
        lineViewModel.getLineResult().observe(getViewLifecycleOwner(), this::handleLineState);
        lineViewModel.getCreateLineResult().observe(getViewLifecycleOwner(), this::handleNewLineState);
        lineViewModel.getProgressQueryResult().observe(getViewLifecycleOwner(), this::handleRequestLookup);
        lineViewModel.getTimeSheetResult().observe(getViewLifecycleOwner(), this::handleTimeSheetLookup);
        lineViewModel.getSearchResult().observe(getViewLifecycleOwner(), this::handleRequestFetch);
        lineViewModel.getProgressSummaryResult().observe(getViewLifecycleOwner(), this::handleProgressState);
        lineViewModel.getSaveResult().observe(getViewLifecycleOwner(), this::handleSaveDialogState);
        lineViewModel.getSubmitResult().observe(getViewLifecycleOwner(), this::handleSaveState);
    }


    /**
     * Read only when creating a new line; a missing key reads as 0.
     */
    private Long getTimeSheetId() {
        return requireArguments().getLong("TIME_SHEET_ID");
    }

    /**
     * Public callbacks so the text watcher classes can reach the private change handlers.
     */
    public void onDescriptionTextChanged(Editable editable) {
        onDescriptionChanged(editable);
    }

    public void onExplanationTextChanged(Editable editable) {
        onExplanationChanged(editable);
    }

    public void onQtyTextChanged(Editable editable) {
        onQtyChanged(editable);
    }


}
