/*
 * Forwards analytics calls to an AT Internet Tracker and its MediaPlayer. attach must run first:
 * it stores both objects, registers this instance as the tracker's listener and creates the
 * LabelCleaner that screen views need. Default parameters build up through addParams and are
 * merged under each view's own parameters, then split into chapter, custom variables and custom
 * objects. setMedia creates one RichMedia for the current item, and the play, pause, stop, info
 * and move calls send their hits through getRichMedia. Tracker warnings and errors are written to
 * EchoDebug.
 */
package uk.co.quarator.analytics.atinternet;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.ParamOption;
import com.atinternet.tracker.RichMedia;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.atinternet.tracker.TrackerListener;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enums.CustomVarKey;
import uk.co.quarator.echo.enums.MediaType2;
import uk.co.quarator.echo.util.EchoDebug;
import uk.co.quarator.analytics.label.LabelCleaner;

public class AtInternetListener implements TrackerListener {

    /**
     * Set by attach and used by setMedia to create the RichMedia entries.
     */
    MediaPlayer player;
    /**
     * Default view parameters from addParams; a later put with the same key overwrites the earlier
     * value, and nothing here removes entries.
     */
    private HashMap<String, String> defaults = new HashMap<>();
    private RichMedia richMedia;
    private Media mediaItem = null;
    private Tracker tracker;
    private LabelCleaner sanitizer;
    /**
     * Applied to every screen view in applyScreenParams; it stays 0 until setLevel2 is called.
     */
    private int level2;

    void attach(Tracker tracker, MediaPlayer player) {
        this.tracker = tracker;
        this.player = player;
        this.tracker.setListener(this);

        sanitizer = new LabelCleaner();

        this.tracker.setHashUserIdEnabled(false, null, true);
    }

    void sendView(String param, HashMap<String, String> params) {
        Screen s = tracker.Screens().add(param);

        // This writes into the caller's map, so the caller sees echo_event afterwards; after
        // merging it is sent as a custom variable or a custom object like any other key.
        params.put("echo_event", "view");
        applyScreenParams(s, params);
        s.sendView();

    }

    /**
     * The persistent option marks idclient as a persistent tracker parameter; before attach this
     * does nothing.
     */
    void setIdClient(String field) {
        if (tracker != null){
            ParamOption options = new ParamOption();
            options.setPersistent(true);
            tracker.setParam("idclient", field, options);
        }
    }

    void setIdentifiedVisitor(String currentId) {
        if (tracker != null) {
            tracker.IdentifiedVisitor().set(currentId);
        }
    }

    void clearIdentifiedVisitor() {
        if (tracker != null) {
            tracker.IdentifiedVisitor().unset();
        }
    }

    void addParams(HashMap<String,String> params) {
        defaults.putAll(params);
    }

    void setSiteId(int siteId) {
        tracker.setSiteId(siteId, null);
    }

    void setDomain(String domain) {
        tracker.setDomain(domain, null);
    }

    /**
     * A non-empty plain log wins; otherwise the SSL value is used for both. For example
     * setLog("x", "") sets the plain log to "x", and setLog("a1", "a1") sets both to "a1".
     */
    void setLog(String logSsl, String log) {
        if (log != null && !log.isEmpty()) {
            tracker.setLog(log, null);
        } else {
            tracker.setLog(logSsl, null);
        }
        tracker.setSecuredLog(logSsl, null);
    }

    void setLevel2(int level2) {
        this.level2 = level2;
    }

    void play() {
        getRichMedia().sendPlay();
    }

    void sendInfo(Boolean buffering) {
        getRichMedia().sendInfo(buffering);
    }

    void pause() {
        getRichMedia().sendPause();
    }

    void stop() {
        getRichMedia().sendStop();
    }

    void move() {
        getRichMedia().sendMove();
    }

