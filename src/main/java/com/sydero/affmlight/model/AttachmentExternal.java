/*
 * Adds queries, the file on disk and transfer bookkeeping to the ExternalAttachment row. The
 * static lookups and deleteAll run SQL on AppDatabase, and the single-row lookups go through
 * first. A row built from JSON starts as uploaded and not downloaded. saveFile(InputStream) writes
 * the file, marks it downloaded and updates the row, while saveFile(File) only adopts an existing
 * file and leaves storing to the caller. setSyncing and isRecentlySynced use LastSyncAttempt to
 * keep transfers at least SYNC_INTERVAL apart.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sydero.affmlight.data.ExternalAttachment;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.AppExecutorsImpl;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * An external attachment row and its file, which lives in the app directory under Filename.
 */
public class AttachmentExternal extends ExternalAttachment {

    /**
     * A download or upload started less than this long ago is not started again.
     */
    private static final long SYNC_INTERVAL = 60 * 1000;

    /**
     * Receives getImage's result on the main thread, and the bitmap may be null.
     */
    public interface ImageCallback {
        void onImage(Bitmap bitmap);
    }

    public AttachmentExternal() {
        super();
    }

    public AttachmentExternal(Cursor cursor) {
        super(cursor);
    }

    /**
     * A row from the server is stored there already and its file is still to be downloaded.
     */
    public AttachmentExternal(JSONObject jsonObject) {
        super(jsonObject);
        // Only flags missing from the JSON get defaults, so values sent by the server are kept.
        if (isIsDownloaded() == null) {
            setIsDownloaded(false);
        }
        if (isIsUploaded() == null) {
            setIsUploaded(true);
        }
    }

    /**
     * Returns null when no row has this local id.
     */
    public static AttachmentExternal get(long localId) {
        return first("SELECT " + getColumnsSql(COLUMNS) + " FROM " + TABLE_NAME + " WHERE Local_ID = ?", localId);
    }

    /**
     * Returns null when no row has this server id.
     */
    public static AttachmentExternal getFromAttachmentExternal_ID(Long EXTA_AttachmentExternal_ID) {
        return first("SELECT " + getColumnsSql(COLUMNS) + " FROM " + TABLE_NAME + " WHERE EXTA_AttachmentExternal_ID = ?", EXTA_AttachmentExternal_ID);
    }

