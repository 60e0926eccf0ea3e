/*
 * Loads one page of programmes related to a given programme and delivers them in reversed order.
 * The constructor creates a programme task, and when it finishes, the programme type picks the
 * follow-up. An episode gets more episodes of its series-priority tlec; a clip gets clips of the
 * supplied tlec. The follow-up gets the stored continue condition and exception handler, and its
 * page is reversed before reaching the caller. whenFinished wires this chain, so it must be called
 * before start.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public class MoreProgrammesReleaseOrderSortedTaskWrapper implements ServiceTask<List<Programme>>{
	
	private int page;
	private TlecId tlecId;
	private final ProgrammeServicesImpl programmeServices;
	private final ServiceTask<Programme> programmeTask;
	private OnException onException;
	private Condition continueCondition;
	private TaskQueue queue;

	public MoreProgrammesReleaseOrderSortedTaskWrapper(ProgrammeServicesImpl programmeServices, ProgrammeId programmeId, 
			TlecId tlecId, int page,
			TaskQueue queue) {
		super();
		this.programmeServices = programmeServices;
		this.tlecId = tlecId;
		this.page = page;
		this.queue = queue;
		this.programmeTask = programmeServices.createProgrammeTask(programmeId, queue);
	}

	@Override
	public ServiceTask<List<Programme>> whenFinished(
			final WhenFinished<List<Programme>> whenFinished) {
		programmeTask.whenFinished(new WhenFinished<Programme>() {
			
			@Override
			public void whenFinished(Programme model) {
				ServiceTask<Page<Programme>> moreProgrammesTask = null;
				// For any other programme type, no follow-up is created and the caller's finish
				// callback is never invoked.
				if (model.getType() == Programme.Type.EPISODE) {
				 moreProgrammesTask = programmeServices.createMoreEpisodesTask(model.getTlecWithPriorityOnSeries(), page, queue);
				} else if (model.getType() == Programme.Type.CLIP) {
					moreProgrammesTask = programmeServices.createClipsTask(tlecId, page, queue);
				}
				
				if (moreProgrammesTask!=null) {
					// The condition and handler are read from the fields when the programme
					// arrives, so doWhile and onException calls made after whenFinished still
					// reach the follow-up.
					moreProgrammesTask.whenFinished(new WhenFinished<Page<Programme>>() {

						@Override
						public void whenFinished(Page<Programme> model) {
							List<Programme> list = model.getModelList();
							// Collections.reverse works in place on the list returned by
							// getModelList; for example A, B, C is delivered as C, B, A.
							Collections.reverse(list);
							whenFinished.whenFinished(list);
						}
					})
					.doWhile(continueCondition)
					.onException(onException)
					.start();
				}
			}
		});

		return this;
	}

	@Override
	public ServiceTask<List<Programme>> onException(OnException onException) {
		this.onException = onException;
		programmeTask.onException(onException);
		return this;
	}

	@Override
	public ServiceTask<List<Programme>> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		programmeTask.doWhile(continueCondition);
		return this;
	}

	@Override
	public void start() {
		programmeTask.start();
	}

}
