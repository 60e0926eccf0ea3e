/*
 * Single-method callback that receives progress as an int percent value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

interface ProgressValueListener {

    void setProgress(int percent);

}
