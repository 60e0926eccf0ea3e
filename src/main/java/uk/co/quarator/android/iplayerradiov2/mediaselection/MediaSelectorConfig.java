package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.mediaselector.e_2;

/**
 * Supplies the media selector with a base url and token, both read on each call so config changes
 * take effect.
 */
public final class MediaSelectorConfig implements e_2 {

    private StringIdSource tokenSource;
    private ValueSource baseUrlSource;

    public MediaSelectorConfig(StringIdSource tokenSource, ValueSource baseUrlSource) {
        this.tokenSource = tokenSource;
        this.baseUrlSource = baseUrlSource;
    }

    @Override
    public String c() {
        return null;
    }

    @Override
    public String a() {
        return baseUrlSource.getValue();
    }

    @Override
    public uk.co.quarator.mediaselector.e.d d() {
        return new uk.co.quarator.mediaselector.e.d();
    }

    @Override
    public String e() {
        return tokenSource.getId();
    }

    @Override
    public String b() {
        return null;
    }

    @Override
    public uk.co.quarator.mediaselector.l f() {
        return null;
    }
}
