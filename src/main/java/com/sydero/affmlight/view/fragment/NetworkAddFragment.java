/*
 * Builds a form that links a partner and user to a target found by search, under a chosen relation
 * type. onCreate reads the partner and user ids from the arguments. onCreateView loads both
 * records, starts a task whose result replaces the stored relation types, and wires the spinner,
 * search box and buttons. Each text change sends a search for the spinner's current type and
 * refills the dropdown. Picking a hit swaps the search box for a card showing the target and
 * narrows the spinner to types matching it. Submit sends the relation with a request id that is
 * kept until a success clears the form.
 */
package com.sydero.affmlight.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AfcmRelationType;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.model.RelationType;
import com.sydero.affmlight.model.ToRelation;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.RelationTypeTask;
import com.sydero.affmlight.task.RelationUpdateTask;
import com.sydero.affmlight.task.ToRelationTask;
import com.sydero.affmlight.adapter.RelationTypeAdapter;
import com.sydero.affmlight.adapter.ToRelationAdapter;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAddFragment extends BaseFragment implements RelationTypeTask.RelationTypeListener {
    private static final String TAG = NetworkAddFragment.class.getSimpleName();
    private AutoCompleteTextView relationSearchView;
    private LinearLayout itemToNodeLayout;
    private Spinner relationTypeSpinner;
    private RelationTypeAdapter relationTypeAdapter;
    private ToRelationAdapter toRelationAdapter;
    private RelativeLayout containerToNode;
    /**
     * Null until a hit is picked from the dropdown; submitRelation does nothing while it is null.
     */
    private ToRelation selectedToRelation = null;
    private Button submitButton;
    private RelationTypeTask relationTypeTask;
    private long bPartnerId;
    private long userId;
    /**
     * Zero means no submission is pending.
     */
    private long requestId;

    private void showSuggestionsIfEnough(View view) {
        // Tapping the box reopens the list only once enough is typed. With a threshold of 2, "a"
        // shows nothing and "ab" shows the last results.
        if(relationSearchView.getText().toString().length() >= relationSearchView.getThreshold()){
            relationSearchView.showDropDown();
        }
    }

    private void onClearClicked(View view) {
        resetForm();
    }

    private void submitRelation(View view) {
        if(selectedToRelation == null) {
            return;
        }
        // Both a target and a relation type must be present before anything is sent.
        RelationType selectedType = (RelationType) relationTypeSpinner.getSelectedItem();
        if(selectedType == null) {
            return;
        }
        // The first tap generates an id. If that call fails, the next tap reuses it, because only
        // the success path of onRelationCreated sets it back to 0.
        if(requestId == 0) {
            requestId = Model.getRandomLong();
        }
        new RelationUpdateTask(bPartnerId, userId, selectedType.getId(), selectedToRelation, requestId,
                this::onRelationCreated)
                .execute(getMainActivity());
    }

    /**
     * These bundle keys must match the ones read back in onCreate.
     */
    public static NetworkAddFragment newInstance(long bPartnerId, long userId) {
        NetworkAddFragment networkFragment = new NetworkAddFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("C_BPartner_ID", bPartnerId);
        bundle.putLong("AD_User_ID", userId);
        networkFragment.setArguments(bundle);
        return networkFragment;
    }

    private void resetForm() {
        // Setting the text also fires afterTextChanged, which starts a search for the empty
        // string.
        relationSearchView.setText("");
        selectedToRelation = null;
        submitButton.setEnabled(false);
        // A null filter lifts the narrowing that onToRelationPicked applied by target type.
        relationTypeAdapter.getFilter().filter(null);
        containerToNode.setVisibility(View.GONE);
        relationSearchView.setVisibility(View.VISIBLE);
    }
    /**
     * Refills the spinner from the locally stored types. It runs once with whatever is already
     * stored, and again after onResult has replaced them. The spinner shows them once filtered.
     */
    private void reloadRelationTypes() {
        // Clears first so the spinner holds only the current stored set, not a second copy of the
        // earlier fill.
        relationTypeAdapter.clear();
        relationTypeAdapter.addAll(RelationType.getAll(getActivity()));
        relationTypeAdapter.getFilter().filter(null);
    }

    private void onRelationCreated(ApiTask.TaskError error, Boolean res) {
        // On failure or a null result nothing is reset: the picked target, the form and requestId
        // stay, so the user can submit again.
        if (res != null && res) {
            containerToNode.setVisibility(View.GONE);
            relationSearchView.setText("");
            selectedToRelation = null;
            submitButton.setEnabled(false);
            relationSearchView.setVisibility(View.VISIBLE);
            // Unlike resetForm, this also empties the search results, so the dropdown starts blank
            // for the next relation.
            toRelationAdapter.clear();
            relationTypeAdapter.getFilter().filter(null);
            Toast.makeText(getActivity(), "Relation created", Toast.LENGTH_SHORT).show();
            requestId = 0;
        }
    }

    private void onToRelationPicked(AdapterView<?> parent, View view, int i, long id) {
        ((BaseActivity) Objects.requireNonNull(getActivity())).hideKeyboardExplicit();
        // The item comes from the parent's current, possibly filtered, list at the tapped index.
        selectedToRelation = (ToRelation) parent.getItemAtPosition(i);
        TextView iconView = itemToNodeLayout.findViewById(R.id.icon);
        iconView.setText(selectedToRelation.getSymbol());
        TextView description = itemToNodeLayout.findViewById(R.id.description_et);
        description.setText(selectedToRelation.getName());
        submitButton.setEnabled(true);
        // With the box hidden and the card shown, the target can only be changed through the clear
        // icon, which calls resetForm.
        relationSearchView.setVisibility(View.GONE);
        relationSearchView.dismissDropDown();
        containerToNode.setVisibility(View.VISIBLE);
        // Limits the spinner to the types that match the picked target's type.
        relationTypeAdapter.getFilter().filter(selectedToRelation.getType());
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay 0.
        if(getArguments() !=null) {
            userId = getArguments().getLong("AD_User_ID");
            bPartnerId = getArguments().getLong("C_BPartner_ID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_add, container, false);
        try {
            TextView name = view.findViewById(R.id.bp_name);
            // Both constructors can throw RecordNotFoundException. The view is then returned with
            // none of the listeners below wired.
            BPartner bPartner = new BPartner(bPartnerId);
            User user = new User(bPartner, userId);
            // Started once both records are found: its result in onResult refills the spinner set
            // up below. onDestroy clears its listener.
            relationTypeTask = new RelationTypeTask(this);
            executeTask(relationTypeTask);
            name.setText(bPartner.getName() + ", " + user.getContactName());
            submitButton = view.findViewById(R.id.submit_button);
            relationTypeSpinner = view.findViewById(R.id.relation_type);
            relationTypeAdapter = new RelationTypeAdapter(getActivity(), new ArrayList<>());
            relationTypeSpinner.setAdapter(relationTypeAdapter);
            // Fills the spinner right away from what is already stored, before the task above
            // answers.
            reloadRelationTypes();
            relationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Before a target is picked, changing the relation type discards the typed
                    // search. A picked target stays for the type chosen after it.
                    if (selectedToRelation == null) {
                        resetForm();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            itemToNodeLayout = view.findViewById(R.id.item_to_node);
            relationSearchView = view.findViewById(R.id.findToRelation);
            toRelationAdapter = new ToRelationAdapter(getActivity(), new ArrayList<>());
            relationSearchView.setAdapter(toRelationAdapter);
            relationSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit starts its own search, tied to the type selected at that moment; a
                    // null selection is passed on as is.
                    new ToRelationTask(s.toString(), (RelationType) relationTypeSpinner.getSelectedItem(),
                            this::onSearchResult).execute(getActivity());
                }

                private void onSearchResult(ApiTask.TaskError error, JSONObject response) {
                    // Nothing happens when the response is null or isAdded() is false.
                    if (response == null || !isAdded()) {
                        return;
                    }
                    try {
                        // The list is cleared only after "result" is read, so a response without
                        // it keeps the old list. A bad element stops the loop and keeps the
                        // entries added before it.
                        JSONArray result = response.getJSONArray("result");
                        toRelationAdapter.clear();
                        for (int i = 0; i < result.length(); i++) {
                            ToRelation item = new ToRelation(result.getJSONObject(i));
                            toRelationAdapter.add(item);
                        }
                        // The server already matched the text: show all its hits, not only those the typed prefix filter kept.
                        toRelationAdapter.getFilter().filter(null);
                        // The dropdown only opens while the search box is shown. After a target is
                        // picked, the box is hidden and new hits are just stored.
                        if(relationSearchView.getVisibility() == View.VISIBLE){
                            relationSearchView.refreshDrawableState();
                            relationSearchView.showDropDown();
                        }

                    } catch (JSONException e) {
                        Logger.error(NetworkAddFragment.class.getCanonicalName(), e.getMessage(), e);
                    }
                }
            });
            relationSearchView.setOnItemClickListener((p, v, i, id) -> onToRelationPicked(p, v, i, id));
            relationSearchView.setOnClickListener((v) -> showSuggestionsIfEnough(v));
            containerToNode = view.findViewById(R.id.container_to_node);
            ImageView clearToRelation = view.findViewById(R.id.clear_to_relation);
            clearToRelation.setOnClickListener((v) -> onClearClicked(v));
            submitButton.setOnClickListener((v) -> submitRelation(v));
        } catch (Model.RecordNotFoundException e) {
            Logger.warn(TAG, "POException" + e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the task so the task no longer refers to it after destroy.
        if(relationTypeTask!=null)
            relationTypeTask.setListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public synchronized void onResult(JSONObject response) {
        try {
            AfcmRelationType.removeAll();
            // If "result" is missing, the stored types are already removed and the spinner is not
            // reloaded.
            JSONArray result = response.getJSONArray("result");
            for(int i=0;i< result.length();i++) {
                RelationType type = new RelationType(getActivity(),result.getJSONObject(i));
                if(type.getAFCM_FromNodeType().equals("NW")) {
                    continue;
                }
                type.insert();
            }
            reloadRelationTypes();

        } catch (JSONException e) {
          Logger.error(NetworkAddFragment.class.getCanonicalName(),e.getMessage(),e);
        }
    }
}
