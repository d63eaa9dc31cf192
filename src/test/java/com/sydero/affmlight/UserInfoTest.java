/*
 * Drives the user info screen under Robolectric, with every test starting from a fully set-up
 * instance built from the intent the main screen's profile picture tap records. Tests then read
 * views, alter the app database and rebuild the screen, or walk the picture flow. In that flow a
 * dialog button starts a camera or gallery request, its result is fed back through the shadow
 * activity, and the crop request it triggers is checked or run to its end. The shared field is
 * replaced before every test, so no test sees another's screen.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.UserInfoActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The user info screen, opened from the drawer's profile picture: the user's data and contract
 * figures, and a new profile picture cropped through the UCrop stand-in.
 */
public class UserInfoTest extends AppTest {

    /**
     * Set by openUserInfo before every test. Tests that need a fresh instance rebuild one from its
     * intent rather than replacing this field.
     */
    private UserInfoActivity userInfo;

    @Before
    public void openUserInfo() {
        MainActivity main = logIn();
        // The contracts come with the login.
        main.findViewById(R.id.profile_picture).performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so the screen
        // has to be built from it here. Checking the class name first makes a wrong target fail
        // with a clear message instead of a later null view.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the views are filled and
        // readable as soon as this returns.
        userInfo = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) userInfo.findViewById(id)).getText().toString();
    }

    /**
     * Both holiday bars reuse one layout, so each part id appears under each bar; searching inside
     * the bar's own view keeps the lookup to that bar.
     */
    private String bar(int bar, int part) {
        return ((TextView) userInfo.findViewById(bar).findViewById(part)).getText().toString();
    }

    @Test
    public void showsTheUsersDataAndContractFigures() {
        assertEquals("Sydero Demo BV", text(R.id.contact_name));
        assertEquals("demo@sydero.example", text(R.id.email));
        assertEquals("+31 20 555 0100", text(R.id.tell));
        // The completed contract (CO) is shown: 12 hours overtime, 44 missing, 80 of its 120
        // holiday hours up to this week used; the year's holidays come from the draft (208).
        assertTrue(((CheckBox) userInfo.findViewById(R.id.cb_completed)).isChecked());
        // Compared as text, so the screen must show whole numbers without decimals.
        assertEquals("12", text(R.id.overtime));
        assertEquals("44", text(R.id.unjustified_hours));
        assertEquals("208", bar(R.id.progress_bar_holidays_acc, R.id.afp_progress_bar_limit));
        // The accrued bar's value and the used bar's value are separate views; only the accrued
        // bar's limit is checked.
        assertEquals("120", bar(R.id.progress_bar_holidays_acc, R.id.afp_progress_bar_value));
        assertEquals("80", bar(R.id.progress_bar_holidays_used, R.id.afp_progress_bar_value));
        // The label is checked as well as the checked state.
        assertEquals("Completed", ((CheckBox) userInfo.findViewById(R.id.cb_completed)).getText().toString());
    }

    @Test
    public void userWithoutARecordOnTheDeviceOpensAnEmptyScreen() {
        // With user 100's row gone, the rebuilt screen must open without it; the empty name below
        // shows it leaves fields blank rather than failing.
        AppDatabase.getInstance().executeUpdate("DELETE FROM AD_User WHERE AD_User_ID = ?", 100);

        // The same intent carries the same extras, so only the database differs from the screen
        // built before the test.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, userInfo.getIntent()).setup().get();

        assertEquals("", ((TextView) again.findViewById(R.id.contact_name)).getText().toString());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsTheOneCropped() {
        // FileProvider keeps the roots of the first test's data directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // With CAMERA already granted, the negative button is expected to start the capture intent
        // directly, as the assertion below checks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept, not just the activity, because recreate needs it.
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, userInfo.getIntent()).setup();
        screen.get().findViewById(R.id.profile_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // Kept whole for its request code and the output Uri the capture was told to write to.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The screen is rotated while the camera app is open.
        screen.recreate();
        // The result reaches the recreated instance with null data, as a capture that wrote to
        // EXTRA_OUTPUT returns no data, so the screen must have kept the output Uri across
        // recreation.
        Shadows.shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        Intent cropRequest = Shadows.shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The crop's input equal to the Uri given to the camera proves that Uri survived
        // recreation.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropRequest.getParcelableExtra("com.yalantis.ucrop.InputUri"));
    }

    @Test
    public void upArrowLeadsToTheMainScreen() {
        // Robolectric does not carry out the Up navigation, so the parent it goes to is checked.
        assertTrue((userInfo.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The declared parent is where the Up arrow enabled above leads.
        assertEquals(MainActivity.class.getName(), userInfo.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void newProfilePictureIsCroppedAndStoredAsAnAttachment() throws IOException {
        // A real 300 x 200 PNG, so the crop screen has an image to decode; PNG is lossless, so the
        // quality argument 100 has no effect.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity screen = Shadows.shadowOf(userInfo);

        userInfo.findViewById(R.id.profile_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // receiveResult answers the pending request started with this gallery intent, with the
        // picture's file Uri as data.
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Runs work posted to the main looper, so the crop request is started before it is read.
        ShadowLooper.idleMainLooper();

        Intent cropRequest = screen.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropRequest.getComponent().getClassName());
        // Setting up the crop activity runs it far enough to set a result, which is checked to be
        // RESULT_OK before being passed back.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        ShadowActivity cropped = Shadows.shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        // The crop's own result code and intent go back as the answer to the crop request.
        screen.receiveResult(cropRequest, cropped.getResultCode(), cropped.getResultIntent());
        // Lets the posted storing work finish before the database is read.
        ShadowLooper.idleMainLooper();

        // Null means no picture id was written on user 100.
        String attachmentId = AppDatabase.getInstance().queryString("SELECT ProfilePicture_ID FROM AD_User WHERE AD_User_ID = ?", 100);
        assertNotNull("no picture stored on the user", attachmentId);
        // The attachment must carry the same local id, point at record 100 under table id 114, be
        // in category ProfilePicture and still be waiting for upload.
        assertEquals("ProfilePicture", AppDatabase.getInstance().queryString(
                "SELECT Category FROM EXTA_AttachmentExternal WHERE Local_ID = ? AND AD_Table_ID = ? AND Record_ID = ? AND IsUploaded = 0",
                attachmentId, 114, 100));
    }
}
