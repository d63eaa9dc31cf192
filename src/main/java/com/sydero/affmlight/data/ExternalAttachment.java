/*
 * Maps one row of the EXTA_AttachmentExternal table onto the Model base class. It supplies the
 * table name, the id column and the ordered column list that Model works from. Each typed getter
 * and setter passes one column-name constant to Model's getLong, getString, getBoolean, set or
 * setBoolean, so values live in Model's storage, not in fields here. removeAll works on the whole
 * table through the AppDatabase singleton, apart from any instance.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract, so only a subclass can be created; everything here is shared column mapping and
 * accessors.
 */
public abstract class ExternalAttachment extends Model {

    public static final String TABLE_NAME = "EXTA_AttachmentExternal";
    /**
     * Fixed per table name: the name's bytes, in the platform default charset, are read as one
     * big-endian number and intValue keeps only its low 32 bits, so only the last four bytes of
     * the name decide the id.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * getIdColumn reads index 0, so LOCAL_ID must stay first; the trailing numbers mark positions
     * in this 17-entry array. The array is shared and returned directly by getColumns, so callers
     * must not write into it.
     */
    public static final String[] COLUMNS = {
            ExternalAttachmentColumns.LOCAL_ID,

            ExternalAttachmentColumns.EXTA_ATTACHMENTEXTERNAL_ID, // 1
            ExternalAttachmentColumns.ATTACHMENT_TABLE_NAME,
            ExternalAttachmentColumns.AD_TABLE_ID,
            ExternalAttachmentColumns.RECORD_ID,
            ExternalAttachmentColumns.DESCRIPTION, // 5
            ExternalAttachmentColumns.MIMETYPE,
            ExternalAttachmentColumns.CREATED_BY, // 7
            ExternalAttachmentColumns.UPDATED,
            ExternalAttachmentColumns.URL,
            ExternalAttachmentColumns.NAME, // 10
            ExternalAttachmentColumns.CATEGORY,
            ExternalAttachmentColumns.FILENAME,
            ExternalAttachmentColumns.LAST_SYNC_ATTEMPT,
            ExternalAttachmentColumns.IS_DOWNLOADED,
            ExternalAttachmentColumns.IS_UPLOADED, // 15
            ExternalAttachmentColumns.IS_DELETABLE, // 16
    };

    /**
     * Each constructor only forwards its argument to the matching Model constructor; how a row id,
     * a JSON object or a Cursor fills the values is decided there.
     */
    public ExternalAttachment() {
    }

    public ExternalAttachment(long rowId) {
        super(rowId);
    }

