package uk.co.quarator.rum;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.echo.device.EchoDeviceDataProvider;

/**
 * The Outbox reads from a LinkedBlockingQueue and sends events as HTTP requests to the RUM server.
 * Each RUM event is added to an in-memory queue. This is processed off the main execution thread,
 * so adding an event does not block the caller.
 *
 */
public class Outbox extends Thread {

  final BlockingQueue<RumEvent> queue; 

  static final int MAX_QUEUE_SIZE = 1000;

  static final int CONNECT_TIMEOUT = 5000;
  static final int READ_TIMEOUT = 5000;

  // Injected references to the device status for network checking.
  private EchoDeviceDataProvider device = null;

  // Remote RUM server destination for sending messages.
  private String url =  null;

  // Count of failed event HTTP requests.
  private int failedEventMsgs = 0;

  private HttpParams httpParams = null;


  public Outbox(EchoDeviceDataProvider device, String url)  {
    super();
    this.setName("RumOutboxConsumer");
    this.queue = new LinkedBlockingQueue<RumEvent>(MAX_QUEUE_SIZE);

    httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
    HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
    // The user agent comes from the "http.agent" system property and may be null if that property
    // is unset.
    httpParams.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

    this.device = device;
    this.url = url;
  }

  /**
   * Adds the RumEvent to the Outbox send queue.
   * @param e A RumEvent instance.
   */
  public void add(RumEvent e) {

    // When the queue already holds MAX_QUEUE_SIZE (1000) events, the event is dropped without
    // blocking the caller and only the failure count records it.
    if (!this.queue.offer(e)) {
      incrementFailedEventMsgs();
    }

  }

  /**
   * Begins processing queued events on a background thread.
   */
  @Override
  public void run() {
    while (processQueuedMessage());
  }

  /**
   * Takes one event from the queue and tries to deliver it.
   * @return False if the thread was interrupted while waiting, otherwise true.
   */
  boolean processQueuedMessage() {
    boolean continueExecution = false;
    
    try {
      // Blocking call
      RumEvent e = this.queue.take();
      if (device.isNetworkOnline()) {
        String body = preparePayload(e);
        if (body != null) {
          // A successful send resets the count to zero, so "de" counts failures since the last
          // delivery, not a lifetime total.
          if (send(body)) {
            resetFailedEventMsgs();
          } else {
            incrementFailedEventMsgs();
          }
        } else {
          incrementFailedEventMsgs();
        }
      } else {
        // Offline: still need to update failure count
        incrementFailedEventMsgs();
      }
      // Any outcome except an interrupt keeps the loop in run() going, so delivery errors never
      // stop the thread.
      continueExecution = true;
    } catch (InterruptedException e1) {
      // Failed to read from the queue. Return false to signal termination time.
    }
    return continueExecution;
  }

  /**
   * Prepares the RUM JSON payload for sending to RUM.
   * @return A JSON String instance containing the serialised RUM JSON.
   */
  private String preparePayload(RumEvent event) {

    String payload = null;
    try {

      // The count is stamped on each event just before it is serialised, so every event carries
      // the number of consecutive failures that came before it. A failure to add the label is
      // swallowed, and the event is still sent without it.
      event.addRumLabel("de", Integer.valueOf(this.failedEventMsgs));
      JSONObject jsonObject = event.asJson();
      if (jsonObject != null) {
        JSONArray events = new JSONArray();
        events.put(jsonObject);

        JSONObject payloadJson = new JSONObject();
        payloadJson.put("events", events);
        payload = payloadJson.toString();
      }
    } catch (JSONException e) {
    }
    // Returns null when the event cannot be serialised; the caller counts this as a failed event.
    return payload;
  }

  /**
   * Sends the JSON String instance provided as an HTTP POST entity.
   * @param json A JSON String instance containing the serialised RUM JSON payload.
   * @return True if the server responds with a 200 or 201 code, otherwise false.
   */
  private boolean send(String json) {
    boolean success = false;

    try {

      // A new client is built per event and shares the configured timeouts of 5000 ms for connect
      // and 5000 ms for read.
      HttpClient httpclient = new DefaultHttpClient(httpParams);
      HttpPost httppost = new HttpPost(this.url);
      StringEntity se = new StringEntity(json);
      httppost.setEntity(se);
      httppost.setHeader("Content-type", "application/json");
      HttpResponse response = httpclient.execute(httppost);

      // Integer division maps 200 and 201 to 100, so only those two codes count as success; a 202
      // or any redirect gives 101 and is treated as a failure.
      if (response.getStatusLine().getStatusCode() / 2 == 100) {
        success = true;
      }

    } catch (Exception e) {
    }

    return success;
  }

  /**
   * Increments the failure count for events. The number of failures is added to each
   * sent event as the label "de".
   */
  public synchronized void incrementFailedEventMsgs() {
    failedEventMsgs ++;
  }

  /**
   * Success in prior flush meant that resetFailedEventMsgs() can be called.
   */
  private synchronized void resetFailedEventMsgs() {
    failedEventMsgs = 0;
  }

  /**
   * Provides the event failure count.
   * @return The number of failed events.
   */
  protected int getFailedEventMessageCount() {
    // The read is not synchronized, so a caller on another thread may see a stale value.
    return this.failedEventMsgs;
  }

}
