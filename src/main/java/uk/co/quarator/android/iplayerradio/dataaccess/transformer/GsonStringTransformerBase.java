/*
 * Adapts a string-producing CachableProvider into one that produces parsed objects. getCachable
 * fetches the upstream Cachable, hands its text to transformString and wraps a non-null result in
 * a Cachable cloned from the upstream one. Subclasses override transformString to unwrap container
 * types and may override createGson; otherwise the class given to the constructor is parsed
 * directly. A JsonParseException marks the response invalid upstream and is rethrown as
 * TransformException, while transformFile offers the same parsing for a local file.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.json.IonDateDeserialiser;

/**
 * Transforms a JSON string into an object using Gson
 */

public class GsonStringTransformerBase<T> implements CachableProvider<T> {

	private Gson mGson;
	private CachableProvider<String> mStringProvider;
	/**
	 * Stays null with the one-argument constructor, so subclasses built that way must override
	 * transformString.
	 */
	private Class<T> mClass;


	public GsonStringTransformerBase(CachableProvider<String> stringProvider) {
		mStringProvider = stringProvider;
		// createGson is called here, before any subclass constructor body runs, so an override
		// must not depend on subclass fields.
		mGson = createGson();
	}

	public GsonStringTransformerBase(CachableProvider<String> stringProvider, Class<T> theClass) {
		mStringProvider = stringProvider;
		mGson = createGson();
		mClass = theClass;
	}

	/**
	 * Uses the supplied Gson, so createGson is not called.
	 */
	public GsonStringTransformerBase(CachableProvider<String> stringProvider, Class<T> theClass, Gson gson) {
		mStringProvider = stringProvider;
		mGson = gson;
		mClass = theClass;
	}

	/**
	 * Default Gson reads Date fields with IonDateDeserialiser.
	 */
	protected Gson createGson() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new IonDateDeserialiser()).create();
	}

	protected Gson getGson() {
		return mGson;
	}

	@Override
	public Cachable<T> getCachable(Request request) throws ModelProviderException {
		Cachable<String> cachable = mStringProvider.getCachable(request);
		if (cachable != null) {
			String string = cachable.mObject;
			if (string != null) {
				try {
					T object = transformString(string);
					if (object != null) {
						// A null parsed object falls through to the null return, the same as a
						// missing upstream value.
						return Cachable.<String, T>clone(cachable, object);
					}
				} catch (JsonParseException e) {
					// Tells the upstream source the text was bad before failing, so it can act on
					// that entry.
					mStringProvider.responseInvalid(request);
					throw new TransformException("JsonParseException thrown in GsonStringTransformer", e);
				}
			}
		}
		return null;
	}

	protected T transformString(String string) {
		return getGson().fromJson(string, mClass);
	}

	/**
	 * Reads the whole file into memory; ByteArrayOutputStream.toString decodes it with the
	 * platform default charset.
	 */
	private String fileToString(String fn) throws FileNotFoundException, IOException {
		FileInputStream fis = new FileInputStream(fn);
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream om = new DataOutputStream(byteStream);
			IOUtils.copy(fis, om);
			return byteStream.toString();
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * I/O failures are printed and become an IllegalStateException without a message, so a missing
	 * file surfaces as an unchecked exception.
	 */
	public T transformFile(String fn) throws ModelProviderException {
		T ret;
		try {
			String string = fileToString(fn);
			ret = transformString(string);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		}
		return ret;
	}

	@Override
	public void responseInvalid(Request request) {
		mStringProvider.responseInvalid(request);
	}

}
