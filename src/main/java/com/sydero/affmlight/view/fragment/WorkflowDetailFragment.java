/*
 * Shows one workflow activity, loaded by the id in the fragment arguments, and lets the user
 * approve or decline it with a comment, or undo an earlier decision. onCreateView loads the record
 * into workflowActivity, and bindViews fills the views from it. bindViews runs again after an
 * undo, so it must reset every view it may have hidden. The submit button calls submitApproval,
 * which saves the record through update with a fresh sync id and then either rebinds the views
 * (undo) or finishes the host activity (new decision). An attachments menu item opens
 * GalleryActivity with the record's attachment ids.
 */
package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.ChatItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.adapter.ChatAdapter;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.view.activity.GalleryActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WorkflowDetailFragment extends BaseFragment {

    /**
     * Loaded record; it stays null when the id has no record, and then no views are bound and the
     * attachments item only shows a toast.
     */
    private WF_Activity workflowActivity;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu item 8 opens the attachments gallery
        menu.add(0, 8, 10, R.string.attachments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_workflow_detail, container, false);
        try {
            // This key must match the one that newInstance writes.
            long activityId = getArguments().getLong("wf_activity_id");
            workflowActivity = new WF_Activity(activityId);
            bindViews(view);
        } catch (Model.RecordNotFoundException e) {
            Logger.warn(this.getClass().getSimpleName(), "POException" + e.getMessage());
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 8){
            // When the record is missing or has no attachments, a toast is shown instead of
            // opening the gallery.
            if(workflowActivity == null || workflowActivity.getAttachments().size()==0) {
                Toast.makeText(this.getActivity(), "No attachments", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(getActivity(), GalleryActivity.class);
                // The gallery is pointed at this record by its table id and record id, together
                // with the attachment ids.
                i.putExtra("attachmentIds", workflowActivity.getAttachmentIds());
                i.putExtra("AD_Table_ID", WF_Activity.TABLE_ID);
                i.putExtra("Record_ID", workflowActivity.getId());
                i.putExtra("URL", "Workflow.jpg");
                i.putExtra("Category", "ProjectPhotoBook");
                startActivity(i);

            }
        }
        // Every item, including 8, still falls through to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Submit toggles on the saved decision: when one is saved it is cleared, and when none is
     * saved the selected toggle is saved. Example: disapproved selected and approved not gives
     * setAccept(false).
     */
    private void submitApproval(View container, ImageButton approved, ImageButton disapproved, TextView message, EditText editText, View view) {
        if(workflowActivity.isAccept()!=null){
            // Undo a previous decision and redraw the screen
            workflowActivity.setAccept(null);
            workflowActivity.setComment(null);
            // Every change, including an undo, gets a fresh random sync id, saved with it.
            workflowActivity.setAppSyncID(Model.getRandomLong());
            workflowActivity.update();
            bindViews(container);
        } else {
            // The click listeners in bindViews keep at most one toggle selected, so
            // approved.isSelected() alone decides the saved value.
            if (approved.isSelected() || disapproved.isSelected()) {
                workflowActivity.setAccept(approved.isSelected());
                workflowActivity.setComment(editText.getText().toString());
                workflowActivity.setAppSyncID(Model.getRandomLong());
                workflowActivity.update();
                // A new decision closes the host activity instead of rebinding the views.
                getMainActivity().finish();
            } else {
                // Nothing is saved when neither toggle is selected; the approved toggle's click
                // listener clears this error.
                message.setError("Select one");
            }
        }
    }

    /**
     * Wires the detail layout to workflowActivity. It can run again on the same root, because each
     * listener and the list adapter are replaced and every visibility that the decision branches
     * change is set again.
     */
    public void bindViews(View root) {
        View approvedBlock = root.findViewById(R.id.workflow_item).findViewById(R.id.approved_block_view);
        TextView primary = root.findViewById(R.id.primary_text);
        TextView secondary = root.findViewById(R.id.secondary_text);
        TextView message = root.findViewById(R.id.approval_text);
        Button statusView = root.findViewById(R.id.status_text);
        ImageButton approved = root.findViewById(R.id.approved);
        ImageButton disapproved = root.findViewById(R.id.disapproved);
        EditText editText = root.findViewById(R.id.editText1);
        ImageButton submit = root.findViewById(R.id.button_confirm);

        submit.setImageResource(R.drawable.ic_send_theme_on_accent_surface_24dp);

        // Translations arrive through a callback, and only the two requested keys are applied. On
        // failure the hint and the prompt keep their layout text.
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> result) {
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("EnterAComment")) {
                        editText.setHint(value);
                    } else if(key.equals("DoYouWantToApproveAWorkflow")){
                        message.setText(value);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, JSONObject output) {

            }
        }, "EnterAComment", "DoYouWantToApproveAWorkflow");

        getResources().getDrawable(R.drawable.button_gray);

        // Pressing a selected toggle clears it; pressing an unselected one selects it and clears
        // the other, so at most one toggle is ever selected.
        approved.setOnClickListener((View view) -> {
            boolean isPressed = approved.isSelected();
            message.setError(null);
            if (isPressed) {
                approved.setSelected(false);
            } else {
                approved.setSelected(true);
                disapproved.setSelected(false);
            }
        });

        disapproved.setOnClickListener((View view) -> {
            boolean isPressed = disapproved.isSelected();
            if (isPressed) {
                disapproved.setSelected(false);
            } else {
                disapproved.setSelected(true);
                approved.setSelected(false);
            }
        });


        // Chat history for this activity, shown in the list view below.
        List<ChatItem> reqUpdateCommentItems = workflowActivity.getChatItems();

        // The decision has three states; null means undecided, and the block then has no
        // background.
        if(workflowActivity.isAccept() == null) {
            approvedBlock.setBackgroundResource(0);
        } else {
            // Accepted hides both toggles and shows the status button activated, keeping its
            // existing text. Declined does the same with a red background and the disapproved
            // text.
            if(workflowActivity.isAccept()) {
                approvedBlock.setBackgroundResource(R.color.afpGreen);
                disapproved.setVisibility(View.GONE);
                approved.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setActivated(true);
            } else {
                approvedBlock.setBackgroundResource(R.color.afpRed);
                disapproved.setVisibility(View.GONE);
                approved.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.disapproved));
                statusView.setActivated(false);
            }
        }

        if(workflowActivity.isAccept()!=null) {
            // Show the current user's decision as the last chat message
            reqUpdateCommentItems.add(new ChatItem() {

                @Override
                public int getBackgroundResourceId(BaseActivity activity) {
                    // Accepted decisions use the dark incoming bubble, and declined ones use the
                    // bright outgoing bubble.
                    if (workflowActivity.isAccept())
                        return R.drawable.speech_bubble_incomming_dark_lagoon;
                    return R.drawable.speech_bubble_outgoing_bright_lagoon;
                }

                @Override
                public String getComment() {
                    // Example: accepted with comment "ok" yields the approved string followed by
                    // ": ok"; a null or empty comment yields the prefix alone.
                    String comment = workflowActivity.getComment();
                    String prefix = WorkflowDetailFragment.this.getString(workflowActivity.isAccept() ? R.string.approved : R.string.declined);
                    return prefix + (comment != null && comment.length() > 0 ? ": " + comment : "");
                }

                @Override
                public Long getCreated() {
                    // This entry has no creation time.
                    return null;
                }

                @Override
                public String getUsername() {
                    SydeRoAppUser currentUser = SessionManager.getCurrentUser(getActivity());
                    // Falls back to an empty name when there is no current user.
                    return currentUser != null ? currentUser.getUserName() : "";
                }
            });

            // The undo icon signals that submitApproval will clear the saved decision.
            submit.setImageResource(R.drawable.ic_undo_thme_on_accent_surface_24dp);
        } else {
            // Needed when rebinding after an undo, because the decided state had hidden these
            // views.
            disapproved.setVisibility(View.VISIBLE);
            approved.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        }

        ListView listView = root.findViewById(R.id.listViewReqUpdates);
        listView.setAdapter(new ChatAdapter(getActivity(), reqUpdateCommentItems));

        primary.setText(workflowActivity.getSummary());
        secondary.setText(workflowActivity.getNode());
        // Shows the saved comment, which an undo has set to null.
        editText.setText(workflowActivity.getComment());

        // Passing root lets an undo rebind the same views.
        submit.setOnClickListener(v -> submitApproval(root, approved, disapproved, message, editText, v));
    }

    /**
     * Stores the id under the argument key that onCreateView reads.
     */
    public static WorkflowDetailFragment newInstance(long wfActivityId) {
        Bundle args = new Bundle();
        args.putLong("wf_activity_id", wfActivityId);
        WorkflowDetailFragment workflowDetailFragment = new WorkflowDetailFragment();
        workflowDetailFragment.setArguments(args);
        return workflowDetailFragment;
    }
}
