package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

/**
 * The stream type.
 */
public enum MediaType {

    Video,
    Audio,
    Text
}
