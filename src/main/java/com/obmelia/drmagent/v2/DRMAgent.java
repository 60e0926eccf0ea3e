package com.obmelia.drmagent.v2;

import android.content.Context;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.VersionInfo;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The main DRM Agent SDK contract.
 * 
 */
public interface DRMAgent {

	/**
	 * Retrieves the reference to the DRMAgent configuration object associated with the DRM Agent
	 * and returns it.
	 * 
	 * @return Returns a refernce to the configuration object associated with the DRm Agent.
	 */
	public DRMAgentConfiguration getDRMAgentConfiguration();

	/**
	 * Sets a new configuration object.
	 * 
	 * @param configuration Sets the configuration object to the DRM Agent.
	 */
	public void setDRMAgentConfiguration( DRMAgentConfiguration configuration );

	/**
	 * Acquires a license based on the data contained in the AcquireLicenseRequest object instance.
	 * 
	 * @param acquireLicenseRequest A AcquireLicenseRequest object instance that contains the necessary data
	 * for acquiring a license.
	 * @return Returns true if the license has been acquired successfully or false in case of failure.
	 */
	public boolean acquireLicense( AcquireLicenseRequest acquireLicenseRequest );

	/**
	 * Installs an entitlement message.
	 * 
	 * @param installEntitlementRequest A InstallEntitlementRequest object instance that contains the necessary data for
	 * installing an entitlement.
	 * @return Returns an InstallEntitlementResponse object instance which indicates the response of this method invocation.
	 */
	public InstallEntitlementResponse installEntitlement( InstallEntitlementRequest installEntitlementRequest );

	/**
	 * Generates a new DRMContent object instance that can be used for playback.
	 * 
	 * @param uri A URI that points to the content.
	 * @param drmContentFormat Describes the DRM Content format.
	 * 
	 * @return Returns a new DRMContent object instance that can be used for playback.
	 */
	public DRMContent getDRMContent( URI uri, DRMContentFormat drmContentFormat );

	/**
	 * Generates a new DRMContent object instance that can be used for playback.
	 * 
	 * @param uri A URI that points to the content.
	 * @param drmContentFormat Describes the DRM Content format.
	 * @param drmSchemeForPreferredLicenseAcquisition A desired DRM Scheme to be used to perform first license acquisition.
	 * 
	 * @return Returns a new DRMContent object instance that can be used for playback.
	 */
	public DRMContent getDRMContent( URI uri, DRMContentFormat drmContentFormat, DRMScheme drmSchemeForPreferredLicenseAcquisition );

	/**
	 * Generates a new DRMContent object instance that can be used for playback.
	 *
	 * @param data A byte array that holds the content.
	 * @param drmContentFormat Describes the DRM Content format.
	 * @param drmSchemeForPreferredLicenseAcquisition A desired DRM Scheme to be used to perform first license acquisition.
	 *
	 * @return Returns a new DRMContent object instance that can be used for playback.
	 */
	public DRMContent getDRMContent( byte[] data, DRMContentFormat drmContentFormat, DRMScheme drmSchemeForPreferredLicenseAcquisition );

	/**
	 * Retrieves the DRM secure store.
	 * @return Returns a Map object which contains the secure store entries.
	 */
	public Map<String,Object> getDRMSecureStore();

	/**
	 * Adds a DRMCallbackListener object instance to this DRMAgent.
	 * 
	 * @param drmCallbackListener The DRMCallbackListener object instance to add.
	 */
	public void addDRMCallbackListener( DRMCallbackListener drmCallbackListener );

	/**
	 * Removes a DRMCallbackListener object instance from this DRMAgent.
	 * 
	 * @param drmCallbackListener The DRMCallbackListener to remove.
	 */
	public void removeDRMCallbackListener( DRMCallbackListener drmCallbackListener );

	/**
	 * Determines if the DRM Agent is initialized. 
	 * @return Returns true if the DRM Agent is initialized, otherwise false
	 */
	public boolean isInitialized();

	/**
	 * Cleans up all content and its properties that is/can be potentially cached for offline playback.
	 * @param drmPurgeOption The DRMPurgeOption enum instance that specifies what should be cleaned up.
	 */
	public void cleanup( DRMPurgeOption drmPurgeOption );
	
	/**
	 * Resets the DRM database. 
	 * @param drmPurgeOption The DRMPurgeOption enum instance that specifies what should be purged.
	 */
	public void purgeDatabase( DRMPurgeOption drmPurgeOption );

