/*
 * Follows and unfollows items named by a TlecId through background service tasks, reporting each
 * outcome to registered listeners. Each add or remove builds a new task from the feed manager, the
 * task queue and a client taken from the client provider at call time. It attaches an exception
 * callback that reports FAILURE and a finish callback that reports SUCCESS, then starts the task.
 * Reports are tagged ADD or REMOVE and delivered from a snapshot of the listener list.
 */
package uk.co.quarator.android.iplayerradiov2.application.lists.follows;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.AddFollowTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsFeedActionResult;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.RemoveFollowTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class FollowsController implements FollowsObservable {

	private final FeedManager dataAccess;
	private final TaskQueue taskConfig;
	private final ClientProvider feedStore;
	/**
	 * Duplicates are kept, so a listener registered twice is called twice per change and needs two
	 * removals.
	 */
	private final List<FollowsListener> listeners = new ArrayList<FollowsListener>();

	public FollowsController(final FeedManager dataAccess, final TaskQueue taskConfig, final ClientProvider feedStore) {
		this.dataAccess = dataAccess;
		this.taskConfig = taskConfig;
		this.feedStore = feedStore;
	}

	@Override
	public void addListener(final FollowsListener listener) {
        listeners.add(listener);
	}

	@Override
	public void removeListener(final FollowsListener listener) {
		listeners.remove(listener);
	}

	public void addFollow(final TlecId tlecId) {
		startAdd(tlecId);
	}

	private void startAdd(final TlecId id) {
		addTask(id).doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return true;
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(final Exception e) {
				// An exception means the follow failed, and only the id, the operation and FAILURE
				// reach listeners, not the exception.
				notifyAddFailed(id);
			}
		}).whenFinished(new ServiceTask.WhenFinished<FollowsFeedActionResult>() {
			@Override
			public void whenFinished(final FollowsFeedActionResult result) {
				// Success is reported without looking at the returned result.
				notifyAddSucceeded(id);
			}
		}).start();
	}

	/**
	 * Mirrors startAdd, with a remove task and REMOVE reports, and the callbacks use tlecId so
	 * that each report names the right item.
	 */
	public void removeFollow(final TlecId tlecId) {
		removeTask(tlecId).doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return true;
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(final Exception e) {
				notifyRemoveFailed(tlecId);
			}

		}).whenFinished(new ServiceTask.WhenFinished<FollowsFeedActionResult>() {
			@Override
			public void whenFinished(final FollowsFeedActionResult result) {
				notifyRemoveSucceeded(tlecId);
			}
		}).start();
	}

	private ServiceTask<FollowsFeedActionResult> removeTask(final TlecId id) {
		// The client is fetched afresh for every task rather than held by this controller.
		return new RemoveFollowTask(id, dataAccess, taskConfig, feedStore.getClient());
	}

	private ServiceTask<FollowsFeedActionResult> addTask(final TlecId id) {
		return new AddFollowTask(id, dataAccess, taskConfig, feedStore.getClient());
	}

	private void notifyAddSucceeded(final TlecId id) {
        notifyListeners(id, ListChange.ADD, ListChangeResult.SUCCESS);
	}

	private void notifyRemoveSucceeded(final TlecId id) {
        notifyListeners(id, ListChange.REMOVE, ListChangeResult.SUCCESS);
	}

	private void notifyAddFailed(final TlecId id) {
        notifyListeners(id, ListChange.ADD, ListChangeResult.FAILURE);
	}

	private void notifyRemoveFailed(final TlecId id) {
        notifyListeners(id, ListChange.REMOVE, ListChangeResult.FAILURE);
	}

	private void notifyListeners(final TlecId id, final ListChange operation, final ListChangeResult result) {
		// The snapshot lets listeners unregister themselves or others during onFollowChanged
		// without breaking the loop.
		for (final FollowsListener listener : copyListeners()) {
			listener.onFollowChanged(id, operation, result);
		}
	}

    private List<FollowsListener> copyListeners() {
        return new ArrayList<FollowsListener>(listeners);
    }
}
