package com.sydero.affmlight.work;

import org.json.JSONObject;

public interface Syncable {

    /**
     * Mark this item with a server_conflict flag.
     *
     * @param serverConflict Whether the item was in a conflict.
     */
    void setServerConflict(boolean serverConflict);

    /**
     * Must not be null, because sorting and merging unbox it.
     */
    Long getId();

    JSONObject getJSON();

    /**
     * Must not be null for local items, because the merge calls equals on it.
     */
    Long getUpdated();

    void updateValues(JSONObject item);

    boolean isUpdated();

    boolean isNew();

    boolean insert();

    boolean update();

    boolean delete();
}
