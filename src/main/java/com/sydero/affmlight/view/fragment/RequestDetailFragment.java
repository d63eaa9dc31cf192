/*
 * Shows one request as four child fragments, for info, timer, attachments and progress, placed
 * into the layout's containers when the view is created and each built from the r_request_id
 * argument. The camera, gallery and signature buttons do not handle results here: each fills the
 * attachments child's arguments through buildAttachmentArguments and starts the external screen
 * from that child, so that child's onActivityResult receives the result. Each action does nothing
 * while no fragment sits in the attachments container.
 */
package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afts.view.RequestProgressFragment;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.util.ArgsBuilder;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.activity.SignatureCaptureActivity;
import com.sydero.affmlight.view.view.AttachmentLayout;

import java.util.Objects;

public class RequestDetailFragment extends BaseFragment {

    @BindView(R.id.request_info_label)
    TextView requestInfoLabel;
    @BindView(R.id.request_info_timer_label)
    TextView requestInfoTimerLabel;
    @BindView(R.id.request_info_attachments_label)
    TextView requestInfoAttachmentsLabel;


    /**
     * Created in onViewCreated and read for the attachment id array, so it is null until the view
     * exists.
     */
    private AFTSRequest mRequest;


    /**
     * The same temporary file URI is stored in the child's tmpUri argument and given to the
     * camera, so the child can build the attachment from that file when the photo returns; the
     * current time in milliseconds keeps the file name apart from earlier captures.
     */
    private void addPhotoFromCamera() {

        if (!hasAttachmentsContainer()) {
            return;
        }

        Fragment fragment = requireAttachmentsFragment();

        Uri uri = AppUtils.getFileUri(requireContext(), "tmp_img_" + System.currentTimeMillis() + ".jpg");

        Bundle args = buildAttachmentArguments();
        args.putString("tmpUri", uri.toString());

        fragment.setArguments(args);
        AttachmentLayout.openCameraForUri(fragment, uri);

    }

    /**
     * Same argument setup as the camera path but without tmpUri, which the gallery path does not
     * read.
     */
    private void addPhotoFromGallery() {
        if (!hasAttachmentsContainer()) {
            return;
        }
        Fragment fragment = requireAttachmentsFragment();
        fragment.setArguments(buildAttachmentArguments());
        AttachmentLayout.pickImageFallback(fragment);
    }


    private void createSignature() {

        if (!hasAttachmentsContainer()) {
            return;
        }
        // The attachments child reads a requestId extra from the result data to create the
        // signature record.
        Intent intent = new Intent(requireContext(), SignatureCaptureActivity.class);
        intent.putExtra("requestId", getRequestId());
        Fragment fragment = requireAttachmentsFragment();
        fragment.setArguments(buildAttachmentArguments());
        // Started from the child so that code 3 reaches the child's onActivityResult and not this
        // fragment's.
        fragment.startActivityForResult(intent, 3);

    }


    /**
     * Returns null until the transaction committed in onViewCreated has been applied, since commit
     * does not run it at once.
     */
    private Fragment getAttachmentsFragment() {
        return getChildFragmentManager().findFragmentById(R.id.attachments_container_view);
    }

    private boolean hasAttachmentsContainer() {
        return getAttachmentsFragment() != null;
    }

    /**
     * The id is stored as r_request_id, the key getRequestId reads.
     */
    public static Fragment newInstance(long requestId) {

        FragmentFactory.Builder builder = FragmentFactory.builder();
        builder.fragmentClass(RequestDetailFragment.class);
        builder.withLong("r_request_id", requestId);

        return builder.build();
    }


    /**
     * Called only after hasAttachmentsContainer returned true; requireNonNull turns a missing
     * child into an immediate NullPointerException.
     */
    private Fragment requireAttachmentsFragment() {
        return Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.attachments_container_view));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_detail, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mRequest = new AFTSRequest(getRequestId());
        //setup labels
        requestInfoLabel.setText(R.string.request_detail_info);
        requestInfoTimerLabel.setText(R.string.request_detail_timer);
        requestInfoAttachmentsLabel.setText(R.string.request_detail_attachments);


        //add fragments to container
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace rather than add, so a view created again does not stack a second copy of a child
        // in the same container.
        ft.replace(R.id.request_info_container_view, RequestDetailInfoFragment.newInstance(getRequestId()));
        ft.replace(R.id.request_info_timer_container_view, RequestDetailTimerFragment.newInstance(getRequestId()));
        ft.replace(R.id.attachments_container_view, RequestDetailAttachmentsFragment.newInstance(getRequestId()));
        ft.replace(R.id.request_estimate_container_view, RequestProgressFragment.newInstance(getRequestId()));
        ft.commit();
    }

    @OnClick(R.id.add_from_camera)
    void onAddFromCameraClick(View v) {
        addPhotoFromCamera();
    }

    @OnClick(R.id.add_from_gallery)
    void onAddFromGalleryClick(View v) {

        addPhotoFromGallery();
    }

    @OnClick(R.id.create_signature)
    void onCreateSignatureClick(View v) {

       createSignature();


    }





    /**
     * attachmentIds is taken when the action starts. AD_Table_ID is the request table's, the value
     * createSignatureAttachment sets.
     */
    public Bundle buildAttachmentArguments() {
        ArgsBuilder.Builder builder = ArgsBuilder.builder();
        // Keeps the request id the attachments child reads when it is created again
        builder.putLong("attachments", getRequestId());
        builder.putLongArray("attachmentIds", mRequest.getAttachmentIds());
        builder.putLong("AD_Table_ID", AFTSRequest.AD_Table_ID);
        builder.putLong("Record_ID", getRequestId());
        // Fixed file name and category for camera and gallery photos; a signature record gets its
        // own values in createSignatureAttachment instead.
        builder.putString("URL", "PhotoBook.jpg");
        builder.putString("Category", "ProjectPhotoBook");
        return builder.build();
    }

    /**
     * requireArguments throws when the fragment has no arguments, so it must be created through
     * newInstance.
     */
    public long getRequestId() {
        return requireArguments().getLong("r_request_id");
    }

}
