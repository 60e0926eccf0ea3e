/*
 * A text view whose left padding can be raised by an offset on top of the padding read at
 * construction, so its text can be pushed right to stay in sight.
 */
package uk.co.quarator.android.iplayerradio.epg.station;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EPGTextView extends TextView {

    public static final String TAG = EPGTextView.class.getCanonicalName();

    private int mLeft = 0;
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    public EPGTextView(Context context) {
        super(context);
        init();
    }

    public EPGTextView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    protected void init() {
        mPaddingLeft = this.getPaddingLeft();
        mPaddingTop = this.getPaddingTop();
        mPaddingRight = this.getPaddingRight();
        mPaddingBottom = this.getPaddingBottom();
    }

    /**
     * A positive value replaces the offset, so a base padding of 8 with left 30 gives 38; zero or
     * negative clears it, calling setPadding only when an offset is set.
     */
    public void shiftLeft(int left) {
        if (left > 0) {
            mLeft = left;
            setPadding();
        } else if (mLeft != 0) {
            mLeft = 0;
            setPadding();
        }
    }

    private void setPadding() {
        setPadding(mPaddingLeft + mLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

}
