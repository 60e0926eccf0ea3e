/*
 * Loads one programme by id and shows its title in a ProgrammeTitleView. It then sends a
 * ProgrammeTitleMsg with a tracking label, the station id and the programme id to the message
 * handler. It receives its services, task queue and messenger directly rather than through a
 * Dependencies object. setProgramme and bindView start a load once both an id and a view exist,
 * and the result is used only while the view is bound and the id is unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeTitleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;

public final class ProgrammePresenter extends BaseViewController {

	private final ProgrammeServices programmeServices;
	private final TaskQueue context;
	private ProgrammeId programmeId;
	private MessageHandler messenger;

	public ProgrammePresenter(ProgrammeServices programmeServices, TaskQueue context, MessageHandler messenger){
		this.programmeServices = programmeServices;
		this.context = context;
		this.messenger = messenger;
	}
	
	public void setProgramme(ProgrammeId programmeId){
		this.programmeId = programmeId;
		if(hasView()){
			loadProgramme();
		}
	}

	@Override
	public void onViewInflated(Object view) {
		bindView((ProgrammeTitleView) view);
	}

	public void bindView(ProgrammeTitleView programmeTitle) {
		super.onViewInflated(programmeTitle);
		if(hasProgramme()){
			loadProgramme();
		}
	}

	private boolean hasProgramme() {
		return programmeId != null;
	}

	private void loadProgramme() {
		// Captured so that a result for an id replaced by a later setProgramme fails the condition
		// below and is ignored.
		final ProgrammeId progId = programmeId;
		ServiceTask<Programme> programmeTask = programmeServices.createProgrammeTask(progId, context);
		programmeTask.whenFinished(new ServiceTask.WhenFinished() {
			@Override
			public void whenFinished(Object model) {
				loaded((Programme) model);
			}

			public void loaded(Programme programme) {
				onProgrammeLoaded(programme);
			}
		});
		programmeTask.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return hasView() && progId.equals(programmeId);
			}
		});
		programmeTask.start();
	}

	private void onProgrammeLoaded(Programme programme) {
		((ProgrammeTitleView) getView()).setProgrammeTitle(programme.getDisplayTitle());
		// The view is updated first and the message sent second, once per loaded result, so every
		// refresh sends another message.
		messenger.handle(new ProgrammeTitleMsg(buildTrackingLabel(programme), programme.getStationId(), programme.getId()));
	}

	private String buildTrackingLabel(Programme programme) {
		// Joins the sanitized title, the sanitized subtitle and the id with dots; for an id p1 the
		// label ends in ".p1".
		return SearchScheduler.sanitizeId(programme.getDisplayTitle())+"."+SearchScheduler.sanitizeId(programme.getDisplaySubtitle())+"."+programme.getId();
	}

	public void refresh() {
		loadProgramme();		
	}
}
