/*
 * Reads a whole packaged asset into memory as bytes, returning an empty array instead of throwing
 * when the asset is missing or unreadable.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetBytesReader implements ContentBytes {
    private final Context context;
    private final String assetName;

    public AssetBytesReader(Context context, String assetName) {
        // Keeps only the application context, so an Activity passed in is not retained by this
        // reader.
        this.context = context.getApplicationContext();
        this.assetName = assetName;
    }

    @Override
    public byte[] getBytes() {
        byte[] contentBytes = new byte[0];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] tempBuf = new byte[128];
        int len;
        InputStream is = null;

        try {
            is = context.getAssets().open(assetName);
            // Reads in 128-byte chunks until read returns zero or end of stream at -1.
            while ((len = is.read(tempBuf)) > 0)
                outputStream.write(tempBuf, 0, len);
            // Only reached after the full read, so a failure mid-read still returns the empty
            // array rather than partial bytes.
            contentBytes = outputStream.toByteArray();
        } catch (Exception e) {
            // an unreadable asset yields an empty array
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return contentBytes;
    }
}
