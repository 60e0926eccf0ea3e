// Stand-in for ExoPlayer r1's upstream.DefaultAllocator (r1 is not served).
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
