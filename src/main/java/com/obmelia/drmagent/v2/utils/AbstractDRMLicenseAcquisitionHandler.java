package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementRequest$InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * <p>
 * Convenience implementation of the {@link com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler}
 * interface which sends the license challenge to the rights issuer and installs the received
 * license.
 * </p>
 */
public abstract class AbstractDRMLicenseAcquisitionHandler implements DRMLicenseAcquisitionHandler {

    public static String TAG = "AbstractDRMLicenseAcquisitionHandler";

    protected URL mRiURL;

    protected DRMAgent mDRMAgent;

    protected DRMContent mDRMContent;

    protected DRMScheme mDRMScheme;

    /**
     * Once set by cancel(), nothing in this class clears it, so later acquisitions on the same
     * handler also stop at the cancel checks.
     */
    protected boolean mPendingActivationCancelled = false;

    /**
     * Creates a new handler for the specified DRM scheme using the specified DRM agent.
     *
     * @param drmAgent the DRM agent to use (must not be null).
     * @param drmScheme the DRM scheme (must not be null).
     */
    public AbstractDRMLicenseAcquisitionHandler(DRMAgent drmAgent, DRMScheme drmScheme) {
        AgentLog.checkNotNull("drmAgent", drmAgent);
        AgentLog.checkNotNull("drmScheme", drmScheme);

        this.mDRMAgent = drmAgent;
        this.mDRMScheme = drmScheme;
    }

    @Override
    public final DRMScheme getRequiredDRMScheme() {
        return mDRMScheme;
    }

