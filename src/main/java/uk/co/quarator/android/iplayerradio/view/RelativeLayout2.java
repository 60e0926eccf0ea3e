/*
 * A RelativeLayout that only passes both constructors through and adds no behaviour; the
 * AttributeSet constructor is the one layout inflation calls.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The text container of a station page (layout id text_container).
 */
public class RelativeLayout2 extends RelativeLayout {

    public RelativeLayout2(Context context) {
        super(context);
    }

    public RelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
