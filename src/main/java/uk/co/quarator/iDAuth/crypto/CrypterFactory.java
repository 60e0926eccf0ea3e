/*
 * Creates Crypters whose key is fetched again on each use from the global app key and this
 * factory's salt source. A changed app key or salt therefore takes effect without building a new
 * Crypter.
 */
package uk.co.quarator.iDAuth.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

import uk.co.quarator.iDAuth.android.AppKeyHolder;

public final class CrypterFactory {
    private final SaltSource saltSource;

    class DerivedKeySource implements KeySource {
        DerivedKeySource() {
        }

        @Override
        public SecretKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
            // If no app key is set, this throws IllegalStateException, which AesCrypter does not
            // catch.
            return KeyDerivation.derive(AppKeyHolder.getAppKey(), CrypterFactory.this.saltSource.salt());
        }
    }

    public CrypterFactory(SaltSource saltSource) {
        this.saltSource = saltSource;
    }

    public Crypter create() {
        return new AesCrypter(new DerivedKeySource());
    }
}
