/*
 * Keeps persistent HTTP cookies in an in-memory map keyed by host-only URIs and mirrors it into a
 * serialized file, so cookies survive restarts. Every change made through add, remove, removeAll
 * or clearExpired rewrites the whole file from the map, and readCookies rebuilds the map from it.
 * Only cookies that are neither expired nor session cookies (max age -1) are written or restored.
 * Creation times go into the shared SerializableCookie.cookieCreationDates map. The two
 * addâ¦ToâŠStore methods copy cookies between this store and the JVM-wide default CookieManager
 * store. The constructor also migrates up to two cookies from an older file.
 */
package de.ixravan.util.android;

import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CookieStore which persists the cookies in a file
 */
public class PersistentCookieStore implements CookieStore {
	/**
	 * Gates only the verbose debug logging; warnings and errors are logged regardless.
	 */
	boolean debug = false;
	/**
	 * Always the file ".cookie.ser" directly inside the base path given to the constructor.
	 */
	private File cookieFile;
	/**
	 * Directory holding the older ".cookie.ser" read once by readOldCookies during construction.
	 */
	private File oldCookieFilePath;
	/**
	 * Host prefix used by insertApacheCookie to build the URIs under which migrated cookies are
	 * stored.
	 */
	private String site;
	
	/**
	 * Mapping between the URIs and the associated cokkies.
	 * We have all cookies in memory to speed up up the store.
	 * We don't need to parse the whole cookie file any time.
	 */
	private Map<URI, Set<HttpCookie>> cookies = new HashMap<URI, Set<HttpCookie>>();

