/*
 * A thin subclass of PostDataStoreMethod that forwards the given engine and adds no behavior.
 */
package com.melrato.vitadock.sync.oauthmethods;

public class DeleteDataMethod extends PostDataStoreMethod {

    public DeleteDataMethod(SyncHttpEngine syncHttpEngine) {
        super(syncHttpEngine);
    }

}
