/*
 * A vertical LinearLayout that lowers the line limits of its TextView children until they fit the
 * height it is given. When height is unspecified, onMeasure lets every text view grow freely. When
 * width is 10 px or less, it logs a warning and skips trimming. Otherwise it calls reduceMaxLines
 * before the real measure, and an optional MaxLineReducer can choose which text view loses each
 * line.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class TextBloxLayout extends LinearLayout {

    // Effectively unbounded height, used to measure the children at their full height
    private static final int UNBOUNDED_HEIGHT_SPEC = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);

    public interface MaxLineReducer {
        int selectLine(int[] viewIds, int[] lines);
    }

    private MaxLineReducer maxLineReducer = null;

    public TextBloxLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public TextBloxLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private List<TextView> textViews = new ArrayList<>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the narrow-width branch, the max lines set by an earlier pass are left as they were.
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                if (childView instanceof TextView) {
                    ((TextView) childView).setMaxLines(Integer.MAX_VALUE);
                }
            }
        } else if (!hasSufficientWidth(widthMeasureSpec)) {
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            Logger.warn(this.getClass().getName(),
                        "WidthMeasureSpec is LOW! check layout. Width: " + widthSpecSize);
        } else {
            reduceMaxLines(widthMeasureSpec, heightMeasureSpec);
        }
        // This final measure uses the caller's own specs together with the max lines just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("WrongCall")
    private void reduceMaxLines(int widthMeasureSpec, int heightMeasureSpec) {
        textViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextView) {
                textViews.add((TextView) childView);
            }
        }
        final int lCount = textViews.size();
        final TextView[] tViews = textViews.toArray(new TextView[lCount]);

        if (lCount > 0) {
            for (int i = 0; i < lCount; i++) {
                tViews[i].setMaxLines(Integer.MAX_VALUE);
            }

            int originalContainerHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Measuring with every view unlimited and an effectively unbounded height shows how
            // tall the content wants to be. The excess over the given height is how much must be
            // removed.
            super.onMeasure(widthMeasureSpec, UNBOUNDED_HEIGHT_SPEC);
            int remainingOverdraw = getMeasuredHeight() - originalContainerHeight;
            if (remainingOverdraw > 0) {
                final int[] ids = new int[lCount];
                final int[] lines = new int[lCount];
                final int[] lineHeights = new int[lCount];
                for (int i = 0; i < lCount; i++) {
                    int lineCount = tViews[i].getLineCount();
                    // Each view counts as at most 10 lines, so a longer view drops to 10 before
                    // trimming starts.
                    lines[i] = lineCount > 10 ? 10 : lineCount;
                    lineHeights[i] = tViews[i].getLineHeight();
                    ids[i] = tViews[i].getId();
                }

                int linesRemoved = 0;
                // linesRemoved adds up pixel heights, and the loop runs until that total passes
                // the excess or no view has more than one line. Example: an excess of 50 px with
                // 20 px lines removes three lines and stops once 60 exceeds 50.
                while (remainingOverdraw >= linesRemoved) {
                    int index = -1;
                    if (maxLineReducer != null) {
                        // The delegate sees the current counts, which this loop lowers in place.
                        // Its choice is dropped if it returns -1 or names a view already down to
                        // one line.
                        index = maxLineReducer.selectLine(ids, lines);
                    }

                    // if we've not selected a suitable line (or we don't have a delegate), take it from the first text view that still has more than one line
                    if (index == -1 || lines[index] <= 1) {
                        index = -1;
                        for (int i = 0; i < lCount; i++) {
                            if (lines[i] > 1) {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index < 0) {
                        break;
                    } else {
                        lines[index] = lines[index] - 1;
                        linesRemoved += lineHeights[index];
                    }
                }

                // Trimming never takes a view below one line; views that were never picked keep
                // their measured count, capped at 10.
                for (int i = 0; i < lCount; i++) {
                    tViews[i].setMaxLines(lines[i]);
                }
            }
        }
    }

    private boolean hasSufficientWidth(int widthMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        return (widthSpecSize > 10);
    }

    public void setMaxLineReduceDelegate(MaxLineReducer reducer){
        this.maxLineReducer = reducer;
    }
}
