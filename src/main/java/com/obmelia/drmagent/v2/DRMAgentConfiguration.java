package com.obmelia.drmagent.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration object used to provide a wide array of DRM Agent parameters.
 * 
 */
public abstract class DRMAgentConfiguration {

	/**
	 * Holds the default connection timeout value which is set to 15 seconds.
	 */
	public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15;

	/**
	 * Holds the default data timeout value which is set to 15 seconds.
	 */
	public static final int DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT = 15;

	// Native player options
	private int _nativePlayerBufferSize = -1;

	// HTTP Connection Helper and settings
	private HTTPConnectionHelper _httpConnectionHelper;
	private String _userAgent;
	/**
	 * Both timeouts are in seconds. They start at 15, matching DEFAULT_HTTP_CONNECTION_TIMEOUT and
	 * DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT, though the literal is written out here rather than
	 * taken from those constants.
	 */
	private int _httpConnectionTimeout = 15;
	private int _httpConnectionDataTimeout = 15;
	/**
	 * This flag is false by default and takes part in equals, hashCode and toString like the other
	 * settings.
	 */
	private boolean _httpsTrustAllSSLCertificates = false;

	// Specifies how many seconds the agent should not send an errorEvent caused by the same active key fragment error.
	private int _numSecondsToIgnoreSameError = 3;

	// Specifies whether to ignore or handle Mimetype validation errors 
	private boolean _ignoreMimetypeValidationErrors = true;

	// Specifies where to store cached content
	private String _contentCachePath;

	// Specifies whether to use a Headless HLS player for HLS content
	private boolean _useHeadlessHLS = false;

	/**
	 * A null friendly name and null device properties are both allowed. The device properties map
	 * is only created when it is first read.
	 */
	private String _joinDomainFriendlyName;
	private Map<String,Object> _deviceProperties;

	private DRMLicenseAcquisitionHandler _drmLicenseAcquisitionHandler;

	/**
	 *  QoS enabled
	 */
	protected boolean _qosEnabled = false;

	/**
	 * Offline mode is stored here, but _qosEnabled is read and written only through the abstract
	 * methods that subclasses implement.
	 */
	private boolean _offlineMode = false;


	/**
	 * Retrieves the HTTP data timeout.
	 *
	 * @return Returns the HTTP data timeout.
	 */
	public int getHttpConnectionDataTimeout() {
		return _httpConnectionDataTimeout;
	}

	/**
	 * Sets the HTTP data timeout.
	 *
	 * @param httpConnectionDataTimeout The HTTP data timeout.
	 */
	public void setHttpConnectionDataTimeout( int httpConnectionDataTimeout ) {
		// No range check is made on this value. Any int, including zero or a negative, is stored
		// as given.
		_httpConnectionDataTimeout = httpConnectionDataTimeout;
	}

	/**
	 * Determines whether all HTTPS SSL certificates will be trusted when an SSL handshake occurs.
	 *
	 * @return Returns true if all HTTPS SSL certificates are being trusted, otherwise false.
	 */
	public boolean isHttpsTrustAllSSLCertificates() {
		return _httpsTrustAllSSLCertificates;
	}

	/**
	 * Specifies whether all HTTPS SSL certificates will be trusted when an SSL handshake occurs.
	 *
	 * @param httpsTrustAllSSLCertificates Set to true to have all HTTPS SSL certificates trusted, false otherwise.
	 */
	public void setHttpsTrustAllSSLCertificates( boolean httpsTrustAllSSLCertificates ) {
		_httpsTrustAllSSLCertificates = httpsTrustAllSSLCertificates;
	}

	/**
	 * Retrieves the HTTP connection timeout value in seconds.
	 *
	 * @return Returns the HTTP connection timeout value in seconds.
	 */
	public int getHttpConnectionTimeout() {
		return _httpConnectionTimeout;
	}

	/**
	 * Specifies the HTTP connection timeout value in seconds.
	 *
	 * @param httpConnectionTimeout The HTTP connection timeout value in seconds.
	 */
	public void setHttpConnectionTimeout( int httpConnectionTimeout ) {
		_httpConnectionTimeout = httpConnectionTimeout;
	}

