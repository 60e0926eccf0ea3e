/*
 * Adapts DefaultRequestSettingsHandler with choices fixed at construction: a data directory,
 * whether an existing file is overwritten or resumed, and whether progress and redirect listeners
 * fire. A null directory also acts as the in-memory switch, so getDataDirPath and keepDataInMemory
 * both derive from the same field. Error responses always hand back their content.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;

public class HSSDownloadRequestSettings extends DefaultRequestSettingsHandler {

    private String dataDir = null;
    private boolean existingFileOverride = true;
    private boolean progressListenerEnabled = false;
    private boolean redirectListenerEnabled = false;

    public HSSDownloadRequestSettings(Context ctx, int certStoreId, String dataDir, boolean override, boolean progress, boolean redirect) {
        super(ctx, certStoreId);
        this.dataDir = dataDir;
        this.existingFileOverride = override;
        this.progressListenerEnabled = progress;
        this.redirectListenerEnabled = redirect;
    }

    /**
     * @see com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler#getDataDirPath()
     */
    @Override
    public String getDataDirPath() {
        // Returns an empty string rather than null when no directory was given, which is the same
        // case in which keepDataInMemory reports true.
        return this.dataDir == null ? "" : this.dataDir;
    }

    /**
     * @see com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler#getExistingFilePolicy()
     */
    @Override
    public RequestFilePolicies getExistingFilePolicy() {
        // true maps to OVERRIDE and false to RESUME; no other policy can come out of this class.
        return this.existingFileOverride ? RequestFilePolicies.OVERRIDE : RequestFilePolicies.RESUME;
    }

    /**
     * @see com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler#isProgressListenerEnabled()
     */
    @Override
    public boolean isProgressListenerEnabled() {
        return this.progressListenerEnabled;
    }

    @Override
    public boolean keepDataInMemory() {
        return this.dataDir == null;
    }

    @Override
    public boolean isRedirectListenerEnabled() {
        return this.redirectListenerEnabled;
    }

    @Override
    public boolean getContentOnError() {
        return true;
    }
}
