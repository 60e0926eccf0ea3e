/*
 * Records which search result row was chosen: its position and whichever identifier applies to
 * that kind of row. Three static factories feed one private constructor. An episode message
 * carries a group pid and a pid, a group message carries only a group pid, and a podcast message
 * carries only a podcast id. A receiver tells the kinds apart with the has-methods, which are
 * plain null checks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ItemSelectedMsg extends BaseMessage {

    private int position;
    private String groupPid;
    private String pid;
    private String podcastId;

    private ItemSelectedMsg(int position, String groupPid, String pid, String podcastId) {
        this.position = position;
        this.groupPid = groupPid;
        this.pid = pid;
        this.podcastId = podcastId;
    }

    public static ItemSelectedMsg forGroup(int position, String groupPid) {
        return new ItemSelectedMsg(position, groupPid, null, null);
    }

    public static ItemSelectedMsg forEpisode(int position, String groupPid, String pid) {
        return new ItemSelectedMsg(position, groupPid, pid, null);
    }

    public static ItemSelectedMsg forPodcast(int position, String podcastId) {
        return new ItemSelectedMsg(position, null, null, podcastId);
    }

    /**
     * Position is handed out only as text, so position 3 becomes "3".
     */
    public String getPositionText() {
        return String.valueOf(position);
    }

    public boolean hasGroupPid() {
        return groupPid != null;
    }

    public String getGroupPid() {
        return groupPid;
    }

    public boolean hasPid() {
        return pid != null;
    }

    public String getPid() {
        return pid;
    }

    public boolean hasPodcastId() {
        return podcastId != null;
    }

    public String getPodcastId() {
        return podcastId;
    }

}
