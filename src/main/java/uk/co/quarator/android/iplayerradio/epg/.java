package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.;

/**
 * The programme guide's  scroll view: it holds .
 */
public class  extends  {

    public (Context context) {
        super(context);
    }

    public (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
