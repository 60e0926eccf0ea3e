/*
 * Sets up a DRM agent in native code on first use and exposes challenge generation, license
 * installation, rights checks and license deletion through the resulting MSDrmWrapper. It also
 * serves the native layer's credential file reads and writes, backed by CryptoManager storage or
 * app assets. prepare must run before getInstance returns anything but null. generateChallenge and
 * installLicense call ensureAgentReady first, while deleteLicenses and checkRights use whatever
 * wrapper already exists. Work on the wrapper is synchronized on the singleton, and each session
 * runs open, then one operation, then close.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.res.AssetManager;

import com.cytavex.drm.Constraints;
import com.cytavex.drm.MSDrmWrapper;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.splayer.DRMCredentialsHandler;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements DRM credentials handler. It will store and load the
 * needed certificates, generate challenges or install licenses in drm layer
 * 
 * 
 */
class LgyDRMHandler extends AbstractBase implements DRMCredentialsHandler {

	/**
	 * Set only by prepare; null until then.
	 */
	private static LgyDRMHandler instance = null;
	private Context context = null;
	private String pendingKey = null;
	/**
	 * Handle from createStandaloneSDRMContext; zero means creation failed.
	 */
	private int drmContext = 0;
	private MSDrmWrapper drmWrapper = null;

	private LgyDRMHandler(Context context) {
		this.context = context;
		// Loaded at construction, so prepare throws UnsatisfiedLinkError if this library is
		// absent.
		System.loadLibrary("lgyhss");
	}

	public static void prepare(Context context) {
		// Later calls keep the first Context and skip the directory step.
		if (instance != null) {
			return;
		}

		instance = new LgyDRMHandler(context);
		try {
			new File(context.getFilesDir().toString() + "/drm").mkdirs();
		} catch(Exception e) {
			
		}
	}

	public static LgyDRMHandler getInstance() {
		return instance;
	}

