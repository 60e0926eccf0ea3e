/*
 * Decorates a byte-producing CachableProvider so callers get the payload as a String. The wrapped
 * provider is asked for the bytes, they are decoded as UTF-8, and the text is returned through
 * Cachable.clone together with the byte-level cachable. Invalidation travels the other way,
 * straight down to the wrapped provider.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TransformException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Transforms a byte stream to a UTF-8 string
 */
public class StringTransformer implements CachableProvider<String> {

    @SuppressWarnings("unused")
    private static final String TAG = StringTransformer.class.getCanonicalName();

    private CachableProvider<ByteProvider> mProvider;

    public StringTransformer(CachableProvider<ByteProvider> provider) {
        mProvider = provider;
    }

    @NotNull
    @Override
    public Cachable<String> getCachable(Request request) throws ModelProviderException {
        Cachable<ByteProvider> cachableStream = mProvider.getCachable(request);
        byte[] bytes = cachableStream.mObject.getBytes();
        String string;
        try {
            // Decoding with a named charset replaces malformed byte sequences instead of failing,
            // so the IOException path concerns the charset, not the content.
            string = IOUtils.toString(bytes, "UTF-8");
        } catch (IOException e) {
            throw new TransformException("Error transforming to UTF-8", e);
        }
        return Cachable.clone(cachableStream, string);
    }
    
    @Override
    public void responseInvalid(Request request) {
        // Nothing is held at this layer, so invalidation is simply forwarded.
        mProvider.responseInvalid(request);
    }
    
}
