package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementRequest$InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * Handles a PlayReady join domain request: posts the join domain challenge to the domain controller and installs
 * the response as an entitlement. Subclasses may override the callback methods to react to the outcome.
 */
public class PlayReadyDRMJoinDomainHandler {

  public static String TAG = PlayReadyDRMJoinDomainHandler.class.getSimpleName();

  public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";

  public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";

  public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";

  public static final String SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain";

  public static final String SOAP_ACTION_LEAVE_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain";

  // Set to true if the join domain request should be cancelled.
  protected boolean mPendingActivationCancelled = false;

  protected DRMAgent mDRMAgent;

  /**
   * Default constructor for this class.
   */
  public PlayReadyDRMJoinDomainHandler() {
    // The agent is fetched once here and reused for installing the response, so a handler keeps
    // the agent instance that existed when it was built.
    mDRMAgent = DRMAgent.DRMAgentFactory.getInstance();
    // Fails construction early when no agent is available, instead of failing later inside
    // joinDomain.
    AgentLog.checkNotNull("drmAgent", mDRMAgent);
  }

  /**
   * Each header is removed before it is added so the request carries exactly one Content-type and
   * one SOAPAction, even if setupRequest already set either of them.
   */
  void setupDRMSpecificHttpHeaders(HttpRequestBase httpRequest) {
    // Remove any pre-existing headers to avoid conflicts
    httpRequest.removeHeaders(CONTENT_TYPE_SOAP_HEADER_NAME);

    // Set the correct content type
    httpRequest.addHeader(CONTENT_TYPE_SOAP_HEADER_NAME, CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY);

    // Remove any SOAP action
    httpRequest.removeHeaders(SOAP_ACTION_HEADER_NAME);

    // Set the correct SOAP action for joinDomain
    httpRequest.addHeader(SOAP_ACTION_HEADER_NAME, SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE);
  }

  /**
   * Hook for per-client configuration; with no connection helper the client is used as created.
   */
  protected void setupClient(HttpClient httpClient, URL domainControllerURL) {
    if (AgentLog.connectionHelper != null) {
      AgentLog.connectionHelper.setupClient(httpClient, domainControllerURL);
    }
  }

  /**
   * Runs before setupDRMSpecificHttpHeaders, so any Content-type or SOAPAction set here is
   * replaced by the join domain values.
   */
  protected void setupRequest(URL domainControllerURL, HttpRequestBase request) {
    if (AgentLog.connectionHelper != null) {
      AgentLog.connectionHelper.setupRequest(request, domainControllerURL);
    }
  }

