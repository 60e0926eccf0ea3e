/*
 * Joins the AV and lifecycle action contracts with EventDelegate and supplies default methods that
 * forward each event-style call to the matching action call. Flush, metadata and foreground or
 * background calls map one-to-one, while the playback calls pass their position straight through
 * as the first argument of the AV event methods.
 */
package uk.co.quarator.echo.interfaces;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enums.EventType;

/**
 * Each delegate receives the same AV and lifecycle calls as the public Echo API. As an
 * EventDelegate it takes EchoTracker's calls in those terms.
 */
public interface Delegate extends AVActions, LifecycleActions, EventDelegate {

	void viewEvent(String counterName, HashMap<String, String> labels);

	void userActionEvent(String actionType, String actionName, HashMap<String, String> labels);

	void setPlayerName(String val);

	void setPlayerVersion(String val);

	void setMedia(Media media);

	void setMediaLength(long val);

	default void flush() {
		flushCache();
	}

	/**
	 * Builds a new one-entry map keyed by the event type's string form and adds it as a label, so
	 * the value is attached to later messages rather than sent as one event.
	 */
	default void onEvent(EventType type, String value) {
		HashMap<String, String> labels = new HashMap<String, String>();
		labels.put(type.toString(), value);
		addLabels(labels);
	}

	default void addMetadata(HashMap<String, String> metadata) {
		addLabels(metadata);
	}

	default void removeMetadataKeys(Set<String> keys) {
		removeLabels(keys);
	}

	default void appForeground(HashMap<String, String> metadata) {
		appForegrounded(metadata);
	}

	default void appBackground(HashMap<String, String> metadata) {
		appBackgrounded(metadata);
	}

	default void onPlay(long position, HashMap<String, String> metadata) {
		avPlayEvent(position, metadata);
	}

	default void onPause(long position, HashMap<String, String> metadata) {
		avPauseEvent(position, metadata);
	}

	/**
	 * Resume is reported as a play event, the same call onPlay makes.
	 */
	default void onResume(long position, HashMap<String, String> metadata) {
		avPlayEvent(position, metadata);
	}

	default void onStop(long position, HashMap<String, String> metadata) {
		avEndEvent(position, metadata);
	}

	default void onBuffer(long position, HashMap<String, String> metadata) {
		avBufferEvent(position, metadata);
	}

	default void onEventWithPosition(String name, String subject, long position, HashMap<String, String> metadata) {
		avUserActionEvent(name, subject, position, metadata);
	}
}
