/*
 * Maps rows of the AFTS_UserContract table onto a Model subclass, giving each of its eighteen
 * columns a typed accessor that reads or writes by the name at a fixed index in COLUMNS. The ID,
 * AD_User_ID and Updated columns go through getLong, DocStatus through getString, and the
 * remaining fourteen counters through getInteger. Model receives the table name, the column array
 * and the ID column from the overrides, and every constructor forwards its single argument or none
 * to Model unchanged. removeAll is static and empties the table.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class UserContract extends Model {

    public static final String TABLE_NAME = "AFTS_UserContract";
    /**
     * BigInteger takes the name bytes as a big-endian value and intValue keeps its low 32 bits, so
     * only the final four bytes of the table name decide this number.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Each accessor hard-codes an index into this array, from 0 for the ID up to 17 for Updated,
     * so adding or reordering a column means renumbering every accessor after it.
     */
    public static final String[] COLUMNS = new String[] {
        "AFTS_UserContract_ID",
        "DocStatus",
        "AD_User_ID",
        "CountDocStatus",
        "YearSick",
        "YearHoliday",
        "YearShortWork",
        "YearDoctor",
        "YearTraining",
        "YearWorked",
        "YearTimeRequired",
        "YearTimeReported",
        "YearTimeMissing",
        "YearOverWork",
        "HolidayFullYear",
        "HolidaysTillCurrentWeek",
        "HolidaysUnused",
        "Updated"
    };

    public static int removeAll() {
        // Deletes all rows unconditionally and passes on executeUpdate's return value.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    public UserContract() {
        super();
    }

    public UserContract(long localID) {
        super(localID);
    }

    public UserContract(Cursor data) {
        super(data);
    }

    public UserContract(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public String getTableName() {
        return(TABLE_NAME);
    }

    @Override
    public String[] getColumns() {
        return(COLUMNS);
    }

    @Override
    public String getIdColumn() {
        // Index 0 of COLUMNS, so the ID column name is kept in one place and stays in step with
        // the array.
        return(COLUMNS[0]);
    }

    public Long getAFTS_UserContract_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setAFTS_UserContract_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public String getDocStatus() {
        return(getString(COLUMNS[1]));
    }

    public void setDocStatus(String value) {
        set(COLUMNS[1], value);
    }

    public Long getAD_User_ID() {
        return(getLong(COLUMNS[2]));
    }

    public void setAD_User_ID(Long value) {
        set(COLUMNS[2], value);
    }

    /**
     * From here through index 16 every counter is read and written as an Integer, unlike the three
     * Long columns.
     */
    public Integer getCountDocStatus() {
        return(getInteger(COLUMNS[3]));
    }

    public void setCountDocStatus(Integer value) {
        set(COLUMNS[3], value);
    }

    public Integer getYearSick() {
        return(getInteger(COLUMNS[4]));
    }

    public void setYearSick(Integer value) {
        set(COLUMNS[4], value);
    }

    public Integer getYearHoliday() {
        return(getInteger(COLUMNS[5]));
    }

    public void setYearHoliday(Integer value) {
        set(COLUMNS[5], value);
    }

    public Integer getYearShortWork() {
        return(getInteger(COLUMNS[6]));
    }

    public void setYearShortWork(Integer value) {
        set(COLUMNS[6], value);
    }

    public Integer getYearDoctor() {
        return(getInteger(COLUMNS[7]));
    }

    public void setYearDoctor(Integer value) {
        set(COLUMNS[7], value);
    }

    public Integer getYearTraining() {
        return(getInteger(COLUMNS[8]));
    }

    public void setYearTraining(Integer value) {
        set(COLUMNS[8], value);
    }

    public Integer getYearWorked() {
        return(getInteger(COLUMNS[9]));
    }

    public void setYearWorked(Integer value) {
        set(COLUMNS[9], value);
    }

    public Integer getYearTimeRequired() {
        return(getInteger(COLUMNS[10]));
    }

    public void setYearTimeRequired(Integer value) {
        set(COLUMNS[10], value);
    }

    public Integer getYearTimeReported() {
        return(getInteger(COLUMNS[11]));
    }

    public void setYearTimeReported(Integer value) {
        set(COLUMNS[11], value);
    }

    public Integer getYearTimeMissing() {
        return(getInteger(COLUMNS[12]));
    }

    public void setYearTimeMissing(Integer value) {
        set(COLUMNS[12], value);
    }

    public Integer getYearOverWork() {
        return(getInteger(COLUMNS[13]));
    }

    public void setYearOverWork(Integer value) {
        set(COLUMNS[13], value);
    }

    public Integer getHolidayFullYear() {
        return(getInteger(COLUMNS[14]));
    }

    public void setHolidayFullYear(Integer value) {
        set(COLUMNS[14], value);
    }

    public Integer getHolidaysTillCurrentWeek() {
        return(getInteger(COLUMNS[15]));
    }

    public void setHolidaysTillCurrentWeek(Integer value) {
        set(COLUMNS[15], value);
    }

    public Integer getHolidaysUnused() {
        return(getInteger(COLUMNS[16]));
    }

    public void setHolidaysUnused(Integer value) {
        set(COLUMNS[16], value);
    }

    /**
     * Updated is the last entry at index 17 and is held as a Long, like the two ID columns.
     */
    public Long getUpdated() {
        return(getLong(COLUMNS[17]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[17], value);
    }

} // end of UserContract
