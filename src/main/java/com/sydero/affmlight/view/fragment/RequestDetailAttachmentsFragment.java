/*
 * Holds one request's attachment list and keeps it in step with the results of the photo, gallery,
 * signature and image-detail screens. onCreateView reads the request id from the attachments
 * argument, loads each of the request's attachment ids as a local AttachmentExternal and shows
 * them in a horizontal RecyclerView, and a tap opens ImageDetailActivity with code 8.
 * onActivityResult turns results into new attachments, which addAttachment puts at the head of the
 * list and appends to the attachmentIds argument, or removes a deleted image by local id. Each
 * change made after the adapter exists is followed by the matching notify call.
 */
package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.AttachmentUploadTask;
import com.sydero.affmlight.adapter.AttachmentAdapter;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.activity.ImageDetailActivity;
import com.sydero.affmlight.view.view.AttachmentLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one request's attachments in a horizontal list. The Category, Record_ID, AD_Table_ID, URL,
 * tmpUri and attachmentIds keys read here are the ones RequestDetailFragment passes in through setArguments.
 */
public class RequestDetailAttachmentsFragment extends Fragment implements AttachmentAdapter.OnAttachmentClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private AttachmentAdapter mAdapter;
    /**
     * The same list object is cleared and refilled in each onCreateView and then handed to a new
     * adapter; addAttachment and removeAttachment change it in place.
     */
    private List<AttachmentExternal> mAttachments = new ArrayList<>();
    private AttachmentExternal mCurrentAttachment;

    private Long mRequestId;
    private AFTSRequest mRequest;


    /**
     * Inserts a local Signature record for the request, marked downloaded but not uploaded, before
     * the image file is saved into it; the AttachmentUploadTask in onActivityResult then sends it.
     */
    private AttachmentExternal createSignatureAttachment(long requestId) {

        AttachmentExternal attachment = new AttachmentExternal();

        attachment.setAD_Table_ID(AFTSRequest.AD_Table_ID);
        attachment.setRecord_ID(requestId);
        attachment.setCategory("Signature");
        attachment.setURL("Signature.jpg");
        attachment.setIsDownloaded(true);
        attachment.setIsUploaded(false);
        attachment.insert();

        mCurrentAttachment = attachment;

        return attachment;
    }


    private String getCategory() {
        return requireArguments().getString("Category");
    }

    private long getRecordId() {
        return requireArguments().getLong("Record_ID");
    }

    private long getAdTableId() {
        return requireArguments().getLong("AD_Table_ID");
    }

    /**
     * Uri.parse throws on a null string, so this is only usable after the camera action has put a
     * tmpUri key into the arguments.
     */
    private Uri getTmpUri() {
        return Uri.parse(requireArguments().getString("tmpUri"));
    }

    private String getUrl() {
        return requireArguments().getString("URL");
    }


    /**
     * Callback of AttachmentUploadTask: a non-null result counts as success and puts the signature
     * into the list; otherwise nothing is shown and the inserted record is left as it is.
     */
    private void onSignatureUploaded(AttachmentExternal attachment, ApiTask.TaskError error, Long result) {
        if (result != null) {
            Toast.makeText(getActivity(), R.string.signature_uploaded, Toast.LENGTH_LONG).show();
            addAttachment(attachment);
        }

    }

    /**
     * Only the request id goes in, under the attachments key; the other keys onActivityResult
     * reads arrive when RequestDetailFragment replaces these arguments before starting an action.
     */
    public static RequestDetailAttachmentsFragment newInstance(long requestId) {

        RequestDetailAttachmentsFragment requestDetailAttachmentsFragment = new RequestDetailAttachmentsFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("attachments", requestId);
        requestDetailAttachmentsFragment.setArguments(bundle);
        return requestDetailAttachmentsFragment;

    }

    /**
     * Linear scan by local id that removes only the first match and does nothing if none matches;
     * for ids [5, 9] and localId 9 it removes index 1 and notifies that position.
     */
    private void removeAttachment(long localId) {
        for (int i = 0; i < mAttachments.size(); i++) {

            if (mAttachments.get(i).getLocal_ID().longValue() == localId) {

                mAttachments.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }


    /**
     * A null attachment or a missing attachmentIds array leaves both the list and the arguments
     * untouched. Otherwise the array grows by one, e.g. [4, 7] becomes [4, 7, 12] for local id 12,
     * so ids keep creation order while the list shows the newest item first.
     */
    private void addAttachment(AttachmentExternal attachment) {
        if (attachment != null) {
            Bundle bundle = getArguments();

            long[] attachmentIds = bundle.getLongArray("attachmentIds");

            if (attachmentIds == null) {
                return;
            }

            long[] newAttachmentIds = new long[attachmentIds.length + 1];
            System.arraycopy(attachmentIds, 0, newAttachmentIds, 0, attachmentIds.length);
            newAttachmentIds[attachmentIds.length] = attachment.getLocal_ID();
            bundle.putLongArray("attachmentIds", newAttachmentIds);

            mAttachments.add(0, attachment);
            mAdapter.notifyItemInserted(0);
        }
    }

    /**
     * Code 1 builds from the tmpUri argument, code 2 from the returned data URI, 3 handles
     * SignatureCaptureActivity and 8 handles ImageDetailActivity. Codes 3 and 8 return on their
     * own; only 1 and 2 reach the add at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AttachmentExternal newAttachment = null;

        if (requestCode == 1) {

            // Only RESULT_CANCELED counts as a cancel; any other result code goes on to build the
            // attachment from the file at tmpUri.
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(requireContext(), R.string.create_foto_cancelled, Toast.LENGTH_LONG).show();
                return;
            }


            newAttachment = AttachmentLayout.createAttachment(requireActivity(), getTmpUri(), getAdTableId(), getRecordId(), getCategory(), getUrl());


        } else if (requestCode == 2) {

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(requireContext(), R.string.no_image_selected, Toast.LENGTH_LONG).show();
                return;
            }

            // A gallery result without a data URI is dropped without a message, unlike a cancel,
            // which shows a toast.
            Uri imgUri = data.getData();

            if (imgUri == null) {

                return;
            }

            newAttachment = AttachmentLayout.createAttachmentFromUri(requireActivity(), data.getData(), getAdTableId(), getRecordId(), getCategory(), getUrl());


        } else if (requestCode == 3) {

            // SignatureCaptureActivity reports a finished signature with result code 2; any other
            // code ends here with nothing done.
            if (resultCode == 2) {

                if (data != null) {

                    Uri signatureUri = data.getParcelableExtra("Signature");

                    // The record is inserted before saveFile runs, using the requestId extra from
                    // the result, or 0 if it is absent.
                    AttachmentExternal attachment = createSignatureAttachment(data.getLongExtra("requestId", 0L));
                    // The file is looked up in the app directory by the last path segment of the
                    // returned URI, so a URI ending in /sig_1.png names sig_1.png there.
                    if (attachment.saveFile(new File(AppUtils.getAppDirectory(requireActivity()), signatureUri.getLastPathSegment()))) {

                        Toast.makeText(getActivity(), getString(R.string.signature_upload_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The attachment appears in the list only when onSignatureUploaded later
                    // receives a non-null id.
                    new AttachmentUploadTask(attachment, (error, id) -> onSignatureUploaded(attachment, error, id)).execute(getActivity());

                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

            }
            return;

        } else if (requestCode == 8) {
            if (resultCode == 1) {
                // -1 is the default when no Local_ID extra came back and means there is nothing to
                // remove; result code 1 is the only one that removes the image from the list.
                long imageLocalId = data.getLongExtra("Local_ID", -1L);
                if (imageLocalId == -1L) {
                    return;
                }
                removeAttachment(imageLocalId);
            }
            return;

        } else {
            // Unknown request codes are ignored without calling super.
            return;
        }

        mCurrentAttachment = newAttachment;
        addAttachment(newAttachment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_detail_attachments, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            mRequestId = getArguments().getLong("attachments");
        }

        if (mRequestId != -1) {
            // AFTSRequest supplies the attachment id array read below.
            mRequest = new AFTSRequest(mRequestId);
        }

        long[] attachmentIds = mRequest.getAttachmentIds();

        // IDs without a local record are skipped, so the list can be shorter than the id array.
        // A recreated view starts the list afresh.
        mAttachments.clear();
        for (long attachmentId : attachmentIds) {
            AttachmentExternal attachment = AttachmentExternal.get(attachmentId);
            if (attachment != null) {
                mAttachments.add(attachment);
            }
        }

        // Row taps come back through onAttachmentClick because this fragment is passed as the
        // listener.
        mAdapter = new AttachmentAdapter(getActivity(), mAttachments, R.layout.row_images, this);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before any view was created; otherwise every row is
        // redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachmentClick(int position, AttachmentExternal attachment) {
        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
        intent.putExtra("Local_ID", attachment.getLocal_ID());
        // Code 8 routes the result back to the removal branch of onActivityResult.
        startActivityForResult(intent, 8);
    }

}
