/*
 * Three setters, one for each kind of count: episodes, clips and generic items.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

/**
 * A count of available episodes, clips or items, with its label.
 */
public interface ItemsAvailableView {

    void setEpisodesAvailable(int count);

    void setClipsAvailable(int count);

    void setItemsAvailable(int count);
}
