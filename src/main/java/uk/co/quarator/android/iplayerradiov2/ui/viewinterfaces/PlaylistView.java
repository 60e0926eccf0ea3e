/*
 * Playlist screen contract that appends items one at a time as BitmapHolder and sets a subtitle.
 * It also has an empty state and an error state that shows a message.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface PlaylistView {
    void addProgramme(BitmapHolder programme);

    void setSubtitle(String s);

    void showEmpty();

    void showError(String string);
}
