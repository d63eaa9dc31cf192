package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.ExternalAttachment;
import com.sydero.affmlight.data.UserContract;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.POWithAttachment;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.dialog.SydeRoAlertDialog;
import com.sydero.affmlight.view.view.AFPProgressBar;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows a user's contact details and holiday, overtime and missing-time figures from completed and
 * drafted contracts. The profile picture can be replaced via camera or gallery and is cropped
 * square.
 */
public class UserInfoFragment extends AttachmentFragment {

    private static final String TAG = UserInfoFragment.class.getSimpleName();

    @BindView(R.id.progress_bar_holidays_acc)
    AFPProgressBar progressBarHolidaysAcc;
    @BindView(R.id.progress_bar_holidays_used)
    AFPProgressBar progressBarHolidaysUsed;
    @BindView(R.id.unjustified_hours)
    TextView unjustified;
    @BindView(R.id.overtime)
    TextView overtime;
    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.tell)
    TextView tell;
    @BindView(R.id.profile_picture)
    AttachmentLayout profilePic;
    @BindView(R.id.cb_completed)
    CheckBox cbCompleted;
    @BindView(R.id.cb_drafted)
    CheckBox cbDrafted;
    private User user;
    private Map<String, String> translations;
    private Uri cameraUri;
    private SydeRoAlertDialog pictureDialog;

    private final CompoundButton.OnCheckedChangeListener draftedListener = (compoundButton, b) -> onDraftedChecked(compoundButton, b);
    private final CompoundButton.OnCheckedChangeListener completedListener = (compoundButton, b) -> onCompletedChecked(compoundButton, b);

    private void onCompletedChecked(CompoundButton compoundButton, boolean b) {
        updateWorkHours();
    }

    /**
     * Runs when Translator delivers the labels. The figures are recomputed only when the user has
     * a completed or a drafted contract.
     */
    private void applyTranslations(Map<String, String> translations){
        this.translations = translations;
        cbCompleted.setText(this.translations.get("Completed"));
        cbDrafted.setText(this.translations.get("Drafted"));
        if(user.hasCompletedWorkHour()){
            updateWorkHours();
        }
        if(!user.hasCompletedWorkHour() && user.hasDraftedWorkHour()){
            updateWorkHours();
        }
    }

    private void onCameraClicked(View view){
        // cameraUri is kept for request code 1, whose result uses it instead of the result intent.
        cameraUri = AttachmentLayout.openCamera(getActivity(), getActivity().getSupportFragmentManager().findFragmentById(R.id.container));
        if(pictureDialog != null && pictureDialog.isShowing())
            pictureDialog.dismiss();
    }

    private void onGalleryClicked(View view){
        AttachmentLayout.pickImage(getActivity(), getActivity().getSupportFragmentManager().findFragmentById(R.id.container));
        if(pictureDialog != null && pictureDialog.isShowing())
            pictureDialog.dismiss();
    }

    /**
     * onCreateView loads the user from AD_User_ID.
     */
    public static AttachmentFragment newInstance(long C_BPartner_ID, long AD_User_ID) {
        AttachmentFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putLong("C_BPartner_ID", C_BPartner_ID);
        args.putLong("AD_User_ID", AD_User_ID);
        fragment.setArguments(args);
        return fragment;
    }

    private void startCrop(Uri uri) {
        // Every crop writes to this same file name in the app directory.
        String destinationFileName = "tmp_img_cropped.jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(AppUtils.getAppDirectory(getActivity()), destinationFileName)));
        uCrop.withAspectRatio(getAspectRatioX(), getAspectRatioY());
        uCrop.start(getActivity(), this);
    }

    /**
     * Used, overtime and missing time add up over the checked boxes. Full-year holidays come from
     * drafted whenever a draft exists, even if its box is unchecked. Till-current-week takes
     * drafted when that box is checked. Example: completed checked with 10 used and drafted
     * checked with 4 gives 14 used.
     */
    private void updateWorkHours(){
        int hoursFullYear = 0;
        int hoursTillCurWeek = 0;
        int used = 0;
        int overtimeInt = 0;
        int unjustifiedInt = 0;
        if(user.hasCompletedWorkHour()){
            UserContract completed = user.getWorkHoursCompleted();
            hoursFullYear = completed.getHolidayFullYear();
            if(cbCompleted.isChecked()){
                hoursTillCurWeek = completed.getHolidaysTillCurrentWeek();
                used += completed.getYearHoliday();
                overtimeInt += completed.getYearOverWork();
                unjustifiedInt += completed.getYearTimeMissing();
            }
        }
        if(user.hasDraftedWorkHour()){
            UserContract drafted = user.getWorkHoursDraft();
            hoursFullYear = drafted.getHolidayFullYear();
            if(cbDrafted.isChecked()){
                hoursTillCurWeek = drafted.getHolidaysTillCurrentWeek();
                used += drafted.getYearHoliday();
                overtimeInt += drafted.getYearOverWork();
                unjustifiedInt += drafted.getYearTimeMissing();
            }
        }
        progressBarHolidaysAcc.setProgressBarLimit(hoursFullYear);
        progressBarHolidaysAcc.setProgressBarValue(hoursTillCurWeek);

        // The used bar's limit is the till-current-week value, which is 0 when no box is checked.
        progressBarHolidaysUsed.setProgressBarLimit(hoursTillCurWeek);
        progressBarHolidaysUsed.setProgressBarValue(used);

        unjustified.setText(String.valueOf(unjustifiedInt));

        overtime.setText(String.valueOf(overtimeInt));
    }

    private void onDraftedChecked(CompoundButton compoundButton, boolean b) {
        updateWorkHours();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                startCrop(cameraUri);
                break;
            case 2:
                startCrop(data.getData());
                break;
            case UCrop.REQUEST_CROP:
                Uri uri = UCrop.getOutput(data);
                // The cropped image becomes an attachment on the user record, and its local ID is
                // stored as the record's attachment ID.
                ExternalAttachment attachment = AttachmentLayout.createAttachmentFromUri(
                        getMainActivity(),
                        uri,
                        getRecord().getAD_Table_ID(),
                        getRecord().getRecord_ID(),
                        getAttachmentTitle(),
                        getAttachmentFolder());
                getRecord().setAttachment_ID(attachment.getLocal_ID());
                break;
            case UCrop.RESULT_ERROR:
                Throwable cropError = UCrop.getError(data);
                Logger.error(AttachmentFragment.class.getSimpleName(), cropError.getMessage(), cropError);
                Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        Bundle arguments = getArguments();
        long userId = arguments.getLong("AD_User_ID");
        try {
            user = new User(userId);
        } catch (Model.RecordNotFoundException e) {
            Log.e(TAG, "onCreateView: ", e);
        }
        // A photo being taken when the screen was recreated still arrives at this Uri.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onResume() {
        if (user != null) {
            profilePic.setAttachment(user.getProfilePicture());
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A user without a local record leaves the screen empty, its views unbound.
        if (user == null) {
            return;
        }
        ButterKnife.bind(this, view);

        String name = user.getName2();
        contactName.setText(name);
        email.setText(user.getEmail());
        tell.setText(user.getPhone());
        if (user.hasProfilePicture()) {
            profilePic.setAttachment(user.getProfilePicture());
        }
        // Listeners are attached before the setChecked calls below, so a box that changes state
        // also runs updateWorkHours.
        cbCompleted.setOnCheckedChangeListener(completedListener);
        cbDrafted.setOnCheckedChangeListener(draftedListener);

        // Completed is preferred. Drafted is checked only when there is no completed contract.
        if(user.hasCompletedWorkHour()){
            updateWorkHours();
            cbCompleted.setChecked(true);
        }

        if(!user.hasCompletedWorkHour() && user.hasDraftedWorkHour()){
            updateWorkHours();
            cbDrafted.setChecked(true);
            cbCompleted.setChecked(false);
        }

        user.getUserContracts();

        String[] keys = {"Drafted", "Completed", "Hours"};
        // applyTranslations recomputes the figures once the labels arrive.
        Translator.getInstance().getTranslation(this::applyTranslations, keys);

    }

    @OnClick
    public void profilePictureHandler(){
        // A new dialog is built on every click. When Translator answers, its texts are replaced;
        // on failure the resource strings stay.
        SydeRoAlertDialog.Builder builder = new SydeRoAlertDialog.Builder(getActivity());
        String dlgTitle = getString(R.string.title_dialog_pick_picture_from);
        builder.setTitle(dlgTitle);
        builder.setNegativeButton(R.string.camera, this::onCameraClicked);
        builder.setPositiveButton(R.string.gallery, this::onGalleryClicked);
        pictureDialog = builder.build();
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> record) {
                if(pictureDialog != null){
                    pictureDialog.setButtonText(AlertDialog.BUTTON_POSITIVE, record.get("Gallery"));
                    pictureDialog.setButtonText(AlertDialog.BUTTON_NEGATIVE, record.get("Camera"));
                    pictureDialog.setTitle(record.get("UploadNewImage"));
                }
            }

            @Override
            public void onFailure(Exception cause, JSONObject meta) {

            }
        },"Camera", "Gallery", "UploadNewImage", "Synchronize");
        // Shown right away, without waiting for the translations.
        pictureDialog.show();
    }

    @Override
    String getAttachmentTitle() {
        return "ProfilePicture";
    }

    @Override
    int getAspectRatioY() {
        return 128;
    }

    @Override
    int getAspectRatioX() {
        return 128;
    }

    @Override
    public POWithAttachment getRecord() {
        return this.user;
    }

    @Override
    String getAttachmentFolder() {
        return "ProfilePicture.jpg";
    }
}
