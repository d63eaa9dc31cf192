/*
 * Creates or edits one time expense sheet line. A background load fetches the line if there is
 * one, all commitment lines, expense items and commitments, and the owning sheet. The result fills
 * this fragment's lists, builds a selectable program tree and prefills the form. The user then
 * picks tree nodes, a commitment line filtered by the deepest selected level, an expense item
 * limited to that line's allocation, and a time and a date through two dialog fragments that write
 * back into this fragment's fields. Save validates those four choices, copies them into a new or
 * the loaded line and hands it to the view model, showing a progress dialog while loading and
 * popping the back stack on success.
 */
package com.sydero.affmlight.afgo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.repository.ExpenseRepository;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFGOCommitment;
import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.task.LegacyTask;
import com.sydero.affmlight.task.LegacyTask.LegacyResult;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.dialog.ProgressDialogs;
import com.sydero.affmlight.view.fragment.BaseFragment;
import com.sydero.affmlight.view.view.ProgramNodeViewHolder;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Receives tree selection changes from the program nodes it creates, and cancel events from the
 * saving dialog it owns.
 */
public class TimeExpenseLineFragment extends BaseFragment implements ProgramNodeViewHolder.NodeData.SelectionListener, DialogInterface.OnCancelListener {
    private static final String TAG = TimeExpenseLineFragment.class.getSimpleName();
    /**
     * Shared key for the initial millis passed to both picker dialogs, and for the calendar the
     * date picker stores in its saved state.
     */
    private static final String KEY_TIME_IN_MILLIS = "TIME_IN_MILLIS";
    private static final String KEY_TIME_EXPENSE_SHEET_LINE_ID = "TIME_EXPENSE_SHEET_LINE_ID";
    private static final String KEY_TIME_EXPENSE_SHEET_ID = "TIME_EXPENSE_SHEET_ID";
    private static final String KEY_LOCAL_ID = "LOCAL_ID";
    /**
     * Read from the arguments in onViewCreated, with -1 meaning the id was not given. The loader
     * uses -1 to choose how to find the line.
     */
    private long timeExpenseSheetId, timeExpenseSheetLineId, localId;
    private Button expenseItemButton;
    private Button programButton;
    private Button commitmentLineButton;
    private Button timeButton;
    private EditText descriptionEt;
    private AndroidTreeView treeView;
    private FrameLayout treeContainer;
    private Button dateButton;
    private TimeExpenseLoader loader;
    private TimeExpenseViewModel viewModel;

    /**
     * Filled by loadData from the loader's result. Cleared at the start of each load so a reload
     * does not duplicate entries.
     */
    private List<AFGOCommitment> commitments = new ArrayList<>();
    private List<AFGOCommitmentLine> commitmentLines = new ArrayList<>();
    /**
     * Replaced by showExpenseMenu with the allocation-filtered list, so menu item ids stay valid
     * indexes into it.
     */
    private List<AFGOTimeExpenseItem> expenseItems = new ArrayList<>();
    /**
     * The commitment lines shown in the last commitment menu, in menu order. A menu item id is an
     * index into this list.
     */
    private ArrayList<AFGOCommitmentLine> suggestions = new ArrayList<>();
    /**
     * The current commitment line choice. It is set from the loaded line, from the menu or cleared
     * by a tree selection change, and validate requires it.
     */
    private AFGOCommitmentLine commitmentLine;

