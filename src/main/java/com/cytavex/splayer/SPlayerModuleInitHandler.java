package com.cytavex.splayer;

/**
 * A DRM module initialization handler.
 * It is used by the LgySDRMPlayer to manage SDRM custom settings.
 */
public interface SPlayerModuleInitHandler {
	
	/**
	 * Tell to LgySDRMPlayer which DRM module you prefer to use for a specific media.
	 * DRM modules can be:
	 * <li> {@link LgySDRMPlayer#MODULE_PLAYREADY}
	 * <li> {@link LgySDRMPlayer#MODULE_MARLIN}
	 * <li> {@link LgySDRMPlayer#MODULE_VERIMATRIX}
	 * @param modules available modules to choose from
	 * @return an int corresponding to one of the modules described in {@link LgySDRMPlayer}.
	 */
	int getPreferedModule(int[] modules);
	
	/**
	 * When a DRM Module is used by the Client App, this method is called back so the App can initiate a context for this module.
	 * @param module The module to use
	 * @param data Used to contain information for the module to use, such as drm credentials
	 * @param contextId (required) used by the thread when 2 media are played at the same time
	 * @return 0 if everything is ok, -1 if not
	 */
	int initModule(int module, byte[] data, int[] contextId);
	/**
	 * Closes the session that initModule opened; contextId is the value initModule returned
	 * through its array.
	 */
	int closeModule(int module, int contextId);

	/**
	 * Allows you to get information from the current DRM context.
	 * @param module The module to use
	 * @param context the current modular context
	 * @param info The information required
	 * @return an object corresponding to the info required
	 */
	Object getSpecificData(int module, int context, int info);
	
	/**
	 * Called when the drm need to know if it can proceed with the SDRM related module.
	 * If the return value is -1, the import or playback won't start !
	 * @param module The module to use
	 * @return 1 if everything is ok, -1 if not
	 */
	int canProceedWithModule(int module);
}
