/*
 * Lets the user view and set the progress of one request through a seek bar. The request id
 * travels in the fragment arguments, written by newInstance and read back each time it is needed.
 * onViewCreated wires the view model and asks it to load. Loaded records move the seek bar, and
 * the bar's change callback updates the label. Releasing the bar saves a new record, and a
 * successful save triggers a reload, which moves the bar to the stored latest value.
 */
package com.sydero.affmlight.afts.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.R;
import com.sydero.affmlight.ViewModelFactory;
import com.sydero.affmlight.afts.result.ProgressUpdater;
import com.sydero.affmlight.afts.result.RequestProgressListLoader;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.ProgressOnRequest;
import com.sydero.affmlight.view.fragment.FragmentFactory;

import java.util.List;

/**
 * Shows the latest progress of one request. Releasing the seek bar saves the chosen value as a new
 * progress record dated now.
 */
public class RequestProgressFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * These views are bound in onCreateView, which runs before onViewCreated registers the
     * observers that use them.
     */
    private SeekBar progressSeekBar;
    private TextView progressValue;
    private RequestProgressViewModel viewModel;

    public static Fragment newInstance(long requestId) {
        FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(RequestProgressFragment.class);
        // The key must match the one read back in getRequestId.
        builder.withLong("request_id", requestId);
        return builder.build();
    }

    private long getRequestId() {
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle.
        // getLong returns 0 when the key is missing.
        return requireArguments().getLong("request_id");
    }

    /**
     * Records are sorted by DateDoc, so the last one is the latest.
     */
    private void onProgressLoaded(Resource<RequestProgressListLoader.Result> resource) {
        // Loading and error states are ignored, so the bar keeps its current position until a
        // success arrives.
        if (resource.isSuccess()) {
            List<AFTSRequestProgress> progressList = resource.getData().getProgressList();
            // With no records the bar is not moved, and the label keeps the NOT_STARTED text set
            // in onCreateView.
            if (!progressList.isEmpty()) {
                // When the position changes, setProgress calls onProgressChanged, which updates
                // the label. It does not call onStopTrackingTouch, so loading never causes a save.
                progressSeekBar.setProgress(progressList.get(progressList.size() - 1).getProgress());
            }
        }
    }

    private void onProgressSaved(Resource<ProgressUpdater.Result> resource) {
        switch (resource.getStatus()) {
            case SUCCESS:
                // Reloading makes onProgressLoaded set the bar from the stored latest record, so
                // the screen shows what was actually saved.
                viewModel.loadProgress(getRequestId());
                break;
            case ERROR:
                Toast.makeText(requireContext(), R.string.request_progress_save_failed, Toast.LENGTH_LONG).show();
                break;
            // Any other status, such as loading, needs no action here.
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_progress, container, false);
        progressSeekBar = view.findViewById(R.id.request_progress_seek_bar);
        progressValue = view.findViewById(R.id.request_progress_value);
        // The label shows this text until the bar's position first changes.
        progressValue.setText(ProgressOnRequest.NOT_STARTED.displayText);
        progressSeekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the fragment and outlives a recreated view. The observers
        // are tied to the view lifecycle, so they are removed with the view and are not registered
        // twice.
        viewModel = new ViewModelProvider(this, new ViewModelFactory()).get(RequestProgressViewModel.class);
        viewModel.getProgressResult().observe(getViewLifecycleOwner(), this::onProgressLoaded);
        viewModel.getUpdateResult().observe(getViewLifecycleOwner(), this::onProgressSaved);
        // This runs on every view creation, so coming back to the fragment also reloads.
        viewModel.loadProgress(getRequestId());
    }

    /**
     * Positions for which getProgress returns null leave the label as it is.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ProgressOnRequest pr = ProgressOnRequest.getProgress(progress);
        if (pr != null) {
            // fromUser is not checked, so the label also follows positions set by code from loaded
            // records.
            progressValue.setText(pr.displayText);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The position is read only when the finger lifts, so one drag saves one record however
        // many steps it crossed.
        ProgressOnRequest pr = ProgressOnRequest.getProgress(seekBar.getProgress());
        if (pr != null) {
            AFTSRequestProgress progress = new AFTSRequestProgress();
            progress.setR_Request_ID(getRequestId());
            // DateDoc is the device clock in milliseconds since the epoch.
            progress.setDateDoc(System.currentTimeMillis());
            progress.setProgressOnRequest(pr.value);
            // If the bar is released again before the first save ends, switchMap drops the earlier
            // save's result and delivers only the newer one.
            viewModel.updateProgress(progress);
        }
    }
}
