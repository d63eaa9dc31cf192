/*
 * Shows one time and expense sheet line read-only. newInstance stores the line id and sheet id in
 * the fragment arguments. onCreateView inflates the layout, binds its views and asks the
 * Translator for the field captions, which arrive through the listener and are written into the
 * labels. When both ids are present, it builds the line, its commitment line, its expense item and
 * its commitment from ids, and copies their values into the buttons and the edit text before
 * returning the view. bindViews has to run first, because both the callback and bindDetails write
 * to the fields it fills.
 */
package com.sydero.affmlight.afgo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AFGOCommitment;
import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.fragment.BaseFragment;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Map;

import org.json.JSONObject;

public class TimeExpenseLineDetailFragment extends BaseFragment {

    private Button commitmentLineButton;
    private Button programButton;
    private Button expenseItemButton;
    private Button timeButton;
    private EditText descriptionEdit;
    private Button dateButton;

    private TextView dateLabel;
    private TextView commitmentLabel;
    private TextView expenseItemLabel;
    private TextView timeLabel;
    private TextView descriptionLabel;

    /**
     * Looks up each widget in the inflated layout and hands the content and loading views to
     * BaseFragment as its primary and secondary views.
     */
    private void bindViews(View parent){
        expenseItemButton = parent.findViewById(R.id.expense_item);
        programButton = parent.findViewById(R.id.program);
        commitmentLineButton = parent.findViewById(R.id.commitment_line);
        timeButton = parent.findViewById(R.id.time);
        descriptionEdit = parent.findViewById(R.id.description_et);
        dateButton = parent.findViewById(R.id.date);
        setPrimaryView(parent.findViewById(R.id.content));
        setSecondaryView(parent.findViewById(R.id.loading_view));
        dateLabel = parent.findViewById(R.id.date_txt);
        commitmentLabel = parent.findViewById(R.id.commitment_txt);
        expenseItemLabel = parent.findViewById(R.id.expense_item_txt);
        timeLabel = parent.findViewById(R.id.time_txt);
        descriptionLabel = parent.findViewById(R.id.description_txt);
    }

    /**
     * The argument keys here must match the ones onCreateView reads, and -1 is reserved there to
     * mean that an id is absent.
     */
    static TimeExpenseLineDetailFragment newInstance(long timeExpenseLineId, long timeExpenseSheetId){
        Bundle args = new Bundle();
        TimeExpenseLineDetailFragment fragment = new TimeExpenseLineDetailFragment();
        args.putLong("timeExpenseSheetLineId", timeExpenseLineId);
        args.putLong("timeExpenseSheetId", timeExpenseSheetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each group of widgets is filled only when its source is non-null, so a null argument leaves
     * those widgets as the layout set them. The program name is read from commitment inside the
     * commitmentLine check, so commitment must be non-null whenever commitmentLine is. The time
     * shows empty when the quantity is null, and the date uses the default locale's long date
     * style with getDateExpense read as epoch milliseconds.
     */
    private void bindDetails(TimeExpenseSheetLine line,
                             AFGOCommitmentLine commitmentLine,
                             AFGOTimeExpenseItem expenseItem,
                             AFGOCommitment commitment) {
        if(commitmentLine != null) {
            programButton.setText(commitment.getProgramName());
            commitmentLineButton.setText(commitmentLine.getSummary());
        }
        if(expenseItem != null)
            expenseItemButton.setText(expenseItem.getName());
        if(line != null) {
            timeButton.setText(line.getQty() != null ? AppUtils.formatDecimalHours(line.getQty()) : "");
            dateButton.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Timestamp(line.getDateExpense())));
            descriptionEdit.setText(line.getDescription());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_afgo_time_expense_line_read_only_detail, container, false);
        bindViews(content);

        Translator translator = Translator.getInstance();

        // The callback gets a map from translation key to text, and a key missing from the map
        // sets that label to null. onFailure does nothing, so the labels keep their layout text.
        CompletionListener<Map<String, String>, JSONObject> listener = new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> data) {
                dateLabel.setText(data.get("DateExpense"));
                commitmentLabel.setText(data.get("AFGO_CommitmentLine_ID"));
                expenseItemLabel.setText(data.get("AFGO_TimeExpenseItem_ID"));
                timeLabel.setText(data.get("Time"));
                descriptionLabel.setText(data.get("Description"));
            }

            @Override
            public void onFailure(Exception exception, @Nullable JSONObject data) {

            }
        };

        // The listener reads these same keys, so adding a label means adding its key both here and
        // in onComplete.
        translator.getTranslation(listener,
                "DateExpense",
                "AFGO_CommitmentLine_ID",
                "AFGO_TimeExpenseItem_ID",
                "Time",
                "Description",
                "FillMandatory");

        Bundle args = getArguments();
        if(args == null)
            return content;

        // A -1 default stands for an id that was never put into the arguments.
        long timeExpenseSheetLineId = args.getLong("timeExpenseSheetLineId", -1);
        long timeExpenseSheetId = args.getLong("timeExpenseSheetId", -1);

        // Details are only loaded when both ids are present
        if(timeExpenseSheetId == -1 || timeExpenseSheetLineId == -1)
            return content;

        // Each object is built from an id read off the one before it: line, then its suggested
        // commitment line, then that line's commitment. All four come from new, so bindDetails
        // gets non-null values here and fills every widget.
        TimeExpenseSheetLine line = new TimeExpenseSheetLine(timeExpenseSheetLineId);
        AFGOCommitmentLine commitmentLine = new AFGOCommitmentLine(line.getAFGO_CommitmentLineSuggest_ID());

        AFGOTimeExpenseItem expenseItem = new AFGOTimeExpenseItem(line.getAFGO_TimeExpenseItem_ID());
        AFGOCommitment commitment = new AFGOCommitment(commitmentLine.getAFGO_Commitment_ID());
        bindDetails(line, commitmentLine, expenseItem, commitment);
        return content;
    }
}
