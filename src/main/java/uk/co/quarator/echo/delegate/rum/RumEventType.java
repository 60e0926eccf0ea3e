/*
 * Short codes sent as each RumEvent's type; toString returns the code, so createRumEvent's
 * type.toString() yields "AVPL" for AV_PLAY.
 */
package uk.co.quarator.echo.delegate.rum;

enum RumEventType {
    VIEW("PL"),
    ERROR("ERR"),
    EXIT("EXIT"),
    USER_ACTION("UA"),
    APP_FOREGROUNDED("FG"),
    APP_BACKGROUNDED("BG"),
    AV_USER_ACTION("AVUA"),
    AV_PLAY("AVPL"),
    AV_PAUSE("AVPS"),
    AV_BUFFER("AVBF"),
    AV_END("AVEN"),
    AV_FAST_FORWARD("AVFF"),
    AV_REWIND("AVRW"),
    AV_SEEK("AVSK");

    private final String stringValue;

    private RumEventType(final String s) { stringValue = s; }

    @Override
    public String toString(){
        return stringValue;
    }
}