	/**
	 * Updates the revocation data. 
	 * @param drmScheme The DRM scheme whose revocation data is updated.
	 */
	public void updateRevocationData(DRMScheme drmScheme);

	/**
	 * Downloads the content for offline playback.
	 * @param drmContentObject The DRMContent object instance.
	 * @return Returns a UUID object instance for identification purposes.
	 */
	public UUID download( DRMContent drmContentObject );
	
	/**
	 * Cancels all pending downloads and returns the number of pending downloads that were cancelled.
	 * @return Returns the number of pending downloads that were cancelled.
	 */
	public int cancelAllPendingDownloads();
	
	/**
	 * Cancels the provided download.
	 * 
	 * @param downloadId The ID of the download that you'd like to cancel, as returned by the {@link #download(DRMContent)} 
	 * method.
	 * 
	 * @return Returns true if the download was cancelled, false if not.
	 */
	public boolean cancelDownload( UUID downloadId );

	/**
	 * Clears all download data cached.
	 * 
	 * @param uri The URI of the content you'd like to clear cached data for.
	 * 
	 * @return Returns true if the cached data is cleared successfully, otherwise false.
	 */
	public boolean clearCachedData( URI uri );

	/**
	 * Returns a list of DRMContent objects that are currently being downloaded for offline playback.
	 * @return Returns a list of DRMContent objects that are currently being downloaded.
	 */
	public List<DRMContent> retrieveDownloadingDRMContent();

	/**
	 * Returns a list of DRMCacheInfo objects that are currently being downloaded for offline playback
	 * or have already been downloaded.
	 * @return Returns a list of DRMCacheInfo objects.
	 */
	public List<DRMCacheInfo> retrieveDRMCacheInfo();

	/**
	 * Returns the DRMCacheStatus object which provides DRM Cache information.
	 * 
	 * @return A DRMCacheStatus object with information related to the protected content that has been downloaded for
	 * offline playback and their corresponding offline licenses.
	 */
	public DRMCacheStatus retrieveDRMCacheStatus();

	/**
	 * Requests the DRM agent to create a Join Domain Challenge.
	 * 
	 * @param inputStream An InputStream with the input data.
	 * @param domainURL Specifies the Domain URL.
	 * @return Returns a GenerateJoinDomainChallengeResponse object instance which contains all information.
	 */
	public GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge( InputStream inputStream, String domainURL );

	/**
	 * Joins a domain.
	 * 
	 * @param joinDomainRequest A JoinDomainRequest instance which has all necessary information.
	 * 
	 * @return Returns true if the method call was successful, otherwise false.
	 */
	public boolean joinDomain( JoinDomainRequest joinDomainRequest );

	/**
	 * Requests the DRM agent to retrieve information about joined domains.
	 * 
	 * @return A RetrieveJoinedDomainsResponse object array which has information about domains that the device has joined.
	 */
	public RetrieveJoinedDomainsResponse[] retrieveJoinedDomains();

	/**
	 * Retrieves the PlayReady DRM agent Device ID.
	 * @return Returns the PlayReady UUID Device ID.
	 */
	public UUID getPlayReadyDeviceID();
	
	/**
	 * Requests the DRM agent to retrieve the Cache Status info about a URI.
	 * 
	 * @param uri The URI.
	 * @return The DRMCacheState enum instance for the URI.
	 */
	public DRMCacheState isCached( URI uri );

	/**
	 * Adds an HDMI Broadcast Receiver to start listening to HDMI intent events.
	 * @param context The Context instance.
	 */
	public void addHDMIBroadcastReceiver( Context context );

	/**
	 * Removes the HDMI Broadcast Receiver from the calling Context.
	 * @param context The Context instance.
	 */
	public void removeHDMIBroadcastReceiver( Context context );

	/**
	 * Returns an instance of the QOSManager class, that can be used by the developer to get QoS info from the DRMAgent
	 * @return The QOSManager instance.
	 */
	public QOSManager getQOSManager();

	/**
	 * Thread safe factory for {@link DRMAgent} instances.
	 */
	public static final class DRMAgentFactory {

		/**
		 * One lock guards every read and write of mDRMAgent, so creation, release and the "no
		 * instance exists" checks in purgeDatabase and installPKI cannot interleave across
		 * threads.
		 */
		private static Lock mLock = new ReentrantLock();
		/**
		 * Null means no agent exists in this process. It is set only by the three-argument
		 * getInstance and cleared only by releaseInstance.
		 */
		private static DRMAgentImpl mDRMAgent;