    @Override
    public void acquireLicense(DRMContent drmContent, URL licenseAcquisitionUrl, String challenge)  {
        // A rights issuer URL set through setRightsIssuerURL overrides the URL passed in. The
        // request type sent to the helper is PLAYREADY_LICENSE_ACQUISITION for PlayReady content
        // and WMDRM_LICENSE_ACQUISITION for every other scheme.
        licenseAcquisitionUrl = rewriteURL(
                drmContent.getDRMScheme() == DRMScheme.PLAYREADY ?
                        HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION :
                        HTTPConnectionHelper.RequestType.WMDRM_LICENSE_ACQUISITION,
                mRiURL != null ? mRiURL : licenseAcquisitionUrl);

        AgentLog.debug(TAG, "Rights Acquisition URL: " + licenseAcquisitionUrl);
        AgentLog.debug(TAG, "Challenge: " + challenge);

        // The content is stored before the request is built, so subclass hooks called below can
        // read mDRMContent.
        setDRMContent(drmContent);

        final HttpClient httpClient =
                AgentLog.createHttpClient(mDRMAgent.getDRMAgentConfiguration().isHttpsTrustAllSSLCertificates());

        // The client is set up outside the try block, so an exception thrown here reaches the
        // caller instead of error().
        setupClient(httpClient, licenseAcquisitionUrl);

        try {
            final HttpPost request = new HttpPost(licenseAcquisitionUrl.toURI());
            setupRequest(licenseAcquisitionUrl, request);
            setupDRMSpecificHttpHeaders(request);

            final StringEntity stringEntity = new StringEntity(challenge);
            request.setEntity(stringEntity);

            // Returns without calling cancelled(), unlike the two later cancel checks.
            if (isCancelled()) {
                // If we got cancelled while cooking the HTTP request, bail out
                AgentLog.debug(TAG, "Request cancelled, bailing out");
                return;
            }

            final long timeStart = System.currentTimeMillis();
            final HttpResponse response = httpClient.execute(request);
            long duration = System.currentTimeMillis() - timeStart;
            // The duration and status code are reported for every status code, before the cancel
            // check and before the success test.
            requestComplete(duration, response.getStatusLine().getStatusCode());
            processResponse(licenseAcquisitionUrl, response);

            if (isCancelled()) {
                // User wants to interrupt : it doesn't make sense to compute the response
                AgentLog.debug(TAG, "Acquisition cancelled on user request, not evaluating response");
                cancelled();
                return;
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final InputStream inputStream = response.getEntity().getContent();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                try {
                    // Copies the whole body into memory. The buffer is read twice: once as text
                    // for processBodyResponse and once as bytes for installation.
                    StreamCopier.copy(inputStream, baos, 0, 16192);

                } finally {
                    // The entity is consumed and the stream closed even if the copy fails, which
                    // releases the connection.
                    response.getEntity().consumeContent();
                    inputStream.close();
                }

                // The bytes are decoded with the platform default charset. This text is for
                // logging and the hook only; installation uses the raw bytes.
                String content = new String(baos.toByteArray());
                AgentLog.debug(TAG, "Received license response: " + content);
                processBodyResponse(content);

                if (isCancelled()) {
                    // processBodyResponse may have cancelled the acquisition
                    cancelled();
                    return;
                }

                // The type is always PR_LICENSE_RESPONSE, whatever the scheme of the content.
                final InstallEntitlementResponse installEntitlementResponse =
                        mDRMAgent.installEntitlement(new InstallEntitlementRequest(
                                InstallEntitlementRequest$InstallEntitlementRequestType.PR_LICENSE_RESPONSE,
                                new ByteArrayInputStream(baos.toByteArray())));

                AgentLog.debug(TAG, "Install entitlement response: " +
                        installEntitlementResponse.getInstallEntitlementResponseType());

                // Only SUCCESS and LICENSE_ACKNOWLEDGEMENT_REQUESTED reach licenseInstalled().
                // Other types end the method without calling error().
                switch (installEntitlementResponse.getInstallEntitlementResponseType()) {
                    case LICENSE_ACKNOWLEDGEMENT_REQUESTED:
                        String buffer = new String(installEntitlementResponse.
                                getInstallEntitlementResponseBuffer());
                        // The acknowledgement hook runs before licenseInstalled().
                        licenseAcknowledgementRequested(licenseAcquisitionUrl, buffer);
                        break;

                    case SUCCESS:
                        break;

                    default:
                        // Other response types are not reported as installed
                        return;
                }
                licenseInstalled();

            } else {
                // Any status code other than 200 is treated as a failure. The response body is not
                // read here.
                AgentLog.error(TAG,"Error received from remote server: " + response.getStatusLine().getStatusCode());
                error("Error received from remote server" + response.getStatusLine().getStatusCode(), null);
            }

        } catch (Exception e) {
            // Any exception after client setup, including URI conversion and install failures, is
            // logged here and again by the default error().
            AgentLog.error(TAG, e.getMessage(), e);
            error(e.getMessage(), e);
        }
    }

