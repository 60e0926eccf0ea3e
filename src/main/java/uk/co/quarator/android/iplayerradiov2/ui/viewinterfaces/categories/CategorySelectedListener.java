/*
 * Callback that receives two strings when a category is picked.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories;

public interface CategorySelectedListener {
    void onCategorySelected(String clickedIAdapter, String text);
}
