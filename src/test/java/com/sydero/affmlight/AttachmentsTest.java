/*
 * Drives the request detail, image detail, signature pad, gallery and request update screens
 * against the ErpStubServer. It checks both the device's AttachmentExternal rows and the server's
 * rows and request log. Every test logs in first, opens screens with Robolectric, and hands them
 * the results that the camera, picker or signature screen would return through receiveResult. An
 * upload is spotted by comparing the server's attachment ids before and after the action. Going
 * offline rewrites the account URL so the app's requests fail, and going online points it back at
 * server. A @Before clears library static state that Robolectric keeps between tests.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.model.RequestType;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.activity.GalleryActivity;
import com.sydero.affmlight.view.activity.ImageDetailActivity;
import com.sydero.affmlight.view.activity.RequestDetailActivity;
import com.sydero.affmlight.view.activity.RequestUpdateActivity;
import com.sydero.affmlight.view.activity.SignatureCaptureActivity;
import com.sydero.affmlight.work.exta.UploadAttachmentsWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: the attachments of a request (download, camera, gallery, upload, delete), the
 * signature, the gallery grid and the request updates of a partner.
 */
public class AttachmentsTest extends AppTest {

    /**
     * The AD_Table_ID carried by the request attachments used here. serverAttachment filters on
     * it, and the signature upload must carry it.
     */
    private static final long REQUEST_TABLE = 417;

