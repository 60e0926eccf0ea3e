/*
 * Hands out one shared byte store, backed by a file named authstore in the app's files directory
 * and created on the first call.
 */
package uk.co.quarator.iDAuth.service.registry;

import android.content.Context;

import java.io.File;

final class ByteStoreProvider {

    private static ByteStore instance;

    public static ByteStore getStore(Context context) {
        // Only the first caller's context is used; once the instance exists, later contexts are
        // ignored.
        if (instance == null) {
            instance = createStore(context);
        }
        return instance;
    }

    private static ByteStore createStore(Context context) {
        return new FileByteStore(new File(context.getFilesDir(), "authstore"));
    }
}
