/*
 * Manages native libraries: fetches their list from the service, downloads each one, checks its
 * MD5, records it, and loads it on demand after a second MD5 check. launchLibs starts a chain in
 * which each response calls downloadNextLib until no lib is left unretrieved; list and URL
 * requests go through HSSRequestManager, file downloads through RequestManager, and each reply is
 * matched to its step by request id. The lib list and the hasLibList and hasAllLibs flags live in
 * encrypted files through CryptoManager. Status changes go to HSSSecurityListener instances, and
 * getInstance returns null until initialize has run.
 */
package com.cytavex.hss;

import android.content.Context;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Lib;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.xml.URLHandler;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

class HSSLibraryManager  implements HSSRequestListener, IRequestStateChangeListener {

	private static HSSLibraryManager instance = null;
	/**
	 * Read once in the constructor: when set beforehand, the libraries are wiped and the flag
	 * reset instead of downloads being auto-launched.
	 */
	static boolean shouldDeleteLibs = false;

	//libraries information
	private List<Lib> libs = new ArrayList<Lib>();

	private Context context = null;
	private PrefFile prefs = null;
	private HSSRequestManager hssRequestManager = null;
	private RequestManager requestManager = null;
	private HSSAgent agent = null;
	/**
	 * Last status broadcast; loadPreferences sets 3 when every stored lib is retrieved and 0
	 * otherwise.
	 */
	private int status = 0;

	//lib request
	private int libListRequestId = -1;
	/**
	 * These request ids, -1 when nothing is pending, are how responses are routed; stopDownload
	 * resets the list and URL ids so their late answers match nothing.
	 */
	private int libUrlRequestId = -1;
	private int libRequestId = -1;
	private Set<HSSSecurityListener> listeners = new HashSet<HSSSecurityListener>();
	/**
	 * Prevents overlapping download chains: launchLibs sets it, and every end of the chain,
	 * success or failure, clears it.
	 */
	private boolean running = false;

	//xml builder
	private RequestXmlBuilder requestBuilder = null;
	private SecurityManager errorReporter = null;

	//current download
	private Lib currentLib = null;

	/**
	 * Request settings for lib downloads that are not kept in memory, built from
	 * HSSParams.certStoreResource.
	 */
	private HssRequestSettings certStore = null;

	/**
	 * Set only after the constructor has loaded preferences; until then savePreferences refuses to
	 * write and hasAllLibs2 and hasLibList report false, so a half-built state is never persisted.
	 */
	private boolean loaded = false;

	/**
	 * Creates the singleton only on the first call; later calls keep the existing instance and
	 * ignore their arguments.
	 */
	static void initialize(HSSAgent agent, HSSParams hssParams){
		if(instance == null)
			instance = new HSSLibraryManager(agent, hssParams);
	}

	static HSSLibraryManager getInstance(){
		return instance;
	}

	private HSSLibraryManager(HSSAgent agent, HSSParams hssParams){

		this.agent = agent;
		requestBuilder = new RequestXmlBuilder();

		hssRequestManager = HSSRequestManager.getInstance();
		requestManager = RequestManager.getInstance();
		errorReporter = SecurityManager.getInstance();

		//load default preferences
		loadPreferences();

		//certificate store used for lib downloads
		this.context = this.agent.getApplicationContext();
		certStore = new HssRequestSettings(context, hssParams.certStoreResource);

		synchronized (this) {
			loaded = true;
		}

		if(shouldDeleteLibs){
			HSSLog.e("HSSLibraryManager", "asked to delete libs on load");
			shouldDeleteLibs = false;
			redownloadLibs();
		}
		//auto launch download of libs
		else if(this.agent.getParams().downloadLibsRightAway 
				&& !hasAllLibs2()){
			// Auto-start needs both downloadLibsRightAway and at least one missing library.
			launchLibs();
		}
	}