	/**
	 * Creates a new Peristent cookie store using the given base path.
	 * @param basePath Path where the cookie file will be stored.
	 * @throws IOException If the cookie file cannot be created.
	 */
	public PersistentCookieStore(File basePath, File oldPath, String site) throws IOException {
		// Construction order matters: the file is created first, site and the old path are set
		// before migration uses them, and readCookies runs last. Migrated cookies are written to
		// the file by add, so the clear-and-reload in readCookies keeps them.
		if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "creating new cookie store " + this.hashCode());
		basePath.mkdirs();
		cookieFile = new File(basePath.getAbsolutePath() + File.separator + ".cookie.ser");
		if (!cookieFile.exists()) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "cookieFile does not exists -> creating new one! " + this.hashCode());
			// A newly created empty file gets a valid stream header from writeCookies; the map is
			// still empty here, so no cookie objects are written.
			cookieFile.createNewFile();
			writeCookies();
		}
		this.site = site;
		oldCookieFilePath = oldPath;
		// Insert cookie from apache data
		insertApacheCookie(readOldCookies());
		readCookies();
	}
	
	/**
	 * Writes all cookies from the cookie store to the file. Expired and session cookies won't be stored.
	 */
	protected void writeCookies() {
		synchronized (this) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "writeCookies - Writing cookies...");
			try {
				// The file is opened without append, so each call replaces the previous contents
				// with a full snapshot of the map.
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cookieFile));
				for (URI uri : cookies.keySet()) {
					Set<HttpCookie> entries = cookies.get(uri);
					for (HttpCookie cookie : entries) {
						// Session cookies (max age -1) live only in memory and are never written,
						// so they are lost after a restart.
						if (!cookie.hasExpired() && cookie.getMaxAge() != -1) { // Only store not expired / not session cookies
							// Each entry stores its map key with the cookie, so readCookies can
							// put it back under the same effective URI.
							oos.writeObject(new CovertSerializableCookie(uri, cookie));
							if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "writeCookies - Writing cookie " + uri + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
						}
					}
				}
				oos.flush();
				oos.close();
			} catch (IOException e) {
				Log.e(PersistentCookieStore.class.getSimpleName(), "writeCookies - Exception while writing cookies.", e);
			}
		}
	}
	
	/**
	 * Reads all cookies from the cookie file and puts it in a map for faster cookie store access time.
	 */
	protected void readCookies() {
		synchronized (this) {
			if (cookieFile.exists()) {
				// Clearing first makes the file the only source; any cookie added to the map but
				// not yet written is dropped.
				cookies.clear();
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(cookieFile));
					CovertSerializableCookie cookie;
					
					// The loop normally ends with an EOFException at the end of the file rather
					// than a null read, so reaching the end is logged as a warning. A file holding
					// only the stream header, as written for an empty map, ends the loop at once.
					while ((cookie = (CovertSerializableCookie)ois.readObject()) != null) {
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "readCookies - reading cookie URI: " + cookie.getURI().toString() + " name " + cookie.getCookie().getName() + " maxage " + cookie.getCookie().getMaxAge());
						
						if (!cookie.getCookie().hasExpired() && cookie.getCookie().getMaxAge() != -1) { // Ignore expired and session cookies
							if (!cookies.containsKey(cookie.getURI())) {
								cookies.put(cookie.getURI(), new HashSet<HttpCookie>());
							}
							// record the creation date of the restored cookie
							SerializableCookie.cookieCreationDates.put(cookie.getCookie(), System.currentTimeMillis());
							cookies.get(cookie.getURI()).add(cookie.getCookie());
						}
					}
					
				} catch (EOFException e) {
					Log.w(PersistentCookieStore.class.getSimpleName(), "readCookies - end of cookie file " + cookieFile + " reached.");
				} catch (Exception e) {
					Log.e(PersistentCookieStore.class.getSimpleName(), "readCookies - Exception while reading cookies.", e);
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.w(PersistentCookieStore.class.getSimpleName(), "readCookies - Cookie file " + cookieFile + " does not exist.");
			}
		}
	}
	
	/**
	 * Checks the for cookies which are out dated and deletes them.
	 */
	public void clearExpired() {
		synchronized (this) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "clearExpired...");
			boolean removed = false;
			// Resolving the default store may install a new default CookieManager backed by this
			// store as a side effect.
			CookieStore defaultCookieStore = getDefaultCookieStore();
			for (URI uri : cookies.keySet()) {
				Iterator<HttpCookie> cookieIterator = cookies.get(uri).iterator();
				while(cookieIterator.hasNext()) {
					HttpCookie cookie = cookieIterator.next();
					if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "clearExpired - checking cookie URI: " + uri.toString() + " name " + cookie.getName() + " maxAge " + cookie.getMaxAge() + " maxage " + cookie.getMaxAge());
					
					if (cookie.hasExpired()) {
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "clearExpired - Cookie expired URI: " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
						// Removal goes through the iterator so the set can change while it is
						// being walked.
						cookieIterator.remove();
						removed = true;
						
						// Skipped when the default store is this object, because the iterator has
						// already removed the cookie from this map.
						if (defaultCookieStore != null && !defaultCookieStore.equals(this)) {
							if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "clearExpired - Cookie expired and will be removed from default cookie store URI: " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
							defaultCookieStore.remove(uri, cookie);
						}
					}
				}
			}
			
			// The file is rewritten only when at least one cookie was removed, so a call that
			// finds nothing to remove does no disk I/O.
			if (removed) {
				writeCookies();
			}
		}
	}

	@Override
	public List<HttpCookie> getCookies() {
		// Builds a new flat list from all URI sets, so callers can change it without touching the
		// map.
		synchronized (cookies) {
			List<HttpCookie> cookieList = new ArrayList<HttpCookie>();
			for (Set<HttpCookie> cookieSet : cookies.values()) {
				cookieList.addAll(cookieSet);
			}
			return cookieList;
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		if (cookie == null) {
			throw new NullPointerException("Parameter cookie may not be null");
		}
		// An expired cookie is treated as a deletion request, which matches how servers delete
		// cookies by sending a past expiry. remove normalizes the URI itself.
		if (cookie.hasExpired()) { // Drop expired cookies
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "add - Cookie expired URI: " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
			remove(uri, cookie);
			return;
		} else if (cookie.getMaxAge() == -1) { // Ignore session cookies
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "add - Cookie ignored expired URI: " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
			return;
		}
		
		uri = getEffectiveURI(uri);
		if (!cookies.containsKey(uri)) {
			cookies.put(uri, new HashSet<HttpCookie>());
		}
		
		if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "add - adding cookie " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
		
		// Check if the cookie is already in the cookie store
		if (!cookies.get(uri).contains(cookie)) {
			cookies.get(uri).add(cookie);
			// record the creation date of the new cookie
			SerializableCookie.cookieCreationDates.put(cookie,System.currentTimeMillis());
			writeCookies();
		} else {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "add - cookie already in cookie store " + uri.toString() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
			// Removing and then adding replaces the stored instance with the new one, so its new
			// value and max age win; a plain add would keep the old instance.
			cookies.get(uri).remove(cookie);
			cookies.get(uri).add(cookie);
			SerializableCookie.cookieCreationDates.remove(cookie);
			SerializableCookie.cookieCreationDates.put(cookie, System.currentTimeMillis());
			writeCookies();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		synchronized (this) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "get...");
			// Expired cookies are purged before the lookup, so the returned list holds no cookie
			// that had expired at the time of the call.
			clearExpired();
			uri = getEffectiveURI(uri);
			if (!cookies.containsKey(uri)) {
				return new ArrayList<HttpCookie>();
			} else {
				for (HttpCookie cookie : cookies.get(uri)) {
					if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "get - found cookie for " + uri.toString() + " expired: " + cookie.hasExpired() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
				}
				List<HttpCookie> cookiesList = new ArrayList<HttpCookie>();
				// Returns a copy, so changes to the list do not reach the map.
				cookiesList.addAll(cookies.get(uri));
				return cookiesList;
			}
		}
	}

	@Override
	public List<URI> getURIs() {
		List<URI> uris = new ArrayList<URI>();
		// The keys are the normalized host-only URIs built by getEffectiveURI.
		uris.addAll(cookies.keySet());
		return uris;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		uri = getEffectiveURI(uri);
		if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "remove - removing cookie " + uri.toString() + " expired " + cookie.hasExpired() + " name " + cookie.getName() + " maxage " + cookie.getMaxAge());
		
		if (cookies.containsKey(uri)) {
			// A successful removal rewrites the whole file.
			boolean cookieRemoved = cookies.get(uri).remove(cookie);
			if (cookieRemoved) {
				// The creation-time entry is dropped only after a successful removal.
				SerializableCookie.cookieCreationDates.remove(cookie);
				writeCookies();
			}
			return cookieRemoved;
		} else {
			return false;
		}
	}

	@Override
	public boolean removeAll() {
		cookies.clear();
		// The creation-time map is shared through a static field of SerializableCookie, so all its
		// entries are cleared, not only this store's.
		SerializableCookie.cookieCreationDates.clear();
		// The file is rewritten with only a stream header, so a later readCookies finds no
		// cookies.
		writeCookies();
		return true;
	}

	/**
	 * Removes the path, query and fragment and just uses http and the host.
	 * @param uri The uri for which the effective URI is requested.
	 * @return The URI with just http and host.
	 */
	public static URI getEffectiveURI(URI uri) {
		try {
			// Scheme, host, path, query and fragment are rebuilt with only the host kept and the
			// scheme forced to http; port and user info are dropped too.
			uri = new URI("http", uri.getHost(), null, null, null);
		} catch (URISyntaxException e) {
			// Shouldn't happen
		}
		// If building the URI throws URISyntaxException, the caller's URI is returned unchanged.
		return uri;
	}
	
	/**
	 * Adds all cookies in this cookie store to the given default cookie store.
	 * Cookies which already exist in the defaul cookie store will be ignored.
	 *  
	 * @param uri URI for which the cookies should be used.
	 */
	public void addSpringCookiesToDefaultCookieStore(URI uri) {
		if (uri == null) {
			Log.w(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - Given URI is null!");
			return;
		} else {
			uri = getEffectiveURI(uri);
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - URI " + uri);
		}
		
		// Check for existing default cookies
		CookieStore defaultCookieStore = getDefaultCookieStore();
		// Both a missing default store and a default handler that is not a CookieManager make
		// getDefaultCookieStore return null.
		if (defaultCookieStore == null) {
			Log.w(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - Default cookie store is null!");
			return;
		} else if (defaultCookieStore.equals(this)) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - Spring cookie manager is default cookie handler");
			return;
		}
		
		// Search for expired cookie
		boolean removed = false;
		synchronized (cookies) {
			// The default store's list is read before the loop, so a cookie added during the loop
			// is not seen again in the same pass.
			List<HttpCookie> defaultCookies = defaultCookieStore.get(uri);
			List<HttpCookie> springCookies = get(uri);
			if (springCookies != null) {
				for (HttpCookie persistentCookie : springCookies) {
					// A cookie found expired here is not copied, and it sets the flag that
					// triggers a clearExpired pass after the loop.
					if (persistentCookie.hasExpired()) {
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - cookie for URI " + uri + " name " + persistentCookie.getName() + " has expired");
						removed = true;
					} else if (defaultCookies != null && defaultCookies.contains(persistentCookie)) {
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - cookie for URI " + uri + " already exists in default cookie store");
					} else {
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - adding cookie for URI " + uri + " name " + persistentCookie.getName());
						defaultCookieStore.add(uri, persistentCookie);
						if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), defaultCookieStore.get(uri).size() + " cookie for uri " + uri + " in default cookie store");
					}
				}
			} else {
				if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addSpringCookies - No persistent cookies to add to default cookie store");
			}
		}
		
		if (removed) {
			clearExpired();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// Delegates to Object identity, which the equals(this) checks against the default store
		// rely on.
		return super.equals(obj);
	}
	
	/**
	 * Adds all cookies from default cookie store to this cookie store
	 * Cookies which already exist in this store will be ignored.
	 *  
	 * @param uri URI for which the cookies should be used.
	 */
	public void addDefaultCookiesToSpringCookieStore(URI uri) {
		if (uri == null) {
			Log.w(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - Given URI is null!");
			return;
		} else {
			uri = getEffectiveURI(uri);
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - URI " + uri);
		}
		
		// Check for existing default cookies
		CookieStore defaultCookieStore = getDefaultCookieStore();
		if (defaultCookieStore == null) {
			Log.w(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - Default cookie store is null!");
			return;
		} else if (defaultCookieStore.equals(this)) {
			if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - Spring cookie manager is default cookie handler");
			return;
		}
		
		// Search for expired cookie
			synchronized (cookies) {
				List<HttpCookie> defaultCookies = defaultCookieStore.get(uri);
				List<HttpCookie> springCookies = get(uri);
				// Only persistent, unexpired default cookies are copied; session cookies stay in
				// the default store because this store never keeps them.
				if (defaultCookies != null) {
					for (HttpCookie defaultCookie : defaultCookies) {
						if (defaultCookie.hasExpired()) {
							if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - Cookie expired URI: " + uri.toString() + " name " + defaultCookie.getName() + " maxage " + defaultCookie.getMaxAge());
						} else if (defaultCookie.getMaxAge() == -1) { // Ignore session default cookies
							if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - Cookie ignored expired URI: " + uri.toString() + " name " + defaultCookie.getName() + " maxage " + defaultCookie.getMaxAge());
						} else {
							if (springCookies == null) {
								if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - adding cookie for URI " + uri + " name " + defaultCookie.getName());
								// add writes the file on each copied cookie, so copying n cookies
								// rewrites the file n times.
								add(uri, defaultCookie);
								if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - " + get(uri).size() + " cookie for uri " + uri + " in persistent cookie store");
							} else if (springCookies.contains(defaultCookie)) {
								if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - cookie already in cookie store " + uri + " name " + defaultCookie.getName() + " maxage " + defaultCookie.getMaxAge());
							} else {
								if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - adding cookie for URI " + uri + " name " + defaultCookie.getName());
								add(uri, defaultCookie);
								if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - " + get(uri).size() + " cookie for uri " + uri + " in persistent cookie store");
							}
						}
					}
				} else {
					if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "addDefaultCookies - No default cookies to add to persistent cookie store");
				}
			}
	}
	
	private CookieStore getDefaultCookieStore() {
		try {
			// With no default handler, a CookieManager backed by this store becomes the default,
			// so later calls return this and the sync methods stop early.
			if (CookieHandler.getDefault() == null) { // We don't have a default cookie store -> use the spring one
				CookieManager springCookieManager = new CookieManager(this, CookiePolicy.ACCEPT_ALL);
				CookieHandler.setDefault(springCookieManager);
				return this;
			} else if (CookieHandler.getDefault() instanceof CookieManager) {
				CookieManager defaultCookieManager = (CookieManager)CookieHandler.getDefault();
				// Sets the existing default manager to ACCEPT_ALL as a side effect of each lookup.
				defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
				return defaultCookieManager.getCookieStore();
			} else {
				Log.w(PersistentCookieStore.class.getSimpleName(), "getDefaultCookieStore - Default cookie Handler is not an instance of CookieManager: " + CookieHandler.getDefault().getClass().getName());
				return null;
			}
		} catch (SecurityException e) {
			// Lack of permission to read or set the default handler is reported as having no
			// default store.
			Log.w(PersistentCookieStore.class.getSimpleName(), "getDefaultCookieStore - Not allowed to get default cookie handler!");
			return null;
		}
	}
	
	// Reads out the Apache cookies from the old cookie file
	private List<HttpCookie> readOldCookies() {
		
		if(debug){
			Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration start");
		}
		// Creates the old directory if it is missing, so the existence check below simply fails on
		// a fresh install.
		oldCookieFilePath.mkdirs();
		File oldCookieFile = new File(oldCookieFilePath.getAbsolutePath() + File.separator + ".cookie.ser");
		if(!oldCookieFile.exists()) {
			if(debug){
			Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration - No Cookie file exists.");
			}
			// Null tells insertApacheCookie there is nothing to migrate.
			return null;
		}
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(oldCookieFile));
					SerializableCookie cookie;
					// Read only 2 Cookies
					for(int i = 0; i < 2 ; i++){
						// Each object must be a SerializableCookie; anything else raises a
						// ClassCastException and ends up in the generic catch.
						cookie = (SerializableCookie)ois.readObject();
						if(debug){
							Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration start reading");
						}
						cookies.add(cookie.getCookie());
						if(debug){
							Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration - Merging into new cookiestore");
							Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration - Cookie info    Cookie Name: " + cookies.get(cookies.size()-1).getName() + "   Cookie Path: " + cookies.get(cookies.size()-1).getPath() + "   Cookie Domain: " + cookies.get(cookies.size()-1).getDomain() + "   Cookie Maxage: " + cookies.get(cookies.size()-1).getMaxAge() + "   Cookie Comment: " + cookies.get(cookies.size()-1).getComment() + "   Cookie Secury: " + cookies.get(cookies.size()-1).getSecure() + "   Cookie Version: " + cookies.get(cookies.size()-1).getVersion() + "   Cookie CommentURI: " + cookies.get(cookies.size()-1).getCommentURL());
						}
					}
					// The old cookie file is removed after reading, so the migration happens only once
					oldCookieFile.delete();
					// Reached only after two cookies were read; if the file holds fewer,
					// EOFException skips the delete, so the file stays and is read again on the
					// next construction.
					if (debug) Log.d(PersistentCookieStore.class.getSimpleName(), "Cookie Migration Done - old cookie file removed");
					return cookies;
				}catch (EOFException e) {
					Log.w(PersistentCookieStore.class.getSimpleName(), "Cookie Migration - end of old cookie file " + oldCookieFile + " reached.");
					e.printStackTrace();
				}catch (Exception e) {
					Log.e(PersistentCookieStore.class.getSimpleName(), "Cookie Migration ERROR: " + e.toString());
					e.printStackTrace();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Cookies read before an exception are still returned, so a partial migration
				// still inserts them.
				return cookies;
	}
	
	// Adds the migrated cookies for the "ssl-" and the plain host of the site
	private boolean insertApacheCookie(List<HttpCookie> apache_cookies){
		int cut_id;
		// Null (no old file) and an empty list both mean nothing to migrate.
		if(apache_cookies == null || apache_cookies.size() == 0){
			return false;
		}else{
			for(HttpCookie cookie : apache_cookies){
				try {
					cut_id = cookie.getDomain().toString().indexOf(".");
					add(new URI("http://" + "ssl-" + site + cookie.getDomain().toString().substring(cut_id)), cookie);
					add(new URI("http://" + site + cookie.getDomain().toString().substring(cut_id)), cookie);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					// A bad URI stops the loop; cookies added before it are kept.
					return false;
				}
			}
			return true;
		}
	}
	
}