  /**
   * Sends the join domain challenge to the domain controller and installs the response.
   *
   * @param domainControllerURL The URL of the domain controller.
   * @param joinDomainChallenge The full SOAP join domain challenge in XML format.
   */
  public void joinDomain(URL domainControllerURL, String joinDomainChallenge) {
    // If running an interceptor...
    domainControllerURL = rewriteURL(RequestType.PLAYREADY_JOIN_DOMAIN, domainControllerURL);

    AgentLog.logDebug(TAG, "Domain Controller URL: " + domainControllerURL);
    AgentLog.logDebug(TAG, "Join Domain Challenge: " + joinDomainChallenge);
    // Read from the factory on every call, so a configuration change applies to the next join
    // attempt.
    boolean httpsTrustAllSSLCertificates = DRMAgent.DRMAgentFactory.getInstance().getDRMAgentConfiguration().isHttpsTrustAllSSLCertificates();
    HttpClient httpClient = AgentLog.createHttpClient(httpsTrustAllSSLCertificates);
    setupClient(httpClient, domainControllerURL);
    try {
      // toURI throws for URLs that are not valid URIs; that lands in the catch below and is
      // reported through error.
      HttpPost httpRequest = new HttpPost(domainControllerURL.toURI());
      setupRequest(domainControllerURL, httpRequest);
      setupDRMSpecificHttpHeaders(httpRequest);
      httpRequest.setEntity(new StringEntity(joinDomainChallenge));
      // Checked after the request is built but before it is sent, so a cancelled join never
      // reaches the network and no callback fires.
      if (isCancelled()) {
        AgentLog.logDebug(TAG, "Request cancelled, bailing out");
        return;
      }
      long requestStart = System.currentTimeMillis();
      HttpResponse response = httpClient.execute(httpRequest);
      // Duration and status are reported for every response that arrives, including non-200 ones
      // and ones that are later cancelled.
      requestComplete(System.currentTimeMillis() - requestStart, response.getStatusLine().getStatusCode());

      // Runs before the cancellation check and before the body is read, so an override sees the
      // unread entity and should not consume it.
      processResponse(domainControllerURL, response);

      // Cancellation is checked again because it may have been set while the request was in
      // flight; the body is then left unread.
      if (isCancelled()) {
        AgentLog.logDebug(TAG, "Join Domain cancelled on user request, not evaluating response");
        cancelled();
      } else {
        InputStream responseIs = response.getEntity().getContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          // The body is buffered fully in memory so it can be both logged and installed from the
          // same bytes.
          StreamCopier.copy(responseIs, baos, 0, 16192);
        } finally {
          // Consuming the entity releases the underlying connection even when copying fails.
          response.getEntity().consumeContent();

          responseIs.close();
        }
        // The response is decoded as text for logging only
        String responseStr = new String(baos.toByteArray());
        AgentLog.logDebug(TAG, "Received joinDomain response: " + responseStr);
        // Only a 200 response is installed; any other status is reported through error with no
        // exception.
        if (response.getStatusLine().getStatusCode() == 200) {
          // Last cancellation check before installation, after the body has already been read.
          if (isCancelled()) {
            cancelled();
          } else {
            byte[] bytes = baos.toByteArray();
            // Install as entitlement
            mDRMAgent.installEntitlement(new InstallEntitlementRequest(InstallEntitlementRequest$InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE, new ByteArrayInputStream(bytes)));

            // Called only after installEntitlement returns without throwing; a failure there goes
            // to error instead.
            joinDomainInstalled();
          }
        } else {
          AgentLog.logError(TAG, "JoinDomain Error received from remote server: " + response.getStatusLine().getStatusCode());
          error("JoinDomain Error received from remote server" + response.getStatusLine().getStatusCode(), null);
        }
      }
    } catch (Exception e) {
      // Any failure, including a null entity or an install failure, is logged here and also passed
      // to error, which logs it again by default.
      AgentLog.logError(TAG, e.getMessage(), e);
      error(e.getMessage(), e);
    }
  }

  /**
   * Lets a connection helper redirect the request; without one the URL is returned unchanged.
   */
  protected URL rewriteURL(RequestType requestType, URL originalURL) {
    if (AgentLog.connectionHelper != null) {
      return AgentLog.connectionHelper.rewriteURL(requestType, originalURL);
    } else {
      return originalURL;
    }
  }

  /**
   * Indicates whether this join domain request is cancelled.
   *
   * @return <code>true</code> if join domain request is cancelled, <code>false</code> otherwise.
   */
  protected boolean isCancelled() {
    // The flag is a plain field, so a cancel from another thread may not be seen at once.
    return mPendingActivationCancelled;
  }

  /**
   * Marks the join domain as cancelled.
   */
  protected void cancel() {
    mPendingActivationCancelled = true;
  }

  /**
   * Callback method called when the join domain request is cancelled by the
   * user. Does nothing by default.
   */
  protected void cancelled() {
  }

  /**
   * Called when the join domain request has completed. Does nothing by default.
   *
   * @param duration   The duration of the request, in milliseconds.
   * @param statusCode The status code of the request that was completed.
   */
  protected void requestComplete(long duration, int statusCode) {
  }

  /**
   * This method is called when the response for the join domain request comes back.
   *
   * @param drmControllerURL The URL of the domain controller
   * @param response         The raw HTTP response from the join domain
   */
  protected void processResponse(URL drmControllerURL, HttpResponse response) {
    if (AgentLog.connectionHelper != null) {
      AgentLog.connectionHelper.processResponse(response, drmControllerURL);
    }
  }

  /**
   * This method is called once the join domain response has been installed. Does nothing by default.
   */
  protected void joinDomainInstalled() {
  }

  /**
   * This method is called whenever an error occurs while processing the join domain challenge.
   *
   * @param errorMessage The error message from the join domain process
   * @param e            The exception that caused the error, or <code>null</code>
   */
  protected void error(String errorMessage, Exception e) {
    // With a null exception only a generic message is logged; the message argument is not
    // included.
    if (e != null)
      AgentLog.logError(TAG, "Error occurred during join domain: " + e.getMessage(), e);
    else
      AgentLog.logError(TAG, "Error occurred during join domain");
  }
}
