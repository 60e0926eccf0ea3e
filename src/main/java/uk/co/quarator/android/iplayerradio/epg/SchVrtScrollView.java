/*
 * A plain vertical scroll view under its own type, so the guide can find it and save and restore
 * its scroll.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The programme guide's vertical scroll view: it holds the rows of stations;
 * TouchControlLayout scrolls it with the station images.
 */
public class SchVrtScrollView extends ScrollView {

    /**
     * Used when the guide builds its views in code.
     */
    public SchVrtScrollView(Context context) {
        super(context);
    }

    /**
     * The constructors that take attributes allow it to be inflated from XML.
     */
    public SchVrtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchVrtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
