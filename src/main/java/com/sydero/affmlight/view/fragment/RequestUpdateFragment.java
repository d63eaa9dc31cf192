/*
 * Lets a user post an update about their business partner's requests under a chosen request type.
 * It also lists the partner's requests and logbook updates. onViewCreated resolves the
 * "AD_User_ID" argument to a business partner and starts a RequestTypeTask, whose onResult
 * replaces the stored types and refills the spinner. It also starts tasks for updates and
 * requests, whose completion refreshes the lists. A logbook type shows the logbook list, and any
 * other type shows the request list. Submitting runs RequestUpdateTask with an id kept until
 * success.
 */
package com.sydero.affmlight.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.RRequestType;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.model.RequestType;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.adapter.RequestAdapter;
import com.sydero.affmlight.adapter.RequestTypeAdapter;
import com.sydero.affmlight.adapter.RequestUpdateAdapter;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.RequestTypeTask;
import com.sydero.affmlight.task.RequestUpdateTask;
import com.sydero.affmlight.task.RequestsPageTask;
import com.sydero.affmlight.task.RequestUpdatesTask;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateFragment extends BaseFragment implements RequestTypeTask.RequestTypeListener {
  @BindView(R.id.listViewReqUpdates)
  ListView listViewLogBook;
  @BindView(R.id.listViewRequest)
  ListView listViewRequest;
  @BindView(R.id.spinner1)
  Spinner spinner;
  @BindView(R.id.result)
  TextView result;

  private RequestTypeAdapter requestTypeAdapter;
  private BPartner bPartner;
  private RequestAdapter requestsAdapter;
  private RequestUpdateAdapter updatesAdapter;
  /**
   * A value of 0 means none is pending. It is set on the first submit, reused on resubmits and
   * reset to 0 after success.
   */
  private long pendingUpdateId;
  /**
   * Kept from onCreateView because the submit button is not a bound field and is looked up from
   * this view.
   */
  private View rootView;

  private void onSubmitClick(View view) {
    // Appending "" turns the CharSequence into a String. The input stays until the update is
    // created, so a refused or failed submit can be sent again.
    String text = result.getText() + "";
    // Empty input does nothing and shows no message.
    if (text.length() > 0) {
      RequestType requestType = (RequestType) spinner.getSelectedItem();
      // The spinner has no selection when no request types are stored yet.
      if (requestType == null) {
        Toast.makeText(getActivity(), R.string.request_type_mandatory, Toast.LENGTH_SHORT).show();
        return;
      }
      // For example, a first submit draws a random id and fails. A second submit sends that same
      // id, and on success onUpdateCreated resets it to 0.
      if (pendingUpdateId == 0) {
        pendingUpdateId = Model.getRandomLong();
      }
      RequestUpdateTask task = new RequestUpdateTask(bPartner, requestType, text, pendingUpdateId, this::onUpdateCreated);
      task.execute(getActivity());
      ((BaseActivity) getActivity()).hideKeyboard();
    }
  }

  private void setupSubmitButton() {
    // Requires onCreateView to have set rootView first.
    rootView.findViewById(R.id.submit_button).setOnClickListener(this::onSubmitClick);
  }

  private void setupRequestTypeSpinner() {
    requestTypeAdapter = new RequestTypeAdapter(getActivity());
    spinner.setAdapter(requestTypeAdapter);

    // Fills the spinner from stored types before the type task finishes, so the last saved types
    // show at first.
    reloadRequestTypes();

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        RequestType requestType = (RequestType) parentView.getItemAtPosition(position);
        // The lists start hidden, and only a selection makes one of them visible.
        if (requestType.isLogbook()) {
          listViewLogBook.setVisibility(View.VISIBLE);
          listViewRequest.setVisibility(View.GONE);
        } else {
          listViewRequest.setVisibility(View.VISIBLE);
          listViewLogBook.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });
  }

  private void onUpdatesLoaded(ApiTask.TaskError taskError, Object result) {
    // Only refreshes; the task error is not read.
    onRefresh();
  }

  private void onUpdatesReloaded(ApiTask.TaskError taskError, Object result) {
    onRefresh();
  }

  private void onUpdateCreated(ApiTask.TaskError taskError, Boolean success) {
    // A null or false result counts as failure and keeps both the input and pendingUpdateId for a
    // retry.
    if (success != null && success) {
      Toast.makeText(getActivity(), "Update created", Toast.LENGTH_SHORT).show();
      result.setText("");
      // On success both lists are reloaded from offset 0, requests with a page size of 100 and
      // updates with 50.
      RequestsPageTask requestsPageTask = new RequestsPageTask(this, bPartner, 100, 0);
      requestsPageTask.execute(getActivity());
      RequestUpdatesTask updatesTask = new RequestUpdatesTask(bPartner, 50, 0, this::onUpdatesReloaded);
      updatesTask.execute(getActivity());
      pendingUpdateId = 0;
    } else {
      Toast.makeText(getActivity(), "Could not create update", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_request_update, container, false);
    return rootView;
  }

  /**
   * A null result is ignored. Otherwise every stored type is removed before each record of the
   * "result" array is inserted, and then the spinner is reloaded. A JSONException is logged, and
   * the types inserted before it stay stored.
   */
  @Override
  public void onResult(JSONObject result) {
    if (result == null) {
      return;
    }
    try {
      RRequestType.removeAll();
      JSONArray records = result.getJSONArray("result");
      for (int i = 0; i < records.length(); i++) {
        RequestType requestType = new RequestType(records.getJSONObject(i));
        requestType.insert();
      }
      reloadRequestTypes();
    } catch (JSONException e) {
      Logger.error(RequestUpdateFragment.class.getSimpleName(), e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    try {
      // The type task starts after the user lookup, since its result fills the spinner set up
      // below. A failed lookup skips the task and all list and button setup.
      User user = new User(getArguments().getLong("AD_User_ID"));
      bPartner = user.getBPartner();
      RequestTypeTask requestTypeTask = new RequestTypeTask(this);
      requestTypeTask.execute(getActivity());
      setupRequestTypeSpinner();
      setupLogBook();
      setupRequests();
      setupSubmitButton();
    } catch (Model.RecordNotFoundException e) {
      // On failure, bPartner and the adapters stay null and no list or button is set up.
      Logger.warn(getClass().getSimpleName(), "POException" + e.getMessage());
    }
  }

  /**
   * The updates adapter is only notified, while the requests adapter is rebuilt from
   * bPartner.getRequests(). Both need setupLogBook and the user lookup to have run first.
   */
  @Override
  public void onRefresh() {
    updatesAdapter.notifyDataSetChanged();

    requestsAdapter = new RequestAdapter(getActivity(), bPartner.getRequests());
    listViewRequest.setAdapter(requestsAdapter);
  }

  public void setupLogBook() {
    // The task starts before the adapter is built, so the adapter first shows whatever
    // getUpdates() returns at this point.
    RequestUpdatesTask updatesTask = new RequestUpdatesTask(bPartner, 50, 0, this::onUpdatesLoaded);
    updatesTask.execute(getActivity());
    listViewLogBook.setVisibility(View.GONE);

    updatesAdapter = new RequestUpdateAdapter(getActivity(), bPartner.getUpdates());
    listViewLogBook.setAdapter(updatesAdapter);
  }

  public void setupRequests() {
    // This task is given the fragment itself as its listener, unlike the updates task's method
    // reference.
    RequestsPageTask requestsPageTask = new RequestsPageTask(this, bPartner, 100, 0);
    requestsPageTask.execute(getActivity());
    listViewRequest.setVisibility(View.GONE);

    requestsAdapter = new RequestAdapter(getActivity(), bPartner.getRequests());
    listViewRequest.setAdapter(requestsAdapter);
  }

  public void reloadRequestTypes() {
    // Clearing first keeps types from appearing twice when this runs again after onResult.
    requestTypeAdapter.clear();
    requestTypeAdapter.addAll(RequestType.getAll());
  }
}
