/*
 * String id for a group; HIGHLIGHTS_GROUP_ID is a ready-made instance wrapping "highlights".
 */
package uk.co.quarator.android.iplayerradiov2.model.ids;

public final class GroupId extends StringIdBase {

    public static final GroupId HIGHLIGHTS_GROUP_ID = new GroupId("highlights");

    public GroupId(final String id) {
        super(id);
    }
}
