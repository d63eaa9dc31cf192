/*
 * Orders Syncable items by ascending id, the order mergeLists relies on.
 */
package com.sydero.affmlight.work;

import java.util.Comparator;

public class IdComparator implements Comparator<Syncable> {
    @Override
    public int compare(Syncable o1, Syncable o2) {
        return o1.getId().compareTo(o2.getId());
    }
}
