/*
 * Keeps renderer builders in registration order and returns the first whose isSupported accepts
 * the item, so earlier registrations take priority; null when none accept.
 */
package uk.co.quarator.smpan.exoplayer;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;

public class RendererRegistry {
    private List<RendererBuilder> builders = new ArrayList<>();

    public void register(RendererBuilder builder){
        builders.add(builder);
    }

    public RendererBuilder findBuilder(MediaItem item) {

        for (RendererBuilder builder : builders) {
            if(builder.isSupported(item)){
                return builder;
            }
        }
        return null;
    }
}
