/*
 * Shows the network returned for a user as a graph, drawn by a local HTML page in a WebView. The
 * user id comes from the arguments, and a seek bar sets a step count held in a static field. On
 * resume, and on every seek bar change, the user id and step count go to the network info task.
 * Its callback shows the empty view when the response has no edges. Otherwise it hands the
 * response to the page through a JavaScript bridge and loads the page.
 */
package com.sydero.affmlight.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.NetworkInfoTask;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.web.NetworkJSInterface;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkViewFragment extends BaseFragment {
    private long userId;
    private WebView webView;
    private View emptyView;
    /**
     * Static, so the chosen step count is shared by every instance and survives the fragment being
     * recreated; onCreateView restores the label and bar from it.
     */
    private static int stepCount = 1;
    private TextView stepsLabel;

    public NetworkViewFragment() {
        // The instance and its fields are kept across configuration changes of the activity.
        setRetainInstance(true);
    }

    private void setupSeekBar(View view) {
        stepsLabel = view.findViewById(R.id.steps);
        stepsLabel.setText(String.valueOf(stepCount));
        SeekBar bar = view.findViewById(R.id.seekBar);
        // Set before the listener is attached, so restoring the position sends no request.
        bar.setProgress(stepCount);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Called for each progress step while dragging, and every call starts its own
                // request: dragging from 1 to 4 sends three.
                stepCount = i;
                stepsLabel.setText(String.valueOf(i));
                new NetworkInfoTask(userId,stepCount, new NetworkGraphCallback())
                        .execute(getMainActivity());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static NetworkViewFragment newInstance(long bPartnerId, long userId) {
        NetworkViewFragment networkFragment = new NetworkViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("C_BPartner_ID", bPartnerId);
        bundle.putLong("AD_User_ID", userId);
        networkFragment.setArguments(bundle);
        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() !=null) {
            // Without arguments, userId stays 0.
            userId = getArguments().getLong("AD_User_ID");
        }
        // With no signed-in user, the host activity is finished.
        if(SessionManager.getCurrentUser(getActivity()) == null) {
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_view, container, false);
        setupSeekBar(view);
        webView = view.findViewById(R.id.webView);
        emptyView = view.findViewById(R.id.text_no_items);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the WebView when the fragment leaves its activity.
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        executeTask(new NetworkInfoTask(userId,stepCount, new NetworkGraphCallback()));
    }

    private class NetworkGraphCallback implements ApiTask.TaskCallback<JSONObject> {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onComplete(ApiTask.TaskError error, JSONObject response) {
            // Results are ignored when isAdded() is false or no response came back.
            if (!isAdded() || response == null) {
                return;
            }
            try {
                // A missing "edges" array throws into the catch, which shows the empty view just
                // as zero edges do.
                if(response.getJSONArray("edges").length() <= 0) {
                    webView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // The bridge is added before loadUrl because a newly added interface only reaches
                // page scripts after the next load. Adding again under "Android" replaces the
                // earlier object.
                webView.addJavascriptInterface(new NetworkJSInterface(response), "Android");
                webView.loadUrl("file:///android_asset/html/vis.html");
                emptyView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } catch (JSONException ex) {
                Logger.error(NetworkGraphCallback.class.getSimpleName(), ex.getMessage(), ex);
                webView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
