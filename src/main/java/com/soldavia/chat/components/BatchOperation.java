package com.soldavia.chat.components;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Collects address book operations and applies them to the contacts provider in one batch.
 */
final class BatchOperation {
    private static final String TAG = BatchOperation.class.getSimpleName();

    private final ContentResolver resolver;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
    }

    int size() {
        return operations.size();
    }

    void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Applies the collected operations and starts a new batch. A failed batch is logged and dropped.
     */
    ContentProviderResult[] execute() {
        if (operations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        try {
            return resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Address book batch failed", e);
            return new ContentProviderResult[0];
        } finally {
            operations.clear();
        }
    }
}
