/*
 * Maps each navigation entry to the Section it opens and to the string and drawable resources used
 * to draw it. Every value is fixed when the constant is built and is read back through getters.
 * Only ALARM passes a separate drawable for its active state; the rest repeat the normal icon.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

public enum NavItem {
    HOME(Section.HOME, R.string.home_button, R.drawable.ic_home, R.drawable.ic_home, R.string.home),
    MY_RADIO(Section.MY_RADIO, R.string.my_radio_button, R.drawable.ic_myradio, R.drawable.ic_myradio, R.string.my_radio), 
    DOWNLOADS(Section.DOWNLOADS, R.string.download_button, R.drawable.ic_downloads, R.drawable.ic_downloads, R.string.nav_title_downloads),
    SCHEDULE(Section.SCHEDULE, R.string.schedule_button, R.drawable.ic_schedule, R.drawable.ic_schedule, R.string.schedule),
    HIGHLIGHTS(Section.HIGHLIGHTS, R.string.highlights_button, R.drawable.ic_highlights, R.drawable.ic_highlights, R.string.highlights),
    ALARM(Section.ALARM, R.string.clock_button, R.drawable.ic_clock, R.drawable.ic_clock_active, R.string.clock);

    private final int labelRes;
    private final int iconRes;
    private final int activeIconRes;
    private final int titleRes;
    private final Section target;

    /**
     * Arguments arrive as target, title, icon, active icon, label, so in HOME the value
     * R.string.home_button becomes titleRes and R.string.home becomes labelRes. New constants must
     * keep this order or the two strings swap.
     */
    NavItem(Section target, int titleRes, int iconRes, int activeIconRes, int labelRes) {
        this.target = target;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
        this.labelRes = labelRes;
    }

    public Section getTarget() {
        return target;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }

    public int getLabelRes() { return labelRes; }

    public int getTitleRes() { return titleRes; }
}
