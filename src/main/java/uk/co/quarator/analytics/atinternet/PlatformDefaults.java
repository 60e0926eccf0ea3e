/*
 * Implements EventDelegate by passing analytics and playback events to an AtInternetListener. The
 * constructor keeps the settings map and seeds the listener's default parameters; start then turns
 * the settings into tracker configuration, gets a tracker under a random UUID, adds one media
 * player and attaches the listener. Most playback and screen methods do nothing until start has
 * run, as checked by isActive. The pendingStop flag, set when a play hit goes out and cleared by
 * stop, makes release and loadItem send a stop before the current media is dropped or replaced.
 * setDestination writes the new destination into settings and level 2, and also resets site, log
 * and domain once started.
 */
package uk.co.quarator.analytics.atinternet;

import android.content.Context;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.Tracker;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enums.Destination;
import uk.co.quarator.echo.enums.EventType;
import uk.co.quarator.echo.enums.SessionState;
import uk.co.quarator.echo.interfaces.EventDelegate;
import uk.co.quarator.echo.interfaces.PlaybackTracker;

public class PlatformDefaults implements EventDelegate {
    private Tracker tracker;
    private AtInternetListener listener;
    /**
     * Nothing here changes it, so isActive depends only on started.
     */
    private Boolean isEnabled = true;
    private HashMap<String, String> settings;
    private Media mediaItem;
    /**
     * Set once by start; isActive requires it.
     */
    private Boolean started = false;
    /**
     * True from a play hit until the next stop, so an open play is closed before the media
     * changes.
     */
    private Boolean pendingStop = false;

    public PlatformDefaults(String appName,
                            ApplicationType appType,
                            String versionName,
                            Context context,
                            EchoDeviceDataProvider infoProvider,
                            HashMap<String, String> map,
                            AtInternetListener atInternetListener) {
        // Held by reference, so setDestination's write also changes the caller's map and feeds any
        // later start.
        settings = map;
        listener = atInternetListener;

        String trace = map.get("trace");
        if (trace != null) {
            setTraceId(trace);
        }

        HashMap<String, String> defaultParams = new HashMap<>();

        if (appName != null && !appName.isEmpty()) {
            defaultParams.put("app_name", appName);
        }

        if (appType != null) {
            defaultParams.put("app_type", appType.toString());
        }

        String mlVersion = map.get("ml_version");
        String mlName = map.get("ml_name");

        // Name and version combine as "name-version": "lib" and "2.1" give "lib-2.1", name alone
        // gives "lib-", version alone gives "2.1", and neither leaves the key out.
        String mlFullVersion = "";

        if (mlName != null && !mlName.isEmpty()) {
            mlFullVersion = mlFullVersion + mlName + "-";
        }

        if (mlVersion != null && !mlVersion.isEmpty()) {
            mlFullVersion += mlVersion;
        }

        if(!mlFullVersion.isEmpty()) {
            defaultParams.put("ml_version", mlFullVersion);
        }

        atInternetListener.addParams(defaultParams);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void flush() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {
        // Does nothing before start or when no item is loaded.
        if (!isActive() || mediaItem == null) {
            return;
        }

        // Closes an open play with a stop at position 0 before the listener forgets the item.
        if (pendingStop) {
            stop(0, null);
        }
        listener.clearMedia();
        mediaItem = null;
    }

    @Override
    public void start() {
        // The started check makes repeat calls return early, so only the first creates a tracker.
        if (isEnabled && !started) {
            HashMap<String, Object> params = buildParams(settings);
            // Each successful start asks ATInternet for a tracker under a fresh random name.
            String uuid = UUID.randomUUID().toString();
            tracker = ATInternet.getInstance().getTracker(uuid, params);

            MediaPlayer player = tracker.Players().add();

            listener.attach(tracker, player);

            started = true;
        }
    }

    /**
     * this.mediaItem is assigned first, so setMediaItem sees an item and runs release() before
     * attaching the new one. previousPosition goes to the stop of the old media, sent while a play
     * of it is open, and position to the play of the new.
     */
    @Override
    public void loadItem(Media mediaItem, long position, long previousPosition) {
        this.mediaItem = mediaItem;

        // Before start, stop, setMediaItem and play all return early, but this.mediaItem already
        // holds the new item.
        if (pendingStop) {
            stop(previousPosition, null);
        }
        setMediaItem(mediaItem);
        play(position, null);
    }

    @Override
    public void setPosition(long position) {
        if (!isActive()) {
            return;
        }
        listener.setPosition(position);
    }

    @Override
    public void setMediaItem(Media mediaItem) {
        if (!isActive()) {
            return;
        }

        if (this.mediaItem != null) {
            release();
        }

        this.mediaItem = mediaItem;

        // Falls back to an empty label when the item has no usable identifier.
        String label = getMediaLabel(mediaItem) == null ? "" : getMediaLabel(mediaItem);
        Long durationLong = 0L;

        // The length is divided by 1000, e.g. 125000 gives 125; a zero length stays 0.
        if(mediaItem.getLength() != 0L) {
            durationLong = mediaItem.getLength()/1000;
        }

        Integer duration = clampToInt(durationLong);

        listener.setMedia(mediaItem, label, duration);
    }

    @Override
    public void play(long position, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }

        // A play hit goes out only when the item is not already playing; while buffering, an
        // info(false) hit ends the buffering instead and pendingStop is left as it was.
        if (this.mediaItem == null || !this.mediaItem.isPlaying()) {
            if (this.mediaItem != null && this.mediaItem.isBuffering()) {
                listener.sendInfo(false);
            } else {
                pendingStop = true;
                listener.play();
            }
        }
    }

