/*
 * Orders storage volumes by free space, largest first: a volume with 10 GB free compares as -1
 * against one with 2 GB, so it comes earlier.
 */
package com.qihoo.baodian.storage;

import java.util.Comparator;

public final class FreeSpaceComparator implements Comparator{

    @Override
    public final int compare(Object lhs, Object rhs) {
        StorageVolume l = (StorageVolume) lhs;
        StorageVolume r = (StorageVolume) rhs;
        int result = 0;
        if (l.getFreeSize()>r.getFreeSize()) {
            result = -1;
        }
        else if (l.getFreeSize()<r.getFreeSize()) {
            result = 1;
        }
        return result;
    }

}
