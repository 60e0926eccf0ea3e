/*
 * A caller sets the clip count and the delegate, then calls refresh; progress updates carry the id
 * of the playable that is now active.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A list of up to getMaxSize clips with a show-all button; each clip view is filled in by the
 * item controller delegate.
 */
public interface ClipsView {

    void setOnSelectedListener(OnSelectedListener selectedListener);

    void setClipsCount(int numberOfClips);

    void setItemControllerDelegate(ClipItemControllerDelegate delegate);

    void refresh();

    int getMaxSize();

    /**
     * Progress comes here as a Progress object, while each ClipView takes a float.
     */
    void updateProgress(PlayableId activeItemId, Progress progress);
}
