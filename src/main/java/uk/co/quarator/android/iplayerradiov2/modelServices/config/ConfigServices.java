/*
 * Declares the app's access to remote configuration. Synchronous getters derive pages, URLs,
 * colours and defaults from the current Config, using a PromotionConfig to shape the page URLs. A
 * ServiceTask reports service status on a caller's queue. A GetConfigTask fetches a fresh Config
 * and reports back through a listener.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.model.FeedbackPage;
import uk.co.quarator.android.iplayerradiov2.model.FullScreenPromotionPage;
import uk.co.quarator.android.iplayerradiov2.model.InfoPage;
import uk.co.quarator.android.iplayerradiov2.model.WhatsNewPage;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus.ServiceStatus;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

public interface ConfigServices {

	Config getConfig();
	InfoPage getInfoPage(PromotionConfig promo);
	WhatsNewPage getWhatsNew(PromotionConfig promo);
	FullScreenPromotionPage getFullScreenPromotion(PromotionConfig promo);
	FeedbackPage getFeedback();
	String getMyTracksUrl();
	ServiceTask<ServiceStatus> createServiceStatusTask(TaskQueue taskQueue);
	Colour getStationColours(String stationId);
	long getTimeToShowTrackAddedUpsellAgain();
	DownloadBitrate getDefaultDownloadQuality();
	/**
	 * Once the task finishes, the listener is told whether the fetch succeeded.
	 */
	GetConfigTask getRetrieveConfigTask(GetConfigTask.GetConfigListener getConfigListener);
	String getDisplayWhatsNewForVersionsBelow();
}