    /**
     * Clears the passed list and fills it with the record's attachments.
     */
    public static List<AttachmentExternal> get(List<AttachmentExternal> attachments, long AD_Table_ID, long Record_ID) {
        // AD_Table_ID and Record_ID together name the owning record, and the list is cleared only
        // after the query has run.
        String sql = "SELECT " + getColumnsSql(COLUMNS) + " FROM " + TABLE_NAME + " WHERE AD_Table_ID = ? AND Record_ID = ?";
        Cursor cursor = AppDatabase.getInstance().query(sql, AD_Table_ID, Record_ID);
        attachments.clear();
        // moveToFirst guards the do-while, so an empty result adds nothing.
        if (cursor.moveToFirst()) {
            do {
                attachments.add(new AttachmentExternal(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attachments;
    }

    /**
     * The local ids of the record's attachments.
     */
    public static long[] getIds(long AD_Table_ID, long Record_ID) {
        Cursor cursor = AppDatabase.getInstance().query("SELECT Local_ID FROM " + TABLE_NAME + " WHERE AD_Table_ID = ? AND Record_ID = ?", AD_Table_ID, Record_ID);
        // The array is sized from getCount before reading, so each row fills one slot, starting
        // from the cursor's initial position before the first row.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    public static int deleteAll(long AD_Table_ID, long Record_ID) {
        // Removes rows only; the files named by their Filename are left on disk.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME + " WHERE AD_Table_ID = ? AND Record_ID = ?", AD_Table_ID, Record_ID);
    }

    private static AttachmentExternal first(String sql, Object arg) {
        Cursor cursor = AppDatabase.getInstance().query(sql, arg);
        // Only the first row is read, even when several rows match.
        AttachmentExternal attachment = cursor.moveToFirst() ? new AttachmentExternal(cursor) : null;
        cursor.close();
        return attachment;
    }

    public File getFile(Context context) {
        // The path comes from Filename alone, so two attachments with the same Filename share one
        // file.
        return AppUtils.getCacheFile(context, getFilename());
    }

    /**
     * A content uri other apps can be granted to read.
     */
    public Uri getImageUri() {
        Context context = SydeRoApplication.getContext();
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured to serve.
        return FileProvider.getUriForFile(context, AppUtils.getFileProviderAuthority(context), getFile(context));
    }

    /**
     * Decodes the file off the main thread and hands the bitmap (null when it cannot be decoded)
     * to the callback on the main thread. With a positive height and width the image is
     * subsampled to no less than that size.
     */
    public void getImage(Context context, BitmapFactory.Options options, int height, int width, ImageCallback callback) {
        String path = getFile(context).getPath();
        // A passed Options object is changed in place (inJustDecodeBounds, inSampleSize), so
        // reusing it carries those values into later calls.
        BitmapFactory.Options decodeOptions = options != null ? options : new BitmapFactory.Options();
        AppExecutorsImpl.INSTANCE.getBackgroundExecutor().execute(() -> {
            if (height > 0 && width > 0) {
                // This first decode only fills outHeight and outWidth, so the full image is not
                // loaded just to measure it.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, decodeOptions);
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = 1;
                // Doubles the sample size while one more halving still stays at or above both
                // targets. For a 3000 by 4000 image and 500 by 500, the size goes 1, 2, 4 and
                // stops, since 3000/8 is 375, giving a 750 by 1000 bitmap.
                while (decodeOptions.outHeight / (decodeOptions.inSampleSize * 2) >= height
                        && decodeOptions.outWidth / (decodeOptions.inSampleSize * 2) >= width) {
                    decodeOptions.inSampleSize *= 2;
                }
            }
            // decodeFile returns null for a missing or undecodable file, and that null is passed
            // on to the callback.
            Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
            // Posting to the main executor lets the callback touch views.
            AppExecutorsImpl.INSTANCE.getMainExecutor().execute(() -> callback.onImage(bitmap));
        });
    }

    /**
     * Takes over a file already in the app directory: it becomes this attachment's file, and its
     * mime type is guessed from its name. Returns true when the file does not exist, that is when
     * saving failed.
     */
    public boolean saveFile(File file) {
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return true;
        }
        setFilename(file.getName());
        // guessContentTypeFromName returns null for an unknown extension, and that null is stored
        // as the mime type.
        setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
        return false;
    }

    /**
     * Writes the downloaded content to this attachment's file and stores it as downloaded.
     */
    public void saveFile(InputStream stream) throws IOException {
        Context context = SydeRoApplication.getContext();
        // A name is made only when none is set: Local_ID, an underscore and the last segment of
        // the URL text, so a URL ending in /report.pdf on local id 12 gives 12_report.pdf.
        if (getFilename() == null) {
            setFilename(getLocal_ID() + "_" + new File(getURL()).getName());
        }
        AppUtils.writeStreamToFile(context, stream, getFilename());
        // The flag is set and the row updated only after the write returns, so an IOException
        // leaves the attachment not downloaded.
        setIsDownloaded(true);
        update();
    }

    public boolean isRecentlySynced() {
        // A null LastSyncAttempt means no attempt yet, so it counts as not recent.
        return getLastSyncAttempt() != null && System.currentTimeMillis() - getLastSyncAttempt() < SYNC_INTERVAL;
    }

    /**
     * Stores the start of a download or upload.
     */
    public void setSyncing() {
        // The row is updated at once, so the attempt time is stored beyond the life of this
        // object.
        setLastSyncAttempt(System.currentTimeMillis());
        update();
    }
}
