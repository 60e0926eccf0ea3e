/*
 * Controls above a sortable list: sort options chosen by index, a play-all button with a label and
 * click listener, and a settings button, each with show and hide calls. Both listener types carry
 * a NO_OP instance for callers that need no handling.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public interface SortableListView {
    void setSortOptions(List<SortOption> sortOptions);
    void setPlayAllText(String string);
    void setPlayAllClickListener(final PlayAllClickListener onPlayAllClickListener);
    void showPlayAll();
    void hidePlayAll();
    void setSettingsClickListener(SettingsClickListener settingsClickListener);
    void showSettings();
    void hideSettings();
    void setSelectedSortIndex(int newIndex);
    void showSortOptions();

    public interface PlayAllClickListener {

        /**
         * Stateless shared instance, so callers can clear play-all handling without passing null.
         */
        public static final PlayAllClickListener NO_OP = new PlayAllClickListener() {
            @Override
            public void onPlayAllClicked() {
            }
        };

        void onPlayAllClicked();
    }

    public interface SettingsClickListener {

        /**
         * Stateless shared instance, so callers can clear settings handling without passing null.
         */
        public static final SettingsClickListener NO_OP = new SettingsClickListener() {
            @Override
            public void onSettingsClicked() {
            }
        };

        void onSettingsClicked();
    }

}
