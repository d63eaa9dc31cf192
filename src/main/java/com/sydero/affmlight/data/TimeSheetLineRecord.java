/*
 * Typed row model for a time sheet line: product, price, quantity, partner, request and parent
 * sheet, plus sync flags. Every accessor pairs one fixed index into COLUMNS with a typed Model
 * call: getLong for ids and times, getDouble for amounts, getString for texts, getBoolean for
 * flags. The array order is therefore the only link between column names and methods. Model is
 * told the table, the columns and the key through getTableName, getColumns and getIdColumn. The
 * static removeAll works on the whole table without an instance.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the AFTS_TimeSheetLine table. Storage is handled by Model; this class
 * supplies only the table name, the column list and typed accessors.
 */
public abstract class TimeSheetLineRecord extends Model {

    /**
     * Used both to name the table in the SQL below and, through its bytes, to derive
     * NOTIFICATION_ID, so renaming it changes both.
     */
    public static final String TABLE_NAME = "AFTS_TimeSheetLine";
    /**
     * BigInteger reads the name's bytes as one big-endian number, and intValue keeps only the low
     * 32 bits. So only the last four characters count: "Line" gives 0x4C696E65. Any table name
     * ending in the same four characters gets the same ID.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Every accessor reads this array by position. Inserting or reordering a name shifts all
     * accessors after it, and entry 0 must stay the key column.
     */
    public static final String[] COLUMNS = new String[] {
        "AFTS_TimeSheetLine_ID",
        "AFTS_TimeSheetLine_Local_ID",
        "SeqNo",
        "Updated",
        "M_Product_ID",
        "productName",
        "UOM",
        "bpName",
        "Price",
        "QtySpent",
        "SuggestedDiscount",
        "AppSyncID",
        "R_Request_ID",
        "AFTS_TimeSheet_ID",
        "TimeSheetDate",
        "C_BPartner_ID",
        "Description",
        "Explanation",
        "IsUpdated",
        "IsNew",
        "ServerConflict"
    };

