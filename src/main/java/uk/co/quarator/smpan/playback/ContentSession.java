/*
 * Pairs a session id with a playback position given at construction; only the id is exposed
 * through a getter.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.smpan.playback.model.Position;

public final class ContentSession {
    private String sessionId;
    private Position position;

    public ContentSession(String sessionId, Position position){
        this.sessionId = sessionId;
        this.position = position;
    }

    public String getSessionId() {
        return sessionId;
    }
}
