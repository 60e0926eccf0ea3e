/*
 * Common base that ProgrammeId and TlecId extend; it adds nothing to StringIdBase.
 */
package uk.co.quarator.android.iplayerradiov2.model.ids;

public class TopLevelProgrammeIdentifier extends StringIdBase {
    protected TopLevelProgrammeIdentifier(String id) {
        super(id);
    }
}