    /**
     * Static state Robolectric keeps between tests: FileProvider caches the roots of the first
     * test's data directory, and ButterKnife's click debounce stays off when a test ends mid-click.
     */
    @Before
    public void resetStaticState() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        debounce.setAccessible(true);
        // Set back to true so the first click of this test is not swallowed by the debounce.
        debounce.setBoolean(null, true);
    }

    @Test
    public void requestAttachmentsAreListedAndDownloaded() throws Exception {
        logIn();
        // Request 500 is expected to have attachments already, among them server attachment 1600.
        RequestDetailActivity detail = openDetail(500);
        RecyclerView list = attachmentList(detail);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Rows bind only once they are laid out; the download below is awaited after that.
        layOut(list);

        // boiler-notes.txt is fetched from the server and stored as the attachment's file
        assertTrue(waitUntil(() -> Boolean.TRUE.equals(serverAttachment(1600).isIsDownloaded())));
        AttachmentExternal notes = serverAttachment(1600);
        assertEquals("Boiler type X200, serial 12345. Pump replaced in 2019.",
                new String(Files.readAllBytes(notes.getFile(detail).toPath())));
        // The log line shows the file was fetched through the server's attachment endpoint by its
        // server id.
        assertTrue(server.getRequestLog().contains("GET /resource/exta/attachment?EXTA_AttachmentExternal_ID=1600"));
    }

    @Test
    public void photoFromTheCameraIsAddedAndUploaded() throws Exception {
        logIn();
        // The permission is granted before the click, so the camera button goes straight to the
        // capture intent; the next test shows the path without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RequestDetailActivity detail = openDetail(500);
        RecyclerView list = attachmentList(detail);
        int shown = list.getAdapter().getItemCount();
        // Snapshot of the server's ids taken before the photo, so waitForUpload can tell the new
        // row apart.
        Set<Long> known = serverAttachmentIds();

        click(detail.findViewById(R.id.add_from_camera));
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The JPEG must exist at the app's EXTRA_OUTPUT location before the result is delivered.
        // The result carries no data, because the capture writes to that file.
        takePhoto(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The new row shows at once, before any upload has finished.
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        layOut(list);
        JSONObject uploaded = waitForUpload(known);
        assertEquals(500L, uploaded.getLong("Record_ID"));
        assertEquals("image/jpeg", uploaded.getString("MimeType"));
        // The device row is marked uploaded only after the server has answered, so this is polled
        // separately from the server row.
        assertTrue(waitUntil(() -> isUploaded(uploaded.optLong("EXTA_AttachmentExternal_ID"))));
    }

    @Test
    public void cameraAsksForPermissionFirstAndACancelledPhotoAddsNothing() {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        RecyclerView list = attachmentList(detail);
        int shown = list.getAdapter().getItemCount();

        click(detail.findViewById(R.id.add_from_camera));
        // Without the permission, the first click starts no capture intent and instead asks for
        // CAMERA.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(detail).getNextStartedActivityForResult().intent.getAction()));
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(detail.findViewById(R.id.add_from_camera));
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        // A cancelled capture must show the cancel toast and leave the row count unchanged.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(detail.getString(R.string.create_foto_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void imageFromTheGalleryIsUploadedAndImageDetailDeletesIt() throws Exception {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        RecyclerView list = attachmentList(detail);
        int shown = list.getAdapter().getItemCount();
        Set<Long> known = serverAttachmentIds();
        layOut(list);
        // Remembers which attachment the top row opens, so the row can be followed after the new
        // image is inserted above it.
        long first = openedBy(detail, list, 0);

        click(detail.findViewById(R.id.add_from_gallery));
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Opening the picker must show no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        File picture = new File(detail.getCacheDir(), "holiday.jpg");
        writeJpeg(picture);
        // The file URI is handed back as the picker's result data, as a chosen image would be.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        layOut(list);
        // The row shown first before moves down one, and still opens its own attachment.
        assertEquals(first, openedBy(detail, list, 1));
        JSONObject uploaded = waitForUpload(known);
        long serverId = uploaded.getLong("EXTA_AttachmentExternal_ID");
        // Waits for the device row of the new server id to be marked uploaded before it is opened
        // and deleted.
        assertTrue(waitUntil(() -> isUploaded(serverId)));

        // the new one is shown first; a tap opens it, and it is deleted there
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment).performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ImageDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class, open.intent).setup().get();
        click(image.findViewById(R.id.delete_button));
        // The screen finishes only once the deletion is done, so its finishing is the signal to
        // check both sides.
        assertTrue(waitUntil(image::isFinishing));
        // Checks the server row and the device row separately: the server must have dropped it and
        // the device must hold no row for that server id.
        assertTrue(server.rows("EXTA_AttachmentExternal").stream().noneMatch(row -> row.optLong("EXTA_AttachmentExternal_ID") == serverId));
        assertNull(serverAttachment(serverId));
        // The image screen's own result code and intent are passed back, so the detail removes the
        // row and the count returns to what it was at the start.
        shadowOf(detail).receiveResult(open.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void attachmentThatCannotBeDeletedOnTheServerStays() {
        logIn();
        AttachmentExternal notes = serverAttachment(1600);
        ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent().putExtra("Local_ID", notes.getLocal_ID())).setup().get();

        // Offline before the click, so the server delete fails.
        goOffline();
        View delete = image.findViewById(R.id.delete_button);
        click(delete);
        assertTrue(waitUntil(() -> image.getString(R.string.attachment_delete_failed).equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the screen stays open, the delete button is enabled again, and the
        // device row is kept.
        assertFalse(image.isFinishing());
        assertTrue(delete.isEnabled());
        assertNotNull(AttachmentExternal.get(notes.getLocal_ID()));
    }

    @Test
    public void signatureIsSavedAndUploadedAsAnAttachmentOfTheRequest() throws Exception {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        RecyclerView list = attachmentList(detail);
        int shown = list.getAdapter().getItemCount();
        Set<Long> known = serverAttachmentIds();

        click(detail.findViewById(R.id.create_signature));
        ShadowActivity.IntentForResult sign = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SignatureCaptureActivity.class.getName(), sign.intent.getComponent().getClassName());
        SignatureCaptureActivity pad = Robolectric.buildActivity(SignatureCaptureActivity.class, sign.intent).setup().get();
        // Nothing drawn yet: nothing to save or clear.
        assertFalse(pad.findViewById(R.id.save_button).isEnabled());
        assertFalse(pad.findViewById(R.id.clear_button).isEnabled());
        draw(pad.findViewById(R.id.signature_pad));
        click(pad.findViewById(R.id.save_button));
        // The pad answers with result code 2, and that exact code and intent are forwarded to the
        // detail screen.
        assertEquals(2, shadowOf(pad).getResultCode());
        shadowOf(detail).receiveResult(sign.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

        JSONObject uploaded = waitForUpload(known);
        assertEquals("Signature", uploaded.getString("Category"));
        assertEquals(500L, uploaded.getLong("Record_ID"));
        assertEquals(REQUEST_TABLE, uploaded.getLong("AD_Table_ID"));
        // The toast appears only once the upload has finished, so it is polled for.
        assertTrue(waitUntil(() -> detail.getString(R.string.signature_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(shown + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void photoTakenOfflineIsUploadedByTheWorkerLater() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request 501 is used for this test. pendingUpload then requires the offline photo to be
        // the only device row still marked not uploaded.
        RequestDetailActivity detail = openDetail(501);
        RecyclerView list = attachmentList(detail);

        goOffline();
        click(detail.findViewById(R.id.add_from_camera));
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        takePhoto(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        layOut(list);
        // The photo was taken offline, so it must still be pending at this point.
        AttachmentExternal photo = pendingUpload();

        goOnline();
        // The test enqueues the worker itself and follows that request's own state.
        OneTimeWorkRequest upload = OneTimeWorkRequest.from(UploadAttachmentsWorker.class);
        WorkManager.getInstance(detail).enqueue(upload);
        // SUCCEEDED alone is not enough: the device row must be marked uploaded and the server
        // must hold a row for record 501.
        assertTrue(waitUntil(() -> workState(detail, upload) == WorkInfo.State.SUCCEEDED));
        assertTrue(AttachmentExternal.get(photo.getLocal_ID()).isIsUploaded());
        assertTrue(server.rows("EXTA_AttachmentExternal").stream().anyMatch(row -> row.optLong("Record_ID") == 501));
    }

    @Test
    public void galleryShowsTheAttachmentsOfARecordInAGrid() {
        logIn();
        // The device's attachment ids for request 500, passed to the gallery as the intent below
        // carries them.
        long[] ids = AttachmentExternal.getIds(REQUEST_TABLE, 500);
        // as the workflow detail opens it for its record
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("attachmentIds", ids).putExtra("AD_Table_ID", REQUEST_TABLE).putExtra("Record_ID", 500L)
                .putExtra("URL", "Workflow.jpg").putExtra("Category", "ProjectPhotoBook");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Lets the grid fill from its adapter before the count is checked.
        ShadowLooper.idleMainLooper();

        GridView grid = gallery.findViewById(R.id.gallery);
        assertEquals(ids.length, grid.getAdapter().getCount());
        int notes = -1;
        for (int i = 0; i < ids.length; i++) {
            // Grid item ids are device Local_IDs, so the cell of server attachment 1600 is found
            // by comparing with its device row. notes stays -1 if none matches.
            if (grid.getAdapter().getItemId(i) == serverAttachment(1600).getLocal_ID()) notes = i;
        }
        assertTrue(notes >= 0);
        // Building the cell's view binds that attachment; the download that follows is awaited
        // through the device row.
        grid.getAdapter().getView(notes, null, grid);
        assertTrue(waitUntil(() -> Boolean.TRUE.equals(serverAttachment(1600).isIsDownloaded())));
    }

    @Test
    public void requestUpdatesOfThePartnerAreListedAndANewOneIsPosted() {
        logIn();
        RequestUpdateActivity updates = Robolectric.buildActivity(RequestUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestUpdateActivity.class).putExtra("AD_User_ID", 100L)).setup().get();
        Spinner types = updates.findViewById(R.id.spinner1);
        // The spinner is filled once the three request types have arrived.
        assertTrue(waitUntil(() -> types.getAdapter().getCount() == 3));
        // the partner's updates and requests are fetched
        assertTrue(waitUntil(() -> server.getRequestLog().contains("GET /resource/main/request/update?C_BPartner_ID=200&pageSize=50&page=0")));
        assertTrue(waitUntil(() -> server.getRequestLog().contains("GET /resource/main/request?C_BPartner_ID=200&pageSize=100&page=0")));
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Selects the type whose value is QU, wherever it sits in the list.
            if ("QU".equals(((RequestType) types.getAdapter().getItem(i)).getValue())) types.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
        // The selection is applied only after the looper has been idled.
        assertEquals("QU", ((RequestType) types.getSelectedItem()).getValue());
        ListView requests = updates.findViewById(R.id.listViewRequest);
        assertEquals(View.VISIBLE, requests.getVisibility());
        // The posted row is expected at this index, because new rows are appended after the
        // existing ones.
        int updatesBefore = server.rows("R_RequestUpdate").size();

        ((TextView) updates.findViewById(R.id.result)).setText("Customer called about the invoice");
        click(updates.findViewById(R.id.submit_button));
        assertTrue(waitUntil(() -> server.rows("R_RequestUpdate").size() == updatesBefore + 1));
        assertTrue(waitUntil(() -> "Update created".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject posted = server.rows("R_RequestUpdate").get(updatesBefore);
        assertEquals(200L, posted.optLong("C_BPartner_ID"));
        assertEquals("Customer called about the invoice", posted.optString("Result"));
        // both lists are loaded again with what the server now holds for the partner
        long partnerRequests = server.rows("R_Request").stream().filter(row -> row.optLong("C_BPartner_ID") == 200).count();
        long partnerUpdates = server.rows("R_RequestUpdate").stream().filter(row -> row.optLong("C_BPartner_ID") == 200).count();
        assertTrue(partnerRequests > 0);
        assertTrue(waitUntil(() -> requests.getAdapter().getCount() == partnerRequests));
        ListView log = updates.findViewById(R.id.listViewReqUpdates);
        assertTrue(waitUntil(() -> log.getAdapter().getCount() == partnerUpdates));
    }

    @Test
    public void requestUpdateThatFailsKeepsNothingAndCanBeSentAgain() {
        logIn();
        RequestUpdateActivity updates = Robolectric.buildActivity(RequestUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestUpdateActivity.class).putExtra("AD_User_ID", 100L)).setup().get();
        Spinner types = updates.findViewById(R.id.spinner1);
        assertTrue(waitUntil(() -> types.getAdapter().getCount() == 3));
        int updatesBefore = server.rows("R_RequestUpdate").size();

        // Offline only after the types have loaded, so only the submit fails.
        goOffline();
        ((TextView) updates.findViewById(R.id.result)).setText("Parts arrived");
        click(updates.findViewById(R.id.submit_button));
        assertTrue(waitUntil(() -> "Could not create update".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(updatesBefore, server.rows("R_RequestUpdate").size());
        // the text stays to be sent again
        assertEquals("Parts arrived", ((TextView) updates.findViewById(R.id.result)).getText().toString());

        goOnline();
        click(updates.findViewById(R.id.submit_button));
        assertTrue(waitUntil(() -> "Update created".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(updatesBefore + 1, server.rows("R_RequestUpdate").size());
        assertEquals("Parts arrived", server.rows("R_RequestUpdate").get(updatesBefore).optString("Result"));
        // After a successful send the text field is emptied, unlike after the failed send above.
        assertEquals("", ((TextView) updates.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void requestUpdatesOfAUserNotOnTheDeviceShowNothing() {
        logIn();
        RequestUpdateActivity updates = Robolectric.buildActivity(RequestUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestUpdateActivity.class).putExtra("AD_User_ID", 999L)).setup().get();
        // Tasks run one after another: once this one ran, any task the screen started has answered.
        boolean[] ran = new boolean[1];
        // AsyncTask.SERIAL_EXECUTOR runs tasks in order, so this flag is set only after every task
        // queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran[0] = true);
        assertTrue(waitUntil(() -> ran[0]));
        ShadowLooper.idleMainLooper();
        // For a user not on the device, the type spinner never gets an adapter.
        assertNull(((Spinner) updates.findViewById(R.id.spinner1)).getAdapter());
    }

    // ------------------------------------------------------------------ helpers

    private static RequestDetailActivity openDetail(long requestId) {
        // The screen reads the request id from the req_id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestDetailActivity.class).putExtra("req_id", requestId);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class, intent).setup().get();
        // Lets work the detail screen posted during creation run before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static RecyclerView attachmentList(Activity detail) {
        // The recycler view is looked up inside the attachments container, so its id only has to
        // be unique there.
        return detail.findViewById(R.id.attachments_container_view).findViewById(R.id.recycler_view);
    }

    /** Taps the row at the adapter position and returns the Local_ID of the attachment it opens. */
    private static long openedBy(Activity detail, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.attachment).performClick();
        // getNextStartedActivityForResult removes the intent it returns; a missing Local_ID reads
        // as 0.
        return shadowOf(detail).getNextStartedActivityForResult().intent.getLongExtra("Local_ID", 0);
    }

    /** Lays the list out as the screen would, so each row binds its attachment. */
    private static void layOut(RecyclerView list) {
        // A fixed 1080 by 400 pixel size; only rows that fit in that height get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        ShadowLooper.idleMainLooper();
    }

    /** The device's row of a server attachment held by a request. */
    private static AttachmentExternal serverAttachment(long serverId) {
        // Returns null when the device holds no such row, which the delete test relies on.
        return Model.get(AttachmentExternal.class, "EXTA_AttachmentExternal_ID = ? AND AD_Table_ID = ?", null, serverId, REQUEST_TABLE);
    }

    private static boolean isUploaded(long serverId) {
        AttachmentExternal attachment = serverAttachment(serverId);
        // Boolean.TRUE.equals also covers a null IsUploaded.
        return attachment != null && Boolean.TRUE.equals(attachment.isIsUploaded());
    }

    private static AttachmentExternal pendingUpload() {
        // 0 matches rows not yet uploaded; exactly one is required.
        List<AttachmentExternal> pending = Model.getAll(AttachmentExternal.class, "IsUploaded = ?", 0);
        assertEquals(1, pending.size());
        return pending.get(0);
    }

    private static Set<Long> serverAttachmentIds() {
        // optLong gives 0 for a row without the id, so such rows collapse into a single 0.
        return server.rows("EXTA_AttachmentExternal").stream().map(row -> row.optLong("EXTA_AttachmentExternal_ID")).collect(Collectors.toSet());
    }

    /** Waits for the server to hold an attachment that is not among the known ones and answers it. */
    private static JSONObject waitForUpload(Set<Long> known) {
        JSONObject[] found = new JSONObject[1];
        assertTrue("no upload", waitUntil(() -> {
            // If several new rows exist, the first in the server's row order is taken.
            found[0] = server.rows("EXTA_AttachmentExternal").stream()
                    .filter(row -> !known.contains(row.optLong("EXTA_AttachmentExternal_ID"))).findFirst().orElse(null);
            return found[0] != null;
        }));
        return found[0];
    }

    private static WorkInfo.State workState(Activity context, OneTimeWorkRequest request) {
        try {
            WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get();
            // A null WorkInfo gives a null state. Checked exceptions become AssertionError, so the
            // method can be called inside waitUntil's lambda.
            return info == null ? null : info.getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The camera app writes its picture where the app asked it to (a file in the app directory). */
    private static void takePhoto(Uri output) throws IOException {
        // Only the URI's last segment is used, as the file name inside the app directory.
        writeJpeg(new File(AppUtils.getAppDirectory(RuntimeEnvironment.getApplication()), output.getLastPathSegment()));
    }

    private static void writeJpeg(File file) throws IOException {
        // A small 40 by 30 solid image, compressed at quality 90, so the file is a real decodable
        // JPEG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A stroke across the signature pad. */
    private static void draw(View pad) {
        long now = SystemClock.uptimeMillis();
        // Down at (10,10), ten moves of 15 pixels right and 5 down at 20 ms steps, the last
        // reaching (160,60) at 200 ms, then up at (160,60) at 240 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 160, 60, 0));
        // Lets work posted by the touch handling run before buttons are checked.
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        // Idles afterwards so main-thread work the click posted has run before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void goOffline() {
        // Points every account at an address the tests expect the app's requests to fail on.
        setServerUrl("https://127.0.0.1:1");
    }

    private static void goOnline() {
        setServerUrl(server.getUrl());
    }

    private static void setServerUrl(String url) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Every account is rewritten, so it does not matter which one the app reads.
        for (Account account : accounts.getAccounts()) {
            accounts.setUserData(account, "URL", url);
        }
    }
}
