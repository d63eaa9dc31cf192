/*
 * Holds the outcome of one merge as two lists of Syncable items and turns them into id arrays or
 * one combined list. Instances come only from the static factory.
 */
package com.sydero.affmlight.work;

import java.util.ArrayList;
import java.util.List;

/**
 * What a merge changed locally: the server items inserted and the local items updated from the
 * server.
 */
public class SyncResult<T extends Syncable> {

    private final List<T> added;
    private final List<T> updated;

    private SyncResult(List<T> added, List<T> updated) {
        this.added = added;
        this.updated = updated;
    }

    /**
     * Keeps the given lists as they are passed in, so later changes to them show through this
     * result.
     */
    public static <T extends Syncable> SyncResult<T> of(List<T> added, List<T> updated) {
        return new SyncResult<>(added, updated);
    }

    public long[] getAddedIds() {
        return getIds(added);
    }

    public long[] getUpdatedIds() {
        return getIds(updated);
    }

    /**
     * The added items first, then the updated ones.
     */
    public List<T> getChangedItems() {
        // A new list on every call, so a caller can change it without touching added or updated.
        List<T> changed = new ArrayList<>(added);
        changed.addAll(updated);
        return changed;
    }

    private static long[] getIds(List<? extends Syncable> items) {
        // The ids keep the list order. An empty list gives an empty array.
        long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }
}
