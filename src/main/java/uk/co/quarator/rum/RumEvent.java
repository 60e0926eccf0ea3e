/*
 * RumEvent holds one event's identifiers plus two label sets and serialises them into a JSON
 * message with short keys. RUM labels go into a JSON object through the chained addRumLabel
 * overloads, and user labels are merged into a lazily created map. asJson builds a new message on
 * each call, so labels added afterwards appear in later output.
 */
package uk.co.quarator.rum;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RumEvent {

  protected static final String RUM_API_VERSION = "1.0.0";

  private long timestamp = 0;
  private String eventId = null;
  private String deviceId = null;
  private String prodName = null;
  private String sessionId = null;
  private HashMap<String, String> userLabels = null;
  private JSONObject rumData = new JSONObject();


  public RumEvent(long timestamp, String prodName, String eventId, String deviceId, String sessionId) {
    this.timestamp = timestamp;
    this.prodName = prodName;
    this.eventId = eventId;
    this.deviceId = deviceId;
    this.sessionId = sessionId;
  }

  /**
   * Returns this so that calls can chain. A JSONException from put is swallowed, which leaves that
   * label unset.
   */
  public RumEvent addRumLabel(String name, String value) {
    try {
      rumData.put(name, value);
    } catch (JSONException e) {
    }
    return this;
  }

  public RumEvent addRumLabel(String name, Boolean value) {
    try {
      rumData.put(name, value);
    } catch (JSONException e) {
    }
    return this;
  }

  public RumEvent addRumLabel(String name, Number value) {
    try {
      rumData.put(name, value);
    } catch (JSONException e) {
    }
    return this;
  }

  /**
   * Duplicate keys take the incoming value. A null map is ignored, so the field stays null until
   * the first non-null map arrives.
   */
  public void addUserLabels(HashMap<String, String> userLabels)  {
    if (userLabels != null) {
      if (this.userLabels == null) {
        this.userLabels = new HashMap<String, String>();
      }
      this.userLabels.putAll(userLabels);
    }
  }

  public JSONObject asJson() {

    JSONObject msg = new JSONObject();
    try {
      msg.put("cv", RUM_API_VERSION);
      msg.put("ts", this.timestamp);
      msg.put("p", this.prodName);
      msg.put("id", this.eventId);
      msg.put("id2", this.deviceId);
      msg.put("sid", this.sessionId);
      msg.put("data", this.rumData);
      // A null userLabels map yields an empty "l" object.
      msg.put("l", this.userLabels == null ? new JSONObject() : new JSONObject(this.userLabels));
    } catch (JSONException e) {
      // Any failed put discards the whole message, so callers must check for null.
      msg = null;
    }
    return msg;
  }

  @Override
  public String toString() {
    String event = null;
    JSONObject json = this.asJson();
    // Returns null rather than text when asJson fails.
    if (this.asJson() != null) {
      event = json.toString();
    }
    return event;
  }

}
