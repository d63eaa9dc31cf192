/*
 * Builds a SELECT for one model class by reading its public static TABLE_NAME and COLUMNS fields
 * through reflection. It then appends the optional join, where, group-by and order-by fragments,
 * in that order. The query runs through the inherited setArgs, setLimit and forEachRow, and each
 * row becomes a model through the class's public Cursor constructor. COLUMNS must list the same
 * columns in the same order as getColumns(), because Model.init(Cursor) reads values by position.
 */
package com.sydero.affmlight.framework;

import android.database.Cursor;

import com.sydero.affmlight.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T extends Model> extends QueryRunner {

    private static final String TAG = QueryBuilder.class.getCanonicalName();

    private final Class<T> modelClass;
    private String joins;
    private String whereClause;
    private String groupBy;
    private String orderBy;

    QueryBuilder(Class<T> modelClass) {
        super(null);
        this.modelClass = modelClass;
    }

    /**
     * Null gives "". A fragment that already starts with the trimmed keyword, compared
     * case-insensitively on the fragment, only gets a leading space. Otherwise the keyword is
     * prepended, so "a=?" becomes " WHERE a=?" and "where a=?" becomes " where a=?". For joins the
     * trimmed keyword is empty, so every join just gains a leading space.
     */
    private String clause (String subClause, String clause) {
        if (subClause == null) {
            return "";
        }
        if (!subClause.trim().toUpperCase().startsWith(clause.trim())) {
            subClause = clause + subClause;
        } else {
            subClause = " " + subClause;
        }
        return subClause;
    }

    private String groupByClause () {
        return clause(groupBy, " GROUP BY ");
    }

    private String joinsClause () {
        return clause(joins, " ");
    }

    private String orderByClause () {
        return clause(orderBy, " ORDER BY ");
    }

    private String whereClauseText () {
        return clause(whereClause, " WHERE ");
    }

    @Override
    protected String getSql () {
        try {
            // getField finds only public fields, so both constants must be public and static; if
            // either is missing, the error is logged and rethrown unchecked.
            String tableName = (String) modelClass.getField("TABLE_NAME").get(null);
            String[] columns = (String[]) modelClass.getField("COLUMNS").get(null);
            return "SELECT " + Model.getColumnsSql(columns, tableName) +
                    " FROM " + tableName +
                    joinsClause() +
                    whereClauseText() +
                    groupByClause() +
                    orderByClause();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.error(QueryBuilder.class.getCanonicalName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first matching model, or null if there is none.
     */
    public T first() {
        // Limits the query to one row, so all() returns at most one model.
        setLimit(1);
        return all().isEmpty() ? null : all().get(0);
    }

    public List<T> all() {
        try {
            // The model class must declare a public constructor taking a Cursor; an exception
            // thrown inside that constructor reaches here wrapped in InvocationTargetException and
            // is rethrown as a RuntimeException.
            final Constructor<T> constructor = modelClass.getConstructor(Cursor.class);
            final List<T> list = new ArrayList<>();
            forEachRow(cursor -> {
                try {
                    list.add(constructor.newInstance(cursor));
                } catch (InvocationTargetException | IllegalAccessException | InstantiationException e) {
                    Logger.error(TAG, e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            });
            return list;
        } catch (NoSuchMethodException e) {
            Logger.error(QueryBuilder.class.getCanonicalName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public QueryBuilder<T> groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public QueryBuilder<T> join(String joins) {
        this.joins = joins;
        return this;
    }

    public QueryBuilder<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Arguments bind positionally to the "?" placeholders in the join, where, group-by and
     * order-by fragments, in the order they appear in getSql().
     */
    public QueryBuilder<T> args(Object... args) {
        super.setArgs(args);
        return this;
    }

    public QueryBuilder<T> where(String whereClause) {
        this.whereClause = whereClause;
        return this;
    }
}
