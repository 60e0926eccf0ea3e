/*
 * Sets a list title and per-item labels addressed by int position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

public interface ListTitleView {
    void setItemLabel(int position, String subtitle);

    void setTitle(String title);
}
