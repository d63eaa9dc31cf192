/*
 * Shows the allocation level of the team member whose id arrives in the activity intent: its
 * weeks, dates, names, logo and a horizontal row of photo attachments. Camera and gallery options
 * are added to a floating menu once translations arrive. Their results return through
 * onActivityResult, which builds an attachment from values kept in photoBookFragment's arguments.
 * It then appends the new id there and inserts the attachment at the front of the list. Deletions
 * made in the image detail screen come back as request 10 and remove the matching item. The
 * attachments list is shared with the adapter and refilled on every resume.
 */
package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AllocationLevel;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.model.MyTeamMember;
import com.sydero.affmlight.model.POWithAttachment;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.adapter.AttachmentAdapter;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.ImageDetailActivity;
import com.sydero.affmlight.view.activity.TeamMemberActivity;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.sydero.affmlight.view.view.FloatingActionButtonMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AllocationLevelFragment extends AttachmentFragment implements
    AttachmentAdapter.OnAttachmentClickListener {

    private static final String TAG = AllocationLevel.class.getCanonicalName();
    /**
     * This is the same list object the adapter was given in onCreateView. Change it in place and
     * notify the adapter; do not reassign it.
     */
    private List<AttachmentExternal> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;
    private MyTeamMember teamMember;
    private TextView dateStartView;
    private TextView weekStartView;
    private TextView dateEndView;
    private TextView weekEndView;
    private TextView titleView;
    private TextView fullNameView;
    private TextView photoBookLabelView;
    private Button teamMembersButton;
    private Button chatButton;
    private AttachmentLayout attachmentLayout;
    private FloatingActionButtonMenu floatingActionMenu;
    private RecyclerView recyclerView;
    /**
     * This is the Uri the camera writes to. launchCamera sets it, instance state keeps it, and
     * request code 1 reads it.
     */
    private Uri logoUri;
    /**
     * This instance is created in onCreateView only to carry an arguments bundle. addAttachment
     * and onActivityResult read that bundle and update it in place.
     */
    private AllocationLevelFragment photoBookFragment;

    private void onCameraClick(View v) {
        launchCamera();
    }

    private void onGalleryClick(View v) {
        pickFromGallery();
    }

    /**
     * This relies on teamMember being loaded. The listener is set only after the lookup in
     * onCreateView succeeds.
     */
    private void onTeamMemberClick(View v) {
        Intent myIntent = new Intent(getActivity(), TeamMemberActivity.class);
        myIntent.putExtra("AllocationLevel_ID",
            teamMember.getAllocationLevel().getAllocationLevel_ID());
        startActivity(myIntent);
    }

    /**
     * Receives the translations for the keys requested in onCreateView. Each menu option's text
     * joins R.string.add_from, a space and the translated word.
     */
    private void bindTranslations(Map<String, String> translation) {
        teamMembersButton.setText(translation.get("AFGO_TeamMember_ID"));
        chatButton.setText(translation.get("Chat"));
        floatingActionMenu.addOption(getString(R.string.add_from) + " " + translation.get("Camera"),
            R.drawable.ic_photo_camera_theme_on_accent_surface_24dp,
            v -> onCameraClick(v));
        floatingActionMenu.addOption(getString(R.string.add_from) + " " + translation.get("Gallery"),
            R.drawable.ic_image_theme_on_accent_surface_24dp,
            v -> onGalleryClick(v));
    }

    /**
     * This is a linear scan that removes only the first matching item and notifies that position.
     * If no item matches, nothing changes.
     */
    private void removeAttachmentByLocalId(long localId) {
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getLocal_ID() == localId) {
                attachments.remove(i);
                attachmentAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * A null attachment, as with request 10 or an unknown code, does nothing. Otherwise the local
     * id is appended to the stored array: for example, {5, 9} plus id 12 becomes {5, 9, 12}. The
     * attachment itself goes to list position 0. If the array is missing, the code only logs, and
     * the list is left unchanged.
     */
    private void addAttachment(AttachmentExternal at) {
        if (at == null) {
            return;
        }

        Bundle bundle = this.photoBookFragment.getArguments();
        long[] attIds = bundle.getLongArray("attachmentIds");

        if (attIds == null) {
            Log.w(TAG, "updateAttachmentList: attIds == null");
        } else {
            // Create new attIds
            long[] newAttIds = new long[attIds.length + 1];
            System.arraycopy(attIds, 0, newAttIds, 0, attIds.length);
            newAttIds[attIds.length] = at.getLocal_ID();
            bundle.putLongArray("attachmentIds", newAttIds);

            // Add to the adapter's list
            attachments.add(0, at);
            attachmentAdapter.notifyItemInserted(0);
        }
    }

    /**
     * The returned Uri is kept so the camera result can find the photo.
     */
    private void launchCamera() {
        logoUri = AttachmentLayout.openCamera(getMainActivity(), this);
    }

    private void pickFromGallery() {
        AttachmentLayout.pickImage(getMainActivity(), this);
    }

    /**
     * Only RESULT_OK (-1) and the custom code 1 pass, so RESULT_CANCELED (0) ends here. Request
     * codes are 1 for the camera, 2 for the gallery and 10 for the detail screen opened in
     * onAttachmentClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        if (!(resultCode == Activity.RESULT_OK || resultCode == 1)) {
            return;
        }
        Bundle bundle = this.photoBookFragment.getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent. URL and Category become the image
            // name and folder of the new attachment.
            Long ad_Table_ID = bundle.getLong("AD_Table_ID");
            Long record_ID = bundle.getLong("Record_ID");
            String folder = bundle.getString("Category");
            String imageName = bundle.getString("URL");
            AttachmentExternal at = null;
            switch (requestCode) {
                // Photo taken with the camera
                case 1:
                    at = AttachmentLayout.createAttachment(getMainActivity(), logoUri, ad_Table_ID, record_ID, folder, imageName);
                    break;
                // Image picked from the gallery
                case 2:
                    Uri imageUri = imageData.getData();
                    at = AttachmentLayout
                        .createAttachmentFromUri(getMainActivity(), imageUri, ad_Table_ID, record_ID, folder, imageName);
                    break;
                // Image removed in the detail screen
                case 10:
                    // Only result code 1 signals a deletion, so RESULT_OK from the detail screen
                    // leaves the list as it is.
                    if (resultCode != 1) {
                        break;
                    }
                    // The default -1 marks an intent without a Local_ID extra.
                    Long localID = imageData.getLongExtra("Local_ID", -1);
                    if (localID == -1) {
                        Log.e(TAG, "onActivityResult: Image deleted but no ID was found in intent");
                    } else {
                        removeAttachmentByLocalId(localID);
                    }
                    break;
                default:
                    break;
            }
            // Here at is still null for request 10 and for unknown codes, so addAttachment returns
            // at once.
            addAttachment(at);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // A photo being taken when the screen was recreated still arrives at this Uri.
        if (savedInstanceState != null) {
            logoUri = savedInstanceState.getParcelable("logoUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This keeps the pending camera Uri so a photo taken across recreation can still be found.
        outState.putParcelable("logoUri", logoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allocation_level, container, false);

        // A missing intent extra yields id 0. When no record is found, the inflated view is
        // returned unbound, so teamMember and every view field stay null. onPause and onResume
        // check for that.
        try {
            long tm_id = Objects.requireNonNull(getActivity()).getIntent()
                .getLongExtra("afgo_team_member_id", 0);
            this.teamMember = new MyTeamMember(tm_id);
        } catch (Model.RecordNotFoundException e) {
            Logger.warn(TAG, "POException" + e.getMessage());
            return view;
        }
        this.bindViews(view);
        final AllocationLevel allocationLevel = this.teamMember.getAllocationLevel();

        // For example, a start week of 12 gives "Week 12".
        final String statusW = "Week " + allocationLevel.getWeekStart();
        this.weekStartView.setText(statusW);
        final String statusEW = "Week " + allocationLevel.getWeekEnd();
        this.weekEndView.setText(statusEW);
        this.dateStartView.setText(allocationLevel.getDateStart());
        this.dateEndView.setText(allocationLevel.getDateEnd());
        this.titleView.setText(allocationLevel.getName());
        this.fullNameView.setText(allocationLevel.getQualifiedName());

        Context context = this.getContext();
        // The adapter receives the attachments list itself, and this fragment handles clicks on
        // the items.
        attachmentAdapter = new AttachmentAdapter(context, this.attachments,
            R.layout.row_images, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Activity activity = this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
            LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(attachmentAdapter);
        DrawableUtils.setCompoundDrawableAt(this.teamMembersButton,
            R.drawable.ic_group_theme_on_accent_surface_24dp,
            this.getContext(), 0);
        DrawableUtils.setCompoundDrawableAt(this.chatButton,
            R.drawable.ic_chat_theme_on_accent_surface_24dp,
            this.getContext(), 0);
        this.teamMembersButton.setOnClickListener(v -> this.onTeamMemberClick(v));

        DrawableUtils.setCompoundDrawableAt(this.photoBookLabelView,
            R.drawable.ic_attach_file_theme_secondary_24dp,
            this.getContext(), 2);

        // This new instance is never shown. It only carries the bundle built below.
        photoBookFragment = new AllocationLevelFragment();

        Bundle bundle = new Bundle();
        // These values feed onActivityResult, which passes the table id, record id, folder and
        // image name to the created attachments and extends the id array.
        bundle.putLongArray("attachmentIds", allocationLevel.getAttachmentIds("ProjectPhotoBook"));
        bundle.putLong("AD_Table_ID", allocationLevel.getAD_Table_ID());
        bundle.putLong("Record_ID", allocationLevel.getRecord_ID());
        bundle.putString("URL", "Photobook.jpg");
        bundle.putString("Category", "ProjectPhotoBook");
        photoBookFragment.setArguments(bundle);

        // bindTranslations is the callback for exactly the four keys it reads.
        Translator.getInstance().getTranslation(this::bindTranslations, new String[]{
            "AFGO_TeamMember_ID",
            "Chat",
            "Camera",
            "Gallery"
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapse the floatingActionMenu if it is expanded; it is not bound when no team member
        // was found.
        if (this.floatingActionMenu != null && this.floatingActionMenu.isExpanded()) {
            this.floatingActionMenu.collapse();
        }
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so logo and attachment changes made on other screens show. The
        // list is refilled rather than replaced because this object was handed to the adapter in
        // onCreateView. Nothing is loaded when no team member was found.
        if (this.teamMember != null) {
            this.attachmentLayout
                .setAttachment(this.teamMember.getAllocationLevel().getLogoAttachment());
            this.attachments.clear();
            this.attachments.addAll(this.teamMember.getAllocationLevel().getAttachments());
            this.attachmentAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onAttachmentClick(int position, AttachmentExternal at) {
        Intent myIntent = new Intent(getActivity(), ImageDetailActivity.class);
        myIntent.putExtra("Local_ID", at.getLocal_ID());
        this.startActivityForResult(myIntent, 10);
    }

    @Override
    String getAttachmentTitle() {
        return "Logo";
    }

    /**
     * Together with getAspectRatioY this gives 640:800, which is 4:5 width to height.
     */
    @Override
    int getAspectRatioX() {
        return 640;
    }

    @Override
    int getAspectRatioY() {
        return 800;
    }

    @Override
    POWithAttachment getRecord() {
        return this.teamMember.getAllocationLevel();
    }

    @Override
    String getAttachmentFolder() {
        return "Logo.jpg";
    }

    /**
     * These ids come from fragment_allocation_level, and every field used in onCreateView,
     * onResume and onPause is set here.
     */
    public void bindViews(View view) {
        this.dateStartView = view.findViewById(R.id.date_start);
        this.weekStartView = view.findViewById(R.id.week_start);
        this.dateEndView = view.findViewById(R.id.date_end);
        this.weekEndView = view.findViewById(R.id.week_end);
        this.titleView = view.findViewById(R.id.title);
        this.fullNameView = view.findViewById(R.id.fullName);
        this.teamMembersButton = view.findViewById(R.id.teammembers);
        this.chatButton = view.findViewById(R.id.chat);
        this.floatingActionMenu = view.findViewById(R.id.floating_action_button_menu);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.attachmentLayout = view.findViewById(R.id.attachment);
        this.photoBookLabelView = view.findViewById(R.id.photo_book_label);
    }
}
