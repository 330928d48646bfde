/*
 * Adds nothing to PostDataStoreMethod and only passes the HTTP engine through to it.
 */
package com.melrato.vitadock.sync.oauthmethods;

public class DeleteAllDataMethod extends PostDataStoreMethod {

    public DeleteAllDataMethod(SyncHttpEngine syncHttpEngine) {
        super(syncHttpEngine);
    }
}
