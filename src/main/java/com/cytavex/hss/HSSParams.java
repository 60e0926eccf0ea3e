/*
 * Plain serializable bag of SDK settings whose public fields callers set directly. Every field
 * carries its default inline, so a newly built instance is already complete. Within the code
 * shown, HSSLibraryManager reads certStoreResource to build the certificate store for library
 * downloads. It also reads downloadLibsRightAway through the agent's params, and its constructor
 * starts library downloads at once when that flag is true and a library is missing.
 */
package com.cytavex.hss;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No checks happen here: numbers such as maxSimultaneousDownloads or maxPayloadSizeForStats are
 * used as set, and modelsForcedWidevineL3 starts as an empty, non-null list that callers can add
 * to.
 */
public class HSSParams implements Serializable
{
	/**
	 * A fixed serial id, so Java serialization does not derive one from the class shape; changing
	 * it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -7044597415078512928L;
	
	/**
	 * If set to true, the SDK will automatically delete expired download assets<br>
	 * default value: false
	 */
	public boolean autoDeleteExpired = false ;
	
	/**
	 * If set to true, the SDK will pause all running downloads as soon as the player starts playing and resume them when it stops<br>
	 * default value: true
	 */
	public boolean pauseDownloadsWhenPlaying = true ;
	
	/**
	 * desired number of simultaneous downloads<br>
	 * default value: 1
	 */
	public int maxSimultaneousDownloads = 1 ;
	
	/**
     * a raw resource id, ex: R.raw.my_cert_store
     */
    public int certStoreResource = 0 ;
	
	/**
	 * If set to true, libraries will be downloaded as soon as the library manager is created.
	 * If set to false, they will be download when first needed
	 * default value : false
	 */
	public boolean downloadLibsRightAway = false ;
	
	/**
	 * If set to true, the SDK will not ask for a save location, force it in {@link #forcedSaveLocation}.
	 * default value : false
	 */
	public boolean autoSelectSaveLocation = false ;
	
	/**
	 * If <code>autoSelectSaveLocation</code> is set to true, all offline contents will be saved there<br>
	 * default value : null
	 */
	public String forcedSaveLocation = null ;
	
	/**
	 * Default network constraints authorization for downloads, a combination of network type flags.<br>
	 * default value : 8
	 */
	public int defaultNetworkConstraints = 8 ;
	
	/**
	 * Display SDK's logs on CAT (Production : MANDATORY TO SET TO <code>FALSE</code>).<br>
	 * default value : false
	 */
	public boolean hssLogsEnabled = false ;
	
	/**
	 * Display player logs on CAT (Production : MANDATORY TO SET TO <code>FALSE</code>)<br>
	 * default value : false 
	 */
	public boolean playerLogsEnabled = false ;


    /**
     * If set to true, the SDK will save verimatrix specific keys when downloading an asset
     * when that asset contains the data.
     * default value: false
     */
    public boolean storeVerimatrixKeysForDownloads = false ;

	/**
	 * If not null, the SDK will append the given text to verimatrix urls for playback.
	 * default value: null
	 */
	public String verimatrixAddress = null;

	/**
	 * If not null, the SDK will check that playback url of verimatrix asset contains that text.
	 *
	 * default value: null
	 */
	public String verimatrixCompany = null;

    /**
     * Set to true to include the "kid" parameter in the <b>digest</b> parameter sent when playing a Marlin MS3 content.
     * default value: false
     */
    public boolean appendKIDToMarlinMS3Url = false ;

    /**
     * Maximum size (in kilo bytes) for the payload data contained in one of the stats requests send by the SDK.<br/>
     * default value: 300
     */
    public int maxPayloadSizeForStats = 300 ;

    /**
     * set it to true to force the content playback generated with Widevine L1 to play with L3 DRM Level
     */
    public boolean forceWidevineL3 = false ;

    /**
     * Force Widevine L3 for models on content generated with Widevine L1
     */
    public ArrayList<String> modelsForcedWidevineL3 = new ArrayList<String>() ;
}
