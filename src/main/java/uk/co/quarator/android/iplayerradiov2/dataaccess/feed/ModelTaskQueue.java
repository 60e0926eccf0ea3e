/*
 * Adds no members to TaskQueue; ModelLoader implements this type.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

public interface ModelTaskQueue<T> extends TaskQueue<T> {

}
