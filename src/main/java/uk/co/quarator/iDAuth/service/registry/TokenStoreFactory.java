/*
 * Builds a token store in which a crypter made from a DeviceIdSaltSource encrypts the map kept in
 * the shared file-backed byte store. The shared in-memory map serves as its cache.
 */
package uk.co.quarator.iDAuth.service.registry;

import android.content.Context;

import uk.co.quarator.iDAuth.crypto.Crypter;
import uk.co.quarator.iDAuth.crypto.CrypterFactory;
import uk.co.quarator.iDAuth.crypto.device.DeviceIdSaltSource;

public final class TokenStoreFactory {

    public static TokenStore create(Context context) {
        DeviceIdSaltSource saltSource = new DeviceIdSaltSource(context);
        Crypter crypter = new CrypterFactory(saltSource).create();

        MapStore tokenStore = new EncryptedMapStore(ByteStoreProvider.getStore(context), crypter);
        // This map is process-wide, so a new store skips the disk read while the map still holds
        // entries.
        KeyValueStore keyValues = MemoryKeyValueStore.getInstance();

        return new TokenStoreImpl(tokenStore, keyValues);
    }

}
