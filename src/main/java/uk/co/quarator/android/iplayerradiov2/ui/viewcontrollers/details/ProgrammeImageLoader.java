/*
 * Loads a programme's image as a background ServiceTask and sets it as the synopsis view's
 * rectangular image. Each bind draws a Flag from the shared holder, and the task's doWhile
 * condition reads that flag. unbind resets the holder, so every task started by bind is tied to
 * the holder that unbind resets.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.Flag;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FlagHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class ProgrammeImageLoader implements ModelViewController.ModelListener<Programme> {
	
	/**
	 * Package-private and shared across binds; it issues one flag per bind.
	 */
	FlagHolder loadingState = new FlagHolder();
	private final ProgrammeServices programmeServices;
	private final TaskQueue imageSettings;

	public ProgrammeImageLoader(Dependencies dependencies){
		programmeServices = dependencies.getModelServices().getProgrammeServices();
		// Passed to the image task as its TaskQueue.
		imageSettings = dependencies.getConfigProvider();
	}
	
	@Override
	public void bind(final SynopsisView view, Programme programme) {
		
		// Captured before the task is built, so the condition checks this bind's flag.
		final Flag boundFlag = loadingState.flag();
		
		// The image is looked up by programme id only.
		ServiceTask<BitmapHolder> imageTask = programmeServices.createProgrammeImageTask(programme.getId(), imageSettings);
		
		imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
			
			@Override
			public void whenFinished(BitmapHolder t) {
				setImage(t);
			}

			public void setImage(BitmapHolder t) {
				// Rectangular slot; the podcast loader fills the square one instead.
				view.setRectangularImage(t);
			}
		})
		
		.onException(new ServiceTask.OnException() {
			
			@Override
			public void onException(Exception e) { }

		})
		
		.doWhile(new ServiceTask.Condition() {
			
			@Override
			public boolean isTrue() {
				// Returned to the task each time it asks whether to continue.
				return boundFlag.isActive();
			}
		})
		
		.start();
	
	}

	@Override
	public void unbind() {
		// Resets the holder whose flags the running tasks' conditions read.
		loadingState.reset();
		
	}
}
