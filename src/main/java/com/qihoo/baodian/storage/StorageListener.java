/*
 * Receives the action code that SDCardManager sends when volumes are added or selected.
 */
package com.qihoo.baodian.storage;

public interface StorageListener {

    void onStorageChanged(int action);
    
}
