/*
 * Tests business partner search, contact detail, the contact photo crop, the logbook and the
 * relations network. Before each test the seed JSON is read, 25 users with ids 2001 to 2025 under
 * partner 202 are appended, and the class's server is replaced by one started from that edited
 * seed. Searching "contact" therefore finds 25 hits: 20 on the first page and 5 on the second.
 * Login and drawer navigation come from WorkflowTeamTest's static helpers. A screen opened by
 * another is built with Robolectric from the intent that screen started, and the crop library's
 * activity is run in place to get its real result.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.RelationType;
import com.sydero.affmlight.model.RequestType;
import com.sydero.affmlight.model.TeamMember;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.view.activity.ContactDetailActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.NetworkActivity;
import com.sydero.affmlight.view.activity.RequestUpdateActivity;
import com.sydero.affmlight.view.fragment.BPartnerInfoFragment;
import com.sydero.affmlight.web.NetworkJSInterface;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import erpstub.ErpStubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Business partner search, contact detail and relations network, against the server stand-in
 * holding the seed plus 25 more contacts ("Contact 01".."Contact 25" of Bouw & Co), so a search
 * spans two pages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessPartnerTest extends AppTest {

    @Before
    public void serverWithMoreContacts() throws Exception {
        // Read from the same seed file the base class uses, then edited in memory so the file
        // itself stays unchanged.
        JSONObject seed = new JSONObject(Files.readString(new File("stubs/server/seed.json").toPath()));
        JSONArray users = seed.getJSONArray("AD_User");
        for (int i = 1; i <= 25; i++) {
            // %02d makes the names Contact 01 to Contact 25; the 25th has id 2025.
            users.put(new JSONObject().put("AD_User_ID", 2000 + i).put("Name", String.format("Contact %02d", i))
                    .put("C_BPartner_ID", 202).put("C_BPartner_Location_ID", 252).put("Updated", "@today-30d"));
        }
        // The server started by the base class is stopped and the static field now holds one with
        // the extra users; @AfterClass stops this last one.
        server.stop();
        server = ErpStubServer.start(0, new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void searchPagesThroughResultsAndOpensTheContact() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        assertTrue(WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO) instanceof BPartnerInfoFragment);
        // 20 is the first page; the second page holds the other 5.
        ListView results = search(main, "contact", 20);
        // Checks that page 0 was requested with page size 20 and the query.
        assertTrue(server.getRequestLog().stream().anyMatch(line -> line.startsWith("GET /resource/main/bpartnerinfo")
                && line.contains("pageSize=20") && line.contains("page=0") && line.contains("q=contact")));

        // The user scrolls to the end of the first page.
        results.setSelection(19);
        assertTrue(waitUntil(() -> results.getLastVisiblePosition() == 19));
        // The screen asks for the next page from its scroll listener; the test delivers the IDLE
        // state to that listener by hand.
        Shadows.shadowOf(results).getOnScrollListener().onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 20 from page 0 plus 5 from page 1 gives 25.
        assertTrue(waitUntil(() -> results.getAdapter().getCount() == 25));
        assertTrue(server.getRequestLog().stream().anyMatch(line -> line.contains("bpartnerinfo") && line.contains("page=1") && line.contains("q=contact")));
        assertEquals("Contact 25", ((TextView) results.getAdapter().getView(24, null, results).findViewById(R.id.title)).getText().toString());

        // Position 24 is Contact 25, so the started intent must carry id 2025.
        results.performItemClick(results.getAdapter().getView(24, null, results), 24, 24);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2025L, next.getLongExtra("AD_User_ID", 0));
    }

    @Test
    public void earlierQueriesAreSuggestedAndSynchronizeClearsTheCache() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO);
        search(main, "acme", 1);
        search(main, "piet", 1);
        int calls = server.getRequestLog().size();
        ListView results = search(main, "acme", 1);
        // Repeating an earlier query must be answered from the cache, with no new request to the
        // server.
        assertEquals("cached", calls, server.getRequestLog().size());
        assertEquals("Eva de Vries", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.title)).getText().toString());

        SearchView searchView = searchView(main);
        // Typing a prefix without submitting brings up suggestions; of the earlier queries only
        // one starts with pi.
        searchView.setQuery("pi", false);
        assertNotNull(searchView.getSuggestionsAdapter());
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());

        // Synchronize forgets the searches and runs the one being typed again.
        Shadows.shadowOf(main).clickMenuItem(5);
        // The newest request in the log must be the one being typed, run again after the cache was
        // cleared.
        assertTrue(waitUntil(() -> server.getRequestLog().get(server.getRequestLog().size() - 1).contains("q=pi")));
        searchView.setQuery("", false);
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());
        // Column 1 of the suggestion cursor holds the query text; after the sync only the query
        // just run is suggested.
        assertEquals("pi", ((Cursor) searchView.getSuggestionsAdapter().getItem(0)).getString(1));
    }

    @Test
    public void aNewQueryLeavesOutThePageStillComingForTheLastOne() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO);
        // The query is submitted without waiting, so its pages may still arrive after the next
        // search starts.
        searchView(main).setQuery("contact", true);
        ListView results = search(main, "acme", 1);
        ShadowLooper.idleMainLooper();
        // After idling, the list still holds only the one hit of the newer query.
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void contactDetailShowsTheContactAndActsOnIt() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO);
        ContactDetailActivity contact = openContact(main, search(main, "acme", 1));
        assertEquals("Eva de Vries", text(contact, R.id.contactname));
        assertEquals("Acme BV", text(contact, R.id.bp_name));
        assertEquals("eva@acme.example", text(contact, R.id.email));
        assertEquals("Oudegracht 12, 3511 AB Utrecht, Netherlands", text(contact, R.id.address));

        // Registers an activity for the dial action and tel scheme, so the call intent has a
        // handler to resolve to.
        installAppFor(Intent.ACTION_DIAL, "tel");
        contact.findViewById(R.id.item_call).performClick();
        assertEquals(Uri.parse("tel:+31 30 555 0102"), started(contact).getData());
        installAppFor(Intent.ACTION_VIEW, "geo");
        contact.findViewById(R.id.item_address).performClick();
        // Decoded because the query part of the geo URI is encoded.
        assertEquals("geo:0,0?q=Oudegracht 12, 3511 AB Utrecht, Netherlands", Uri.decode(started(contact).getData().toString()));
        contact.findViewById(R.id.item_email).performClick();
        assertEquals("eva@acme.example", started(contact).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        contact.findViewById(R.id.item_update).performClick();
        Intent update = started(contact);
        assertEquals(RequestUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The contact opened here has user id 102 and partner 201, as the update and network
        // intents show.
        assertEquals(102L, update.getLongExtra("AD_User_ID", 0));
        contact.findViewById(R.id.item_network).performClick();
        Intent network = started(contact);
        assertEquals(NetworkActivity.class.getName(), network.getComponent().getClassName());
        assertEquals(201L, network.getLongExtra("C_BPartner_ID", 0));
    }

    @Test
    public void logbookOfAContactListsItsUpdatesAndTakesANewOne() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO);
        ContactDetailActivity contact = openContact(main, search(main, "acme", 1));
        // The updates field reads Logbook once the screen has loaded.
        assertTrue(waitUntil(() -> "Logbook".equals(text(contact, R.id.updates))));
        contact.findViewById(R.id.item_update).performClick();
        RequestUpdateActivity updates = Robolectric.buildActivity(RequestUpdateActivity.class, started(contact)).setup().get();
        Spinner types = updates.findViewById(R.id.spinner1);
        assertTrue(waitUntil(() -> types.getAdapter().getCount() == 3));
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // The logbook type is picked by isLogbook, not by its position.
            if (((RequestType) types.getAdapter().getItem(i)).isLogbook()) types.setSelection(i);
        }
        ListView log = updates.findViewById(R.id.listViewReqUpdates);
        // Three entries are already held for this contact; the list must be shown and filled.
        assertTrue(waitUntil(() -> log.getVisibility() == View.VISIBLE && log.getAdapter().getCount() == 3));

        ((TextView) updates.findViewById(R.id.result)).setText("Spring visit planned for 14 April");
        updates.findViewById(R.id.submit_button).performClick();
        // The list reloads with the posted update, making four.
        assertTrue(waitUntil(() -> log.getAdapter().getCount() == 4));
        // The posted update must sit on request 503 with the typed text.
        assertTrue(server.rows("R_RequestUpdate").stream().anyMatch(row -> row.optLong("R_Request_ID") == 503
                && "Spring visit planned for 14 April".equals(row.optString("Result"))));
    }

    @Test
    public void newContactPhotoIsCroppedSquareAndStoredAsItsAttachment() throws IOException {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        WorkflowTeamTest.openDrawerEntry(main, NavigationDrawerItem.B_PARTNER_INFO);
        ContactDetailActivity contact = openContact(main, search(main, "acme", 1));
        // The picked image is 200 by 100, so a square crop changes it.
        assertEquals(Activity.RESULT_OK, pickAndCrop(contact, image(contact)));
        // The attachment is found through the profile picture id now stored on user 102.
        AttachmentExternal photo = AttachmentExternal.get(new User(102).getProfilePicture_ID());
        assertEquals("ProfilePicture", photo.getCategory());
        assertEquals(Long.valueOf(114), photo.getAD_Table_ID());
        assertEquals(Long.valueOf(102), photo.getRecord_ID());
    }

    @Test
    public void cameraPhotoIsCroppedAfterTheScreenWasRecreatedMeanwhile() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera's output URI comes from FileProvider, which must resolve paths against this
        // test's directories.
        forgetFileProviderRoots();
        Intent intent = new Intent(main, ContactDetailActivity.class).putExtra("AD_User_ID", 100L);
        ActivityController<ContactDetailActivity> contact = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
        contact.get().findViewById(R.id.profilePicture).performClick();
        // The negative button of the photo dialog chooses the camera; pickAndCrop uses the
        // positive one for the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(contact.get()).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);

        // The activity is destroyed and built again before the camera answers; the new instance
        // must still know the output URI the old one gave the camera.
        contact.recreate();
        Shadows.shadowOf(contact.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = Shadows.shadowOf(contact.get()).getNextStartedActivityForResult().intent;
        // The crop must start from the same URI the camera was told to write to.
        assertEquals(photo, crop.getParcelableExtra("com.yalantis.ucrop.InputUri"));
    }

    @Test
    public void teamMemberKeepsItsNewPhotoAndAFailedCropIsReported() throws IOException {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        // Opened through the team member extra, whose user is 103.
        Intent intent = new Intent(main, ContactDetailActivity.class).putExtra("AFGO_TeamMember_ID", 1302L);
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        assertEquals("Piet Bakker", text(contact, R.id.contactname));
        assertEquals(Activity.RESULT_OK, pickAndCrop(contact, image(contact)));
        // The new photo is stored on the team member's user, so it is read through getUser().
        Long photoId = new TeamMember(1302).getUser().getProfilePicture_ID();
        assertNotNull(photoId);
        assertEquals(Long.valueOf(103), AttachmentExternal.get(photoId).getRecord_ID());

        File notAnImage = new File(contact.getCacheDir(), "notes.txt");
        // A text file named as a picked image makes the crop fail.
        Files.writeString(notAnImage.toPath(), "not an image");
        assertEquals(UCrop.RESULT_ERROR, pickAndCrop(contact, notAnImage));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cannot decode image"));
        // After the failed crop the earlier photo id is unchanged.
        assertEquals(photoId, new TeamMember(1302).getUser().getProfilePicture_ID());
    }

    @Test
    public void networkPageGetsTheServersNetworkForTheChosenSteps() throws Exception {
        NetworkActivity network = openNetwork();
        WebView webView = network.findViewById(R.id.webView);
        // The page's JavaScript interface is registered only once the network data has arrived.
        assertTrue(waitUntil(() -> Shadows.shadowOf(webView).getJavascriptInterface("Android") != null));
        assertEquals("file:///android_asset/html/vis.html", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        JSONObject data = new JSONObject(((NetworkJSInterface) Shadows.shadowOf(webView).getJavascriptInterface("Android")).getData());
        // Edges are compared as sorted from->to label strings, so the server's order does not
        // matter.
        assertEquals(List.of("CT100->CT101 Colleague of", "CT100->NW1450 Member of"), edges(data));
        assertEquals(3, data.getJSONArray("nodes").length());
        try (InputStream page = network.getAssets().open("html/vis.html")) {
            // Ties the asset to the interface: the page must call Android.getData().
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Android.getData()"));
        }

        ((SeekBar) network.findViewById(R.id.seekBar)).setProgress(2);
        assertEquals("2", text(network, R.id.steps));
        Object first = Shadows.shadowOf(webView).getJavascriptInterface("Android");
        // A new interface object marks the reload for the new step count.
        assertTrue(waitUntil(() -> Shadows.shadowOf(webView).getJavascriptInterface("Android") != first));
        data = new JSONObject(((NetworkJSInterface) Shadows.shadowOf(webView).getJavascriptInterface("Android")).getData());
        // The second step adds the edge reached from CT101.
        assertEquals(List.of("CT100->CT101 Colleague of", "CT100->NW1450 Member of", "CT101->BP201 Works for"), edges(data));
    }

    @Test
    public void addingARelationLoadsTypesSearchesTargetsAndPostsIt() {
        NetworkActivity network = openNetwork();
        // The header shows the partner's name followed by the user's name.
        assertEquals("Sydero Demo BV, Demo User", text(network, R.id.bp_name));
        Spinner types = network.findViewById(R.id.relation_type);
        // Four relation types arrive; the one at index 3 is Works for.
        assertTrue(waitUntil(() -> types.getAdapter().getCount() == 4));
        int worksFor = 3;
        assertEquals("Works for", ((RelationType) types.getAdapter().getItem(worksFor)).getName());
        types.setSelection(worksFor);
        ShadowLooper.idleMainLooper();

        AutoCompleteTextView target = network.findViewById(R.id.findToRelation);
        // The server finds the partners whose name holds the text: Sydero Demo BV and Acme BV.
        target.setText("bv");
        assertTrue(waitUntil(() -> target.getAdapter().getCount() == 2 && target.isPopupShowing()));
        // The order of the two matches is not fixed, so the position of the Acme entry is looked
        // up.
        int acme = "Acme BV".equals(target.getAdapter().getItem(0).toString()) ? 0 : 1;
        // The private mPopup field is read through reflection to reach the drop-down list and
        // click an entry in it.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(target, "mPopup")).getListView();
        dropDown.performItemClick(dropDown.getAdapter().getView(acme, null, dropDown), acme, acme);
        assertEquals("Acme BV", ((TextView) network.findViewById(R.id.item_to_node).findViewById(R.id.description_et)).getText().toString());
        assertTrue(network.findViewById(R.id.submit_button).isEnabled());
        // The types narrow to those that reach a partner, and the picked partner stays.
        assertTrue(waitUntil(() -> types.getAdapter().getCount() == 1));
        assertEquals("Works for", ((RelationType) types.getSelectedItem()).getName());
        assertTrue(network.findViewById(R.id.submit_button).isEnabled());

        network.findViewById(R.id.submit_button).performClick();
        assertTrue(waitUntil(() -> "Relation created".equals(ShadowToast.getTextOfLatestToast())));
        // orElseThrow fails the test if no relation from user 100 to partner 201 was posted.
        JSONObject relation = server.rows("AFCM_Relation").stream().filter(row -> row.optLong("AFCM_ToC_BPartner_ID") == 201 && row.optLong("AD_User_ID") == 100).findFirst().orElseThrow();
        // The row must carry the chosen type 1401 and the user's own partner 200.
        assertEquals(1401, relation.optLong("AFCM_RelationType_ID"));
        assertEquals(200, relation.optLong("C_BPartner_ID"));
    }

    @Test
    public void networkOfAPartnerNotOnTheDeviceStillShows() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        // Partner 999 is not on the device.
        Intent intent = new Intent(main, NetworkActivity.class).putExtra("AD_User_ID", 100L).putExtra("C_BPartner_ID", 999L);
        NetworkActivity network = Robolectric.buildActivity(NetworkActivity.class, intent).setup().get();
        WebView webView = network.findViewById(R.id.webView);
        // Tasks run one after another, so the network arrives after any task the form started.
        assertTrue(waitUntil(() -> Shadows.shadowOf(webView).getJavascriptInterface("Android") != null));
        // Lets the main-thread results of those tasks run before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** FileProvider keeps the roots of the first test's data directory; the camera's file lies in this test's. */
    private static void forgetFileProviderRoots() {
        // The same cache clearing as in AttachmentsTest, done through ReflectionHelpers.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The logged-in user's contact, then its network entry. */
    private static NetworkActivity openNetwork() {
        MainActivity main = WorkflowTeamTest.logInDrawerClosed();
        Intent intent = new Intent(main, ContactDetailActivity.class).putExtra("AD_User_ID", 100L);
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        contact.findViewById(R.id.item_network).performClick();
        // Built from the intent the contact screen started, so it carries that screen's extras.
        return Robolectric.buildActivity(NetworkActivity.class, started(contact)).setup().get();
    }

    private static List<String> edges(JSONObject network) throws Exception {
        JSONArray edges = network.getJSONArray("edges");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.getJSONObject(i);
            // Each edge becomes from->to label.
            list.add(edge.getString("from") + "->" + edge.getString("to") + " " + edge.getString("label"));
        }
        // Sorted so comparisons do not depend on the order of the JSON array.
        Collections.sort(list);
        return list;
    }

    /** Picks the file in the gallery for the contact's photo, lets the crop screen run and answers its result code. */
    private static int pickAndCrop(ContactDetailActivity contact, File picked) {
        contact.findViewById(R.id.profilePicture).performClick();
        // The positive button of the photo dialog chooses the gallery picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ShadowActivity shadow = Shadows.shadowOf(contact);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Requires equal X and Y aspect ratios, a square crop. The defaults 0 and -1 differ, so
        // missing extras fail the assertion.
        assertEquals(crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0), crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", -1), 0f);
        // Only create() is run; the code relies on the crop activity having set its result by
        // then.
        ShadowActivity cropper = Shadows.shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get());
        // The crop's own code and intent go back to the contact screen, which stores or reports
        // the result.
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        return cropper.getResultCode();
    }

    private static File image(Activity activity) throws IOException {
        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 200 by 100 PNG, not square, so the crop has to change its shape.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    private static SearchView searchView(MainActivity main) {
        // The search field is the action view of the toolbar's search menu item.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    /** Submits the query in the search field and waits for that many results. */
    private static ListView search(MainActivity main, String query, int count) {
        SearchView searchView = searchView(main);
        // true submits the query, so a search starts rather than only suggestions.
        searchView.setQuery(query, true);
        ListView results = main.findViewById(R.id.listViewReqUpdates);
        assertTrue("results for " + query, waitUntil(() -> results.getAdapter().getCount() == count
                && main.findViewById(R.id.progressBar1).getVisibility() == View.GONE));
        return results;
    }

    private static ContactDetailActivity openContact(MainActivity main, ListView results) {
        // Always opens the first result.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return Robolectric.buildActivity(ContactDetailActivity.class, started(main)).setup().get();
    }

    private static Intent started(Activity activity) {
        // Removes the intent it returns, so each started activity is read once.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Makes an app that handles such intents present on the device. */
    private static void installAppFor(String action, String scheme) {
        // A made-up component per scheme, enough for the package manager to resolve the intent.
        ComponentName handler = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Handler");
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is needed for an activity to match implicit intents passed to
        // startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent keeps a second call for the same scheme from adding the
        // component twice.
        packageManager.addActivityIfNotPresent(handler);
        packageManager.addIntentFilterForActivity(handler, filter);
    }
}
