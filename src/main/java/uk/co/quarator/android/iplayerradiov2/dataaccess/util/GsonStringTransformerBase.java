/*
 * Parses JSON text from a string provider into objects of type T with Gson and keeps the source
 * cachable's metadata through Cachable.clone. Malformed JSON marks the source response as invalid
 * and becomes a TransformException. transformFile parses a local file directly, without going
 * through the provider.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TransformException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class GsonStringTransformerBase<T> implements CachableProvider<T> {

    private Gson mGson;
    private Class<T> mClass;
    private CachableProvider<String> mStringProvider;
    
	/**
	 * This constructor and the two-argument one call createGson, which throws in this class, so
	 * they work only in subclasses that override it; the three-argument constructor takes a ready
	 * Gson instead. This one also leaves mClass unset.
	 */
	public GsonStringTransformerBase(CachableProvider<String> stringProvider) {
        mStringProvider = stringProvider;
        mGson = createGson();
    }
    public GsonStringTransformerBase(CachableProvider<String> stringProvider, Class<T> theClass) {
        mStringProvider = stringProvider;
        mGson = createGson();
        mClass = theClass;
    }
    public GsonStringTransformerBase(CachableProvider<String> stringProvider, Class<T> theClass, Gson gson) {
        mStringProvider = stringProvider;
        mGson = gson;
        mClass = theClass;
    }

    protected Gson createGson() {
    	throw new IllegalAccessError("Not implemented!");
    }

    protected Gson getGson() {
        return mGson;
    }

    @NotNull
	@Override
	public Cachable<T> getCachable(Request request) throws ModelProviderException {
    	final Cachable<String> cachableString = mStringProvider.getCachable(request);
    	final String string = cachableString.mObject;
    	try {
    		final T transformedObject = transformString(string);
    		return Cachable.clone(cachableString, transformedObject);
    	} catch (JsonSyntaxException ex) {
    		mStringProvider.responseInvalid(request);
    		throw new TransformException("JsonSyntaxException thrown in GsonStringTransformer", ex);
    	}
	}
    
	@NotNull
    protected T transformString(String string) throws JsonSyntaxException {
    	return getGson().fromJson(string, mClass);
    }

    private String fileToString(String file) throws IOException {
    	final FileInputStream fis = new FileInputStream(file);
    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	final DataOutputStream dos = new DataOutputStream(baos);

    	IOUtils.copy(fis, dos);

    	// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
    	return baos.toString();
    }
    public T transformFile(String filename) throws ModelProviderException {
    	try {
    		final String fileAsString = fileToString(filename);
    		
    		return transformString(fileAsString);
    	} catch (IOException e) {
    		e.printStackTrace();
    		// An unreadable file is reported as an unchecked IllegalStateException rather than as
    		// a ModelProviderException.
    		throw new IllegalStateException();
    	}
    }

	@Override
	public void responseInvalid(Request request) {
		mStringProvider.responseInvalid(request);
	}
}
