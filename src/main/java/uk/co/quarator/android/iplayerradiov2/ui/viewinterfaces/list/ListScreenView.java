/*
 * Contract for one list cell that also carries the list's header, sort and footer controls,
 * extending CellImageView for the cell image. The renderer fills four heading lines; the fourth
 * line and the special label take a TextPair. Header items are set by index, each with its own
 * TapListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

import uk.co.quarator.android.iplayerradiov2.ui.contracts.cell.CellImageView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public interface ListScreenView extends CellImageView {

    void setH1(String text);

    void setH2(String text);

    void setH3(String text);

    void setH4(TextPair text);

    void setSpecialLabel(TextPair text);

    void setActionBarMetadata(String text);

    void hideFooter();

    void showFooter();

    void showEmpty();

    /**
     * Clears what a cell's renderer fills: its text lines and clock icon. The click listener and
     * image, which the list's binder sets before the renderer runs, stay.
     */
    void reset();

    void showCount(int parseInt);

    void setHeader(String text, String text2);

    void setSortLabel(String text);

    void hideHeader();

    /**
     * Header items are addressed by int index, each with its own text and TapListener.
     */
    void setHeaderItem(int i, String text, TapListener listener);

    void hideSort();

    void showHeader();

    void showSort();

    void setStatsOnClickListener(final StatsClickListener listener);

    public enum OrientationMode {
        HORIZONTAL, VERTICAL
    }

    public interface StatsClickListener {

        /**
         * Shared do-nothing listener so callers can turn off stats handling without passing null.
         */
        public static final StatsClickListener NO_OP = new StatsClickListener() {
            @Override
            public void onStatsClicked(boolean visible) {
            }
        };

        /**
         * Each stats click carries a visible flag.
         */
        void onStatsClicked(boolean visible);
    }
}