    /**
     * Deletes every row of the table, with no filter. Returns whatever executeUpdate reports.
     */
    public static int removeAll() {
        // Only the constant table name is concatenated and no arguments are bound, so the call
        // needs no row state.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    /**
     * Forwards to Model's no-argument constructor, and no column is set here.
     */
    public TimeSheetLineRecord() {
        super();
    }

    /**
     * Passes the local id to Model, which decides how the row is looked up.
     */
    public TimeSheetLineRecord(long localID) {
        super(localID);
    }

    /**
     * The cursor is handed to Model without this class reading from it.
     */
    public TimeSheetLineRecord(Cursor data) {
        super(data);
    }

    /**
     * Hands the JSON object to Model, and which keys it reads is decided there.
     */
    public TimeSheetLineRecord(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public String getTableName() {
        return(TABLE_NAME);
    }

    /**
     * Returns the shared static array, not a copy, so writing into it changes the column list for
     * every instance.
     */
    @Override
    public String[] getColumns() {
        return(COLUMNS);
    }

    /**
     * The key is the server-side AFTS_TimeSheetLine_ID, not the Local_ID column beside it.
     */
    @Override
    public String getIdColumn() {
        return(COLUMNS[0]);
    }

    public Long getAFTS_TimeSheetLine_ID() {
        // Index 0 is the same column getIdColumn returns, so the setter below writes the row's key
        // value.
        return(getLong(COLUMNS[0]));
    }

    public void setAFTS_TimeSheetLine_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public Long getAFTS_TimeSheetLine_Local_ID() {
        // Local_ID sits at index 1 and is read like any other Long column, not as the key.
        return(getLong(COLUMNS[1]));
    }

    public void setAFTS_TimeSheetLine_Local_ID(Long value) {
        set(COLUMNS[1], value);
    }

    public Long getSeqNo() {
        return(getLong(COLUMNS[2]));
    }

    public void setSeqNo(Long value) {
        set(COLUMNS[2], value);
    }

    public Long getUpdated() {
        return(getLong(COLUMNS[3]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[3], value);
    }

    public Long getM_Product_ID() {
        return(getLong(COLUMNS[4]));
    }

    public void setM_Product_ID(Long value) {
        set(COLUMNS[4], value);
    }

    /**
     * The lower-case accessor names follow the column names productName and bpName exactly as they
     * appear in COLUMNS.
     */
    public String getproductName() {
        return(getString(COLUMNS[5]));
    }

    public void setproductName(String value) {
        set(COLUMNS[5], value);
    }

    public String getUOM() {
        return(getString(COLUMNS[6]));
    }

    public void setUOM(String value) {
        set(COLUMNS[6], value);
    }

    public String getbpName() {
        return(getString(COLUMNS[7]));
    }

    public void setbpName(String value) {
        set(COLUMNS[7], value);
    }

    /**
     * Price and QtySpent go through getDouble, so fractions survive, for example a QtySpent of
     * 1.5.
     */
    public Double getPrice() {
        return(getDouble(COLUMNS[8]));
    }

    public void setPrice(Double value) {
        set(COLUMNS[8], value);
    }

    public Double getQtySpent() {
        return(getDouble(COLUMNS[9]));
    }

    public void setQtySpent(Double value) {
        set(COLUMNS[9], value);
    }

    /**
     * Read as a whole number (Long), unlike Price and QtySpent, which are Double.
     */
    public Long getSuggestedDiscount() {
        return(getLong(COLUMNS[10]));
    }

    public void setSuggestedDiscount(Long value) {
        set(COLUMNS[10], value);
    }

    public Long getAppSyncID() {
        return(getLong(COLUMNS[11]));
    }

    public void setAppSyncID(Long value) {
        set(COLUMNS[11], value);
    }

    public Long getR_Request_ID() {
        return(getLong(COLUMNS[12]));
    }

    public void setR_Request_ID(Long value) {
        set(COLUMNS[12], value);
    }

    public Long getAFTS_TimeSheet_ID() {
        return(getLong(COLUMNS[13]));
    }

    public void setAFTS_TimeSheet_ID(Long value) {
        set(COLUMNS[13], value);
    }

    /**
     * The date is held as a Long like Updated, not as a date type.
     */
    public Long getTimeSheetDate() {
        return(getLong(COLUMNS[14]));
    }

    public void setTimeSheetDate(Long value) {
        set(COLUMNS[14], value);
    }

    public Long getC_BPartner_ID() {
        return(getLong(COLUMNS[15]));
    }

    public void setC_BPartner_ID(Long value) {
        set(COLUMNS[15], value);
    }

    public String getDescription() {
        return(getString(COLUMNS[16]));
    }

    public void setDescription(String value) {
        set(COLUMNS[16], value);
    }

    public String getExplanation() {
        return(getString(COLUMNS[17]));
    }

    public void setExplanation(String value) {
        set(COLUMNS[17], value);
    }

    /**
     * The three flags go through getBoolean and setBoolean rather than set, so their stored form
     * follows those conversions.
     */
    public Boolean isIsUpdated() {
        return(getBoolean(COLUMNS[18]));
    }

    public void setIsUpdated(Boolean value) {
        setBoolean(COLUMNS[18], value);
    }

    public Boolean isIsNew() {
        return(getBoolean(COLUMNS[19]));
    }

    public void setIsNew(Boolean value) {
        // IsNew at index 19 must stay paired with setBoolean like the other two flags, or the
        // value written would not match what getBoolean expects.
        setBoolean(COLUMNS[19], value);
    }

    public Boolean isServerConflict() {
        return(getBoolean(COLUMNS[20]));
    }

    public void setServerConflict(Boolean value) {
        setBoolean(COLUMNS[20], value);
    }

} // end of TimeSheetLineRecord
