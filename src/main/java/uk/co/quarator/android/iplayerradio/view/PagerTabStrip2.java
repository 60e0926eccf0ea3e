/*
 * A PagerTabStrip that only passes both constructors through and adds no behaviour; the
 * AttributeSet constructor is the one layout inflation calls.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

/**
 * The tab strip of the tab pager screens.
 */
public class PagerTabStrip2 extends PagerTabStrip {

    public PagerTabStrip2(Context context) {
        super(context);
    }

    public PagerTabStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
