package uk.co.quarator.echo.interfaces;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.enumerations.EchoCacheMode;

/**
 * Public methods which are related to the Android API concept - android.Activity.
 * 
 * Note that these methods should all be called in response to related activity state transitions. 
 * 
 * For example, if notifying echo that an activity has been resumed then add a call into the activity onResume() 
 * life cycle call (e.g. your Activity .onResume() override method)
 */
public interface LifecycleActions {

	/**
	 * This is usually used to notify Echo that the application has resumed.
	 * 
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void appForegrounded(HashMap<String, String> labels);

	/**
	 * This is usually used to notify Echo that the application has stopped or
	 * is moving to background.
	 * 
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void appBackgrounded(HashMap<String, String> labels);

	/**
	 * Call this method with a single label and its associated value (these will
	 * be tracked/consumed by all active delegates). Per instance usage of this
	 * method will add the label to <b>each</b> message transmitted from now
	 * into the future.
	 * 
	 * If you are needing to add a label on a transient basis which is not global
	 * then consider behaviour such as passing in each message sent to the
	 * caches.
	 * 
	 * @param key
	 *            The label key.
	 * @param value
	 *            The label value.
	 */
	void addLabel(String key, String value);

	/**
	 * Call this method with many labels in a HashMap, this is semantically
	 * equivalent when called on a hashmap, to calling
	 * {@link #addLabel(String, String)} repeatedly with each label entry in the
	 * map's key and value.
	 * 
	 * @param labels
	 *            The labels to be added.
	 */
	void addLabels(HashMap<String, String> labels);

	/**
	 * Call this method to remove a single label's key and it's associated
	 * value(s).
	 * 
	 * @param key
	 *            The key of the label to be removed.
	 */
	void removeLabel(String key);

	/**
	 * Method used to remove multiple labels quickly, this is semantically
	 * equivalent when called on a set to calling
	 * {@link #removeLabel(String)} individually for each key in the
	 * set.
	 * 
	 * @param keys
	 *            The keys of the labels to be removed.
	 */
	void removeLabels(Set<String> keys);

	/**
	 * Called when a screen/view is shown.
	 * 
	 * @param screenName
	 *            The name of the screen/view.
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void viewEvent(String screenName, HashMap<String, String> labels);

	/**
	 * Called when a general user action event occurs, usually it's associated
	 * with a screen/view, however this is not a strict requirement.
	 * 
	 * @param actionName
	 *            The name of the user action.
	 * @param position
	 *            The position related to the event (often the view it was
	 *            initiated from)
	 * @param labels
	 *            HashMap of any additional labels to be tracked for the event.
	 */
	void userActionEvent(String actionName, String position, HashMap<String, String> labels);

	/**
	 * Called when an error occurs.
	 * 
	 * @param e
	 *            The exception which has occurred.
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void errorEvent(Exception e, HashMap<String, String> labels);

	/**
	 * Triggers the flush of any message cache or network connections
	 * immediately in all active delegates.
	 */
	void flushCache();

	/**
	 * Used to set the name of the current counter which should be used in the
	 * Echo delegates.
	 * 
	 * @param counterName
	 *            The counter string to be used.
	 */
	void setCounterName(String counterName);

	/**
	 * Set the content language.
	 * 
	 * @param language
	 *            The language used in the content.
	 */
	void setContentLanguage(String language);

	/**
	 * Should be implemented to return the current cache mode.
	 * 
	 * @return EchoCacheMode Returns the cache mode that is being used otherwise
	 *         NULL if it has yet to be set.
	 */
	EchoCacheMode getCacheMode();

	/**
	 * Should be implemented to set the cache mode to be utilised.
	 * 
	 * @param cacheMode
	 *            The mode to be used for caching messages.
	 */
	void setCacheMode(EchoCacheMode cacheMode);
}
