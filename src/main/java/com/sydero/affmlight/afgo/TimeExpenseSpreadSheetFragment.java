/*
 * Hosts the weekly expense spreadsheet. onCreateView binds the views, onViewCreated builds the
 * view model, adapter and recycler in that order, and onResume selects the sheet named in the
 * arguments and observes its rows and totals. The fragment is the adapter's ChangeListener and
 * forwards each hours, description or expense-item edit to the view model by row. Saving first
 * flags rows that have lines but no expense item. When no row is flagged, it observes the view
 * model's submission, which shows a progress dialog while loading and replaces the rows on
 * success. The save button is hidden while the keyboard is visible.
 */
package com.sydero.affmlight.afgo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.afgo.sheet.Weekday;
import com.sydero.affmlight.afgo.repository.ExpenseRepository;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.util.KeyboardVisibilityListener;
import com.sydero.affmlight.view.dialog.ProgressDialogs;
import com.sydero.affmlight.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TimeExpenseSpreadSheetFragment extends BaseFragment implements TimeExpenseSpreadSheetAdapter.ChangeListener, KeyboardVisibilityListener.OnVisibilityChangedListener {

    private TimeExpenseSpreadSheetAdapter adapter;

    private TimeExpenseViewModel viewModel;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindViews({R.id.total_hours_mo, R.id.total_hours_tu, R.id.total_hours_we, R.id.total_hours_th, R.id.total_hours_fr})
    List<EditText> totalHoursWorkDay;

    @BindView(R.id.save_change_btn)
    Button saveChangesButton;

    private Unbinder unbinder;

    /**
     * Created the first time an upload reports LOADING, then reused for later uploads.
     */
    private Dialog progressDialog;

    /**
     * Both totals and category totals feed this method, so whichever emitted last is shown.
     * String.valueOf shows 8.0 as "8.0" and a null map value as "null"; a day left out of the map
     * shows empty.
     */
    private void updateTotalHours(Map<Weekday, Double> weekdayDoubleMap) {
        for (Weekday weekday : Weekday.values()) {
            EditText editText = totalHoursWorkDay.get(weekday.ordinal());
            editText.setText(weekdayDoubleMap.containsKey(weekday) ? String.valueOf(weekdayDoubleMap.get(weekday)) : "");
        }
    }

    private void setupAdapter(){
        // The adapter starts from an empty mutable list, because setItems clears that list and
        // adds into it.
        adapter = new TimeExpenseSpreadSheetAdapter(new ArrayList<>(), this);
        adapter.setHasStableIds(true);
    }

    /**
     * Must run after setupAdapter so setAdapter receives a non-null adapter. requireNonNull throws
     * when the fragment has no context.
     */
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    private void setupViewModel() {
        ExpenseRepository expenseRepository = getServiceLocator().getExpenseRepository();
        // ViewModelProviders scopes the model to this fragment, so the factory is asked only when
        // no instance exists yet for this fragment.
        viewModel = ViewModelProviders.of(this, new TimeExpenseViewModel.Factory(expenseRepository)).get(TimeExpenseViewModel.class);
    }

    /**
     * LOADING is ignored here. On SUCCESS with null data the rows already shown stay as they are.
     */
    private void handleLoadResult(Resource<List<WeeklyExpenseSheet>> resource) {
        switch (resource.status) {
            case SUCCESS:
                if(resource.data != null){
                    adapter.setItems(resource.data);
                    adapter.notifyDataSetChanged();
                }
                break;
            case ERROR:
                Toast.makeText(this.getContext(), resource.message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Works through LOADING, then SUCCESS or ERROR. The dialog is created or shown on LOADING and
     * dismissed on either final status. An error's message is shown for longer than a load
     * error's.
     */
    private void handleUploadResult(Resource<List<WeeklyExpenseSheet>> resource) {
        switch (resource.status) {
            case LOADING:
                if (progressDialog == null)
                    progressDialog = ProgressDialogs.createProgressDialog(getContext(), R.string.upload);
                if (!progressDialog.isShowing())
                    progressDialog.show();
                break;
            case SUCCESS:
                // Rows are replaced whether or not the progress dialog is still showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resource.data != null) {
                    adapter.setItems(resource.data);
                    adapter.notifyDataSetChanged();
                }
                break;
            case ERROR:
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public static Fragment newInstance(long sheetId){
        Fragment fragment = new TimeExpenseSpreadSheetFragment();
        Bundle args = new Bundle();
        args.putLong("timeExpenseSheetId", sheetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_afgo_time_expense_spread_sheet, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onResume, and closes any upload dialog still showing.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        KeyboardVisibilityListener.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Missing arguments give -1, the same value as a missing key.
        long sheetId = getArguments() != null ? getArguments().getLong("timeExpenseSheetId", -1) : -1;
        viewModel.selectSheet(sheetId);

        KeyboardVisibilityListener.register(getActivity(), this);

        // Observers are tied to the fragment's lifecycle, so delivery stops once it is destroyed.
        viewModel.getSheetRows().observe(this, this::handleLoadResult);
        viewModel.getTotals().observe(this, this::updateTotalHours);
        viewModel.getCategoryTotals().observe(this, this::updateTotalHours);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model and adapter must both exist before onResume observes rows, because
        // handleLoadResult writes into the adapter.
        setupViewModel();
        setupAdapter();
        setupRecyclerView();
    }

    @Override
    public void onDescriptionChanged(int row, String description) {
        viewModel.setDescription(row, description);
    }

    @Override
    public void onTimeSpentChanged(int row, Weekday weekday, double hours) {
        viewModel.setHours(row, weekday, hours);
    }

    @OnClick(R.id.save_change_btn)
    void saveChanges(){
        // Before any rows have loaded the value is null, and saving does nothing.
        Resource<List<WeeklyExpenseSheet>> resourceRows = viewModel.getSheetRows().getValue();
        if(resourceRows != null && resourceRows.data != null) {
            // Rows with lines but no expense item are flagged; the upload is skipped when any row is flagged
            boolean isErrors = false;
            for (WeeklyExpenseSheet weeklyExpense : resourceRows.data) {

                // For example, a row with item id 0 and two lines is flagged, while a row with
                // item id 0 and no lines passes. The loop does not stop at the first error, so
                // every such row gets flagged before the return.
                if(weeklyExpense.getItemId() == 0 && !weeklyExpense.getLines().isEmpty()) {
                    adapter.markMissingFields(weeklyExpense);
                    isErrors = true;
                }
            }
            if(isErrors)
                return;

            viewModel.submitRows().observe(this, this::handleUploadResult);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The keyboard listener is unregistered only in onDestroy, while onDestroyView's unbind
        // has already set this field to null, so a callback can arrive in between.
        if(saveChangesButton != null)
            saveChangesButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public void onExpenseItemChanged(int row, long itemId) {
        // The item id comes from the menu item id set in the adapter's popup menu.
        viewModel.setItemId(row, itemId);
    }
}
