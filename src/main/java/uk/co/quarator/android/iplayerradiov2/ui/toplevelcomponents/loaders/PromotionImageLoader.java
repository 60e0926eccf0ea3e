/*
 * Chooses how to load a promotion's image by what it promotes. Programme promotions go through the
 * programme image task keyed by the promoted pid, and all others go through the promotion services
 * using the promotion's own image template URL.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class PromotionImageLoader implements ImageTaskFactory<Promotion>{

	private final Dependencies appContext;

	public PromotionImageLoader(Dependencies appContext) {
		this.appContext = appContext;
	}

	@Override
	public ServiceTask<BitmapHolder> createImageTask(Promotion promotion) {
		if (promotion.isProgramme()) {
			// The raw pid string is wrapped in a ProgrammeId so the programme-image path can be
			// reused. The services and the config provider's queue are fetched on every call.
			return appContext.getModelServices().getProgrammeServices().createProgrammeImageTask(new ProgrammeId(promotion.getPromotionOfPid()), appContext.getConfigProvider());
		}
		else {
			return appContext.getModelServices().getPromotionServices().createPromotionImageFromUrlTask(promotion.getImageTemplateUrl(), appContext.getConfigProvider());
		}
	}

}
