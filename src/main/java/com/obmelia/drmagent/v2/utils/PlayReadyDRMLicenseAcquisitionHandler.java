package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * License acquisition handler for PlayReady. Sends the SOAP license acquisition and acknowledgement requests and
 * joins the domain when the license server requires it.
 */
public class PlayReadyDRMLicenseAcquisitionHandler extends AbstractDRMLicenseAcquisitionHandler {

  public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";

  public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";

  public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";

  public static final String SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";

  public static final String SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense";

  private boolean acknowledgeLicenseAsynchronously = false;

  public PlayReadyDRMLicenseAcquisitionHandler() {
    super(DRMAgent.DRMAgentFactory.getInstance(), DRMScheme.PLAYREADY);
  }

  /**
   * Headers are removed before being added so exactly one SOAPAction and one Content-type are
   * sent, replacing any set by setupRequest.
   */
  @Override
  final void setupDRMSpecificHttpHeaders(HttpRequestBase httpRequest) {
    // Remove any pre-existing headers to avoid conflicts
    httpRequest.removeHeaders(SOAP_ACTION_HEADER_NAME);

    // Remove any pre-existing headers to avoid conflicts
    httpRequest.removeHeaders(CONTENT_TYPE_SOAP_HEADER_NAME);

    // Set the correct SOAP action for license acquisition
    httpRequest.addHeader(SOAP_ACTION_HEADER_NAME, SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE);

    // Set the correct content type
    httpRequest.addHeader(CONTENT_TYPE_SOAP_HEADER_NAME, CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY);
  }

  /**
   * Same pattern as the acquisition headers, but with the acknowledgement SOAP action.
   */
  final void setupLicenseAcknowledgementHeaders(HttpRequestBase httpRequest) {
    // Remove any pre-existing headers to avoid conflicts
    httpRequest.removeHeaders(SOAP_ACTION_HEADER_NAME);

    // Remove any pre-existing headers to avoid conflicts
    httpRequest.removeHeaders(CONTENT_TYPE_SOAP_HEADER_NAME);

    // Set the correct SOAP action for license acknowledgement
    httpRequest.addHeader(SOAP_ACTION_HEADER_NAME, SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE);

    // Set the correct content type
    httpRequest.addHeader(CONTENT_TYPE_SOAP_HEADER_NAME, CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY);
  }

  /**
   * In the case the service request it, acknowledge the license.
   *
   * @return <code>true</code> if will run the acknowledgement in an asynchronous manner, <code>false</code> otherwise.
   */
  public boolean isAcknowledgeLicenseAsynchronously() {
    // Defaults to false, so the acknowledgement runs on the calling thread unless this is changed.
    return acknowledgeLicenseAsynchronously;
  }

  /**
   * Sets whether the license acknowledgement runs on a separate thread.
   *
   * @param acknowledgeLicenseAsynchronously <code>true</code> if it should run the acknowledgement in an asynchronous manner, <code>false</code> otherwise.
   */
  public void setAcknowledgeLicenseAsynchronously(boolean acknowledgeLicenseAsynchronously) {
    this.acknowledgeLicenseAsynchronously = acknowledgeLicenseAsynchronously;
  }

  /**
   * This method is called when the soap error is detected.
   * <p>
   * Should be used to do any additional processing on a error.
   *
   * @param soapError the error in the soap response
   */
  protected void processError(PlayReadySoapError soapError) {
  }

