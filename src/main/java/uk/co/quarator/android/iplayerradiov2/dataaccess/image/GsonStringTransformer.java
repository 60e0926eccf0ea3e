/*
 * Converts JSON strings into objects of type T with Gson. Strings are read from another provider,
 * and Cachable.withValue keeps that provider's Cachable wrapper around the parsed value. On
 * malformed JSON from the provider, responseInvalid is called on that provider before
 * ClientDataException is thrown. getObject and transformFile parse an HTTP response body or a
 * local file directly, outside the provider chain.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.http.Response2;

/**
 * Takes a {@link Utf8StringTransformer} producing String, and returns arbitrary objects.
 * 
 * Uses Gson to deserialise the JSON received from the endpoint.
 * 
 */
public class GsonStringTransformer<T> implements CachableProvider<T> {

	private CachableProvider<String> stringProvider;
	private Gson gson;
	private Class<T> clazz;

	public GsonStringTransformer(final CachableProvider<String> stringProvider) {
		this.stringProvider = stringProvider;
		// The base createGson throws IllegalAccessError, so this constructor and the two-argument
		// one only succeed in a subclass that overrides createGson. Here clazz is left null.
		this.gson = createGson();
	}

	public GsonStringTransformer(final CachableProvider<String> stringProvider, final Class<T> clazz) {
		this.stringProvider = stringProvider;
		this.gson = createGson();
		this.clazz = clazz;

	}

	/**
	 * This is the only constructor that does not call createGson, so it works without a subclass.
	 */
	public GsonStringTransformer(final CachableProvider<String> stringProvider, final Class<T> clazz, final Gson gson) {
		this.stringProvider = stringProvider;
		this.gson = gson;
		this.clazz = clazz;

	}

	protected Gson createGson() {
		throw new IllegalAccessError("Not implemented!");
	}

	protected Gson getGson() {
    	return gson;
    }

	@Override
	public Cachable<T> getCachable(FeedRequest request) throws BaseDataException {
		final Cachable<String> cachable = stringProvider.getCachable(request);
		final String json = cachable.value;
		try {
			return Cachable.withValue(cachable, transformString(json));
		}
		catch (final JsonSyntaxException e){
			// Throw a new parse exception so that the data can be refetched from the
			// network if the server gave us corrupt json this time.
			stringProvider.responseInvalid(request);
			throw new ClientDataException("JsonSyntaxException thrown in GsonStringTransformer", e);
		}
	}

	public T getObject(final Response2 rsp) throws ClientDataException {
		// new String(byte[]) decodes with the platform default charset, not the UTF-8 used on the
		// provider path. Malformed JSON is not reported to any provider here.
		final String json = new String(rsp.body);
		try {
			return transformString(json);
		}
		catch (final JsonSyntaxException e){
			throw new ClientDataException("JsonSyntaxException thrown in GsonStringTransformer", e);
		}

	}

	protected T transformString(String json){
		// Gson signals malformed JSON with JsonSyntaxException, which the callers wrap in
		// ClientDataException. For empty input, fromJson returns null.
		return getGson().fromJson(json, clazz);
	}

	private String fileToString(String path) throws IOException {
		FileInputStream file = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the whole file into memory. toString then decodes it with the platform default
		// charset.
		IOUtils.copy(file, new DataOutputStream(out));

		return out.toString();
	}

	public T transformFile(String path){
		try {
			return transformString(fileToString(path));
		} catch (IOException e) {
			e.printStackTrace();
			// Read failures surface as an unchecked IllegalStateException that carries no cause.
			throw new IllegalStateException();
		}

	}

	@Override
	public void responseInvalid(FeedRequest request) {
		stringProvider.responseInvalid(request);
	}

}
