/*
 * Wrapper whose only content is the EndPoints configuration, exposed through a getter.
 */
package uk.co.quarator.android.iplayerradio.model;

import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class EndPointsData {

    private EndPoints endPoints;

    public EndPoints getEndPoints() {
        return endPoints;
    }
}
