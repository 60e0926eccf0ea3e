package uk.co.quarator.echo.delegate.rum;

/*
    Client-side session tracking.

        The window of inactivity can be configured but defaults to 30 minutes
        The start event of a session is implicitly the first event
        The session id is the session start time followed by "-" and the device id

 */
class SessionTracker {

    class EventSessionData{
        String sessionId;
        long eventTs;
        private EventSessionData(String sid, long event_ts){
            this.sessionId =sid; eventTs=event_ts;

        }

    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    static final long DEFAULT_SESSION_LENGTH=30*60*1000; //millis...

    private long lastRequest = 0l;
    private long sessionLength;
    private String deviceId;
    private long sessionStart;

    protected SessionTracker(String deviceID, long sessionlength){
        // The "-" is stored as a prefix, so the session id is start time + deviceId. For example,
        // 1000 and device "abc" give "1000-abc".
        this.deviceId= "-"+deviceID;
        this.sessionLength=sessionlength;
        long ts = System.currentTimeMillis();
        // Constructing the tracker starts the first session.
        this.lastRequest=this.sessionStart=ts;
    }

    SessionTracker(String deviceID){
        this(deviceID, DEFAULT_SESSION_LENGTH);
    }

    /**
     * Opens a new session only when the gap since the last event is strictly greater than
     * sessionLength. A gap of exactly 30 minutes keeps the current session.
     */
    EventSessionData sessionizeEvent(){
        long ts = System.currentTimeMillis();

        if (lastRequest + sessionLength<ts)
            lastRequest = sessionStart = ts;
        else lastRequest = ts;
        return new EventSessionData(Long.toString(sessionStart)+deviceId, ts);
    }
}
