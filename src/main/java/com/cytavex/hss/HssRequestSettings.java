/*
 * Customizes the default request settings. Downloads go to a lib folder under the app's files
 * directory, existing files are overwritten, content is still returned on error, and data is not
 * kept in memory.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;

/**
 * @hide
 */
class HssRequestSettings extends DefaultRequestSettingsHandler {

	private Context appContext;

	public HssRequestSettings(Context context, int socketTimeout) {
		super(context, socketTimeout);
		// Keeps the application context rather than the caller's context, which may be
		// shorter-lived.
		this.appContext = context.getApplicationContext();
	}

	@Override
	public String getDataDirPath() {
		return appContext.getFilesDir().getAbsolutePath() + "/lib";
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy() {
		return RequestFilePolicies.OVERRIDE;
	}

	@Override
	public boolean getContentOnError() {
		return true;
	}
	
	@Override
	public boolean keepDataInMemory() {
		return false;
	}
}
