/*
 * String id that CollectionId and ProgrammeId can be built from; toString prefixes "PID:".
 */
package uk.co.quarator.android.iplayerradiov2.model.ids;

public final class DeepLinkId extends StringIdBase {
    public static final DeepLinkId NULL = new DeepLinkId("");

    public DeepLinkId(String id) {
        super(id);
    }

    @Override
    public String toString() {
        return "PID:" + id;
    }
}
