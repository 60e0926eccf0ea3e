/*
 * Adds and removes favourite programmes through background service tasks and tells registered
 * listeners how each attempt ended. Each public call builds a fresh task from the feed manager,
 * the task queue and a client fetched from the client provider at that moment. It then attaches
 * callbacks and starts the task: an exception reports FAILURE and a finished task reports SUCCESS,
 * tagged ADD or REMOVE. All reports go through notifyListeners, which walks a copy of the listener
 * list.
 */
package uk.co.quarator.android.iplayerradiov2.application.lists.favourites;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.AddFavouriteProgrammeTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeFeedActionResult;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RemoveFavouriteProgrammeTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class FavouriteProgrammeController implements FavouriteProgrammeObservable {

	private final FeedManager dataAccess;
	private final TaskQueue taskConfig;
	private final ClientProvider feedStore;
	/**
	 * A plain ArrayList, so adding one listener twice makes it hear each change twice, and remove
	 * takes out only one copy.
	 */
	private final List<FavouriteProgrammeListener> listeners = new ArrayList<FavouriteProgrammeListener>();

	public FavouriteProgrammeController(final FeedManager dataAccess, final TaskQueue taskConfig, final ClientProvider feedStore) {
		this.dataAccess = dataAccess;
		this.taskConfig = taskConfig;
		this.feedStore = feedStore;
	}

	@Override
	public void addListener(final FavouriteProgrammeListener listener) {
        listeners.add(listener);
	}

	@Override
	public void removeListener(final FavouriteProgrammeListener listener) {
		listeners.remove(listener);
	}

	public void addFavourite(final ProgrammeId id) {
		startAdd(id);
	}

	/**
	 * The callbacks capture id, so each report names its own programme even when several adds run
	 * at once.
	 */
	private void startAdd(final ProgrammeId id) {
		addTask(id).doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return true;
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(final Exception e) {
				// Any exception from the task reports this programme's add as FAILURE, and the
				// exception itself is not passed on.
				notifyAddFailed(id);
			}
		}).whenFinished(new ServiceTask.WhenFinished<FavouriteProgrammeFeedActionResult>() {
			@Override
			public void whenFinished(final FavouriteProgrammeFeedActionResult result) {
				// The result value is ignored, and reaching whenFinished alone counts as SUCCESS.
				notifyAddSucceeded(id);
			}
		}).start();
	}

	/**
	 * Uses the same chain as startAdd, but with a remove task and REMOVE reports.
	 */
	public void removeFavourite(final ProgrammeId id) {
		removeTask(id).doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return true;
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(final Exception e) {
				notifyRemoveFailed(id);
			}

		}).whenFinished(new ServiceTask.WhenFinished<FavouriteProgrammeFeedActionResult>() {
			@Override
			public void whenFinished(final FavouriteProgrammeFeedActionResult result) {
				notifyRemoveSucceeded(id);
			}
		}).start();
	}

	private ServiceTask<FavouriteProgrammeFeedActionResult> removeTask(final ProgrammeId id) {
		// getClient is called for each task, so each task gets whatever client the provider holds
		// when the call is made.
		return new RemoveFavouriteProgrammeTask(id, dataAccess, taskConfig, feedStore.getClient());
	}

	private ServiceTask<FavouriteProgrammeFeedActionResult> addTask(final ProgrammeId id) {
		return new AddFavouriteProgrammeTask(id, dataAccess, taskConfig, feedStore.getClient());
	}

	private void notifyAddSucceeded(final ProgrammeId id) {
        notifyListeners(id, ListOperation.ADD, ListOperationResult.SUCCESS);
	}

	private void notifyRemoveSucceeded(final ProgrammeId id) {
        notifyListeners(id, ListOperation.REMOVE, ListOperationResult.SUCCESS);
	}

	private void notifyAddFailed(final ProgrammeId id) {
        notifyListeners(id, ListOperation.ADD, ListOperationResult.FAILURE);
	}

	private void notifyRemoveFailed(final ProgrammeId id) {
        notifyListeners(id, ListOperation.REMOVE, ListOperationResult.FAILURE);
	}

	private void notifyListeners(final ProgrammeId id, final ListOperation operation, final ListOperationResult result) {
		// Iterating a copy lets a listener add or remove listeners inside onFavouriteChanged
		// without a ConcurrentModificationException, and such changes take effect from the next
		// report.
		for (final FavouriteProgrammeListener listener : copyListeners()) {
			listener.onFavouriteChanged(id, operation, result);
		}
	}

    private List<FavouriteProgrammeListener> copyListeners() {
        return new ArrayList<FavouriteProgrammeListener>(listeners);
    }
}
