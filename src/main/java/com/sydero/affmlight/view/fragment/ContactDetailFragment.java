/*
 * Shows one contact, picked from the intent's "AD_User_ID" or "AFGO_TeamMember_ID" extra, with
 * rows to dial, email, open a map, request an update or open the network. A row is hidden when its
 * data or action is not available. Tapping the profile picture offers camera or gallery, and the
 * chosen image is cropped square with UCrop. The crop is then stored as an attachment on the user
 * record, and onResume shows it. Labels are filled in later by the Translator, and the camera
 * output location survives recreation through the saved state.
 */
package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.ExternalAttachment;
import com.sydero.affmlight.model.IUser;
import com.sydero.affmlight.model.POWithAttachment;
import com.sydero.affmlight.model.TeamMember;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.NetworkActivity;
import com.sydero.affmlight.view.activity.RequestUpdateActivity;
import com.sydero.affmlight.view.dialog.SydeRoAlertDialog;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ContactDetailFragment extends AttachmentFragment {

    @BindView(R.id.profilePicture)
    AttachmentLayout profilePicture;
    @BindView(R.id.call)
    TextView callBp;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.updates)
    TextView updates;
    @BindView(R.id.network)
    TextView network;
    @BindView(R.id.call_et)
    EditText callBpEt;
    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.address_et)
    EditText addressEt;
    /**
     * Kept so that onViewCreated can hand the inflated layout to bindContactInfo.
     */
    private View rootView;
    /**
     * Set in onViewCreated; onResume reads it and relies on onViewCreated running first.
     */
    private IUser user;
    private SydeRoAlertDialog pickerDialog;
    /**
     * Where the camera writes its photo; read when request 1 returns so the photo can be cropped.
     */
    private Uri pendingImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        ButterKnife.bind(this, rootView);
        // A photo being taken while the screen was recreated still gets cropped.
        if (savedInstanceState != null) {
            pendingImageUri = savedInstanceState.getParcelable("pendingImageUri");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingImageUri", pendingImageUri);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a picture attached after a crop shows up when the screen comes
        // back.
        profilePicture.setAttachment(user.getProfilePicture());
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long userId = getActivity().getIntent().getLongExtra("AD_User_ID", 0);
        long teamMemberId = getActivity().getIntent().getLongExtra("AFGO_TeamMember_ID", 0);
        // Missing extras read as 0; a positive user id picks User, and anything else builds a
        // TeamMember from the team member id.
        if (userId > 0) {
            user = new User(userId);
        } else {
            user = new TeamMember(teamMemberId);
        }
        bindContactInfo(rootView);
        profilePicture.setOnClickListener(this::showPicturePicker);
    }

    private void openMap(View view) {
        Intent geoIntent = new Intent(Intent.ACTION_VIEW);
        geoIntent.setData(user.getLocation().getGeoUri());
        // With no app able to show the geo URI, the tap does nothing.
        if (geoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(geoIntent);
        }
    }

    private void sendEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email apps; with none installed, a toast
        // is shown.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{user.getEmail()});
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestUpdate(View view) {
        Intent intent = new Intent(getActivity(), RequestUpdateActivity.class);
        intent.putExtra("AD_User_ID", user.getAD_User_ID());
        startActivity(intent);
    }

    private void openNetwork(View view) {
        Intent intent = new Intent(getActivity(), NetworkActivity.class);
        intent.putExtra("AD_User_ID", user.getAD_User_ID());
        intent.putExtra("C_BPartner_ID", user.getC_BPartner_ID());
        startActivity(intent);
    }

    private void onCameraPicked(View view) {
        // The fragment in R.id.fragment is passed so the camera result comes back to
        // onActivityResult.
        pendingImageUri = AttachmentLayout.openCamera(getActivity(), getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment));
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
    }

    private void onGalleryPicked(View view) {
        AttachmentLayout.pickImage(getActivity(), getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment));
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
    }

    /**
     * The camera is on the negative button and the gallery on the positive one. Their resource
     * labels are replaced when translations arrive; if translation fails, the resource labels
     * stay.
     */
    private void showPicturePicker(View view) {
        SydeRoAlertDialog.Builder builder = new SydeRoAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_dialog_pick_picture_from));
        builder.setNegativeButton(R.string.camera, this::onCameraPicked);
        builder.setPositiveButton(R.string.gallery, this::onGalleryPicked);
        pickerDialog = builder.build();
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> result) {
                if (pickerDialog != null) {
                    pickerDialog.setButtonText(DialogInterface.BUTTON_POSITIVE, result.get("Gallery"));
                    pickerDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, result.get("Camera"));
                    pickerDialog.setTitle(result.get("UploadNewImage"));
                }
            }

            @Override
            public void onFailure(Exception e, JSONObject responseJSON) {
            }
        }, "Camera", "Gallery", "UploadNewImage", "Synchronize");
        pickerDialog.show();
    }

    private void startCrop(Uri uri) {
        // Every crop writes to the same file name in the app directory, replacing the last one.
        File mediaFile = new File(AppUtils.getAppDirectory(getActivity()), "tmp_img_cropped.jpg");
        Uri valueUri = Uri.fromFile(mediaFile);
        UCrop.of(uri, valueUri)

                .withAspectRatio(getAspectRatioY(), getAspectRatioX())
                .start(getActivity(), this);
    }

    private void bindContactInfo(View rootView) {
        View callView = rootView.findViewById(R.id.item_call);
        View addressView = rootView.findViewById(R.id.item_address);
        View emailView = rootView.findViewById(R.id.item_email);
        View updateView = rootView.findViewById(R.id.item_update);
        View networkView = rootView.findViewById(R.id.item_network);

        ((TextView) rootView.findViewById(R.id.contactname)).setText(user.getName());
        ((TextView) rootView.findViewById(R.id.bp_name)).setText(user.getName2());
        // Only the update and network labels are translated; a failure goes to the main activity's
        // error handlers.
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> result) {
                updates.setText(result.get("LogbookRequest_ID"));
                network.setText(result.get("AFCM_Network_ID"));
            }

            @Override
            public void onFailure(Exception e, JSONObject responseJSON) {
                getMainActivity().handleError(e, false);
                getMainActivity().handleJsonError(responseJSON);
            }
        }, "LogbookRequest_ID", "AFCM_Network_ID");

        // The phone, address and email rows appear and respond only when their value is non-null,
        // and each filled row also fills its matching edit field.
        if (user.getPhone() != null) {
            callBp.setText(user.getPhone());
            callBpEt.setText(user.getPhone());
            callView.setOnClickListener(this::dialPhone);
        } else {
            callView.setVisibility(View.GONE);
        }
        if (user.getLocation() != null) {
            address.setText(user.getLocation().getFullAddress());
            addressEt.setText(user.getLocation().getFullAddress());
            addressView.setOnClickListener(this::openMap);
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (user.getEmail() != null) {
            email.setText(user.getEmail());
            emailEt.setText(user.getEmail());
            emailView.setOnClickListener(this::sendEmail);
        } else {
            emailView.setVisibility(View.GONE);
        }
        if (user.isUpdateAvailable()) {
            updateView.setOnClickListener(this::requestUpdate);
        } else {
            updateView.setVisibility(View.GONE);
        }
        // Whether the network row shows is decided by the user object together with the main
        // activity.
        if (user.isNetworkAvailable(getMainActivity())) {
            networkView.setOnClickListener(this::openNetwork);
        } else {
            networkView.setVisibility(View.GONE);
        }
    }

    private void dialPhone(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
        callIntent.setData(Uri.parse("tel:" + user.getPhone()));
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK or a crop error returns here, before requestCode is checked.
        if (resultCode != Activity.RESULT_OK && resultCode != UCrop.RESULT_ERROR) {
            return;
        }
        Uri imageUri;
        // A failed crop answers its request with the result code RESULT_ERROR.
        switch (resultCode == UCrop.RESULT_ERROR ? UCrop.RESULT_ERROR : requestCode) {
            case 1:
                // Photo taken with the camera
                imageUri = pendingImageUri;
                startCrop(imageUri);
                break;

            case 2:
                // Picture chosen from the gallery
                imageUri = data.getData();
                startCrop(imageUri);
                break;

            case UCrop.REQUEST_CROP:
                Uri resultUri = UCrop.getOutput(data);
                // The cropped file is stored as an attachment tied to the user's table and record
                // id, using the title and folder below, and its local id is then set on the user.
                ExternalAttachment externalAttachment = AttachmentLayout.createAttachmentFromUri(getMainActivity(), resultUri, getRecord().getAD_Table_ID(), getRecord().getRecord_ID(), getAttachmentTitle(), getAttachmentFolder());
                getRecord().setAttachment_ID(externalAttachment.getLocal_ID());
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                // Shows the crop error's message as a toast as well as logging it.
                Logger.error(AttachmentFragment.class.getSimpleName(), cropError.getMessage(), cropError);
                Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Override
    int getAspectRatioX() {
        // Both ratios are 128, so the crop is square.
        return 128;
    }

    @Override
    int getAspectRatioY() {
        return 128;
    }

    @Override
    String getAttachmentTitle() {
        // Title and folder name given to createAttachmentFromUri for the cropped picture.
        return "ProfilePicture";
    }

    @Override
    String getAttachmentFolder() {
        return "ProfilePicture.jpg";
    }

    @Override
    public POWithAttachment getRecord() {
        // The user is the record that the profile picture attachment belongs to.
        return user;
    }
}
