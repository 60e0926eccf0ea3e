/*
 * Id of something playable, built from a StationId, a ProgrammeId or a raw string by copying only
 * its string value. A station and a programme with the same string therefore give equal
 * PlayableIds.
 */
package uk.co.quarator.android.iplayerradiov2.model.ids;

public final class PlayableId extends StringIdBase {
    public static final PlayableId NULL = new PlayableId("");

    public PlayableId(StationId id) {
        super(id.stringValue());
    }

    public PlayableId(ProgrammeId id) {
        super(id.stringValue());
    }

    public PlayableId(String id) {
        super(id);
    }

    @Override
    public String toString() {
        return "PlayableId:" + id;
    }
}
