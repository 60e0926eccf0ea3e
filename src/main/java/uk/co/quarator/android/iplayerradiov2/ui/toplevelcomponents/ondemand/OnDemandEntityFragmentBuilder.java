/*
 * Collects either a TLEO id or a programme id, plus an optional referrer, and builds the matching
 * OnDemandEntityFragment. Setting both ids throws, and so does calling build with neither.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;

public final class OnDemandEntityFragmentBuilder {

    public OnDemandEntityFragmentBuilder withTlecId(TlecId tlecId) {
        this.tlecId = tlecId;

        if (this.programmeId != null) {
            throw new IllegalArgumentException("Builder already has Programme ID");
        }

        return this;
    }

    public OnDemandEntityFragmentBuilder withProgrammeId(ProgrammeId programmeId) {
        this.programmeId = programmeId;

        // tlecId starts as TlecId.NULL, so isNotNull, not a null check, tells whether one was set.
        if (this.tlecId.isNotNull()) {
            throw new IllegalArgumentException("Builder already has TLEO ID");
        }

        return this;
    }

    public OnDemandEntityFragment build() {
        // A TLEO id wins, and the fragment built from it ignores the referrer.
        if (tlecId.isNotNull()) {
            return OnDemandEntityFragment.newInstance(tlecId);
        } else if (programmeId != null) {
            return OnDemandEntityFragment.newInstance(programmeId, referrer);
        }

        throw new IllegalStateException("No TLEO nor Programme ID set");
    }

    public OnDemandEntityFragmentBuilder withReferrer(LinkFactory.Link referrer) {
        this.referrer = referrer;
        return this;
    }

    private ProgrammeId programmeId = null;
    private TlecId tlecId = TlecId.NULL;
    private LinkFactory.Link referrer;
}
