/*
 * Screen for creating a timesheet for one chosen day. The host must implement TimeSheetListener,
 * or attaching throws. The view starts on the current time, and picking a day in the calendar
 * updates selectedDate and its formatted label. The save menu item posts the date and the current
 * user's id to the server's timesheet resource while a progress dialog is shown. On success the
 * returned JSON becomes a TimeSheet that is inserted locally and handed to the listener; on
 * failure the dialog closes and the error goes to the host activity.
 */
package com.sydero.affmlight.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.task.RestTask;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTimeSheetFragment  extends BaseFragment {

    private static final String TAG = NewTimeSheetFragment.class.getSimpleName();
    private CalendarView datePicker;
    private TextView dateLabel;
    private TextView dateText;
    /**
     * Epoch milliseconds that onCreateView sets to now and each calendar change replaces; the
     * value is sent as DateDoc.
     */
    private long selectedDate;
    /**
     * Created anew on each save and dismissed by whichever createCallback method runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only between onAttach and onDetach, so createCallback checks it for null before
     * notifying.
     */
    private TimeSheetListener listener;

    /**
     * Takes the user's id, base url and token from SessionManager and wires createCallback as the
     * listener. A JSONException from building the body propagates up to onOptionsItemSelected.
     */
    private RestTask buildTimeSheetRequest() throws JSONException {
        SydeRoAppUser user = SessionManager.getCurrentUser(this.getActivity());
        JSONObject body = new JSONObject()
                .put("DateDoc", this.selectedDate)
                .put("AD_User_ID", user.getAdUserId());
        String fullPath = user.getUrl() + "/resource/afts/v3/timesheet";
        RestTask.RestTaskBuilder builder = new RestTask.RestTaskBuilder();
        builder.setAuthToken(user.getToken());
        builder.setBody(body);
        builder.setFullPath(fullPath);
        builder.setMethod(HttpMethod.POST);
        builder.setListener(createCallback);
        return builder.build();
    }

    private void bindViews(View view) {
        this.datePicker = view.findViewById(R.id.date_picker);
        this.dateLabel = view.findViewById(R.id.date_label);
        this.dateText = view.findViewById(R.id.date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike BaseFragment's optional ResultListener, this listener is required, so attaching
        // to any other host throws.
        if (context instanceof TimeSheetListener) {
            this.listener = (TimeSheetListener) context;
        } else {
            throw new RuntimeException(context.getClass().getCanonicalName() + "should implement " + TimeSheetListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items already in the menu. This leaves only the save item, with
        // id 7, which onOptionsItemSelected handles.
        menu.clear();
        Translator.getInstance().getTranslation(map -> {
            // The item is added inside the translation callback, so its title is the translated
            // SaveOnly text and it appears once that callback runs.
            menu.add(0, 7, 0, map.get("SaveOnly")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }, "SaveOnly");
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View layout = layoutInflater.inflate(R.layout.fragment_new_time_sheet, viewGroup, false);
        bindViews(layout);
        Translator.getInstance().getTranslation(translateCallback,"Date", "Done", "Cancel");
        // Resetting here means a recreated view starts on the current time again rather than on an
        // earlier pick.
        this.selectedDate= System.currentTimeMillis();
        this.datePicker.setOnDateChangeListener(dateChangeListener);
        this.dateText.setText(AppUtils.formatDate(this.selectedDate, DateFormat.MEDIUM));
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 7) {
            // If building the request throws, the stack trace is printed and neither the dialog
            // nor the request starts.
            try {
                RestTask task = buildTimeSheetRequest();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Creating timesheet...");
                progressDialog.show();
                // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks
                // instead of waiting in the default serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private final CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
            // Calendar.getInstance starts at the current moment, so only the year, month and day
            // change and the time of day stays that of the tap. The month is zero-based in both
            // CalendarView and Calendar, so it is passed through unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            NewTimeSheetFragment.this.selectedDate = calendar.getTimeInMillis();
            NewTimeSheetFragment.this.dateText.setText(AppUtils.formatDate(NewTimeSheetFragment.this.selectedDate, DateFormat.MEDIUM));
        }
    };


    private final CompletionListener<Map<String, String>, JSONObject> translateCallback = new CompletionListener<Map<String, String>, JSONObject>() {
        @Override
        public void onComplete(Map<String, String> map) {
            NewTimeSheetFragment.this.dateLabel.setText(map.get("Date"));
        }

        @Override
        public void onFailure(Exception e, JSONObject jsonObject) {
            Log.e(NewTimeSheetFragment.TAG, "onFailure: failed to translate.", e);
        }
    };

    private final CompletionListener<JSONObject, JSONObject> createCallback = new CompletionListener<JSONObject, JSONObject>() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            Log.i(NewTimeSheetFragment.TAG, "onComplete: create new timesheet: success.");
            // Parsing or inserting may fail, and in either case the finally block closes the
            // progress dialog.
            try {
                TimeSheet timeSheet = new TimeSheet(jsonObject);
                // The listener hears about the timesheet only after it is stored locally. A false
                // result from insert is logged, and the listener is not called.
                if (timeSheet.insert()) {
                    if (NewTimeSheetFragment.this.listener != null) {
                        NewTimeSheetFragment.this.listener.onTimeSheetCreated(timeSheet);
                    }
                } else {
                    Log.e(NewTimeSheetFragment.TAG, "onComplete: failed to create timesheet");
                }
            } catch (JSONException e) {
                Log.e(NewTimeSheetFragment.TAG, "onComplete: ", e);
            } finally {
                if (NewTimeSheetFragment.this.progressDialog != null && NewTimeSheetFragment.this.progressDialog.isShowing()) {
                    NewTimeSheetFragment.this.progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(Exception e, JSONObject jsonObject) {
            Log.e(NewTimeSheetFragment.TAG, "onFailure: create new timesheet: failed", e);
            if (NewTimeSheetFragment.this.progressDialog != null && NewTimeSheetFragment.this.progressDialog.isShowing()) {
                NewTimeSheetFragment.this.progressDialog.dismiss();
            }
            // The exception and the error body both go to the host activity, in that order.
            NewTimeSheetFragment.this.getMainActivity().handleError(e, true);
            NewTimeSheetFragment.this.getMainActivity().handleJsonError(jsonObject);
        }
    };


    /**
     * Implemented by the host activity, and onAttach enforces this.
     */
    public interface TimeSheetListener {
        void onTimeSheetCreated(TimeSheet timeSheet);
    }
}
