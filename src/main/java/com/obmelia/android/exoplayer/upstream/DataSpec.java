package com.obmelia.android.exoplayer.upstream;

/**
 * What a DataSource is opened on.
 */
public final class DataSpec {
}
