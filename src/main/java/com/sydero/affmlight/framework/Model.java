/*
 * Base class for database records whose values sit in an array indexed by column position.
 * Subclasses supply the column list, table name and id column. Values load from a Cursor by
 * position or from JSON by column name. insert() writes every column with INSERT OR REPLACE,
 * giving a random non-negative id when none is set. update() writes only the columns that differ
 * from the oldValues snapshot, which is refreshed after a cursor load, a successful insert or a
 * successful update. init(JSONObject) does not refresh that snapshot, so JSON-loaded values count
 * as changes. The static finders build a QueryBuilder, which creates each model through its Cursor
 * constructor. Equality, hashing and ordering all go by id alone.
 */
package com.sydero.affmlight.framework;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Optional;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model implements Comparable<Model> {

    /**
     * Holds what the cursor, JSON or setters put there: Long for SQLite integers, Double for
     * floats, String, byte[] for blobs, and Integer 0/1 for booleans set through setBoolean or
     * JSON.
     */
    private final Object values[];
    /**
     * Refreshed only by updateOldValues(), so it is the baseline for the changed-column check in
     * update().
     */
    private final Object oldValues[]; // For tracking what changed since initialisation
    /**
     * Maps each column name to its array slot; get() or set() with a name not in getColumns()
     * fails when the null index is unboxed.
     */
    private final Map<String, Integer> indices;

    /**
     * Shared by all models and created on the first getRandomLong() call.
     */
    private static Random random;

    /**
     * The last object passed to init(JSONObject); it stays null for models built from a cursor.
     */
    private JSONObject json;

    public abstract String[] getColumns();

    public abstract String getTableName();

    public abstract String getIdColumn();

    /**
     * Calls the abstract getColumns() during construction, before subclass fields are initialised,
     * so subclasses must return columns without relying on instance state.
     */
    public Model() {
        super();
        values = new Object[getColumns().length];
        oldValues = new Object[getColumns().length];
        indices = new HashMap<>();
        for (int i = 0; i < getColumns().length; i++) {
            indices.put(getColumns()[i], i);
        }
    }

    /**
     * Throws RecordNotFoundException when no row has this id; the finally block closes the cursor
     * on both the success and the exception path.
     */
    public Model(long id) {
        this();
        // SELECT * is read by position in init(Cursor), so the table's column order must match
        // getColumns().
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getIdColumn() + "=?";
        Cursor cursor = AppDatabase.getInstance().query(sql, id);
        try {
            if (!cursor.moveToFirst()) {
                throw new RecordNotFoundException("Could not instantiate " + getTableName() + ": " + id);
            }
            init(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The cursor must already be positioned on a row whose columns follow getColumns() order;
     * QueryBuilder selects exactly the COLUMNS list for this.
     */
    public Model(Cursor cursor) {
        this();
        init(cursor);
    }

    public Model(JSONObject json) {
        this();
        init(json);
    }

    private void generateRandomId() {
        setId(getRandomLong());
    }

    public AppDatabase getDB() {
        return AppDatabase.getInstance();
    }

    /**
     * Returns the first matching model or null; a null where or orderBy adds no clause, because
     * QueryBuilder.clause() turns null into "".
     */
    public static <T extends Model> T get(Class<T> modelClass, String where, String orderBy, Object... args) {
        QueryBuilder<T> queryBuilder = new QueryBuilder<>(modelClass);
        queryBuilder.where(where);
        queryBuilder.orderBy(orderBy);
        queryBuilder.args(args);
        return queryBuilder.first();
    }

    public static <T extends Model> List<T> getAll(Class<T> modelClass) {
        QueryBuilder<T> builder = new QueryBuilder<>(modelClass);
        return builder.all();
    }

    public static <T extends Model> List<T> getAll(Class<T> modelClass, String groupBy) {
        QueryBuilder<T> builder = new QueryBuilder<>(modelClass);
        builder.groupBy(groupBy);
        return builder.all();
    }

    public static <T extends Model> List<T> getAll(Class<T> modelClass, String join, String where, String groupBy, String orderBy, Object... args) {
        QueryBuilder<T> builder = new QueryBuilder<>(modelClass);
        builder.join(join);
        builder.where(where);
        builder.groupBy(groupBy);
        builder.orderBy(orderBy);
        builder.args(args);
        return builder.all();
    }

    public static <T extends Model> List<T> getAll(Class<T> modelClass, String where, String groupBy, String orderBy, Object... args) {
        QueryBuilder<T> builder = new QueryBuilder<>(modelClass);
        builder.where(where);
        builder.groupBy(groupBy);
        builder.orderBy(orderBy);
        builder.args(args);
        return builder.all();
    }

    public static <T extends Model> List<T> getAll(Class<T> modelClass, String where, Object... args) {
        QueryBuilder<T> builder = new QueryBuilder<>(modelClass);
        builder.where(where);
        builder.args(args);
        return builder.all();
    }

    /**
     * Joins the names with commas and then drops the trailing comma, so {"a","b"} gives "a,b"; an
     * empty array makes setLength(-1) throw.
     */
    public static String getColumnsSql(String[] columns) {
        StringBuilder builder = new StringBuilder();
        for (String column : columns) {
            builder.append(column);
            builder.append(",");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Qualifies each column with the table name, so ("t", {"a","b"}) gives "t.a,t.b".
     */
    public static String getColumnsSql(String[] columns, String tableName) {
        StringBuilder builder = new StringBuilder();
        for (String column : columns) {
            builder.append(tableName);
            builder.append(".");
            builder.append(column);
            builder.append(",");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    private String getInsertSql() {
        // With OR REPLACE, inserting an id that already exists replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO " + getTableName() +
                " (" + getColumnsSql(getColumns()) + ") VALUES (" +
                new String(new char[values.length]).replace("\0", ",?").substring(1) +
                ")";
    }

    public static <T extends Model> Optional<T> getOptional(Class<T> modelClass, String where, String orderBy, Object... args) {
        return  Optional.fromNullable(get(modelClass, where, orderBy, args));
    }

    public static <T extends Model> Optional<T> getOptional(Class<T> modelClass, String where, Object... args) {
        return  Optional.fromNullable(get(modelClass, where, null, args));
    }

    /**
     * nextLong() is negative about half the time, so the loop redraws until the result falls in
     * [0, Long.MAX_VALUE].
     */
    public static long getRandomLong () {
        if (random == null) {
            random = new Random();
        }
        long val = -1;
        while (val < 0) {
            val = random.nextLong();
        }
        return val;
    }

    /**
     * Stops at the first failed insert and returns false; the inserts before it are not undone
     * here.
     */
    public static boolean insertAll(List<? extends Model> models) {
        for (Model model : models) {
            if (!model.insert()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the key is missing or its value cannot be read as a long.
     */
    private Long optLong(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return null;
        }
    }

    private void updateOldValues() {
        System.arraycopy(values, 0, oldValues, 0, values.length);
    }

    /**
     * Orders by ID, descending
     */
    @Override
    public int compareTo(Model other) {
        // Both ids must be non-null; a null id on either side throws NullPointerException.
        return other.getId().compareTo(this.getId());
    }

    public boolean delete() {
        // Returns true only if at least one row was deleted.
        String sql = "DELETE FROM " + this.getTableName() + " WHERE " + this.getIdColumn() + " = ?";
        return getDB().executeUpdate(sql, this.getId()) > 0;
    }

    @Override
    public boolean equals (Object object) {
        // Compares ids only, not classes, so models of different tables with the same id are
        // equal; a receiver with a null id throws NullPointerException.
        return object != null && object instanceof Model && this.getId().equals(((Model) object).getId());
    }

    /**
     * Follows equals: models with the same id hash alike. A model without an id hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    public Object get(String key) {
        // The key must be one of getColumns(); see indices.
        return values[indices.get(key)];
    }

    public BigDecimal getBigDecimal (String key) {
        return (BigDecimal) get(key);
    }

    public Bitmap getBitmap (String key) {
        // A null column throws NullPointerException here; decodeByteArray returns null for bytes
        // it cannot decode.
        byte[] bytes = (byte[]) get(key);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Boolean getBoolean(String key) {
        // Booleans are stored as integers, so any non-zero value reads as true and 0 reads as
        // false.
        return getInteger(key) == null ? null : (getInteger(key) != 0);
    }

    protected Double getDouble(String key) {
        Object o = get(key);
        // Integer columns loaded from a cursor arrive as Long and are converted here; a null value
        // falls through and the cast returns null.
        if (o instanceof Long) {
            return ((Long)o).doubleValue();
        } else {
            return (Double) o;
        }
    }

    protected Float getFloat(String key) {
        Object o = get(key);
        if (o == null) return null;
        // Accepts Long from integer columns and Double from cursor floats; any other non-null type
        // must already be a Float, or the cast throws.
        if (o instanceof Long) {
            return ((Long)o).floatValue();
        } else if (o instanceof Double) {
            return ((Double)o).floatValue();
        } else {
            return (Float) o;
        }
    }

    public final Long getId() {
        return getLong(getIdColumn());
    }

    /**
     * Looks up the id of the single row whose given columns equal this model's current values in
     * those columns.
     */
    public final Long getId(String... fields) {
        String sql = "SELECT " + getIdColumn() + " FROM " + getTableName()
                   + " WHERE ";
        StringBuilder fieldsSql = new StringBuilder();
        Object[] args = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Each field adds "AND f = ? ", and substring(3) later drops the first "AND". For
            // fields a and b the query becomes "SELECT id FROM t WHERE  a = ? AND b = ? ". With no
            // fields, substring(3) throws.
            fieldsSql.append("AND ");
            fieldsSql.append(fields[i]);
            fieldsSql.append(" = ? ");
            args[i] = get(fields[i]);
        }
        sql += fieldsSql.substring(3); // Chop off stray "AND"
        Cursor cursor = AppDatabase.getInstance().query(sql, args);
        cursor.moveToFirst();
        // getLong returns 0 for a NULL id, which is why 0 is treated as a failure below.
        long id = cursor.getLong(0);
        if (cursor.moveToNext() || id == 0L) { // Error: Expecting one single result
            throw new RuntimeException("Error fetching ID. Result = " + id);
        } else {
            cursor.close();
            return id;
        }
    }

    protected Integer getInteger(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        // A Long loaded from a cursor is narrowed with intValue(), so values outside the int range
        // wrap; types other than Integer and Long fail the cast.
        return obj instanceof Integer ? (Integer) obj : ((Long) obj).intValue();
    }

    public JSONObject getJSON() {
        return json;
    }

    public Long getLong(String key) {
        return (Long) get(key);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    protected void init(Cursor cursor) {
        for (int i = 0; i < values.length; i++) {
            // FIELD_TYPE_NULL matches no case, so that slot keeps its current value, which is null
            // in a freshly constructed model.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_BLOB:
                    values[i] = cursor.getBlob(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values[i] = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values[i] = cursor.getString(i);
                    break;
            }
        }
        // Makes the loaded row the baseline, so update() writes only later changes.
        updateOldValues();
    }

    public void init(JSONObject json) {
        this.json = json;
        for (int i = 0; i < getColumns().length; i++) {
            // opt() returns null for a missing key; missing keys leave the slot untouched, which
            // lets updateValues() patch a model partially.
            Object obj = json.opt(getColumns()[i]);
            if (obj instanceof Integer) {
                // Widens JSON ints to Long so they match cursor-loaded integers and getLong()
                // casts succeed.
                obj = optLong(json, getColumns()[i]);
            }
            if (obj instanceof Boolean) {
                // Stores booleans as Integer 1/0, the same form that setBoolean() and getBoolean()
                // use.
                obj = ((Boolean) obj) ? 1 : 0;
            }
            if (obj != null) {
                values[i] = obj;
            }
        }
    }

    public boolean insert() {
        boolean success;
        // A model without an id gets a random one before the insert, so the written row and this
        // object share the same id.
        if (getId() == null) {
            generateRandomId();
        }
        // Binds the values in column order, one per "?" from getInsertSql().
        success = getDB().executeUpdate(getInsertSql(), values) > 0;
        if (!success) {
            return false;
        }
        updateOldValues();
        return true;
    }

    /**
     * Returns null when the key is missing or its value is not numeric.
     */
    public Double optDouble(JSONObject json, String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return null;
        }
    }

    protected void set(String key, Object value) {
        values[indices.get(key)] = value;
    }

    public void setBitmap(String key, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 100 and stores the bytes as a blob value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        set(key, byteArrayOutputStream.toByteArray());
    }

    protected void setBoolean(String key, Boolean value) {
        set(key, value == null ? null : value ? 1 : 0);
    }

    public final void setId(Long id) {
        set(getIdColumn(), id);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each column adds ",name=value" and substring(1) drops the first comma, so the result
        // reads like "table [a=1,b=x]".
        for (int i = 0; i < values.length; i++) {
            builder.append(",");
            builder.append(getColumns()[i]);
            builder.append("=");
            builder.append(values[i]);
        }
        return getTableName() + " [" + builder.substring(1) + "]";
    }

    public boolean update() {
        StringBuilder columnsSql = new StringBuilder();
        // This local list shadows the values field; this.values refers to the model's array.
        List<Object> values = new LinkedList<>();
        for (int i = 0; i < this.values.length; i++) {
            // Compares slots with equals, so a byte[] counts as unchanged only when the same array
            // object is still stored.
            if ((this.oldValues[i] == null && this.values[i] == null) ||
                (this.oldValues[i] != null && this.values[i] != null && this.oldValues[i].equals(this.values[i]))) {
                // No change
            } else {
                columnsSql.append(",");
                columnsSql.append(getColumns()[i]);
                columnsSql.append("=?");
                values.add(this.values[i]);
            }
        }
        // Nothing changed, so the method reports success without touching the database.
        if (columnsSql.length() == 0) {
            return true;
        }
        StringBuilder sql = new StringBuilder(
                "UPDATE " + getTableName() +
                " SET " + columnsSql.substring(1) +
                " WHERE " + getIdColumn() + "= ?");
        // The id is added last to fill the WHERE placeholder that follows the SET placeholders.
        values.add(getId());
        boolean success = getDB().executeUpdate(sql.toString(), values.toArray()) > 0;
        // The snapshot is refreshed only when a row matched, so a failed update writes the same
        // columns on the next attempt.
        if (success) {
            updateOldValues();
        }
        return success;
    }

    public void updateValues(JSONObject json) {
        // The oldValues snapshot is not refreshed here, so the patched values are written by the
        // next update().
        init(json);
    }

    /**
     * Thrown by the id constructor when no row has the requested id.
     */
    public static class RecordNotFoundException extends RuntimeException {
        public RecordNotFoundException (String message) {
            super(message);
        }
    }

    /**
     * Thrown when a row could not be written or deleted.
     */
    public static class PersistenceException extends RuntimeException {
        public PersistenceException (String message) {
            super(message);
        }
    }
}