    @Override
    public void pause(long position, HashMap<String, String> metadata) {
        if (!isActive()) {
          return;
        }

        listener.pause();
    }

    @Override
    public void startBuffering(long position, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }

        listener.sendInfo(true);
    }

    @Override
    public void stop(long position, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }

        // Cleared before the hit so release and loadItem won't send a second stop.
        pendingStop = false;
        listener.stop();
    }

    @Override
    public void seek(long position, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }

        listener.move();
    }

    @Override
    public void onHit(String name, String subject, long position, HashMap<String, String> metadata) {

    }

    @Override
    public void trackScreen(String eventValue, HashMap<String, String> params) {
        if (!isActive()) {
            return;
        }

        listener.sendView(eventValue, params);
    }

    @Override
    public void sendHit(String name, String value, HashMap<String, String> params) {

    }

    @Override
    public void addParams(HashMap<String, String> params) {
        listener.addParams(params);
    }

    @Override
    public void setExtraParams(HashMap<String, String> params) {

    }

    @Override
    public void setCustomKeys(Set<String> keys) {

    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void onEvent(EventType eventType, String value) {

    }

    @Override
    public void onStatus(PlaybackTracker playbackTracker) {

    }

    @Override
    public void setClientId(String clientId) {
        listener.setIdClient(clientId);
    }

    @Override
    public void identify(Session session) {
        // Identified, unexpired sessions send the user id; signed-in sessions that fail that check
        // send the fixed "unidentified-user"; all others unset the visitor. These calls do not
        // check isActive, and the listener ignores them until a tracker is attached.
        if (session.isIdentified() && !session.getState().equals(SessionState.EXPIRED)) {
            listener.setIdentifiedVisitor(session.getUserId());
        } else if (session.isSignedIn()) {
            listener.setIdentifiedVisitor("unidentified-user");
        } else {
            listener.clearIdentifiedVisitor();
        }
    }

    public void setTraceId(String traceId) {
        HashMap<String,String> params = new HashMap<>();
        params.put("trace",traceId);
        listener.addParams(params);
    }

    @Override
    public void setDestination(String destination) {
        // Stored even before start so the next buildParams uses this destination.
        settings.put("destination", destination);
        setLevel2(getSiteId(destination));

        if(isEnabled && started) {
            // The destination string is parsed as the numeric site id.
            listener.setSiteId(Integer.parseInt(destination));
            // Invalid destinations get the same fallback log and domain as buildParams; valid ones
            // use the ati.ssl_log and ati.log settings when present, else the built-in defaults.
            if(!Destination.isValid(destination)) {
                listener.setLog("a1", "a1");
                listener.setDomain("api.media-service.example");
            } else {
                String sslLog = "logws1363";
                String log = "logw363";

                if (settings.get("ati.ssl_log") != null) {
                    sslLog = settings.get("ati.ssl_log");
                }
                if (settings.get("ati.log") != null) {
                    log = settings.get("ati.log");
                }

                listener.setLog(sslLog, log);
                listener.setDomain("ati-host.net");
            }
        }
    }

    @Override
    public void setLevel2(int level2) {
        listener.setLevel2(level2);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onPlayerEvent(HashMap<String, String> event) {

    }

    @Override
    public void onPartnerCall(String url) {

    }

  /**
   * Returns a fresh map with the same defaults that buildParams falls back to when a key is
   * missing.
   */
  public static HashMap<String, String> defaultParams() {
      HashMap<String, String> params = new HashMap<>();
      params.put("ati.log", "logw363");
      params.put("ati.ssl_log", "logws1363");
      params.put("ati.domain", "ati-host.net");
      params.put("ati.pixel_path", "/hit.xiti");
      params.put("destination", Destination.DEFAULT.getValue());
      return params;
  }

  /**
   * Maps settings keys to tracker configuration keys and fills in defaults. An invalid destination
   * replaces log, SSL log and domain whatever the settings say; the pixel path and site are still
   * taken from the map or defaults.
   */
  private static HashMap<String, Object> buildParams(HashMap<String, String> map) {
      HashMap<String, Object> p = new HashMap<>();

      String log = "logw363";
      String logSSL = "logws1363";
      String domain = "ati-host.net";
      String pixelPath = map.get("ati.pixel_path");
      String destination = Destination.DEFAULT.getValue();


      if (map.get("ati.log") != null) {
          log = map.get("ati.log");
      }
      if (map.get("ati.ssl_log") != null) {
          logSSL = map.get("ati.ssl_log");
      }
      if (map.get("ati.domain") != null) {
          domain = map.get("ati.domain");
      }

      if (map.get("destination") != null) {
          destination = map.get("destination");
      }

      if(!Destination.isValid(destination)){
          log = "a1";
          logSSL = "a1";
          domain = "api.media-service.example";
      }

      p.put("log", log);
      p.put("logSSL", logSSL);
      p.put("domain", domain);
      p.put("pixelPath", pixelPath == null ? "/hit.xiti" : pixelPath);
      p.put("site", destination);
      // Identified-visitor data is not persisted by the tracker.
      p.put("persistIdentifiedVisitor", false);

      return p;
  }

  private Boolean isActive() {
      return isEnabled && started;
  }

  /**
   * Clamps to the int range, e.g. 3000000000 gives 2147483647.
   */
  private static int clampToInt(long value) {
      return (int) Math.max(Math.min(Integer.MAX_VALUE, value), Integer.MIN_VALUE);
  }

  /**
   * Returns the first identifier that is both set and valid, in the order version, vpid, episode,
   * clip, service; null when none is.
   */
  private String getMediaLabel(Media mediaItem) {
      if (mediaItem.getVersionIdentifier().isSet() && mediaItem.getVersionIdentifier().isValid()) {
          return mediaItem.getVersionId();
      }
      if (mediaItem.getVpidIdentifier().isSet() && mediaItem.getVpidIdentifier().isValid()) {
          return mediaItem.getVpid();
      }
      if (mediaItem.getEpisodeIdentifier().isSet() && mediaItem.getEpisodeIdentifier().isValid()) {
          return mediaItem.getEpisodeId();
      }
      if (mediaItem.getClipIdentifier().isSet() && mediaItem.getClipIdentifier().isValid()) {
          return mediaItem.getClipId();
      }
      if (mediaItem.getServiceIdentifier().isSet() && mediaItem.getServiceIdentifier().isValid()) {
          return mediaItem.getServiceId();
      }
      return null;
  }

  /**
   * Looks up the destination by its value across all Destination constants; an unknown value gives
   * DEFAULT's level 2.
   */
  private int getSiteId(String destination) {
      for (Destination d : Destination.values()) {
          if (destination.equals(d.getValue())) return d.getLevel2();
      }
      return Destination.DEFAULT.getLevel2();
  }
}
