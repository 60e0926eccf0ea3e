// Stand-in for ExoPlayer r1's chunk.ChunkSource (r1 is not served).
package com.google.android.exoplayer.chunk;

public interface ChunkSource {
}
