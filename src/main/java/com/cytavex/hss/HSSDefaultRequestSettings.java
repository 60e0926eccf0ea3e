/*
 * Request settings that keep cookies in a BasicCookieStore persisted through CryptoManager. The
 * constructor loads the store from COOKIE_FILE, and saveCookies writes it back with Java object
 * serialization after the superclass saves. Responses override existing files and stay in memory
 * unless setKeepInMemory(false) is called.
 */
package com.cytavex.hss;

import android.content.Context;

import ch.boye.httpclientandroidlib.impl.client.BasicCookieStore;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.security.CryptoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HSSDefaultRequestSettings extends DefaultRequestSettingsHandler {

	public final static String COOKIE_FILE = "hss_default_cookies";

	private CryptoManager cryptoManager = null;
	
	private boolean keepInMemory;


	public HSSDefaultRequestSettings(Context context, int mode) {
		super(context, mode);
		
		// Defaults to true, so keepDataInMemory reports true until setKeepInMemory changes it.
		keepInMemory = true;

		this.cryptoManager = CryptoManager.getInstance();
		this.mBasicCookieStore = new BasicCookieStore();
		this.loadCookies();
	}

	/**
	 * Tries loadFile with false, and if reading or deserializing fails, retries with true. If both
	 * attempts fail, or no file exists, the store starts empty, so mBasicCookieStore is never left
	 * null.
	 */
	private  void loadCookies() {
		if(cryptoManager.hasEncryptedFile(COOKIE_FILE)) {
			ObjectInputStream ois = null;
			ByteArrayInputStream bais = null;

			try {
				bais = new ByteArrayInputStream(cryptoManager.loadFile(COOKIE_FILE, false));
				ois = new ObjectInputStream(bais);

				mBasicCookieStore = (BasicCookieStore) ois.readObject();
			} 

			catch (Exception e) {
				e.printStackTrace();
				
				try {
					bais = new ByteArrayInputStream(cryptoManager.loadFile(COOKIE_FILE, true));
					ois = new ObjectInputStream(bais);

					mBasicCookieStore = (BasicCookieStore) ois.readObject();
				} 
				catch (Exception e1) {
					e1.printStackTrace();
					
					mBasicCookieStore = new BasicCookieStore();
				}
			}
			finally {
				if(bais != null) {
					try {
						bais.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			mBasicCookieStore = new BasicCookieStore();
		}
	}

	@Override
	public synchronized void saveCookies() {
		// Base-class saving runs first. The whole store is then written as one serialized object
		// through CryptoManager.saveFile.
		super.saveCookies();

		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);

			oos.writeObject(mBasicCookieStore);
			oos.flush();

			cryptoManager.saveFile(baos.toByteArray(), COOKIE_FILE);

			oos.close();
		} 

		catch (Exception e) {
			// A serialization or save failure is only logged, and the in-memory store stays as it
			// was.
			e.printStackTrace();
		}
		finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void setKeepInMemory(boolean keepInMemory) {
		this.keepInMemory = keepInMemory;
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy() {
		return RequestFilePolicies.OVERRIDE;
	}

	@Override
	public boolean keepDataInMemory() {
		return keepInMemory;
	}

	@Override
	public String getDataDirPath() {
		return "";
	}

	@Override
	public boolean useCookieStore() {
		return true;
	}

}
