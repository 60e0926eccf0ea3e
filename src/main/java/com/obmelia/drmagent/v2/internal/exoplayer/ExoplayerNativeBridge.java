package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCodec;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * ExoPlayer media codec native bridge for queueing samples into the native media codec API
 * 
 * @see #queueInputBuffer(int, ByteBuffer, int, int, byte[], ByteBuffer, int, int, int, int, long, int)
 * @see #buildCryptoBuffer(android.media.MediaCodec.CryptoInfo)
 */
public class ExoplayerNativeBridge {

    private static final byte[] headerSuffix = new byte[]{
            (byte)0xA2, 0x39, 0x4F, 0x52,
            0x5A, (byte)0x9B, 0x4F, 0x14,
            (byte)0xA2, 0x44, 0x6C, 0x42,
            0x7C, 0x64, (byte)0x8D, (byte)0xF4
    };

    public static byte[] prefix = new byte[] { 0x75, 0x75, 0x69, 0x64 };

    public static native void queueInputBuffer(int handle, ByteBuffer data, int offset, int size,
                                               byte[] iv, ByteBuffer cryptoHeader, int mode,
                                               int blocksEncrypted, int blocksSkipped, int segmentIndex,
                                               long presentationTimeUs, int flags);

    /**
     * Builds a 'uuid' box holding the sample IV and, when present, the sub-sample layout.
     * The box size is written into the first four bytes once the content is known.
     */
    public static ByteBuffer buildCryptoBuffer(MediaCodec.CryptoInfo ci) {

        // Sub-sample data is written only when some sub-sample has clear bytes. A layout with no
        // clear bytes at all is treated as whole-sample encryption.
        final boolean hasClearData = hasClearBytes(ci);

        // Fixed part of the box is 50 bytes: size 4, box type 4, 16-byte suffix, flags 4, count 4,
        // IV 8 and a 2-byte sub-sample count, with 6 more bytes per sub-sample. Three sub-samples
        // give 50 + 18 = 68.
        int nUnpack = 50;
        if (hasClearData && null != ci.numBytesOfClearData) {
            nUnpack += ci.numBytesOfClearData.length * 6;
        }

        final ByteBuffer cryptoBuffer = (ByteBuffer) BufferPool.getLimits().allocate(nUnpack);
        cryptoBuffer.putInt(0);
        cryptoBuffer.put(prefix);
        cryptoBuffer.put(headerSuffix);

        int flags = 0;
        if (hasClearData) {
            flags += 0x00000002;
        }
        flags += 0;
        cryptoBuffer.putInt(flags);
        cryptoBuffer.putInt(1);
        // Only the first 8 bytes of the IV are written, so ci.iv must hold at least 8 bytes.
        cryptoBuffer.put(ci.iv, 0, 8);

        if (hasClearData) {
            // The counts are narrowed to short. Clear sizes above 32767 wrap, and encrypted sizes
            // keep the full int.
            cryptoBuffer.putShort((short) ci.numSubSamples);
            for (int i = 0; i < ci.numSubSamples; i++) {
                cryptoBuffer.putShort((short) ci.numBytesOfClearData[i]);
                cryptoBuffer.putInt(ci.numBytesOfEncryptedData[i]);
            }
        }

        final int position = cryptoBuffer.position();
        // The box size is the bytes written so far, patched into the placeholder at offset 0.
        cryptoBuffer.putInt(0, position);

        ((Buffer) cryptoBuffer).rewind();
        ((Buffer) cryptoBuffer).limit(position);

        return cryptoBuffer;
    }

    private static boolean hasClearBytes(MediaCodec.CryptoInfo ci) {
        for (int i = 0; i < ci.numSubSamples; i++) {
            if (ci.numBytesOfClearData[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public static int getTotalSampleBytes (MediaCodec.CryptoInfo ci) {
        int bytes = 0;
        for (int i = 0; i < ci.numSubSamples; i++) {
            // Sums clear and encrypted bytes over all sub-samples. With zero sub-samples this is
            // 0.
            bytes = bytes + ci.numBytesOfClearData[i] + ci.numBytesOfEncryptedData[i];
        }
        return bytes;
    }

    public static int getNativeHandle (DRMContentImpl content) {
        int res = 0;
        // Unprotected content gets handle 0. Protected content uses the first header info's native
        // handle.
        if (content.isProtected()) {
            res = content.getHeaderInfos().get(0).getNativeHandlePointer();
        }
        return res;
    }
}
