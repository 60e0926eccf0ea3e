/*
 * Package-private callback carrying a status code and, on failure, the error.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;

/**
 * Told when the status of the downloaded libraries changes.
 */
interface HSSSecurityListener {
    void onLibraryStatusChanged(int status, HSSError error);
}