    public ExternalAttachment(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ExternalAttachment(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getIdColumn() {
        // The id column is Local_ID at index 0, not EXTA_AttachmentExternal_ID, and reordering
        // COLUMNS would change it.
        return COLUMNS[0];
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Removes all external attachments from the table.
     */
    public static int removeAll() {
        // Issues one unconditional DELETE with no WHERE clause and returns executeUpdate's int
        // unchanged; no Model instance is loaded or touched.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }


    /**
     * Local_ID is the column getIdColumn names, kept apart from the EXTA_AttachmentExternal_ID
     * column read below.
     */
    public Long getLocal_ID() {
        return getLong(ExternalAttachmentColumns.LOCAL_ID);
    }

    public void setLocal_ID(Long Local_ID) {
        set(ExternalAttachmentColumns.LOCAL_ID, Local_ID);
    }

    public Long getEXTA_AttachmentExternal_ID() {
        return getLong(ExternalAttachmentColumns.EXTA_ATTACHMENTEXTERNAL_ID);
    }

    public void setEXTA_AttachmentExternal_ID(Long EXTA_AttachmentExternal_ID) {
        set(ExternalAttachmentColumns.EXTA_ATTACHMENTEXTERNAL_ID, EXTA_AttachmentExternal_ID);
    }

    public String getAttachmentTableName() {
        return getString(ExternalAttachmentColumns.ATTACHMENT_TABLE_NAME);
    }

    public void setAttachmentTableName(String attachmentTableName) {
        set(ExternalAttachmentColumns.ATTACHMENT_TABLE_NAME, attachmentTableName);
    }

    public Long getAD_Table_ID() {
        return getLong(ExternalAttachmentColumns.AD_TABLE_ID);
    }

    public void setAD_Table_ID(Long AD_Table_ID) {
        set(ExternalAttachmentColumns.AD_TABLE_ID, AD_Table_ID);
    }

    public Long getRecord_ID() {
        return getLong(ExternalAttachmentColumns.RECORD_ID);
    }

    public void setRecord_ID(Long Record_ID) {
        set(ExternalAttachmentColumns.RECORD_ID, Record_ID);
    }

    public String getDescription() {
        return getString(ExternalAttachmentColumns.DESCRIPTION);
    }

    public void setDescription(String description) {
        set(ExternalAttachmentColumns.DESCRIPTION, description);
    }

    public String getMimeType() {
        return getString(ExternalAttachmentColumns.MIMETYPE);
    }

    public void setMimeType(String mimeType) {
        set(ExternalAttachmentColumns.MIMETYPE, mimeType);
    }

    public Long getCreatedBy() {
        return getLong(ExternalAttachmentColumns.CREATED_BY);
    }

    public void setCreatedBy(Long createdBy) {
        set(ExternalAttachmentColumns.CREATED_BY, createdBy);
    }

    /**
     * Updated and LastSyncAttempt are held as Long values; any time unit is left to the callers.
     */
    public Long getUpdated() {
        return getLong(ExternalAttachmentColumns.UPDATED);
    }

    public void setUpdated(Long updated) {
        set(ExternalAttachmentColumns.UPDATED, updated);
    }

    public String getURL() {
        return getString(ExternalAttachmentColumns.URL);
    }

    public void setURL(String URL) {
        set(ExternalAttachmentColumns.URL, URL);
    }

    public String getName() {
        return getString(ExternalAttachmentColumns.NAME);
    }

    public void setName(String name) {
        set(ExternalAttachmentColumns.NAME, name);
    }

    public String getCategory() {
        return getString(ExternalAttachmentColumns.CATEGORY);
    }

    public void setCategory(String category) {
        set(ExternalAttachmentColumns.CATEGORY, category);
    }

    public String getFilename() {
        return getString(ExternalAttachmentColumns.FILENAME);
    }

    public void setFilename(String filename) {
        set(ExternalAttachmentColumns.FILENAME, filename);
    }

    public Long getLastSyncAttempt() {
        return getLong(ExternalAttachmentColumns.LAST_SYNC_ATTEMPT);
    }

    public void setLastSyncAttempt(Long lastSyncAttempt) {
        set(ExternalAttachmentColumns.LAST_SYNC_ATTEMPT, lastSyncAttempt);
    }

    /**
     * The three Is flags go through getBoolean and setBoolean rather than getLong and set, so
     * Model decides how a Boolean is stored in the row.
     */
    public Boolean isIsDownloaded() {
        return getBoolean(ExternalAttachmentColumns.IS_DOWNLOADED);
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        setBoolean(ExternalAttachmentColumns.IS_DOWNLOADED, isDownloaded);
    }

    public Boolean isIsUploaded() {
        return getBoolean(ExternalAttachmentColumns.IS_UPLOADED);
    }

    public void setIsUploaded(Boolean isUploaded) {
        setBoolean(ExternalAttachmentColumns.IS_UPLOADED, isUploaded);
    }

    public Boolean isIsDeletable() {
        return getBoolean(ExternalAttachmentColumns.IS_DELETABLE);
    }

    public void setIsDeletable(Boolean isDeletable) {
        setBoolean(ExternalAttachmentColumns.IS_DELETABLE, isDeletable);
    }

    /**
     * Holds the literal column names that COLUMNS and every accessor refer to; each string must
     * match a column of the table, and changing one here changes every use at once.
     */
    static class ExternalAttachmentColumns {
        public static final String LOCAL_ID = "Local_ID";

        public static final String EXTA_ATTACHMENTEXTERNAL_ID = "EXTA_AttachmentExternal_ID";
        public static final String ATTACHMENT_TABLE_NAME = "AttachmentTableName";
        public static final String AD_TABLE_ID = "AD_Table_ID";
        public static final String RECORD_ID = "Record_ID";
        public static final String DESCRIPTION = "Description";

        public static final String MIMETYPE = "MimeType";
        public static final String CREATED_BY = "CreatedBy";
        public static final String UPDATED = "Updated";
        public static final String URL = "URL";
        public static final String NAME = "Name";
        public static final String CATEGORY = "Category";
        public static final String FILENAME = "Filename";
        public static final String LAST_SYNC_ATTEMPT = "LastSyncAttempt";
        public static final String IS_DOWNLOADED = "IsDownloaded";
        public static final String IS_UPLOADED = "IsUploaded";
        public static final String IS_DELETABLE = "IsDeletable";
    }
}
