/*
 * Lets a subclass attach a cropped image to its record. An image Uri that arrives through
 * onActivityResult is sent to the uCrop screen. The cropped file that uCrop returns becomes an
 * ExternalAttachment, and its local id is written back to the record. Subclasses supply the
 * record, the title and folder, and the aspect ratio, and these are read only when a crop starts
 * or finishes.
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

import androidx.annotation.NonNull;

import com.sydero.affmlight.data.ExternalAttachment;
import com.sydero.affmlight.model.POWithAttachment;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public abstract class AttachmentFragment extends BaseFragment {

    abstract POWithAttachment getRecord();

    abstract String getAttachmentTitle();

    abstract String getAttachmentFolder();

    /**
     * The X and Y values are passed together to withAspectRatio, so a subclass that returns 4 and
     * 3 gets crops locked to a 4:3 shape.
     */
    abstract int getAspectRatioX();

    abstract int getAspectRatioY();

    private Uri imageUri;


    private void startCrop(@NonNull Uri uri) {
        // The output name is fixed, so every crop writes to the same file in the app directory and
        // replaces the previous cropped image.
        String destinationFileName = "tmp_img_cropped.jpg";
        UCrop uCrop = UCrop.of(uri,
                Uri.fromFile(new File(AppUtils.getAppDirectory(this.getActivity()), destinationFileName)))
                .withAspectRatio(getAspectRatioX(), getAspectRatioY());
        // Starting the crop with this fragment sends its result back to this fragment's
        // onActivityResult.
        uCrop.start(this.getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK ends handling here, before data is read for any
        // request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 crops the Uri held in imageUri, while request code 2 crops the
                // Uri carried by the result intent.
                startCrop(imageUri);
                break;
            case 2:
                startCrop(data.getData());
                break;
            // REQUEST_CROP is the request code UCrop.start uses. The cropped file becomes an
            // attachment, and its local id is stored on the record.
            case UCrop.REQUEST_CROP:
                // cropped image is stored as an attachment of the current record
                final Uri resultUri = UCrop.getOutput(data);
                ExternalAttachment attachment = AttachmentLayout.createAttachmentFromUri(getMainActivity(),
                        resultUri, getRecord().getAD_Table_ID(), getRecord().getRecord_ID(),
                        getAttachmentTitle(), getAttachmentFolder());
                // Only the in-memory record receives the id here; this method does not save the
                // record.
                getRecord().setAttachment_ID(attachment.getLocal_ID());
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                Logger.error(AttachmentFragment.class.getSimpleName(),
                        cropError.getMessage(), cropError);
                Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host to rebuild its options menu each time this fragment resumes.
        getActivity().invalidateOptionsMenu();
    }


}
