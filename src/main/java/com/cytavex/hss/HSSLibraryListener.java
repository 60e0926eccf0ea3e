package com.cytavex.hss;

/**
 * Told when the fingerprint and server public key steps of the security manager end.
 */
interface HSSLibraryListener {
    void onFingerprintCompleted(boolean success);

    void onServerPublicKeyCompleted(boolean success);
}
