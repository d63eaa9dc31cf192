/*
 * Runs a per-request timer from the request detail screen: start, pause, resume, cancel, and
 * hand-off to StopTimerActivity to record a timesheet line. Timer state lives in the
 * TimerService.TimerManager singleton, keyed by the request id from the arguments. Each action
 * updates that state and sends a context broadcast that carries the id as "R_Request_ID". The
 * start button's label doubles as state: while it shows the timer_paused text, a click pauses. A
 * local "display_time" broadcast, registered in onCreateView and removed in onDestroyView, pushes
 * elapsed text and resets the buttons once no timers remain.
 */
package com.sydero.affmlight.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.sync.TimerService;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.StopTimerActivity;

public class RequestDetailTimerFragment extends Fragment {

  private static final String TAG = RequestDetailTimerFragment.class.getSimpleName();

  /**
   * Loaded in onCreateView from the argument id; startTimer and updateButtonStates read it.
   */
  private AFTSRequest request;

  @BindView(R.id.createtimesheet_request_detail)
  Button createTimesheetLine;
  @BindView(R.id.request_detail_cancel_timer)
  Button cancelTimer;
  @BindView(R.id.start_timer)
  TextView startTimer;
  @BindView(R.id.timer_request_detail)
  TextView timer;

  @OnClick
  public void cancelTimer() {
    // The manager entry is removed before the broadcast goes out. This broadcast goes through the
    // context, not through the LocalBroadcastManager used for display_time.
    TimerService.TimerManager.getInstance().removeTimer(getRequestId());
    requireContext().sendBroadcast(new Intent("com.sydero.affmlight.TimerService.removeData").putExtra("R_Request_ID",
        getRequestId()));
    startTimer.setText(R.string.timer_start);
    cancelTimer.setEnabled(false);
  }

  @OnClick
  public void createTimeSheetLine() {
    // The timer is paused here; StopTimerActivity reads its time and then removes it.
    Intent intent = new Intent(getContext(), StopTimerActivity.class);
    // The extra key is "requestId", unlike this fragment's "request_id" argument key.
    intent.putExtra("requestId", getRequestId());
    startActivity(intent);
    pauseTimer();
  }

  /**
   * Does not check that a timer exists; it is reached both from the start toggle and from the
   * timesheet hand-off.
   */
  public void pauseTimer() {
    TimerService.TimerManager.getInstance().pauseTimer(getRequestId());
    requireContext().sendBroadcast(new Intent("com.sydero.affmlight.TimerService.pause").putExtra("R_Request_ID",
        getRequestId()));
    startTimer.setText(R.string.timer_start);
  }

  @OnClick
  public void startTimer() {
    // There are three cases. A label showing the paused text means the timer is running, so it is
    // paused. A timer paused in the manager is resumed by broadcast only. Otherwise a new timer is
    // created.
    if (startTimer.getText().equals(getString(R.string.timer_paused))) {
      pauseTimer();
    } else if (TimerService.TimerManager.getInstance().isPaused(getRequestId())) {
      sendStartBroadcast(getRequestId());
      startTimer.setText(R.string.timer_paused);
    } else {
      // hasTimers counts timers of any request, so a timer running for another request also
      // triggers this warning and toast.
      if (TimerService.TimerManager.getInstance().hasTimers() || isTimerRunning(request.getId())) {
        Logger.warn(TAG, "startTimer: there is already a timer running for request=" + request.getId());
        Toast.makeText(getActivity(), R.string.error_timer_already_running, Toast.LENGTH_LONG).show();
      }
      startTimerService(getRequestId(), request.getDisplayTitle(), request.getSummary());
      startTimer.setText(R.string.timer_paused);
      cancelTimer.setEnabled(true);
    }
  }

  /**
   * Rebuilds the button state from the manager when the view is recreated. A running timer shows
   * the paused text, a paused timer shows the start text, and both enable cancel. With no timer,
   * the defaults set in onCreateView remain.
   */
  private void updateButtonStates() {
    if (TimerService.TimerManager.getInstance().containsTimer(request.getId())) {
      startTimer.setText(R.string.timer_paused);
      if (TimerService.TimerManager.getInstance().isPaused(request.getId())) {
        startTimer.setText(R.string.timer_start);
      }
      cancelTimer.setEnabled(true);
    }
  }

  private boolean isTimerRunning(final long requestId) {
    return TimerService.TimerManager.getInstance().containsTimer(requestId);
  }

  /**
   * Stores the id under "request_id", which getRequestId reads back.
   */
  public static Fragment newInstance(long reqId) {
    FragmentFactory.Builder builder = FragmentFactory.builder();
    builder.fragmentClass(RequestDetailTimerFragment.class);
    builder.withLong("request_id", reqId);
    return builder.build();
  }

  private void startTimerService(long requestId, String displayTitle, String summary) {
    // The timer is registered in the manager before the service is asked to start.
    TimerService.TimerManager.getInstance().createTimer(requestId, displayTitle, summary);
    TimerService.startIfNotRunning(getActivity());
  }

  private void resetTimerUi() {
    startTimer.setText(R.string.timer_start);
    cancelTimer.setEnabled(false);
  }

  private void sendStartBroadcast(final long requestId) {
    // Sends the start broadcast only while the manager reports this timer as paused.
    if (TimerService.TimerManager.getInstance().isPaused(requestId)) {
      requireContext().sendBroadcast(new Intent("com.sydero.affmlight.TimerService.start").putExtra("R_Request_ID", requestId));
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_request_detail_timer, container, false);
    ButterKnife.bind(this, rootView);
    request = new AFTSRequest(getRequestId());
    startTimer.setText(R.string.timer_start);
    cancelTimer.setText(R.string.cancel_timer);
    cancelTimer.setEnabled(false);
    // Shows the manager's current time at once instead of waiting for the first display_time
    // broadcast.
    timer.setText(TimerService.TimerManager.getInstance().getDisplayTime(getRequestId()));
    createTimesheetLine.setText(R.string.timer_create_timesheet_line);

    // This registration is paired with the unregister in onDestroyView.
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(timerReceiver, new IntentFilter("display_time"));

    // Runs after the defaults above so that it can override them.
    updateButtonStates();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment is still attached here, so requireContext does not throw.
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(timerReceiver);
  }

  /**
   * Receives the "DISPLAY" text for the timer label. When the manager holds no timers, for example
   * after a cancel or after StopTimerActivity removes the timer, it resets the buttons.
   */
  private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String time = intent.getStringExtra("DISPLAY");
      timer.setText(time);

      if (!TimerService.TimerManager.getInstance().hasTimers()) {
        resetTimerUi();
      }
    }
  };

  public long getRequestId() {
    // requireArguments throws if no arguments were set; an absent key yields 0.
    return requireArguments().getLong("request_id");
  }
}