	/**
	 * Returns true at once when a wrapper exists. Otherwise it requires an agent, PlayReady
	 * permission and liblgymsdrm.so in the app's native library directory, then loads the native
	 * dependencies and creates a context. If creation yields zero, it wipes the stored state and
	 * retries exactly once. If a context exists but retrieval yields zero, only sdrm.dat is
	 * deleted and the wrapper stays null, so the next call repeats the whole setup.
	 */
	public boolean ensureAgentReady() {
		synchronized (this) {
			HSSLog.d("LgyDRMHandler ", "ensureAgentReady start for handler " + this);
			// check the drm agent availability
			if (drmWrapper != null) {
				HSSLog.d("LgyDRMHandler ", "ensure agent ready : already loaded");
				return true;
			}
			
			if(HSSAgent.getInstance() != null && HSSAgent.getInstance().isPlayreadyAllowed() && new File(context.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists()) {
				HSSLog.d("LgyDRMHandler ", "ensure agent ready : will prepare splayer context");
			} else {
				HSSLog.d("LgyDRMHandler ", "ensure agent ready : Playready not supported");
				return false;
			}

			try {
				new File(context.getFilesDir().toString() + "/drm").mkdirs();
				//load dependencies because we'll need these to prepare sdrm agent
				NativeLibraryLoader.loadVerified(context, "openssl");
				NativeLibraryLoader.loadAndCheck(context, "avutil");
				NativeLibraryLoader.loadAndCheck(context, "avcodec");
				NativeLibraryLoader.loadAndCheck(context, "avformat");
				NativeLibraryLoader.loadAndCheck(context, "swscale");
				NativeLibraryLoader.loadAndCheck(context, "swresample");
				NativeLibraryLoader.loadAndCheck(context, "avfilter");
				NativeLibraryLoader.loadAndCheck(context, "avdevice");
				NativeLibraryLoader.loadVerified(context, "lgyplayer");
				NativeLibraryLoader.loadVerified(context, "lgysplayer");
				
				LgySDRMPlayer.setPRLogsEnabled(HSSAgent.logsEnabled);
				// The context is keyed by the raw SHA-1 of the device id; if the id cannot be
				// obtained, the catch below makes the call return false.
				drmContext = LgySDRMPlayer.createStandaloneSDRMContext(context.getFilesDir().toString() + "/drm", CUtils.sha1HashRaw(HSSAuthentManager.getInstance().getDeviceId()), context);
			} catch (DeviceIdUnavailableException e) {
				e.printStackTrace();
				return false;
			}
			
			if (drmContext != 0) {
				// set credentials handler on this type of context
				LgySDRMPlayer.setCustomDRMCredentialsHandler(drmContext, this);
				
				// retrieve a ready to use context
				int context = LgySDRMPlayer.retrieveDRMContext(this.drmContext);
				
				if (context != 0) {
					// drm is set-up
					drmWrapper = new MSDrmWrapper(context);
				} else {
					// sdrm context creation failed, now removing this one to be able to retry ?
					try {
						new File(this.context.getFilesDir().toString() + "/drm").mkdirs();
						FileUtils.deleteFile(this.context.getFilesDir().toString() + "/drm/sdrm.dat");
					} catch (Exception e) {
						HSSLog.e("LgyDRMHandler ", "could not create SDRM context, try to delete store");
					}
				}
			} else {
				// sdrm context creation failed, now removing this one to be able to retry ?
				HSSLog.e("LgyDRMHandler ", "could not create SDRM context, try to delete store and retry");
				try {
					// Unlike the retrieval-failure branch, this also removes devcert.dat and
					// priv.dat from CryptoManager storage before the second creation attempt.
					FileUtils.deleteFile(this.context.getFilesDir().toString() + "/drm/sdrm.dat");
					CryptoManager.getInstance().deleteEncryptedFile("devcert.dat");
					CryptoManager.getInstance().deleteEncryptedFile("priv.dat");

					new File(context.getFilesDir().toString() + "/drm").mkdirs();
					drmContext = LgySDRMPlayer.createStandaloneSDRMContext(context.getFilesDir().toString() + "/drm", CUtils.sha1HashRaw(HSSAuthentManager.getInstance().getDeviceId()), context);
				} catch (DeviceIdUnavailableException e) {
					e.printStackTrace();
					return false;
				}
				// No further retry follows; a second zero leaves drmWrapper null and the method
				// returns false.
				if (drmContext != 0) {
					// set credentials handler on this type of context
					LgySDRMPlayer.setCustomDRMCredentialsHandler(drmContext, this);
					int context = LgySDRMPlayer.retrieveDRMContext(this.drmContext);
					
					if (context != 0) {
						// drm is set-up
						drmWrapper = new MSDrmWrapper(context);
					}
				} else {
					// somthing's wrong
					HSSLog.e("LgyDRMHandler ", "oups, we really corrupted, aren't we ?");
				}
			} 
			
			HSSLog.d("LgyDRMHandler ", "ensureAgentReady end for handler " + this + ", success = " + (drmWrapper != null));
			return drmWrapper != null;
		}
	}

	/**
	 * Returns the challenge text, or null if the agent is unavailable, the header cannot be
	 * opened, or the wrapper returns nonzero. A caller-supplied kid buffer receives the key id;
	 * without one, a throwaway buffer is passed instead.
	 */
	public String generateChallenge(byte[] contentHeader, byte[] customData, StringBuffer kid) {
		synchronized (this) {
			ensureAgentReady();
			if(drmWrapper == null) {
				return null;
			}

			int ret = -1;
			int openRet = 0;
			openRet = drmWrapper.open(contentHeader);
			if (openRet != 0) {
				HSSLog.w("LgyDRMHandler ", "open header failed: " + openRet);
				return null;
			}

			// empty custom data is passed as null
			if (customData != null && customData.length == 0) {
				HSSLog.w("LgyDRMHandler ", "fixing bug with empty custom data");
				customData = null;
			}

			StringBuffer request = new StringBuffer();
			StringBuffer customDataUrl = new StringBuffer();

			StringBuffer uselessKID = null;
			if (kid == null) {
				uselessKID = new StringBuffer();
				kid = uselessKID;
			}

			// The session is closed before ret is checked, so it is freed on failure as well.
			ret = drmWrapper.generateChallenge(customData, request, kid, customDataUrl);

			// close and free context
			drmWrapper.close();

			if (ret != 0) {
				HSSLog.w("LgyDRMHandler ", "generate challenge failed: " + ret);
				return null;
			}

			return request.toString();
		}
	}

	/**
	 * Returns the wrapper's result, or the fixed codes 7 when no agent is ready and 14 when the
	 * header cannot be opened.
	 */
	public int installLicense(byte[] licenseData, byte[] contentHeader) {
		synchronized (this) {
			ensureAgentReady();
			if(drmWrapper == null) {
				return 7;
			}
			int ret = -1;
			int openRet = 0;

			// open a session using the content header
			openRet = drmWrapper.open(contentHeader);
			if (openRet != 0) {
				HSSLog.w("LgyDRMHandler ", "installDrmDataIntResult: open header failed: " + openRet);
				return 14;
			}

			// The key id filled in here is not returned to the caller.
			StringBuffer kid = new StringBuffer();
			ret = drmWrapper.installLicense(licenseData, kid);

			// close and free the session
			drmWrapper.close();

			return ret;

		}
	}

	/**
	 * Does nothing when kidHexa is null or no agent has been set up; it never calls
	 * ensureAgentReady.
	 */
	public void deleteLicenses(String kidHexa) {
		synchronized (this) {
			if (kidHexa != null && drmWrapper != null) {
				int nbDeleted = drmWrapper.deleteLicenses(kidHexa);
				HSSLog.d("LgyDRMHandler ", "deleted " + nbDeleted + " licenses for content " + kidHexa);
			}
		}
	}

	/**
	 * Allows to get rights of content
	 */
	public synchronized HSSDownloadRights checkRights(byte[] contentHeader) {

		int openRet = drmWrapper.open(contentHeader);

		Constraints contraints = new Constraints();

		// The wrapper fills contraints; any nonzero result yields null rather than partial rights.
		int ret = drmWrapper.checkRights(contraints);

		if (ret != 0) {
			return null;
		}

		String kid = drmWrapper.getKID();

		// Count, start, end and the change-after-first-play flag come from the constraints, and
		// the key id comes from the session opened above.
		return new HSSDownloadRights(contraints.getCount(), contraints.getStart(), contraints.getEnd(), kid, contraints.isChangeAfterFirstPlay());

	}

	/**
	 * Called by the native layer to persist credentials; the file name is passed to CryptoManager
	 * unchanged.
	 */
	@Override
	public void saveData(String fileName, byte[] data) {
		HSSLog.d("LgyDRMHandler ", "saving certs though HSS : " + fileName);
		CryptoManager.getInstance().saveFile(data, fileName);
	}

	@Override
	public byte[] getData(String fileName) {
		HSSLog.d("LgyDRMHandler ", "getting certs though HSS : " + fileName);
		if (HSSAgent.hasLocalCertificates()) {
			boolean asset = false;
			if (fileName.equals("bgroupcert.dat")) {
				asset = true;
			} else if (fileName.equals("devcerttemplate.dat")) {
				asset = true;
			} else if (fileName.equals("priv.dat")) {
				asset = true;
			} else if (fileName.equals("zgpriv.dat")) {
				asset = true;
			}

			if (!asset && CryptoManager.getInstance().hasEncryptedFile(fileName)) {
				HSSLog.d("LgyDRMHandler ", "getting certs (from storage) though HSS : " + fileName);
				byte[] result = CryptoManager.getInstance().loadFile(fileName, false);
				if (result != null) {
					return result;
				}

				return CryptoManager.getInstance().loadFile(fileName, true);
			} else if (asset) {
				HSSLog.d("LgyDRMHandler ", "getting certs (from assets) though HSS : " + fileName);
				return loadAsset(fileName);
			}

			return null;
		}

		byte[] result = CryptoManager.getInstance().loadFile(fileName, false);
		if (result == null) {
			HSSLog.d("LgyDRMHandler ", "trying with encr extension");

			if (fileName.equals("bgroupcert.dat")) {
				// For example, "bgroupcert.dat" becomes "bgroupcert.encr".
				fileName = fileName.replace(".dat", ".encr");
			} else if (fileName.equals("devcerttemplate.dat")) {
				fileName = fileName.replace(".dat", ".encr");
			} else if (fileName.equals("priv.dat")) {
				fileName = fileName.replace(".dat", ".encr");
			} else if (fileName.equals("zgpriv.dat")) {
				fileName = fileName.replace(".dat", ".encr");
			}

			result = CryptoManager.getInstance().loadFile(fileName, false);
		}

		return result;

	}

	/**
	 * Reads the asset in 64-byte chunks into memory; an IOException from opening or reading gives
	 * null.
	 */
	public byte[] loadAsset(String asset) {
		AssetManager assets = context.getAssets();
		byte[] buffer = new byte[64];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = assets.open(asset);

			int read = 0;
			while ((read = in.read(buffer, 0, 64)) > 0) {
				out.write(buffer, 0, read);
			}

			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Time comes from HSSClockManager rather than the device clock.
	 */
	@Override
	public long getTime() {
		return HSSClockManager.getInstance().getTimeMillis();
	}

	private native int jni_get_lib_callback();

}