    /**
     * On-demand items get a fixed duration, and every other media type uses the live collections
     * with no duration; audio versus everything else picks the audio or video collection.
     */
    void setMedia(Media mediaItem, String label, int duration) {
        this.mediaItem = mediaItem;
        if (mediaItem.getMediaType().equals(MediaType2.ON_DEMAND)) {
            if (mediaItem.getAvType().equals(MediaAvType.AUDIO)) {
                richMedia = player.Audios().add(label, duration);
            } else {
                richMedia = player.Videos().add(label, duration);
            }

        } else {
            if (mediaItem.getAvType().equals(MediaAvType.AUDIO)) {
                richMedia = player.LiveAudios().add(label);
            } else {
                richMedia = player.LiveVideos().add(label);
            }
        }

        richMedia.setMediaTheme1(mediaItem.getMediaType().toString());
        richMedia.setMediaTheme2(mediaItem.getServiceId());

        richMedia.setEmbedded(false);
    }

    /**
     * Needs setMedia to have run; the position is stored on the item, not sent as a hit.
     */
    void setPosition(Long pos) {
        mediaItem.setPosition(pos);
    }

    void clearMedia() {
        mediaItem = null;
    }

    /**
     * Copies the item's level-2 id onto the RichMedia before every hit, so a change on the item is
     * picked up by the next play, pause, stop, info or move.
     */
    RichMedia getRichMedia() {
        if (mediaItem.getMediaLevel2() != null) {
            richMedia.setMediaLevel2(mediaItem.getMediaLevel2().getId());
        }
        return richMedia;
    }

    @Override
    public void buildDidEnd(TrackerListener.HitStatus hitStatus, String hit) {

    }

    @Override
    public void didCallPartner(String url) {

    }

    @Override
    public void saveDidEnd(String hit) {

    }

    @Override
    public void sendDidEnd(TrackerListener.HitStatus hitStatus, String hit) {

    }

    @Override
    public void warningDidOccur(String warning) {
        EchoDebug.log("[TRACKER WARNING] " + warning);
    }

    @Override
    public void errorDidOccur(String error) {
        EchoDebug.log("[TRACKER ERROR] " + error);
    }

    @Override
    public void trackerNeedsFirstLaunchApproval(String s) {

    }

    /**
     * Builds a new map, so defaults stay unchanged, and call parameters win on equal keys:
     * defaults {app_name:A} with params {app_name:B} give B.
     */
    private HashMap<String, String> mergeParams(HashMap<String, String> params) {
        HashMap<String, String> mergedParams = new HashMap<>();
        mergedParams.putAll(defaults);
        mergedParams.putAll(params);
        return mergedParams;
    }

    private void applyScreenParams(Screen s, HashMap<String, String> params) {
        // Reassigning to the merged copy means the section removal below leaves the caller's map
        // alone.
        params = mergeParams(params);

        HashMap<String, Object> ExtraParams = new HashMap<>();

        String section = params.get("section");

        // Section goes to chapter 1 and is removed so it is not also sent as a custom variable or
        // object.
        if (section != null && !section.isEmpty()) {
            section = sanitizer.normalizeSpaces(section);
            s.setChapter1(section);
            params.remove("section");
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty or null values are skipped entirely, neither variable nor object.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }

            String value = sanitizer.normalizeSpaces(entry.getValue());

            try {
                CustomVarKey customVarKey = CustomVarKey.fromKey(entry.getKey());
                // The app name gets the category as a prefix: category "news" and value "Home"
                // give "news-Home", sent as "[news-Home]"; app_category is still handled as its
                // own entry.
                if (customVarKey.equals(CustomVarKey.APP_NAME)) {
                    String category = params.get("app_category");
                    if (category != null && !category.isEmpty()) {
                        value = category + "-" + value;
                    }
                }

                s.CustomVars().add(customVarKey.getIndex(), "[" + value + "]", CustomVar.CustomVarType.App);

            } catch (IllegalArgumentException e) {
                // Keys without a custom variable slot are sent as custom objects
                ExtraParams.put(entry.getKey(), value);
            }
        }

        // Level 2 and the collected custom objects are set after the loop, even when ExtraParams
        // is empty.
        s.setLevel2(level2);
        s.CustomObjects().add(ExtraParams);
    }
}
