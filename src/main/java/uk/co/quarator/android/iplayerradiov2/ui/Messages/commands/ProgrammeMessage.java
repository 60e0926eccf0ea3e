/*
 * A message naming a programme, its version and a tlec id, plus shuffled and immediate flags.
 * Instances come only from the two static factories, which differ only in the shuffled flag. Both
 * factories pass true for immediate, so isImmediate returns true for every instance built here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeMessage extends BaseMessage
{

    private final ProgrammeId programmeId;
    private final ProgrammeVersionId programmeVersionId;
    private final boolean       immediate;
    private TlecId tlecId;
    private final boolean       shuffled;

    /**
     * Builds an unshuffled message and stores the ids exactly as given, null included.
     */
    public static ProgrammeMessage create(final TlecId tlecId, final ProgrammeId programmeId, final ProgrammeVersionId version) {
        return new ProgrammeMessage(tlecId, programmeId, version, false, true);
    }

    /**
     * Same as create, except shuffled is true.
     */
    public static ProgrammeMessage createShuffled(final TlecId tlecId, final ProgrammeId programmeId, final ProgrammeVersionId version) {
        return new ProgrammeMessage(tlecId, programmeId, version, true, true);
    }

    private ProgrammeMessage(final TlecId tlecId, final ProgrammeId programmeId, final ProgrammeVersionId versionId, final boolean shuffled, final boolean immediate) {
        this.tlecId = tlecId;
        this.programmeId = programmeId;
        this.programmeVersionId = versionId;
        this.shuffled = shuffled;
        this.immediate = immediate;
    }

    public ProgrammeId getProgrammeId() {
        return programmeId;
    }

    public TlecId getTlecId() { return tlecId; }

    public boolean isShuffled() {
        return shuffled;
    }

    public ProgrammeVersionId getProgrammeVersionId() {
        return programmeVersionId;
    }

    public boolean isImmediate() {
        return immediate;
    }

}
