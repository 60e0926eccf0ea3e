/*
 * Resolves a download URL for a programme in two stages: a programme lookup task runs first, and
 * when it completes, the programme's play version id is passed to the media loader together with
 * the current settings. The loader's URL is reported with that version id as a DownloadUrlResult.
 * The handlers given to whenFinished, onException and doWhile are kept in fields and read only
 * when the inner callbacks fire, so they may be set after construction but must be in place before
 * start(). Failures from either stage reach the same onException handler.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.downloadrequests;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadUrlResult;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.MediaSelectorException;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.BasicProgrammeServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public final class ProgrammeDownloadUrlTask implements ServiceTask<DownloadUrlResult> {
	private final ServiceTask<Programme> programmeTask;
	private WhenFinished<DownloadUrlResult> whenFinished;
	/**
	 * Starts as the interface's nullOnException and is replaced by onException(); both stages
	 * report through this field.
	 */
	private OnException onException = nullOnException;
	/**
	 * Starts as alwaysTrue, so the programme lookup runs unless doWhile() supplies another
	 * condition.
	 */
	private Condition continueCondition = alwaysTrue;
	private MediaLoader iprMediaSelector;
	/**
	 * Set when the programme loads and copied into the result, so it always belongs to the
	 * programme whose URL is being reported.
	 */
	private String vpid;
	private SettingsReader settingsState;



	public ProgrammeDownloadUrlTask(ProgrammeId programmeId, MediaLoader iprMediaSelector, BasicProgrammeServicesImpl basicProgrammeServices, TaskQueue backgroundTaskQueue, SettingsReader settingsState) {
		this.iprMediaSelector = iprMediaSelector;
		this.settingsState = settingsState;

		ServiceTask<Programme> programmeTask = basicProgrammeServices.createProgrammeTask(programmeId, backgroundTaskQueue);

		// The listener reads the fields at callback time, not at construction.
		programmeTask.whenFinished(new WhenFinished<Programme>() {
			@Override public void whenFinished(Programme model) {
				vpid = model.getPlayVersionId().stringValue();
				startMediaSelectorTask(model);
			}
		});

		// Wraps the field instead of passing it directly, so a condition set later with doWhile()
		// still reaches the programme task.
		programmeTask.doWhile(new Condition() {
			@Override public boolean isTrue() {
				return continueCondition.isTrue();
			}
		});

		// Forwarded through the field for the same reason, so a handler registered after
		// construction is the one called.
		programmeTask.onException(new OnException() {
			@Override public void onException(Exception e) {
				onException.onException(e);
			}
		});

		this.programmeTask = programmeTask;
	}

	/**
	 * The settings are read when the load starts. Both onError and onExpired go to onException, so
	 * callers cannot tell them apart here.
	 */
	private void startMediaSelectorTask(final Programme programme) {
		iprMediaSelector.load(programme.getPlayVersionId(), new MediaLoader.LoadCallback() {
			
			@Override
			public void onSuccess(String url, StreamingFormat selectedStreamingFormat) {
				// The selected streaming format is not used; only the version id and URL are kept.
				whenFinished.whenFinished(new DownloadUrlResult(vpid, url));
			}

			@Override
			public void onError(MediaSelectorException e) {
				onException.onException(e);
				
			}

			@Override
			public void onExpired(MediaSelectorException e) {
				onException.onException(e);
			}
		}, settingsState.getSettings());
	}

	@Override
	public ServiceTask<DownloadUrlResult> whenFinished(WhenFinished<DownloadUrlResult> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<DownloadUrlResult> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<DownloadUrlResult> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		programmeTask.start();
	}

}