		/**
		 * Determines if DRM operations can be expected to be secure on the current device.<br/>
		 * This method is typically called before calling the {@link #getInstance(Context, byte[])} method<br/>
		 *
		 * @param context The context.
		 * @return Returns true if the device is capable of secure operations, otherwise false.
		 */
		public static boolean isSecureDevice(Context context) {
			// This needs no agent instance and takes no lock, so it can be called before
			// getInstance.
			return DRMAgentNativeBridge.isSecureDevice(context);
		}

		/**
		 * Determines if the current device has trusted time or not.
		 *
		 * @param context The context.
		 * @return Returns true if the device has a trusted time, otherwise false.
		 */
		public static boolean isTimeTrusted(Context context) {
			// Like isSecureDevice, this goes straight to the native bridge and needs neither an
			// instance nor the lock.
			return DRMAgentNativeBridge.isTimeTrusted(context);
		}

		/**
		 * Determines if the DRMAgent was initialized in this process yet.
		 *
		 * @return True if the DRM Agent's getInstance() method has already been called at least onece, false otherwise.
		 */
		public static boolean isInitialized() {

			// The lock is taken even for this read so the answer reflects any getInstance or
			// releaseInstance that has completed on another thread.
			mLock.lock();
			try {
				return mDRMAgent != null;

			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Forces the existing DRMDatabase to be completely purged.<br/>
		 * This API should be used in order to perform a clean install<br/>
		 * (in this case it may be used in conjunction with {@link #installPKI(Context, PKIType, InputStream)})<br/>
		 * <br/>
		 * <strong>Note that</strong>:
		 * <ul>
		 * <li>No DRMAgent instance must exist in current process in order to perform a full database purge.</li>
		 * <li>This API should not be used if for a simple clean of metadata information about protected content.</li>
		 * <li>Use {@link DRMAgent#purgeDatabase(DRMPurgeOption)} for that purpose.</li>
		 * </ul>
		 *
		 * @param context The Context instance.
		 * @throws DRMAgentException if a DRMAgent instance was previously created in the calling process and
		 *                           not released. Release any previously instantiated DRMAgent instance and invoke this API again.
		 */
		public static void purgeDatabase(Context context) {
			// The argument is checked before the lock is taken, so a bad call never blocks other
			// callers.
			AgentLog.checkParameter("context", context);

			mLock.lock();

			try {
				// The full purge is refused while an agent exists. Callers must call
				// releaseInstance first, and the check and the reset happen under the same lock so
				// no agent can be created in between.
				if (mDRMAgent != null) {
					throw new DRMAgentException("DRMAgent is already initialized, can not fully purge database",
							DRMError.DRM_ALREADY_INITIALIZED);
				}

				// The reset runs while the lock is held, so a concurrent getInstance waits until
				// the database reset has finished.
				DRMAgentNativeBridge.databaseStoreReset(context);

			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Installs a PKI file. <br/>
		 * <b>Note that</b>: No DRMAgent instance must exist in current process in order to install a PKI file.
		 *
		 * @param context     The Context instance.
		 * @param pkiType     The type of PKI file that will be installed
		 * @param inputStream The InputStream to read.
		 * @throws DRMAgentException if a DRMAgent instance was previously created in the calling process and
		 *                           not released. Release any previously instantiated DRMAgent instance and invoke this API again.
		 */
		public static void installPKI(Context context, PKIType pkiType, InputStream inputStream) {
			AgentLog.checkParameter("context", context);
			AgentLog.checkParameter("pkiType", pkiType);
			AgentLog.checkParameter("inputStream", inputStream);

			mLock.lock();

			try {
				// As with purgeDatabase, PKI installation is refused while an agent is live.
				// Holding the lock keeps a new agent from being built partway through the install.
				if (mDRMAgent != null) {
					throw new DRMAgentException("DRMAgent is already initialized, can not install PKI",
							DRMError.DRM_ALREADY_INITIALIZED);
				}

				// The stream is passed through as is. Reading it, and closing it, are left to the
				// native bridge and the caller.
				DRMAgentNativeBridge.installPKI(context, pkiType, inputStream);

			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Initializes and retrieves the singleton instance of the DRM Agent for the current process. <br/>
		 * <p>
		 * Once retrieved, the DRM Agent instance can be shared among multiple threads and activities for
		 * performing DRM-related operations.<br/>
		 * <br/>
		 * Call {@link #releaseInstance()} when finished to free DRM Agent resources.
		 * </p>
		 * <br/>
		 *
		 * @param context                   The Context instance.
		 * @param runtimeActivationDataBlob A byte array representing the runtime activation data.
		 * @return A ready-to-use DRMAgent instance.
		 * @throws IllegalArgumentException If one of the provided argument is null.
		 * @throws DRMAgentException        If the DRM Agent instance could not be initialized due to a technical issue.
		 */
		public static DRMAgent getInstance(Context context, byte[] runtimeActivationDataBlob) {

			// These checks repeat the ones in the three-argument overload. They fail with the same
			// parameter names before any delegation happens.
			AgentLog.checkParameter("context", context);
			AgentLog.checkParameter("runtimeActivationData", runtimeActivationDataBlob);

			// This overload always asks for DRMLogLevel.NONE. If an agent already exists, the
			// level it was created with stays in effect.
			return getInstance(context, DRMLogLevel.NONE, runtimeActivationDataBlob);
		}

		/**
		 * Retrieves the DRMAgent instance.
		 *
		 * @return DRMAgent
		 * @throws DRMAgentException if the agent is not initialized yet.
		 */
		public static DRMAgent getInstance() {
			mLock.lock();

			try {
				// This overload never creates an agent. It throws until a getInstance call with a
				// context has succeeded and no releaseInstance has followed.
				if (mDRMAgent == null) {
					throw new DRMAgentException("No DRM agent instance available - have you called DRMAgentFactory.getInstance(context,...) in this process yet?");
				}

				return mDRMAgent;

			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Initializes and retrieves the singleton instance of the DRM Agent for the current process.<br/>
		 * <p>
		 * Once retrieved, the DRM Agent instance can be shared among multiple threads and activities for
		 * performing DRM-related operations.<br/>
		 * <br/>
		 * Call {@link #releaseInstance()} when finished to free DRM Agent resources.
		 * </p>
		 * <br/>
		 *
		 * @param context                   The Context instance.
		 * @param drmLogLevel               The DRM Log Level.
		 * @param runtimeActivationDataBlob A byte array representing the runtime activation data.
		 * @return A ready-to-use DRMAgent instance.
		 * @throws IllegalArgumentException If one of the provided argument is null.
		 * @throws DRMAgentException        If the DRM Agent instance could not be initialized due to a technical issue.
		 */
		public static DRMAgent getInstance(Context context, DRMLogLevel drmLogLevel, byte[] runtimeActivationDataBlob) {
			AgentLog.checkParameter("context", context);
			AgentLog.checkParameter("logLevel", drmLogLevel);
			AgentLog.checkParameter("runtimeActivationData", runtimeActivationDataBlob);

			mLock.lock();

			try {
				// Only the first call builds the agent. Later calls return the same instance, and
				// their context, activation data and log level are not applied to it.
				if (mDRMAgent == null) {
					// If the constructor throws, mDRMAgent stays null, so a later call will try to
					// create the agent again.
					mDRMAgent = new DRMAgentImpl(context, runtimeActivationDataBlob, drmLogLevel);
				}

				// This check runs on every call, including those that return an existing instance.
				AgentLog.checkValue(drmLogLevel);
				return mDRMAgent;

			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Disposes this DRMAgent instance and frees all associated resources.
		 */
		public static void releaseInstance() {
			mLock.lock();

			try {
				if (mDRMAgent != null) {

					// Shutdown runs before the field is cleared and while the lock is still held.
					// No thread can get the instance once it is being shut down, and a new one
					// cannot be created until shutdown returns.
					mDRMAgent.shutdown();
					// Clearing the field is what allows purgeDatabase and installPKI again, and
					// lets the next getInstance build a fresh agent. Calling this when nothing
					// exists does nothing.
					mDRMAgent = null;
				}
			} finally {
				mLock.unlock();
			}
		}

		/**
		 * Queries the device to obtain the DRM Agent's version information.
		 *
		 * @return Returns a DRMAgentVersionInfo instance which contains the DRM Agent's version information.
		 */
		public static DRMAgentVersionInfo getDRMVersion() {
			// The result looks like "VERSION (BUILD)"; for example, 1.2 and build 345 give "1.2
			// (345)".
			return new DRMAgentVersionInfo(VersionInfo.NAME,
					VersionInfo.VERSION + " (" + VersionInfo.BUILD + ")");
		}
	}
}
