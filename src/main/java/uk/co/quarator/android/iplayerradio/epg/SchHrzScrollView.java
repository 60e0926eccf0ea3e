/*
 * A plain horizontal scroll view under its own type, so the guide's layout and touch code can tell
 * it apart.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The programme guide's horizontal scroll view: it holds the stations' schedules for one day;
 * TouchControlLayout scrolls it with the time line.
 */
public class SchHrzScrollView extends HorizontalScrollView {

    /**
     * Used when the guide builds its views in code.
     */
    public SchHrzScrollView(Context context) {
        super(context);
    }

    /**
     * The constructors that take attributes allow it to be inflated from XML.
     */
    public SchHrzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchHrzScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