	/**
	 * Retrieves the specified user agent in the configuration so tha the DRMAgent adds it
	 * in the HTTP requests.
	 *
	 * @return Returns the HTTP connection User-Agent property to use.
	 */
	public String getUserAgent() {
		return _userAgent;
	}

	/**
	 * Specifies the User Agent to use for the HTTP requests that the DRMAgent sends out.
	 *
	 * @param userAgent Specifies the User Agent value.
	 */
	public void setUserAgent( String userAgent ) {
		_userAgent = userAgent;
	}

	/**
	 * Retrieves the HTTP Connection Helper.
	 *
	 * @return Returns the HTTP Connection Helper instance.
	 */
	public HTTPConnectionHelper getHttpConnectionHelper()
	{
		return _httpConnectionHelper;
	}

	/**
	 * Sets the HTTP Connection Helper for this DRMAgent Configuration.
	 *
	 * @param httpConnectionHelper The HTTP Connection Helper instance.
	 */
	public void setHttpConnectionHelper( HTTPConnectionHelper httpConnectionHelper ) {
		_httpConnectionHelper = httpConnectionHelper;
	}

	/**
	 * Retrieves the Native Player Buffer size, which is -1 by default.
	 * 
	 * @return Returns the Native Player Buffer size.
	 */
	public int getNativePlayerBufferSize() {
		return _nativePlayerBufferSize;
	}

	/**
	 * Sets the Native Player Buffer size.
	 * 
	 * @param nativeBufferSize Value for buffer size.
	 */
	public void setNativePlayerBufferSize( int nativeBufferSize ) {
		// No validation is done here. The default of -1 is kept until this is called, and any int
		// is accepted.
		_nativePlayerBufferSize = nativeBufferSize;
	}

