/*
 * Picks a line index from parallel arrays of heights and bounds. It takes the first preferred
 * height in values, in order, whose first position in lineHeights has a bound above one. Failing
 * that, it takes the first index with a bound above one, and failing that, zero, which is also
 * what empty arrays give.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util.indexing;

import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextBloxLayout;

public final class IndexMatcher implements TextBloxLayout.MaxLineReducer {
    private static final int NONE = -1;

    public final int[] values;

    public IndexMatcher(int[] targetLineHeightValues) {
        values = targetLineHeightValues;
    }

    @Override
    public int selectLine(int[] lineHeights, int[] lineBounds) {
        int index = findPresentIndex(lineHeights, lineBounds);
        if (index == NONE) {
            index = indexOfValueAboveOne(lineBounds);
            if (index == NONE) {
                index = 0;
            }
        }
        return index;
    }

    private int findPresentIndex(int lineHeights[], int[] lineBounds) {
        for (int lineValue : values) {
            int index = indexOf(lineHeights, lineValue);
            // E.g. values {3,2}, heights {2,3}, bounds {5,1}: height 3 sits at index 1 with bound
            // 1, so height 2 at index 0 is returned.
            if (index != NONE && lineBounds[index] > 1) {
                return index;
            }
        }
        return NONE;
    }

    private int indexOfValueAboveOne(int[] lineBounds) {
        for (int index = 0; index < lineBounds.length; index++) {
            if (lineBounds[index] > 1)
                return index;
        }
        return NONE;
    }

    private int indexOf(int values[], int lineHeight) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == lineHeight)
                return i;
        }
        return NONE;
    }
}