  /**
   * This method is called when the response for the license acquisition comes back.
   * <p/>
   * Should be used to do any additional processing on a license acquisition challenge.
   *
   * @param originalChallengeURL The original URL of the challenge
   * @param response             The raw HTTP response from the license acquisition challenge
   */
  @Override
  protected void processResponse(URL originalChallengeURL, HttpResponse response) {
    try {
      // Only a 500 status is inspected here, since that is how SOAP faults arrive; other statuses
      // pass through untouched.
      if (response.getStatusLine().getStatusCode() == 500) {
        InputStream responseIs = response.getEntity().getContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          StreamCopier.copy(responseIs, baos, 0, 16192);
        } finally {
          // Unlike the success paths, the entity is only closed, not consumed, after copying.
          responseIs.close();
        }
        String responseXml = new String(baos.toByteArray());
        AgentLog.logDebug(TAG, "Received license response: " + responseXml);
        PlayReadySoapError soapError = new PlayReadySoapError(responseXml);
        // The hook sees every SOAP fault before the domain check, whether or not a domain join
        // follows.
        processError(soapError);
        // The null check guards faults that carry no status code.
        if (soapError.getStatusCode() != null && soapError.getStatusCode().equals("0x8004c605")) {
          AgentLog.logDebug(TAG, "License response contains 0x8004c605 (DRM_DOMAIN_REQUIRED)");
          // Install join domain data
          if (joinDomainRequired(baos.toByteArray(), null)) {
            // After joining the domain, retrieve a new challenge and acquire the license again
            String newChallenge = mDRMContent.retrieveChallenge(mDRMContent.getDRMScheme());
            // A retry that fails again with the same fault comes back here, so a domain that never
            // joins can keep retrying.
            acquireLicense(mDRMContent, originalChallengeURL, newChallenge);
          }
        }
      }
    } catch (Exception e) {
      // Errors in fault handling, including the retry, are reported through error rather than
      // thrown to the caller.
      AgentLog.logError(TAG, e.getMessage(), e);
      error(e.getMessage(), e);
    }
  }


  @Override
  protected void licenseAcknowledgementRequested(final URL laURL, final String ackMessage) {
    // The same body runs synchronously or on a new thread, so every callback inside it may fire on
    // either thread.
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        URL challengeURL = rewriteURL(RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT, laURL);
        AgentLog.logDebug(TAG, "License Acknowledgement URL: " + challengeURL);
        AgentLog.logDebug(TAG, "License Acknowledgement Message: " + ackMessage);
        // Create new client for sending the license acknowledgement
        boolean httpsTrustAllSSLCertificates = DRMAgent.DRMAgentFactory.getInstance().getDRMAgentConfiguration().isHttpsTrustAllSSLCertificates();
        HttpClient httpClient = AgentLog.createHttpClient(httpsTrustAllSSLCertificates);
        setupClient(httpClient, challengeURL);
        try {
          // Send the HTTP request
          HttpPost httpRequest = new HttpPost(challengeURL.toURI());
          setupRequest(challengeURL, httpRequest);
          setupLicenseAcknowledgementHeaders(httpRequest);
          httpRequest.setEntity(new StringEntity(ackMessage));
          // Checked before sending, so a cancelled acknowledgement sends nothing and fires no
          // callback.
          if (isCancelled()) {
            AgentLog.logDebug(TAG, "Request cancelled, bailing out");
          } else {
            long requestStart = System.currentTimeMillis();
            HttpResponse response = httpClient.execute(httpRequest);
            long requestEnd = System.currentTimeMillis();

            requestComplete(requestEnd - requestStart, response.getStatusLine().getStatusCode());

            // Let the handler process the raw response
            processResponse(challengeURL, response);

            if (isCancelled()) {
              AgentLog.logDebug(TAG, "Acknowledgement request cancelled on user request, not evaluating response");
              cancelled();
            } else {
              // Unlike the join domain flow, a non-200 status is reported without reading the
              // body.
              if (response.getStatusLine().getStatusCode() == 200) {
                InputStream responseIs = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                  StreamCopier.copy(responseIs, baos, 0, 16192);
                } finally {
                  response.getEntity().consumeContent();

                  responseIs.close();
                }
                // The response is decoded as text for logging only
                String responseStr = new String(baos.toByteArray());
                AgentLog.logDebug(TAG, "Received acknowledgement message: " + responseStr);
                // Checked once more after the body is read, so cancellation during the read
                // suppresses licenseAcknowledged.
                if (isCancelled()) {
                  cancelled();
                } else {
                  licenseAcknowledged();
                }
              } else {
                AgentLog.logError(TAG, "Error received from remote server: " + response.getStatusLine().getStatusCode());
                error("Error received from remote server" + response.getStatusLine().getStatusCode(), null);
              }
            }
          }
        } catch (Exception e) {
          AgentLog.logError(TAG, e.getMessage(), e);
          error(e.getMessage(), e);
        }
      }
    };
    if (acknowledgeLicenseAsynchronously) {
      // The thread is started and not joined; the caller returns before the acknowledgement
      // finishes and cannot catch its errors.
      new Thread(runnable).start();
    } else {
      runnable.run();
    }
  }

  /**
   * This method is called when a domain join is required.
   * <p>
   * This is usually seen when attempting to acquire a license for a protected piece of content.
   * <p>
   * Use this method to handle domain joins.
   *
   * @param joinDomainRequest The license server response that requires the domain join
   * @param customData        Custom data to send with the join domain request.
   * @return <code>true</code> if the domain was joined, <code>false</code> otherwise.
   */
  protected boolean joinDomainRequired(byte[] joinDomainRequest, String customData) {
    AgentLog.logDebug(TAG, "Hit Join Domain required with customData = " + customData);
    // Stays false when constructing or sending the join request throws, so no retry happens then.
    boolean result = false;
    try {
      // Attempt to join the domain
      JoinDomainRequest req = new JoinDomainRequest(joinDomainRequest);
      req.setCustomData(customData);
      result = mDRMAgent.joinDomain(req);
    } catch (Exception e) {
      AgentLog.logError(TAG, e.getMessage(), e);
      error(e.getMessage(), e);
    }
    return result;
  }
}