	/**
	 * Returns the DRMLicenseAcquisitionHandler associated with this DRMAgentConfiguration.
	 *
	 * @return Returns a DRMLicenseAcquisitionHandler instance. May be null if none was previously set.
	 */
	public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
		return _drmLicenseAcquisitionHandler;
	}

	/**
	 * Specifies a DRMLicenseAcquisitionHandler instance to use for license acquisition.
	 *
	 * @param drmLicenseAcquisitionHandler The DRMLicenseAcquisitionHandler instance.
	 */
	public void setDRMLicenseAcquisitionHandler( DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler ) {
		_drmLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
	}

	/**
	 * Returns the content cache path to be used for caching offline content.
	 *
	 * @return The content cache path.
	 */
	public String getContentCachePath() {
		return _contentCachePath;
	}

	/**
	 * Specifies the content cache path to be used for caching offline content.
	 *
	 * @param contentCachePath The content cache path.
	 */
	public void setContentCachePath( String contentCachePath ) {
		_contentCachePath = contentCachePath;
	}

	/**
	 * Returns the number of seconds that we should be ignoring an error for from the same source.
	 *
	 * @return The number of seconds that we should be ignoring an error for from the same source.
	 */
	public int getNumSecondsToIgnoreSameError() {
		return _numSecondsToIgnoreSameError;
	}

	/**
	 * Sets the number of seconds we ignore calling the error listener when getting an error from the
	 * same source, like an active key fragment expired error. Set this to 0 in order to always get notified
	 * about errors.<br/>
	 * Default value is 3 seconds.
	 *
	 * @param numSecondsToIgnoreSameError The number of seconds to ignore the same error.
	 */
	public void setNumSecondsToIgnoreSameError( int numSecondsToIgnoreSameError ) {
		// Zero means every repeated error is reported. Negative values are stored without a check.
		_numSecondsToIgnoreSameError = numSecondsToIgnoreSameError;
	}

	/**
	 * Retrieves whether or not we should use a Headless HLS player implementation.
	 *
	 * @return Returns whether or not we should use a Headless HLS player implementation.
	 */
	public boolean useHeadlessHLS() {
		return _useHeadlessHLS;
	}

	/**
	 * Specifies whether the Headless HLS implementation should be used.
	 *
	 * @param useHeadlessHLS True if the Headless HLS implementation should be used, false overwise.
	 */
	public void setUseHeadlessHLS( boolean useHeadlessHLS ) {
		_useHeadlessHLS = useHeadlessHLS;
	}

	/**
	 * Retrieves the join domain friendly name.
	 *
	 * @return The join domain friendly name.
	 */
	public String getJoinDomainFriendlyName() {
		return _joinDomainFriendlyName;
	}

	/**
	 * Sets the join domain's friendly name.
	 *
	 * @param joinDomainFriendlyName The join domain's frienly name.
	 */
	public void setJoinDomainFriendlyName( String joinDomainFriendlyName )
	{
		_joinDomainFriendlyName = joinDomainFriendlyName;
	}

	/**
	 * Returns the device properties Map.
	 *
	 * @return The device properties Map.
	 */
	public Map<String,Object> getDeviceProperties() {
		// The map is created lazily, so this never returns null. Callers get the live map, and
		// entries they add change this configuration, including its equals and hashCode.
		if ( _deviceProperties == null ) {
			_deviceProperties = new HashMap<String, Object>();
		}

		return _deviceProperties;
	}

	/**
	 * Specifies the device properties.
	 *
	 * @param deviceProperties An instance of the device properties Map.
	 */
	public void setDeviceProperties( Map<String,Object> deviceProperties ) {
		// The given map is copied, so later changes to the caller's map do not affect this
		// configuration. A null argument makes the HashMap copy constructor throw
		// NullPointerException.
		_deviceProperties = new HashMap<String,Object>( deviceProperties );
	}

	/**
	 * Indicates whether the current DRMAgentConfiguration should be equal to the object provided.
	 *
	 * @return Returns true if the object has the same value, false otherwise.
	 */
	@Override
	public boolean equals( Object obj ) {

		if ( this == obj ) return true;

		// Any subclass counts as comparable, so two different subclasses with the same field
		// values are equal.
		if ( !(obj instanceof DRMAgentConfiguration ) ) return false;

		DRMAgentConfiguration that = (DRMAgentConfiguration) obj;

		if ( this._httpConnectionDataTimeout != that._httpConnectionDataTimeout )
			return false;

		if ( this._httpConnectionTimeout != that._httpConnectionTimeout )
			return false;

		if ( this._httpsTrustAllSSLCertificates != that._httpsTrustAllSSLCertificates )
			return false;

		if ( this._ignoreMimetypeValidationErrors != that._ignoreMimetypeValidationErrors )
			return false;

		if ( this._nativePlayerBufferSize != that._nativePlayerBufferSize )
			return false;

		if ( this._numSecondsToIgnoreSameError != that._numSecondsToIgnoreSameError )
			return false;
		
		if ( this._offlineMode != that._offlineMode )
			return false;

		// The protected field is compared directly rather than through isQosEnabled, so a subclass
		// that keeps its own QoS state outside this field is not covered.
		if ( this._qosEnabled != that._qosEnabled )
			return false;

		if ( this._useHeadlessHLS != that._useHeadlessHLS )
			return false;

		if ( this._contentCachePath != null ? !this._contentCachePath.equals( that._contentCachePath ) : that._contentCachePath != null )
			return false;

		// Comparing device properties can give a different answer before and after
		// getDeviceProperties is first called, because that call turns a null map into an empty
		// one.
		if ( this._deviceProperties != null ? !this._deviceProperties.equals( that._deviceProperties ) : that._deviceProperties != null )
			return false;

		if ( this._drmLicenseAcquisitionHandler != null ? !this._drmLicenseAcquisitionHandler.equals( that._drmLicenseAcquisitionHandler ) : that._drmLicenseAcquisitionHandler != null )
			return false;

		if ( this._httpConnectionHelper != null ? !this._httpConnectionHelper.equals( that._httpConnectionHelper ) : that._httpConnectionHelper != null )
			return false;

		if ( this._joinDomainFriendlyName != null ? !this._joinDomainFriendlyName.equals( that._joinDomainFriendlyName ) : that._joinDomainFriendlyName != null )
			return false;

		if ( this._userAgent != null ? !this._userAgent.equals( that._userAgent ) : that._userAgent != null )
			return false;

		return true;
	}

	/**
	 * Returns a hash code value for the current DRMAgentConfiguration object.
	 *
	 * @return Returns a hash code value for the current DRMAgentConfiguration object.
	 */
	@Override
	public int hashCode() {
		int result;

		// Every field used in equals is also used here, so equal configurations always have the
		// same hash. Any field added to one must be added to both.
		result = _nativePlayerBufferSize;
		result = 31 * result + ( _httpConnectionHelper != null ? _httpConnectionHelper.hashCode() : 0 );
		result = 31 * result + ( _userAgent != null ? _userAgent.hashCode() : 0 );
		result = 31 * result + _httpConnectionTimeout;
		result = 31 * result + _httpConnectionDataTimeout;
		result = 31 * result + (_httpsTrustAllSSLCertificates ? 1 : 0);
		result = 31 * result + _numSecondsToIgnoreSameError;
		result = 31 * result + ( _ignoreMimetypeValidationErrors ? 1 : 0 );
		result = 31 * result + ( _contentCachePath != null ? _contentCachePath.hashCode() : 0 );
		result = 31 * result + ( _useHeadlessHLS ? 1 : 0 );
		result = 31 * result + ( _joinDomainFriendlyName != null ? _joinDomainFriendlyName.hashCode() : 0 );
		result = 31 * result + ( _deviceProperties != null ? _deviceProperties.hashCode() : 0 );
		result = 31 * result + ( _drmLicenseAcquisitionHandler != null ? _drmLicenseAcquisitionHandler.hashCode() : 0 );
		result = 31 * result + ( _qosEnabled ? 1 : 0 );
		result = 31 * result + ( _offlineMode ? 1 : 0 );
		return result;
	}

	/**
	 * A string representation of this type
	 *
	 * @return the string representation
	 */
	@Override
	public String toString() {
		return "DRMAgentConfiguration{" +
				"_nativePlayerBufferSize=" + _nativePlayerBufferSize +
				", _httpConnectionHelper=" + _httpConnectionHelper +
				", _userAgent='" + _userAgent + '\'' +
				", _httpConnectionTimeout=" + _httpConnectionTimeout +
				", _httpConnectionDataTimeout=" + _httpConnectionDataTimeout +
				", _httpsTrustAllSSLCertificates=" + _httpsTrustAllSSLCertificates +
				", _numSecondsToIgnoreSameError=" + _numSecondsToIgnoreSameError +
				", _ignoreMimetypeValidationErrors=" + _ignoreMimetypeValidationErrors +
				", _contentCachePath='" + _contentCachePath + '\'' +
				", _useHeadlessHLS=" + _useHeadlessHLS +
				", _joinDomainFriendlyName='" + _joinDomainFriendlyName + '\'' +
				", _deviceProperties=" + _deviceProperties +
				", _drmLicenseAcquisitionHandler=" + _drmLicenseAcquisitionHandler +
				", _qosEnabled=" + _qosEnabled +
				", _offlineMode=" + _offlineMode +
				'}';
	}

	/**
	 * Specifies whether the Offline Mode is active or not.
	 * 
	 * @param offlineMode Set to true if Offline Mode should be active or false if it should be de-activated.
	 */
	public void setOfflineMode(boolean offlineMode)
	{
		_offlineMode = offlineMode;
	}
	
	/**
	 * Retrieves whether the Offline Mode is active or not.
	 * 
	 * @return Returns true if Offline Mode is active or false if it is not.
	 */
	public boolean isOfflineMode()
	{
		return _offlineMode;
	}
	
	/**
	 * Returns whether or not the QOS Manager is enabled.
	 *
	 * @return True if this service is enabled, false otherwise.
	 */
	public abstract boolean isQosEnabled();

	/**
	 * Specifies whether the QOS Manager should be enabled.
	 *
	 * @param enabled True if the service should be enabled, false otherwise.
	 */
	public abstract void setQosEnabled( boolean enabled );

}
