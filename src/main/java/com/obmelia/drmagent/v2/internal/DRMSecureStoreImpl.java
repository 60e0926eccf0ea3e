package com.obmelia.drmagent.v2.internal;

import java.util.HashMap;

/**
 * The entries of the DRM secure store handed to the application.
 */
final class DRMSecureStoreImpl extends HashMap<String, Object> {
}