	/**
	 * Reads the encrypted preference file, retrying loadFile with its flag set to true when the
	 * false variant throws, and falls back to empty preferences plus a security event if both
	 * fail. The lib list is deserialized only when the hasLibList preference is set, and any
	 * deserialization failure clears that flag so the list is fetched again on the next launch.
	 */
	private void loadPreferences(){

		CryptoManager crypto = CryptoManager.getInstance();
		// Without a CryptoManager nothing can be read, so the manager starts with empty
		// preferences and no libs.
		if(crypto == null){
			HSSLog.w("HSSLibraryManager", "could not get crypto manager !");
			this.prefs = new PrefFile();
			return;
		}
		
		try{
			if(crypto.hasEncryptedFile("HSSLibraryPrefs")){
			
				HSSLog.d("HSSLibraryManager", "preferences exist");
				
				try{
					prefs = new PrefFile(crypto.loadFile("HSSLibraryPrefs", false));
				}catch(Exception e){
					try{
						prefs = new PrefFile(crypto.loadFile("HSSLibraryPrefs", true));
					}catch(Exception f){
						prefs = new PrefFile();
						if(SecurityManager.getInstance() != null)
							SecurityManager.getInstance().forwardSecurityEvent(3, "HSSLibraryManager could not load its preferences", null);
					}
				}
				
				//load libs
				if(prefs.getValueBool("hasLibList", false)){
					HSSLog.d("HSSLibraryManager", "we have the list of libs");
					byte libsDump[] = crypto.loadFile("HSSLibsList", false);
					if(null == libsDump){
						libsDump = crypto.loadFile("HSSLibsList", true);
					}
					if(libsDump != null){
						ByteArrayInputStream b = new ByteArrayInputStream(libsDump);
						try {
							ObjectInputStream in = new ObjectInputStream(b);
							this.libs = (List<Lib>) in.readObject();
							if(hasAllLibs2()) status = 3;
							else status = 0;
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
							prefs.putBoolean("hasLibList", false);
						} catch (IOException e) {
							e.printStackTrace();
							prefs.putBoolean("hasLibList", false);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							prefs.putBoolean("hasLibList", false);
						}
					}
				}
			}else{
				//no prefs
				this.prefs = new PrefFile();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			this.prefs = new PrefFile();
		}
	}

	/**
	 * Writes the preferences and then the serialized lib list through CryptoManager, locking each
	 * while it is read. An empty list is not written, so after deleteLibs the stored list stays on
	 * disk but is never read back, because hasLibList is false.
	 */
	private void savePreferences(){
		
		synchronized (this) {
			if(!loaded){
				HSSLog.e("HSSLibraryManager", "not saving preferences, not loaded yet");
				return;
			}
		}
		
		//save file container
		try{
			synchronized (prefs) {
				CryptoManager.getInstance().saveFile(prefs.getData(), "HSSLibraryPrefs");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//save data
		if (libs != null && libs.size() > 0){
			synchronized (libs) {
				//save libs
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try {
					ObjectOutputStream out = new ObjectOutputStream(b);
					out.writeObject(libs);
					if(!CryptoManager.getInstance().saveFile(b.toByteArray(), "HSSLibsList")){
						HSSLog.e("HSSLibraryManager", "Could not save lib list");
						if(SecurityManager.getInstance() != null)
							SecurityManager.getInstance().forwardSecurityEvent(3, "could not save data", null);
					}
					out.close();
				} catch ( IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True whenever HSSAgent says libraries are not required; otherwise every lib must be
	 * retrieved, the hasAllLibs preference set and the list non-empty. Example: three libs all
	 * retrieved while hasAllLibs is still false, as between the last download and downloadNextLib
	 * saving the flag, gives false.
	 */
	boolean hasAllLibs2(){
		if(HSSAgent.librariesNotRequired())
			return true;
		if(libs == null || !loaded)
			return false;
		else{
			synchronized (libs) {
				for (Lib lib: libs){
					if(!lib.isRetrieved()){
						return false;
					}
				}
			}
			HSSLog.d("HSSLibraryManager", "hasAllLibs() ? " + (prefs.getValueBool("hasAllLibs", false) && libs.size() > 0) + " count: " + libs.size());
			return prefs.getValueBool("hasAllLibs", false) && libs.size() > 0;
		}
	}

	boolean hasLibList(){
		if(libs == null || !loaded)
			return false;
		else
			return prefs.getValueBool("hasLibList", false);
	}

	void addListener(HSSSecurityListener listener){
		listeners.add(listener);
	}

	void removeListener(HSSSecurityListener listener){
		listeners.remove(listener);
	}

	/**
	 * Stores the status, then calls listeners from a copy of the set so a listener can add or
	 * remove itself during the callback; an exception from one listener does not stop the others.
	 */
	private void notifyStatusChanged(int status){
		this.status = status;
		ArrayList<HSSSecurityListener> listenersCopy = new ArrayList<HSSSecurityListener>(listeners);
		HSSLog.d("HSSLibraryManager", "broadcast library status change to " + listenersCopy.size() + " listeners");
		for(HSSSecurityListener l : listenersCopy)
			try{
				l.onLibraryStatusChanged(status, null);
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Starts the download chain: fetches the lib list first when none is stored, otherwise
	 * broadcasts status 2 and starts on the first unretrieved lib. The running flag turns repeated
	 * calls into no-ops until the chain ends.
	 */
	synchronized void launchLibs(){
	
		HSSLog.d("HSSLibraryManager", "launchLibs");
		
		//security, do not authorize to download libs if already running
		if(running){
			HSSLog.w("HSSLibraryManager", "already running");
			return;
		}

		//check rooted and  FP BLOCKED
		if(!SecurityManager.getInstance().handleRootDetection() ||
				SecurityManager.getInstance().isFpBlocked()){
			HSSLog.e("HSSLibraryManager", "cannot launch download of libs");
			// Refused before running is set, so a later call can try again once the checks pass.
			notifyStatusChanged(4);
			return;
		}
		
		//securing this function
		running = true;
		
		//if one not retrieved yet, check lib list
		if(!hasLibList()){
			HSSLog.d("HSSLibraryManager", "will retrieve lib list");
			requestLibList();
		}
		//else launch download of libs
		else{
			this.status = 2;
			notifyStatusChanged(this.status);
			downloadNextLib();
		}
	}

	/**
	 * Clearing the list and URL ids makes their late responses fall through onHSSRequestComplete
	 * unmatched; the file download itself is cancelled through RequestManager only when a lib list
	 * exists.
	 */
	void stopDownload(){
		if(running){
			libUrlRequestId = libListRequestId = -1;
			running = false;
			notifyStatusChanged(0);
			if(hasLibList()){
				requestManager.cancelRequest(libRequestId, false, true);
			}
		}
	}

	/**
	 * Matches by lib name or, for type 98 entries, by any of their SOB names, returning the first
	 * hit in list order. When hasAllLibs2 holds but the list is empty, preferences are reloaded
	 * from the encrypted store before searching.
	 */
	private Lib findLib(String name){

		if(libs == null){
			if(hasAllLibs2()) loadPreferences();
			return null;
		}

		if(hasAllLibs2() && libs.isEmpty()) loadPreferences();

		synchronized (libs) {
			for(Lib i : libs){
				if(i.getName().equals(name))
					return i;
				else if(i.getType() == 98 && i.getSobNames() != null){
					for(String j : i.getSobNames())
						if(j.equals(name))
							return i;
				}
			}
		}

		return null;
	}

	/**
	 * Returns 1 when the native library was loaded and 0 otherwise. It needs hasAllLibs2, refuses
	 * type 98 and encrypted libs, and requires the file's CUtils.nMS digest to equal the stored
	 * MD5 before System.load is called; a mismatch or a load failure forwards a security event.
	 */
	public int loadLibrary(String libName) {
		if(!hasAllLibs2()) return 0;

		Lib loaded = null;
		loaded = findLib(libName);
		if(loaded == null) return 0;
		if(loaded.getType() == 98) {
			HSSLog.e("HSSLibraryManager", "SOB no longer supported!");
			return 0;
		}
		if(loaded.isEncrypted()) {
			HSSLog.e("HSSLibraryManager", "encrypted libs are no longer supported!");
			return 0;
		}
		try{
			String md5 = CUtils.nMS(loaded.getPath());
			if(md5 == null || !md5.equals(loaded.getMd5())){
				errorReporter.forwardSecurityEvent(3, "wrong md5 for lib " + loaded.getName(), null);
				return 0;
			}
			try{
				System.load(loaded.getPath());
				return 1;
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		errorReporter.forwardSecurityEvent(3, "could not load " + loaded.getName(), null);
		return 0;
	}

	/**
	 * Stops any download, records a stats line, deletes each lib file, empties the list in place
	 * and clears both flags before saving, so the next launchLibs refetches the list from scratch.
	 */
	void deleteLibs(){
		
		//stop if running
		if(running)
			stopDownload();
		
		//if libs is null, nothing to delete
		if (libs == null) return;
		
		//delete files
		synchronized (libs) {
			if (this.libs != null) {
				//report stat
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("e", "hsssdk");
				params.put("m", "drm-certicates-removed");
				HSSStatsManager.getInstance().addLineToStats(1, params);
				
				//delete files
				for (Lib i : libs) {
					try {
						if (i.getPath() != null) {
							// File.delete failing only leaves the file behind; the entry is still
							// removed when the list is cleared.
							new File(i.getPath()).delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				libs.clear(); //really important not to create another object as an other thread may lock on previous object
			}
		}
		
		//update flag
		prefs.putBoolean("hasAllLibs", false);
		prefs.putBoolean("hasLibList", false);
		
		//save prefs
		savePreferences();
	}

	String getLibPath(String name){
		Lib lib = findLib(name);
		if (lib != null) {
			return lib.getPath();
		} else {
			return null;
		}
	}

	boolean isLibInSob(String name){
		Lib lib = findLib(name);
		if (lib != null) {
			return lib.getType() == 98;
		} else {
			return false;
		}
	}

	//###############
	//### REQUESTS
	//###############//
	//lib list
	//	REQUEST
	void requestLibList(){
		// Registers this manager with HSSRequestManager and keeps the returned id so
		// onHSSRequestComplete can recognise the list response.
		HashMap<String, String> headers = new HashMap<String, String>();
		hssRequestManager.registerListener(this);
		libListRequestId = hssRequestManager.addServiceRequest("libsReq", "hss-lite/device", 
				requestBuilder.getLibsRequest(), headers);
	}

	/**
	 * Picks the first unretrieved lib in list order. With none left it persists hasAllLibs,
	 * broadcasts 3 and releases running. Otherwise a lib with a fixed URL is downloaded directly,
	 * while others first request their URL and MD5, which arrive in onHSSRequestComplete.
	 */
	void downloadNextLib(){

		currentLib = null;

		//get current lib to download
		synchronized (libs) {
			for(Lib i : libs){
				if(!i.isRetrieved()){
					currentLib = i;
					break;
				}
			}
		}

		//if none left, callback
		if(currentLib == null){
			prefs.putBoolean("hasAllLibs", true);
			savePreferences();
			HSSLog.i("HSSLibraryManager", "download next lib : has all libs now : " + libs.size());
			notifyStatusChanged(3);
			running = false;
		}	
		//else download lib
		else{

			//if lib has always same url -> reLaunch download
			if(currentLib.hasAlwaysSameUrl()) {
				launchCurrentLibDownload();
			}
			//else retrieve its url
			else{
				//request to get url of content
				currentLib.setStartTime(System.currentTimeMillis());
				HashMap<String, String> headers = new HashMap<String, String>();
				hssRequestManager.registerListener(this);
				libUrlRequestId = hssRequestManager.addServiceRequest("libUrlReq", "hss-lite/device", 
						requestBuilder.getLibUrlRequest(currentLib.getId(), currentLib.getName(), errorReporter.getKeyAndIvXml()), headers);
			}
		}
	}

	/**
	 * Only wipes; nothing is downloaded until launchLibs runs again.
	 */
	void redownloadLibs() {
		HSSLog.w("HSSLibraryManager", "will download libs again !");
		deleteLibs();
		savePreferences();
	}

	/**
	 * Saves preferences first so a URL and MD5 just received are persisted, then requests the file
	 * with the device's authentication headers under a random 16-character hex id. Type 2 libs use
	 * the request overload without the certificate store and are later hashed from the returned
	 * bytes; other types go through certStore and are hashed from the saved file. Any exception
	 * ends the chain with status 4.
	 */
	private void launchCurrentLibDownload(){

		try{
			HSSLog.d("HSSLibraryManager", "launch download of current lib with name " + currentLib.getName());
			String id = Generator.getRandomHexString(16);
			savePreferences();
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-Lgy-Hss-A", HSSAuthentManager.getInstance().getEuuidFromStoredId());
			headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.getInstance().getDeviceId());
			currentLib.setStartTime(System.currentTimeMillis());
			if(currentLib.getType() == 2){
				requestManager.registerStateChangeListener(this);
				libRequestId = requestManager.addRequest(id, currentLib.getUrl(), 0, null, 0, headers);
				HSSLog.d("HSSLibraryManager", "launched download of current lib with name " + currentLib.getName() + ", reqId : " + libRequestId);
			}else{
				requestManager.registerStateChangeListener(this);
				libRequestId = requestManager.addRequest(id, currentLib.getUrl(), 0, null, 0, certStore, true, headers);
				HSSLog.d("HSSLibraryManager", "launched download of current lib with name " + currentLib.getName() + ", reqId : " + libRequestId);
			}
		}catch(Exception e){
			e.printStackTrace();
			running = false;
			notifyStatusChanged(4);
		}
	}

	//###############//
	//### RESPONSES
	//###############//
	//lib list and url
	//	RESPONSE
	@Override
	public void onHSSRequestComplete(int reqId, byte[] data, String filePath) {


		// List and URL replies are parsed as XML; a non-zero response status or an empty URL is
		// handled as a failure in the catch blocks.
		if(reqId == libListRequestId || reqId == libUrlRequestId){

			SAXParserFactory spf = SAXParserFactory.newInstance();

			//lib url
			if(reqId == libUrlRequestId){
				try {
					SAXParser sp = spf.newSAXParser();
					URLHandler urlHandler = new URLHandler();
					ByteArrayInputStream input = new ByteArrayInputStream(data);
					sp.parse(input, urlHandler);
					if(urlHandler.getResponseStatus() != 0){
						throw new Exception("wrong response status");
					}
					currentLib.setUrl(urlHandler.getUrl());
					currentLib.setMd5(urlHandler.getMD5());
					if(currentLib.getUrl() == null || TextUtils.isEmpty(currentLib.getUrl()))
						throw new Exception("url is empty");
					launchCurrentLibDownload();
				} catch (Exception e) {
					e.printStackTrace();
					running = false;
					notifyStatusChanged(4);
				}
			}

			//lib list
			else{
				try {
					SAXParser sp = spf.newSAXParser();
					GetLibsHandler libsHandler = new GetLibsHandler();
					ByteArrayInputStream input = new ByteArrayInputStream(data);
					sp.parse(input, libsHandler);
					if(libsHandler.getResponseStatus() != 0){
						throw new Exception("wrong response status");
					}

					List<Lib> newLibs = libsHandler.getLibs();
					HSSLog.d("HSSLibraryManager", "got " + newLibs.size() + " libs in the response, looking at how many we need to keep");
					// Merges the server list into the stored one with indexOf, so Lib's equals
					// decides identity. Unknown libs are appended, and a known lib is replaced
					// when its stored MD5 is null or differs, or it was never retrieved. A
					// retrieved lib with the same MD5 keeps its entry, so its path and retrieved
					// state survive and it is not downloaded again; stored libs absent from the
					// response remain.
					for (Lib i : newLibs) {

						//check if need to download new lib or not
						int index = -1;
						synchronized (libs) {
							index = libs.indexOf(i);
						}
						if(index < 0){
							synchronized (libs) {
								libs.add(i);
							}
						}
						else {
							Lib current = null;
							synchronized (libs) {
								current = libs.get(index);
							}
							if(current.getMd5() == null || !current.getMd5().equals(i.getMd5()) || !current.isRetrieved()){
								synchronized (libs) {
									libs.set(index, i);
								}
							}
						}

					}
					// Without this check an empty list would go straight to downloadNextLib, which
					// broadcasts status 3 when nothing is left unretrieved.
					if(libs == null || libs.isEmpty()){
						running = false;
						HSSLog.e("HSSLibraryManager", "No libs to download -> error");
						prefs.putBoolean("hasLibList", false);
						notifyStatusChanged(4);
					}else{
						HSSLog.d("HSSLibraryManager", "got " + libs.size() + " libs");
						prefs.putBoolean("hasLibList", true);
						savePreferences();
						notifyStatusChanged(2);
						downloadNextLib();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					running = false;
					prefs.putBoolean("hasLibList", false);
					notifyStatusChanged(4);
				}
			}
		}
		else if(reqId == libRequestId){
			//very simple check for last lib retrieved with app data (saved into cryptomanager)
			String md5 = CUtils.hash(data, "MD5");
			//check md5 of lib
			if(!md5.equals(currentLib.getMd5())){
				// A mismatch drops the stored lib list so the next launch fetches it again; a
				// match stores the bytes in CryptoManager under the lib's name and moves on to the
				// next lib.
				running = false;
				prefs.putBoolean("hasLibList", false);
				notifyStatusChanged(4);
			}else{
				//save in crypto manager
				CryptoManager.getInstance().saveFile(data, currentLib.getName());
				currentLib.setRetrieved(true);
				savePreferences();
				downloadNextLib();
			}
		}
	}

	@Override
	public void onHSSRequestError(int reqId, HSSError error) {

		// Any failure of the three tracked requests clears only hasLibList, leaving hasAllLibs as
		// it was, and ends the chain with status 4.
		if(reqId == libListRequestId || reqId == libUrlRequestId || reqId == libRequestId){
			prefs.putBoolean("hasLibList", false);
			running = false;
			notifyStatusChanged(4);
		}
	}

	//###############//
	//### RESPONSES
	//###############//
	//lib content
	//	RESPONSE
	@Override
	public void onRequestComplete(int reqId, byte[] data, String filePath, Header[] headers) {
		// The MD5 comes from the bytes for type 2 libs and from the file for others. On mismatch
		// the file is deleted and the chain stops; otherwise type 2 bytes are saved in
		// CryptoManager, other types keep their file path, and the next lib is started.
		if(reqId == libRequestId){
			
			HSSLog.d("HSSLibraryManager", "download of lib " + currentLib.getName() + " completed");
			
			//compute md5
			String md5 = null;
			if(currentLib.getType() == 2){
				md5 = CUtils.hash(data, "MD5");
			}else{
				try{
					md5 = CUtils.nMS(filePath);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			//check md5
			if(md5 == null || !md5.equals(currentLib.getMd5())){
				HSSLog.e("HSSLibraryManager", "wront md5 for lib " + currentLib.getName());
				prefs.putBoolean("hasLibList", false);
				FileUtils.deleteFile(filePath);
				running = false;
				notifyStatusChanged(4);
			}
			else{
				
				//test now with next lib
				if(currentLib.getType() == 2){
					//save data
					HSSLog.d("HSSLibraryManager", "saving lib " + currentLib.getName() + " into crypto manager");
					CryptoManager.getInstance().saveFile(data, currentLib.getName());
					//else save path
				}else{
					currentLib.setPath(filePath);
				}
				if(currentLib.getType() == 98){
				}
				currentLib.setRetrieved(true);
				savePreferences();
				// Unregistered after each success; launchCurrentLibDownload registers again for
				// the next file.
				requestManager.unregisterStateChangeListener(this);
				downloadNextLib();
			}
		}
	}

	@Override
	public void onRequestError(int reqId, RequestErrors error,
			String errorMessage, byte[] response, Header[] headers) {
		//notify app
		if(reqId == libRequestId){
			
			HSSLog.e("HSSLibraryManager", "error downloading lib " + currentLib.getName() + " because of error " + error.name() + " : " + errorMessage);

			// The server body is logged when present, and a failure to turn it into a string is
			// ignored.
			if(response != null) {
				try {
					HSSLog.e("HSSLibraryManager", "response from server: " + new String(response));
				} catch(Exception ex) {
				}
			}

			//	clean preferences
			prefs.putBoolean("hasLibList", false);
			// Unlike onHSSRequestError, this also clears hasAllLibs, so hasAllLibs2 reports false
			// until the list has been fetched and every lib checked again.
			prefs.putBoolean("hasAllLibs", false);
			savePreferences();
			running = false;
			notifyStatusChanged(4);
		}
	}

	//##################//
	//### IRequestStateChangeListener
	//##################//
	@Override
	public void onRequestStarted(int reqId, String tag) {
	}
}