    private TimeExpenseSheetLine timeExpenseSheetLine;
    private TimeExpenseSheet timeExpenseSheet;
    private AFGOTimeExpenseItem expenseItem;
    /**
     * A timestamp whose hour and minute, read in the default time zone, encode the duration. 0
     * means unset for validate.
     */
    private long qtyMillis;
    /**
     * Millis of the expense day, set to local midnight by the date picker. 0 means unset for
     * validate.
     */
    private long dateExpense;
    private TextView dateTxt;
    private TextView commitmentTxt;
    private TextView expenseItemTxt;
    private TextView timeTxt;
    private TextView descriptionTxt;
    private TextView requiredTxt;
    /**
     * Created lazily by setSavingDialog and reused for every later save.
     */
    private Dialog savingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items contributed by the host or other fragments, so only this screen's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_edit_time_sheet, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_afgo_time_expense_line, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running load is cancelled. Its callback is detached because onTaskResult writes
        // to views that are gone after destroy.
        if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
            loader.cancel(true);
            loader.detachCallback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Save runs only when validate found every required choice. Otherwise validate has
                // already put an error on each missing field.
                if (validate()) {
                    saveLine();
                }
                break;
        }
        // Every item, save included, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectionChanged(TreeNode node, boolean isSelected) {
        ProgramNodeViewHolder.NodeData data = (ProgramNodeViewHolder.NodeData) node.getValue();
        // Deselecting clears the program text. The dependent choices are cleared either way,
        // because they follow from the tree selection.
        programButton.setText(isSelected ? data.title : null);
        // Any change in the tree can change which commitment lines apply. The commitment line and
        // expense item are reset so a stale pair is never saved.
        commitmentLineButton.setText(null);
        expenseItemButton.setText(null);
        commitmentLine = null;
        expenseItem = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the translation callback or the loader result touches them.
        // The view model must exist before a save.
        bindViews(view);
        initViewModel();

        // The labels are filled asynchronously from translations of these keys. On failure they
        // keep their inflated text.
        Translator.getInstance()
                .getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
                    @Override
                    public void onFailure(Exception e, JSONObject data) {

                    }

                    @Override
                    public void onComplete(Map<String, String> data) {
                        dateTxt.setText(data.get("DateExpense"));
                        commitmentTxt
                                .setText(data.get("AFGO_CommitmentLine_ID"));
                        expenseItemTxt
                                .setText(data.get("AFGO_TimeExpenseItem_ID"));
                        timeTxt.setText(data.get("Time"));
                        descriptionTxt.setText(data.get("Description"));
                        requiredTxt.setText(data.get("FillMandatory"));
                    }

                }, "DateExpense", "AFGO_CommitmentLine_ID",
                        "AFGO_TimeExpenseItem_ID",
                        "Time", "Description",
                        "FillMandatory");

        // Without arguments nothing is loaded and no click handlers are attached, so the form
        // stays inert.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // The factories set only some keys. For example, newInstanceForSheet leaves the line id
        // and localId at -1, which makes the loader create no line.
        timeExpenseSheetId = args.getLong(KEY_TIME_EXPENSE_SHEET_ID, -1L);
        timeExpenseSheetLineId = args.getLong(KEY_TIME_EXPENSE_SHEET_LINE_ID, -1L);
        localId = args.getLong(KEY_LOCAL_ID, -1L);

        // onTaskResult receives the result through the loader's onPostExecute.
        loader = new TimeExpenseLoader(
                this::onTaskResult);

        expenseItemButton.setOnClickListener(this::showExpenseMenu);
        programButton.setOnClickListener(this::toggleTree);
        commitmentLineButton.setOnClickListener(this::showCommitmentMenu);
        timeButton.setOnClickListener(this::showTimePicker);
        dateButton.setOnClickListener(this::showDatePicker);

        // From Lollipop on, the framework drawable is tinted directly. Older versions inflate the
        // vector through VectorDrawableCompat, which can return null, so tinting is guarded.
        int iconId = R.drawable.ic_keyboard_arrow_down_theme_secondary_24dp;
        Drawable arrow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            arrow = getResources().getDrawable(iconId);
            arrow.setTint(getResources().getColor(R.color.colorAccent));
        } else {
            arrow = VectorDrawableCompat.create(getActivity().getResources(), iconId, null);
            if (arrow != null) {
                DrawableCompat.setTint(arrow, getResources().getColor(R.color.colorAccent));
            }
        }
        // The same drawable instance goes into the end slot of all three buttons. setArrowUp and
        // setArrowDown later replace it per button.
        programButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        commitmentLineButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        expenseItemButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

        // The argument order must match doInBackground: sheet id, line id, local id.
        loader.execute(timeExpenseSheetId, timeExpenseSheetLineId, localId);
    }

    /**
     * Expense items depend on the chosen commitment line. Without one, no menu opens and the
     * commitment button shows a required-field error instead.
     */
    private void showExpenseMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), expenseItemButton,
                Gravity.END);
        popupMenu.setOnMenuItemClickListener(this::onExpenseItemSelected);

        if (commitmentLine == null) {
            setArrowDown(expenseItemButton);
            expenseItemButton.setClickable(true);
            commitmentLineButton.setError(getString(R.string.error_field_required));
        } else {
            // Clicks are blocked while the menu is built and shown, and allowed again afterwards.
            expenseItemButton.setClickable(false);
            setArrowUp(expenseItemButton);
            // The returned list becomes expenseItems so that the item id picked in the menu
            // indexes the same list in onExpenseItemSelected.
            expenseItems = loadExpenseItems(popupMenu, commitmentLine);
            popupMenu.show();
            popupMenu.setOnDismissListener(this::onExpenseMenuDismissed);
            expenseItemButton.setClickable(true);
        }
    }

    /**
     * The arrow on the program button follows the tree container's visibility after the toggle: up
     * when shown, down when hidden.
     */
    private void toggleTree(View v) {
        toggleVisibility(treeContainer);

        if (treeContainer.getVisibility() == View.VISIBLE) {
            setArrowUp(programButton);
        } else {
            setArrowDown(programButton);
        }
    }

    /**
     * Dialog for the line's duration, picked as hours and minutes on a 24-hour picker. The result
     * is written into the target fragment.
     */
    public static class TimePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            TimePickerDialog.OnTimeSetListener callback =
                    (view, hourOfDay, minute) -> updateTime(view, hourOfDay, minute);
            Bundle args = getArguments();

            // Create a new instance of TimePickerDialog and return it
            if (args != null && args.containsKey(KEY_TIME_IN_MILLIS)) {
                GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault(),
                        Locale.getDefault());
                cal.setTimeInMillis(args.getLong(KEY_TIME_IN_MILLIS));

                return new TimePickerDialog(getActivity(), callback, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        true);
            } else {
                return new TimePickerDialog(getActivity(), callback,
                        0,
                        0,
                        true);
            }
        }

        /**
         * Builds a calendar for now with the picked hour and minute. Only those two fields matter
         * downstream, because saveLine reads back only HOUR_OF_DAY and MINUTE.
         */
        private void updateTime(TimePicker view, int hourOfDay, int minute) {
            // The target is set by showTimePicker, so the cast holds when the dialog is opened
            // from there.
            TimeExpenseLineFragment frag = (TimeExpenseLineFragment) getTargetFragment();
            Calendar cal = new GregorianCalendar(Locale.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            frag.timeButton.setText(AppUtils.formatCalendarTime(cal));
            frag.timeButton.setError(null);
            // The value is a real time today, so it is never 0, and validate accepts the time once
            // one is picked.
            frag.qtyMillis = cal.getTimeInMillis();
        }
    }

    /**
     * Builds the commitment line menu from the lines that fit the current tree selection, then
     * shows it.
     */
    private void showCommitmentMenu(View v) {
        commitmentLineButton.setClickable(false);
        setArrowUp(commitmentLineButton);

        PopupMenu popupMenu = new PopupMenu(getActivity(), commitmentLineButton,
                Gravity.END);
        popupMenu.setOnMenuItemClickListener(this::onCommitmentLineSelected);
        popupMenu.setOnDismissListener(this::onCommitmentMenuDismissed);

        // Find Program nodes that are selected in the tree and use that to
        // filter commitment lines.
        // This will show all AFGO_CommitmentLines that was selected in the tree
        // view
        int maxDepth = 0;
        long programId = -1;
        long projectClusterId = -1;
        long projectId = -1;
        long phaseId = -1;
        long activityId = -1;
        // Levels 1 to 5 follow buildTree: program under the root, then cluster, project, phase and
        // activity. If two nodes on one level are selected, the later one in getSelected order
        // wins. For example, selecting program 3 and cluster 12 gives maxDepth 2, so only
        // cluster-level lines of cluster 12 under program 3 are offered.
        for (TreeNode treeNode : treeView.getSelected()) {
            ProgramNodeViewHolder.NodeData data = (ProgramNodeViewHolder.NodeData) treeNode.getValue();
            int nodeDepth = treeNode.getLevel();
            switch (nodeDepth) {
                case 5:
                    activityId = data.id;
                    if (maxDepth < 5) {
                        maxDepth = 5;
                    }
                    break;
                case 4:
                    phaseId = data.id;
                    if (maxDepth < 4) {
                        maxDepth = 4;
                    }
                    break;
                case 3:
                    projectId = data.id;
                    if (maxDepth < 3) {
                        maxDepth = 3;
                    }
                    break;
                case 2:
                    projectClusterId = data.id;
                    if (maxDepth < 2) {
                        maxDepth = 2;
                    }
                    break;
                case 1:
                    programId = data.id;
                    if (maxDepth < 1) {
                        maxDepth = 1;
                    }
                    break;
                default:
                    break;
            }
        }

        // Rebuilt on every open, so its order always matches the menu about to be shown.
        suggestions = new ArrayList<AFGOCommitmentLine>();
        for (int i = 0; i < commitmentLines.size(); i++) {
            AFGOCommitmentLine line = commitmentLines.get(i);
            AFGOCommitment commitment = findCommitment(line.getAFGO_Commitment_ID());
            boolean matches = true;
            // Match allocation level:
            // 1 == program commitment
            // 2 == project cluster commitment
            // 3 == project commitment
            // 4 == phase commitment
            // 5 == activity commitment
            if (line.getAllocationLevel() != maxDepth) {
                matches = false;
            }
            // The program check goes through the owning commitment, because the line itself is
            // compared on cluster, project, phase and activity only. A commitment that is not
            // loaded counts as no program.
            long pId = commitment != null ? commitment.getAFGO_Program_ID() : -1;
            // don't return commitment if line.program != selectedProgram
            if (programId != -1) {
                if (pId == -1 || pId != programId) {
                    matches = false;
                }
            }
            // An id of 0 on the line means that level is absent, so a line with no cluster never
            // matches a selected cluster. The same holds for project, phase and activity below.
            if (projectClusterId != -1) {
                if (line.getAFGO_ProjectCluster_ID() == 0 || (line.getAFGO_ProjectCluster_ID() != projectClusterId)) {
                    matches = false;
                }
            }
            if (projectId != -1) {
                if (line.getAFGO_Project_ID() == 0 || (line.getAFGO_Project_ID() != projectId)) {
                    matches = false;
                }
            }
            if (phaseId != -1) {
                if (line.getAFGO_Phase_ID() == 0 || (line.getAFGO_Phase_ID() != phaseId)) {
                    matches = false;
                }
            }
            if (activityId != -1) {
                if (line.getAFGO_Activity_ID() == 0 || (line.getAFGO_Activity_ID() != activityId)) {
                    matches = false;
                }
            }
            if (matches) {
                suggestions.add(line);
            }
        }

        for (int i = 0; i < suggestions.size(); i++) {
            AFGOCommitmentLine s = suggestions.get(i);
            // The item id i is the index into suggestions that onCommitmentLineSelected reads
            // back.
            popupMenu.getMenu().add(0, i, 0, s.getSummary());
        }

        // With no suggestions the menu still opens, empty.
        popupMenu.show();
        commitmentLineButton.setClickable(true);
    }

    /**
     * The picker opens at the current duration and writes its result back into this fragment
     * through the target fragment.
     */
    private void showTimePicker(View v) {
        TimeExpenseLineFragment.TimePickerFragment picker = new TimeExpenseLineFragment.TimePickerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME_IN_MILLIS, qtyMillis);
        picker.setArguments(args);
        picker.setTargetFragment(this, 10);
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity. The check fails fast instead of passing null to the
        // fragment manager.
        Objects.requireNonNull(activity);
        picker.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The picker opens at the current expense date and writes its result back through the target
     * fragment.
     */
    private void showDatePicker(View v) {
        DatePickerFragment picker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME_IN_MILLIS, dateExpense);
        picker.setArguments(args);
        picker.setTargetFragment(this, 20);
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        picker.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * For a new line on the given sheet. Line id and localId stay -1, so saveLine creates the
     * line.
     */
    public static TimeExpenseLineFragment newInstanceForSheet(long timeExpenseSheetId) {
        TimeExpenseLineFragment fragment = new TimeExpenseLineFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME_EXPENSE_SHEET_ID, timeExpenseSheetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For editing a line found by its server line id. The loader takes the sheet id from that
     * line.
     */
    static TimeExpenseLineFragment newInstanceForLine(long timeExpenseSheetLineId) {
        TimeExpenseLineFragment fragment = new TimeExpenseLineFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME_EXPENSE_SHEET_LINE_ID, timeExpenseSheetLineId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For editing a line found by its local id, with its sheet id given directly.
     */
    public static TimeExpenseLineFragment newInstanceForSheetLine(long localId, long sheetId) {
        TimeExpenseLineFragment fragment = new TimeExpenseLineFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_LOCAL_ID, localId);
        args.putLong(KEY_TIME_EXPENSE_SHEET_ID, sheetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dialog for the expense date, limited to the target fragment's sheet period. Its calendar is
     * saved so that a recreated dialog starts from it rather than from the arguments.
     */
    public static class DatePickerFragment extends DialogFragment {
        private Calendar cal;

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putLong(KEY_TIME_IN_MILLIS, cal.getTimeInMillis());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The calendar is created before the branch so that onSaveInstanceState always has one
            // to store once the dialog exists.
            cal = new GregorianCalendar(Locale.getDefault());

            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TIME_IN_MILLIS)) {
                cal.setTimeInMillis(savedInstanceState.getLong(KEY_TIME_IN_MILLIS));
            } else {
                cal.setTimeInMillis(args.getLong(KEY_TIME_IN_MILLIS));
            }

            // The time is cleared so the stored date is local midnight. For example, an initial
            // 14:35 becomes 00:00:00.000 of the same day.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // The target set by showDatePicker. Its timeExpenseSheet supplies the selectable
            // range, so the load must have finished before the dialog is opened.
            TimeExpenseLineFragment frag = (TimeExpenseLineFragment) getTargetFragment();
            DatePickerDialog.OnDateSetListener callback =
                    (view, year, month, day) -> updateDate(frag, view, year, month, day);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), callback,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            DatePicker dp = dialog.getDatePicker();
            dp.setMinDate(frag.timeExpenseSheet.getDateFrom());
            dp.setMaxDate(frag.timeExpenseSheet.getDateTo());

            return dialog;
        }

        /**
         * Only year, month and day change. The calendar keeps the midnight time set in
         * onCreateDialog, so dateExpense is the start of the chosen day.
         */
        private void updateDate(TimeExpenseLineFragment frag, DatePicker datePicker, int year,
                                int month, int day) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            frag.dateButton.setText(
                    AppUtils.formatCalendarDate(cal, DateFormat.LONG));
            frag.dateButton.setError(null);
            frag.dateExpense = cal.getTimeInMillis();
        }
    }

    /**
     * Loads everything the form needs and returns it as one flat list. The list holds an optional
     * sheet line followed by its expense item or null, then all commitment lines, all expense
     * items, all commitments, and last the sheet. loadData sorts the entries by type.
     */
    private static class TimeExpenseLoader extends LegacyTask {

        /**
         * Create a new instance of this class. Use
         * {@link #execute(Object[])} to start the task in its own thread.
         *
         * @param callback listener to receive task result. Call back is
         *                 invoked after {@link #onPostExecute(LegacyResult)}.
         *                 Therefore is safe to update views inside the
         *                 callback.
         */
        private TimeExpenseLoader(LegacyCallback callback) {
            super(callback);
        }

        @Override
        protected LegacyResult doInBackground(Object... params) {
            // The ids arrive boxed from execute in the order sheet id, line id, local id.
            long timeExpenseSheetId = (long) params[0];
            long timeExpenseSheetLineId = (long) params[1];
            long localId = (long) params[2];
            List<Object> data = new ArrayList<>();
            TimeExpenseSheetLine sheetLine = null;
            AFGOTimeExpenseItem timeExpenseItem = null;

            // The server line id is tried first. When it finds a line, that line's sheet id
            // replaces the one passed in.
            if (timeExpenseSheetLineId != -1) {
                sheetLine = TimeExpenseSheetLine.fromId(timeExpenseSheetLineId);
                if (sheetLine != null)
                    timeExpenseSheetId = sheetLine.getAFGO_TimeExpenseSheet_ID();
            }
            // The local id is used only when no line was found by server id.
            if (sheetLine == null && localId != -1) {
                sheetLine = TimeExpenseSheetLine.fromLocalId(localId);
            }

            if (sheetLine != null) {
                data.add(sheetLine);
                // Load TimeExpenseItem for the specific sheetLine
                long timeExpenseItemId = sheetLine.getAFGO_TimeExpenseItem_ID();
                // An item id of 0 means the line has no item. A null is then added, which loadData
                // skips because instanceof is false for null.
                if (timeExpenseItemId != 0) {
                    timeExpenseItem = Model.get(AFGOTimeExpenseItem.class,
                            "AFGO_TimeExpenseItem_ID=?", null, timeExpenseItemId);
                }
                data.add(timeExpenseItem);
            }
            // Load all commitment lines, time expense items and commitments
            data.addAll(AFGOCommitmentLine.get(new ArrayList<AFGOCommitmentLine>()));
            // The item loaded above also appears in this full list. loadData keeps the list's
            // instance with the matching id.
            data.addAll(AFGOTimeExpenseItem.get(new ArrayList<AFGOTimeExpenseItem>()));
            data.addAll(AFGOCommitment.get(new ArrayList<AFGOCommitment>()));
            // The sheet is always added, built from the resolved id, which stays -1 when no id was
            // known.
            data.add(new TimeExpenseSheet(timeExpenseSheetId));

            // This loader always reports success, so onTaskResult's failure branch is not reached
            // from it.
            return new LegacyResult(true, data);
        }

        @Override
        protected void onPostExecute(LegacyResult legacyResult) {
            super.onPostExecute(legacyResult);
            // The callback is read once into a local, so the null check and the call use the same
            // reference.
            LegacyCallback listener = callback;
            if (listener != null) {
                listener.onResult(legacyResult);
            }
        }
    }

    /**
     * Linear search on getId that stops at the first match and returns null when none is loaded.
     * id must not be null, because equals is called on it.
     */
    private AFGOCommitment findCommitment(Long id) {
        AFGOCommitment out = null;
        boolean found = false;
        for (int i = 0; i < commitments.size() && !found; i++) {
            AFGOCommitment c = commitments.get(i);
            if (id.equals(c.getId())) {
                found = true;
                out = c;
            }
        }
        return out;
    }

    /**
     * Program id of the first loaded commitment with this id, or null when none matches.
     * matchesNode treats null as no match. saveLine passes it to the line as is.
     */
    private Long findProgramId(Long commitmentId) {
        boolean found = false;
        Long out = null;
        for (int i = 0; i < commitments.size() && !found; i++) {
            AFGOCommitment c = commitments.get(i);
            if (c.getId().equals(commitmentId)) {
                out = c.getAFGO_Program_ID();
                found = true;
            }
        }
        return out;
    }

    /**
     * Program name of the first loaded commitment with this id, or null, which clears the program
     * button in fillFields.
     */
    private String findProgramName(Long commitmentId) {
        boolean found = false;
        String out = null;
        for (int i = 0; i < commitments.size() && !found; i++) {
            AFGOCommitment c = commitments.get(i);
            if (c.getId().equals(commitmentId)) {
                out = c.getProgramName();
                found = true;
            }
        }
        return out;
    }

    /**
     * Returns the child of node with this id, adding a new one when none exists. Commitments that
     * share a program, cluster and so on therefore merge into one branch. For example, two
     * commitments for program 7 give one program node holding both commitments' lines.
     */
    private TreeNode findOrAddNode(TreeNode node,
                                        long childId, String childTitle, ProgramNodeViewHolder.NodeType type) {
        TreeNode child = null;
        boolean found = false;
        List<TreeNode> children = node.getChildren();
        if (children.isEmpty()) {
            TreeNode newChild = new TreeNode
                    (new ProgramNodeViewHolder.NodeData(childId, childTitle,
                            type, this));
            node.addChild(newChild);
            child = newChild;
        } else {
            // The last child with a matching id wins
            Iterator<TreeNode> programIterator = children.iterator();
            while (programIterator.hasNext()) {
                TreeNode programNode = programIterator.next();
                ProgramNodeViewHolder.NodeData data = (ProgramNodeViewHolder.NodeData) programNode.getValue();
                if (data.id == childId) {
                    found = true;
                    child = programNode;
                }
            }
            if (!found) {
                TreeNode newChild = new TreeNode
                        (new ProgramNodeViewHolder.NodeData(childId, childTitle,
                                type, this));
                node.addChild(newChild);
                child = newChild;
            }
        }
        return child;
    }

    /**
     * Tells whether a tree node lies on the allocation path of the line. The node's id is compared
     * with the line's id at the node's type. The program is looked up through the owning
     * commitment, and an id of 0 on the line never matches.
     */
    private boolean matchesNode(TreeNode node,
                                AFGOCommitmentLine line) {
        Long commitmentId = line.getAFGO_Commitment_ID();
        Long programId = findProgramId(commitmentId);
        Long projectClusterId = line.getAFGO_ProjectCluster_ID();
        Long projectId = line.getAFGO_Project_ID();
        Long phaseId = line.getAFGO_Phase_ID();
        Long activityId = line.getAFGO_Activity_ID();

        // If the line's commitment is not among the loaded ones, the line matches no node at all.
        if (programId == null) {
            return false;
        }

        boolean matches = false;

        ProgramNodeViewHolder.NodeData data = (ProgramNodeViewHolder.NodeData) node.getValue();

        switch (data.type) {
            case PROGRAM:
                if (programId.equals(data.id)) {
                    matches = true;
                }
                break;
            case PROJECT_CLUSTER:
                if (projectClusterId != 0 && projectClusterId.equals(data.id)) {
                    matches = true;
                }
                break;
            case PROJECT:
                if (projectId != 0 && projectId.equals(data.id)) {
                    matches = true;
                }
                break;
            case PHASE:
                if (phaseId != 0 && phaseId.equals(data.id)) {
                    matches = true;
                }
                break;
            case ACTIVITY:
                if (activityId != 0 && activityId.equals(data.id)) {
                    matches = true;
                }
                break;
        }
        return matches;
    }

    /**
     * Must run before any other use of the view fields. The content and loading views are handed
     * to the base class as primary and secondary views.
     */
    private void bindViews(View view) {
        expenseItemButton = view.findViewById(R.id.expense_item);
        programButton = view.findViewById(R.id.program);
        commitmentLineButton = view.findViewById(R.id.commitment_line);
        treeContainer = view.findViewById(R.id.tree_view);
        timeButton = view.findViewById(R.id.time);
        descriptionEt = view.findViewById(R.id.description_et);
        dateButton = view.findViewById(R.id.date);
        setPrimaryView(view.findViewById(R.id.content));
        setSecondaryView(view.findViewById(R.id.loading_view));
        dateTxt = view.findViewById(R.id.date_txt);
        commitmentTxt = view.findViewById(R.id.commitment_txt);
        expenseItemTxt = view.findViewById(R.id.expense_item_txt);
        timeTxt = view.findViewById(R.id.time_txt);
        descriptionTxt = view.findViewById(R.id.description_txt);
        requiredTxt = view.findViewById(R.id.required);
    }

    /**
     * The provider is scoped to this fragment, so the same view model is returned across
     * configuration changes. The factory supplies the repository it needs.
     */
    private void initViewModel() {
        ExpenseRepository repository = getServiceLocator().getExpenseRepository();
        TimeExpenseViewModel.Factory factory = new TimeExpenseViewModel.Factory(repository);
        viewModel = new ViewModelProvider(this, factory).get(TimeExpenseViewModel.class);
    }

    /**
     * Builds the tree root, program, cluster, project, phase, activity from every loaded
     * commitment's lines. A level is added only when it and every level above it are non-zero. For
     * example, a line with cluster 0 but project 5 adds nothing below its program.
     */
    private void buildTree() {
        TreeNode root = TreeNode.root();
        // Programs are visited in the order sortByProgram returns, which fixes the order of
        // sibling program nodes.
        List<AFGOCommitment> sorted = AFGOCommitment.sortByProgram(commitments);
        for (AFGOCommitment commitment : sorted) {
            long programId = commitment.getAFGO_Program_ID();
            String title = commitment.getProgramName();
            TreeNode program = findOrAddNode(root, programId, title,
                    ProgramNodeViewHolder.NodeType.PROGRAM);
            // Add project clusters
            // ==============================
            List<AFGOCommitmentLine> commitmentLines = AFGOCommitmentLine.get(new ArrayList<AFGOCommitmentLine>(),
                    "WHERE AFGO_Commitment_ID = ?", null, commitment.getAFGO_Commitment_ID());
            // These are local names that shadow the commitmentLines and commitmentLine fields. The
            // lines are queried per commitment from storage, not taken from the loaded list.
            for (AFGOCommitmentLine commitmentLine : commitmentLines) {
                long projectClusterId = commitmentLine.getAFGO_ProjectCluster_ID();
                if (projectClusterId != 0) {
                    title = commitmentLine.getProjectClusterName();
                    TreeNode projectCluster = findOrAddNode(program,
                            projectClusterId, title, ProgramNodeViewHolder.NodeType.PROJECT_CLUSTER);
                    long projectId = commitmentLine.getAFGO_Project_ID();
                    if (projectId != 0) {
                        title = commitmentLine.getProjectName();
                        TreeNode project = findOrAddNode(projectCluster, projectId, title,
                                ProgramNodeViewHolder.NodeType.PROJECT);
                        long phaseId = commitmentLine.getAFGO_Phase_ID();
                        if (phaseId != 0) {
                            title = commitmentLine.getPhaseName();
                            TreeNode phase = findOrAddNode(project, phaseId, title,
                                    ProgramNodeViewHolder.NodeType.PHASE);
                            long activityId = commitmentLine.getAFGO_Activity_ID();
                            if (activityId != 0) {
                                title = commitmentLine.getActivityName();
                                findOrAddNode(phase, activityId, title,
                                        ProgramNodeViewHolder.NodeType.ACTIVITY);
                            }
                        }
                    }
                }
            }
        }
        // A new tree view is created and added to the container on each call.
        treeView = new AndroidTreeView(getActivity(), root);
        treeView.setDefaultViewHolder(ProgramNodeViewHolder.class);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setSelectionModeEnabled(true);
        treeContainer.addView(treeView.getView());

        // Preselection happens only when an existing line was loaded, and follows the commitment
        // line chosen for it in loadData.
        if (timeExpenseSheetLine != null) {
            List<TreeNode> rootNode = root.getChildren();
            selectTreeNodes(treeView, rootNode, commitmentLine);
        }
    }

    /**
     * Two passes are made so that the sheet line is known before the commitment lines and items
     * are matched against its ids, whatever order the list has.
     */
    private void loadData(List<Object> data) {
        commitmentLines.clear();
        expenseItems.clear();
        commitments.clear();

        for (Object o : data) {
            if (o instanceof TimeExpenseSheetLine) { // first pass
                timeExpenseSheetLine = (TimeExpenseSheetLine) o;
                qtyMillis = timeExpenseSheetLine.getQtyMillis();
                timeExpenseSheetId = timeExpenseSheetLine.getAFGO_TimeExpenseSheet_ID();
                dateExpense = timeExpenseSheetLine.getDateExpense();
                expenseItem = new AFGOTimeExpenseItem(timeExpenseSheetLine.getAFGO_TimeExpenseItem_ID());
            }
        }

        for (Object o : data) {

            if (o instanceof TimeExpenseSheet) {
                timeExpenseSheet = (TimeExpenseSheet) o;
            } else if (o instanceof AFGOCommitment) {
                commitments.add((AFGOCommitment) o);
            } else if (o instanceof AFGOCommitmentLine) {
                AFGOCommitmentLine cl = (AFGOCommitmentLine) o;
                // Find selected commitment from item
                if (timeExpenseSheetLine != null && cl.getAFGO_CommitmentLine_ID().equals(timeExpenseSheetLine.getAFGO_CommitmentLineSuggest_ID())) {
                    commitmentLine = cl;
                }
                commitmentLines.add(cl);
            } else if (o instanceof AFGOTimeExpenseItem) {
                AFGOTimeExpenseItem tei = (AFGOTimeExpenseItem) o;
                if (timeExpenseSheetLine != null && tei.getAFGO_TimeExpenseItem_ID().equals(timeExpenseSheetLine.getAFGO_TimeExpenseItem_ID())) {
                    expenseItem = tei;
                }
                expenseItems.add(tei);
            }
        }
    }

    private void onTaskResult(LegacyResult result) {
        // The content view is shown whether or not the load succeeded.
        crossFadeViews(false);

        if (result.isSuccess()) {
            Logger.info(TAG, "Task success!");
            // The order matters: loadData fills commitments, which buildTree needs for the tree
            // and fillFields needs for the program name.
            loadData(result.getData());
            buildTree();
            fillFields(timeExpenseSheetLine, commitmentLine, expenseItem);
        } else {
            Logger.warn(TAG, "Task failed!");
        }
    }

    /**
     * The parameters shadow the fields of the same name. Each group of fields is filled only when
     * its source is non-null, so a new line keeps empty buttons.
     */
    private void fillFields(TimeExpenseSheetLine timeExpenseSheetLine,
                            AFGOCommitmentLine suggestedAllocation,
                            AFGOTimeExpenseItem timeExpenseItem) {
        if (suggestedAllocation != null) {
            String programName = findProgramName(suggestedAllocation.getAFGO_Commitment_ID());
            programButton.setText(programName);
            String summary = suggestedAllocation.getSummary();
            commitmentLineButton.setText(summary);
        }
        if (timeExpenseItem != null) {
            String title = timeExpenseItem.getName();
            expenseItemButton.setText(title);
        }
        if (timeExpenseSheetLine != null) {
            // The time is shown from the stored decimal quantity, not from qtyMillis; none without one.
            String time = timeExpenseSheetLine.getQty() != null ? AppUtils.formatDecimalHours(timeExpenseSheetLine.getQty()) : "";
            timeButton.setText(time);
            // The date uses the default locale's long format, the same style the date picker
            // writes.
            DateFormat dfmt = DateFormat.getDateInstance(DateFormat.LONG);
            String date = dfmt
                    .format(new Timestamp(timeExpenseSheetLine.getDateExpense()));
            dateButton.setText(date);
            String desc = timeExpenseSheetLine.getDescription();
            descriptionEt.setText(desc);
        }
    }

    private boolean onExpenseItemSelected(MenuItem item) {
        // The menu item id is an index into expenseItems, which showExpenseMenu replaced with the
        // list the menu was built from.
        expenseItem = expenseItems.get(item.getItemId());
        expenseItemButton.setText(expenseItem.getName());
        setArrowDown(expenseItemButton);
        expenseItemButton.setError(null);
        return true;
    }

    private void onExpenseMenuDismissed(PopupMenu menu) {
        setArrowDown(expenseItemButton);
    }

    private boolean onCommitmentLineSelected(MenuItem item) {
        // An empty list has no index to read, so the click is consumed without changing anything.
        if (suggestions == null || suggestions.isEmpty()) {
            return true;
        }
        commitmentLine = suggestions.get(item.getItemId());
        commitmentLineButton.setText(commitmentLine.getSummary());
        commitmentLineButton.setError(null);
        // Expense items depend on the commitment line's allocation, so a new line clears the
        // previous item, and validate then asks for one again.
        expenseItem = null;
        expenseItemButton.setText("");
        setArrowDown(commitmentLineButton);
        return true;
    }

    private void onCommitmentMenuDismissed(PopupMenu menu) {
        setArrowDown(commitmentLineButton);
    }

    /**
     * Maps the save stream's status to the dialog: shown while loading, hidden on success before
     * leaving the screen, and hidden on error with the message as a toast.
     */
    private void handleSaveResult(Resource<TimeExpenseSheetLine> resource) {
        switch (resource.status) {
            case SUCCESS:
                setSavingDialog(false);
                navigateBack();
                break;
            case LOADING:
                setSavingDialog(true);
                break;
            case ERROR:
                setSavingDialog(false);
                Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void navigateBack() {
        // Pops only when the fragment is still added and there is an entry to pop. Otherwise the
        // user gets a toast and a warning is logged.
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            String err = "create: error!";
            Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
            Logger.warn(TAG, err);
        }
    }

    /**
     * Queries the items whose program, cluster, project, phase and activity ids all equal the
     * line's, and adds each as a menu item with its index as id. Zeros must match too, so for a
     * line of program 3 and cluster 12 only items with cluster 12 and project, phase and activity
     * 0 are returned.
     */
    private List<AFGOTimeExpenseItem> loadExpenseItems(PopupMenu menu, AFGOCommitmentLine commitmentLine) {

        // The program comes through the commitment of the commitmentLine field. The only caller
        // passes that same field, so the field and the parameter are one line.
        AFGOCommitment c = new AFGOCommitment(this.commitmentLine.getAFGO_Commitment_ID());
        long programId = c.getAFGO_Program_ID();
        long projectClusterId = commitmentLine.getAFGO_ProjectCluster_ID();
        long projectId = commitmentLine.getAFGO_Project_ID();
        long phaseId = commitmentLine.getAFGO_Phase_ID();
        long activityId = commitmentLine.getAFGO_Activity_ID();
        String selection = "WHERE AFGO_Program_ID=? AND AFGO_ProjectCluster_ID=? " +
                "AND AFGO_Project_ID=? AND AFGO_Phase_ID=? AND AFGO_Activity_ID=?";
        List<AFGOTimeExpenseItem> items = Model.getAll(AFGOTimeExpenseItem.class,
                selection, programId, projectClusterId, projectId, phaseId, activityId);
        for (int i = 0; i < items.size(); i++) {
            AFGOTimeExpenseItem item = items.get(i);
            menu.getMenu().add(0, i, 0, item.getName());
        }
        return items;
    }

    private void saveLine() {
        TimeExpenseSheetLine sheetLine;

        // Without a loaded line, a new line with a random id is created under timeExpenseSheetId.
        // Otherwise the line loaded by its server line id or localId is edited. Callers must have
        // passed validate(), because expenseItem and commitmentLine are dereferenced here.
        if (timeExpenseSheetLine == null) {
            sheetLine = TimeExpenseSheetLine
                    .newInstance(Model.getRandomLong(), timeExpenseSheetId);
        } else {
            sheetLine = timeExpenseSheetLine;
        }

        // Only hour and minute are read back, in the default time zone the time picker used. For
        // example, a picked 01:30 passes hours 1 and minutes 30.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(qtyMillis);
        sheetLine.setQty(
                AppUtils
                        .toDecimalHours(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        sheetLine.setDateExpense(dateExpense);
        // Each local save clears the conflict flag on the line.
        sheetLine.setServerConflict(false);
        sheetLine.setDescription(descriptionEt.getText().toString());
        sheetLine.setAFGO_TimeExpenseItem_ID(expenseItem.getAFGO_TimeExpenseItem_ID());
        sheetLine.setAFGO_CommitmentLineSuggest_ID(commitmentLine.getAFGO_CommitmentLine_ID());
        // The program is resolved from the loaded commitments and is null when the commitment is
        // not among them.
        sheetLine.setAFGO_Program_ID(findProgramId(commitmentLine.getAFGO_Commitment_ID()));

        // Each save observes a new result with this fragment as owner. handleSaveResult drives the
        // dialog and the navigation.
        viewModel.syncLine(sheetLine)
                .observe(this, this::handleSaveResult);
    }

    /**
     * Selects each matching node and descends only into matched nodes. The chain from program down
     * to the line's level is selected, for example program, cluster and project for a
     * project-level line.
     */
    private void selectTreeNodes(AndroidTreeView treeView,
                                 List<TreeNode> children, AFGOCommitmentLine line) {
        for (TreeNode child : children) {
            if (matchesNode(child, line)) {
                treeView.selectNode(child, true);
                List<TreeNode> grandChildren = child.getChildren();
                if (grandChildren.size() > 0) {
                    selectTreeNodes(treeView, grandChildren, line);
                }
            }
        }
    }

    /**
     * Creates the dialog once, with this fragment as its cancel listener. Show and dismiss are
     * skipped when the dialog is already in the wanted state, so repeated LOADING events are
     * harmless.
     */
    private void setSavingDialog(boolean visible) {
        if (savingDialog == null) {
            savingDialog = ProgressDialogs
                    .createProgressDialogWithListener(getContext(),
                            R.string.saving_time_expense_sheet_line, this);
        }
        if (visible && !savingDialog.isShowing()) {
            savingDialog.show();
        } else if (!visible && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
    }

    /**
     * Index 2 is the end slot that onViewCreated filled with the down arrow.
     */
    private void setArrowDown(Button sourceButton) {
        DrawableUtils
                .setCompoundDrawableAt(sourceButton,
                        R.drawable.ic_keyboard_arrow_down_theme_secondary_24dp,
                        getContext(), 2);
    }

    private void setArrowUp(Button sourceButton) {
        DrawableUtils
                .setCompoundDrawableAt(sourceButton,
                        R.drawable.ic_keyboard_arrow_up_theme_secondary_24dp,
                        getContext(), 2);
    }

    /**
     * Checks all four required choices and marks every missing one, not just the first. A time or
     * date of 0 counts as unset.
     */
    private boolean validate() {
        boolean valid = true;
        if (expenseItem == null) {
            expenseItemButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (commitmentLine == null) {
            commitmentLineButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (qtyMillis == 0L) {
            timeButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (dateExpense == 0L) {
            dateButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        return valid;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling only dismisses the progress dialog. Nothing here stops the save that is
        // running.
        dialogInterface.dismiss();
    }
}
