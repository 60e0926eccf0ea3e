/*
 * Carries a playable's vpid, tlec id and type inside an Android Bundle, keyed by the names of the
 * BundleKey constants. toBundle writes exactly the keys the Bundle constructor reads back.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.model.Playable;

public class PlayableBundle {
    Playable.PlayableType playableType;
    String tlecId;
    String vpid;

    public PlayableBundle(String vpid, String tlecId, Playable.PlayableType playableType) {
        this.vpid = vpid;
        this.tlecId = tlecId;
        this.playableType = playableType;
    }

    public PlayableBundle(Bundle bundle) {
        // The type is stored as its ordinal, so reordering PlayableType changes what old bundles
        // decode to. A missing key reads as 0, which gives the first constant.
        int playableTypeOrdinal = bundle.getInt(BundleKey.PLAYABLE_TYPE_KEY.name());
        playableType = Playable.PlayableType.values()[playableTypeOrdinal];
        tlecId = bundle.getString(BundleKey.TLEC_ID_KEY.name());
        vpid = bundle.getString(BundleKey.VPID_KEY.name());
    }

    public Bundle toBundle(){
        Bundle result = new Bundle();
        result.putString(BundleKey.TLEC_ID_KEY.name(), tlecId);
        result.putString(BundleKey.VPID_KEY.name(), vpid);
        result.putInt(BundleKey.PLAYABLE_TYPE_KEY.name(), playableType.ordinal());
        return result;
    }

    enum BundleKey {
        TLEC_ID_KEY,
        VPID_KEY,
        PLAYABLE_TYPE_KEY,
        AUTO_MENU_ITEM_ID
    }
}