    /**
     * Called when acquisition succeeded, but acknowledgement is required in order to proceed.
     *
     * @param licenseAcquisitionUrl the license acquisition URL.
     * @param stringExtra the acknowledgement data returned by the DRM agent.
     */
    protected void licenseAcknowledgementRequested(URL licenseAcquisitionUrl, String stringExtra) {
        // Do nothing by default
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void licenseAcknowledged() {
    }

    /**
     * Rewrite the specified URL when performing license acquisition if necessary.
     *
     * @param requestType the type of the request.
     * @param url the source url.
     * @return the rewritten url.
     */
    protected URL rewriteURL(HTTPConnectionHelper.RequestType requestType, URL url) {
        // If there is an helper available, we should use it to rewrite the URL, if needed
        if (AgentLog.httpConnectionHelper != null) {
            // The helper is read from a static field, so every handler uses the same helper.
            return AgentLog.httpConnectionHelper.rewriteURL(requestType, url);
        } else {
            // If no connection helper, return existing URL
            return url;
        }
    }

    /**
     * Should be overridden by implementations to insert DRM specific HTTP headers to the given
     * HTTP request.
     *
     * @param httpRequest the HTTP request object to setup.
     */
    void setupDRMSpecificHttpHeaders(HttpRequestBase httpRequest) {
        // No-op by default
    }

    /**
     * Sets up specific headers or parameters on the HTTP client.
     *
     * @param httpClient the HTTP client to set up.
     * @param url the URL that is going to be reached by this client
     */
    protected void setupClient(HttpClient httpClient, URL url) {
        // If there is an helper available, we should use it to setup headers/parameters
        if (AgentLog.httpConnectionHelper != null) {
            AgentLog.httpConnectionHelper.setupClient(httpClient, url);
        }
    }

    /**
     * Sets up specific headers or parameters on the HTTP request.
     *
     * @param url the URL that is going to be reached by this request
     * @param request the HTTP request to set up.
     */
    protected void setupRequest(URL url, HttpRequestBase request) {
        // If there is an helper available, we should use it to setup headers/parameters
        if (AgentLog.httpConnectionHelper != null) {
            AgentLog.httpConnectionHelper.setupRequest(request, url);
        }
    }


    /**
     * Processes the specified HTTP response before looking for the actual agent
     * response in the context of a challenge response protocol.
     *
     * @param url the URL Reached by the agent which gave the specified response.
     * @param httpResponse the HTTP response for this agent.
     */
    protected void processResponse(URL url, HttpResponse httpResponse) {
        // If there is an helper available, we should use it to process the response
        if (AgentLog.httpConnectionHelper != null) {
            AgentLog.httpConnectionHelper.processResponse(httpResponse, url);
        }
    }

    /**
     * Method invoked when a success HTTP response is received from the server.
     * Subclasses can choose to override this method to do additional work with
     * the server response.
     *
     * @param httpResponse the response sent back by the server.
     */
    protected void processBodyResponse(String httpResponse) {
    }


    /**
     * @return true if this request was cancelled, false otherwise.
     */
    protected boolean isCancelled() {
        // A plain field with no synchronization, so a cancel() from another thread is not
        // guaranteed to be seen by the thread doing the acquisition.
        return mPendingActivationCancelled;
    }

    /**
     * Method invoked when acquisition was cancelled.
     */
    protected void cancelled() {
    }

    /**
     * Marks this request as cancelled. Clients should check the value of {@link #isCancelled()} to ensure
     * this request was not cancelled before taking any action.
     */
    protected void cancel() {
        // This only sets the flag. A request already running is not aborted; the flag takes effect
        // at the next check in acquireLicense().
        mPendingActivationCancelled = true;
    }


    /**
     * Method invoked after the DRM license has been installed.
     * Subclasses can choose to override this method to do additional work once
     * the DRM license has been installed ...
     */
    public void licenseInstalled() {
    }

    /**
     * Method invoked when an error occurs during license acquisition.
     *
     * @param msg the error message.
     * @param e the exception which was thrown (can be null).
     */
    protected void error(String msg, Exception e) {
        // By default, simply log the error
        if (e != null) {
            AgentLog.error(TAG, "Error occurred during license acquisition: " + e.getMessage(), e);
        } else {
            AgentLog.error(TAG, "Error occurred during license acquisition");
        }
    }

    /**
     * Called when the license acquisition request has completed, either with success/failure.
     *
     * @param duration the request duration, in ms.
     * @param httpResponseCode the code of the HTTP response received.
     */
    @SuppressWarnings("unused")
    protected void requestComplete(long duration, int httpResponseCode) {
    }

    /**
     * <p>Sets the right issuer URL to use.</p>
     *
     * <p>If set to a non-null value, the URL provided here is used instead of the one passed to
     * {@link #acquireLicense(com.obmelia.drmagent.v2.DRMContent, java.net.URL, String)}.</p>
     *
     * @param newRightsIssuerURL the new rights issuer URL to use (can be null)
     */
    public void setRightsIssuerURL(URL newRightsIssuerURL) {
        this.mRiURL = newRightsIssuerURL;
    }

    /**
     * Sets the DRM content object
     *
     * @param drmContent the DRM content object
     */
    private void setDRMContent(DRMContent drmContent) {
        this.mDRMContent = drmContent;
    }
}
