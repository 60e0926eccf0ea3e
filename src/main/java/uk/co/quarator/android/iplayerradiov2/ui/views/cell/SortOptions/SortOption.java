/*
 * Pairs a position index with the SortAction to run when that option is selected. NO_OP gives an
 * action that does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions;

public class SortOption {

    private int index;
    /**
     * The constructor always overwrites this default, so a SortOption has a null action only if
     * null is passed in.
     */
    private SortAction type = SortAction.NO_OP;

    public SortOption(int index, SortAction type) {
        this.index = index;
        this.type = type;
    }

    public SortAction getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public interface SortAction {
        SortAction NO_OP = new SortAction() {
            @Override
            public void onSelected() {
                // do nothing
            }
        };

        void onSelected();

    }

}
