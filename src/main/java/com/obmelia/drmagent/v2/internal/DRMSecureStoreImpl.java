package com.obmelia.drmagent.v2.internal;

import java.util.HashMap;

/**
 * Stand-in for the DRM secure store, which the device-side native agent keeps and which is not
 * rebuilt here: the application is handed a map that holds no entries of the native store.
 */
final class DRMSecureStoreImpl extends HashMap<String, Object> {
}
