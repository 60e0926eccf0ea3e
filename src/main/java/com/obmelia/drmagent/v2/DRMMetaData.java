/*
 * Four metadata keys; with the plus-one mapping, CONTENT_ID reaches native code as 1.
 */
package com.obmelia.drmagent.v2;

/**
 * Meta data keys of protected content. The native agent receives the ordinal plus one.
 */
public enum DRMMetaData {
    CONTENT_ID,
    CONTENT_TYPE,
    RI_URL_SILENT,
    WEB_INITIATOR_URL_SILENT
}
