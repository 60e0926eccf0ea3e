/*
 * Answers configuration queries by reading the Config held in the FeedManager's feed context again
 * on every call. The page methods copy URLs and feedback email fields out of that Config into new
 * page objects, building URLs with the given PromotionConfig and the feed context. Missing
 * optional parts leave fields unset or fall back to a sentinel page or an empty string. Only two
 * methods produce work to run later: the service status task, queued through a ServiceTaskAdapter,
 * and the GetConfigTask that fetches a new Config.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.config;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.FullScreenPromotion;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.AccessibleTabletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DeviceUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PatternUrl;
import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.model.Feedback;
import uk.co.quarator.android.iplayerradiov2.model.FeedbackPage;
import uk.co.quarator.android.iplayerradiov2.model.FullScreenPromotionPage;
import uk.co.quarator.android.iplayerradiov2.model.InfoPage;
import uk.co.quarator.android.iplayerradiov2.model.WhatsNewPage;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus.ServiceStatus;
import uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus.ServiceStatusFeed;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;

public final class ConfigServicesImpl implements ConfigServices {
	
	/**
	 * Source of the current Config, the feed context used to build URLs, the service-status feed
	 * and the config feed.
	 */
	private final FeedManager feedManager;

	public ConfigServicesImpl(FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	private InfoPage createInfoPageFromConfig(Config config, PromotionConfig promo) {
		
		InfoPage infoPage = new InfoPage();
		infoPage.pageUrl = config.getInfoPageUrlBuilder().buildDeviceUrl(promo, feedManager.getFeedContext());

		// A Feedback is always attached; without an email template, its fields keep their
		// defaults.
		Feedback feedback = new Feedback();
		
		if(config.getFeedbackEmailTemplate() != null) {
			feedback.to = config.getFeedbackEmailTemplate().getTo();
			feedback.subject = config.getFeedbackEmailTemplate().getSubject();
			feedback.body = config.getFeedbackEmailTemplate().getBody();
		}
		
		infoPage.feedback = feedback;
		
		return infoPage;
	}
	
	private WhatsNewPage createWhatsNewPageFromConfig(Config config, PromotionConfig promo) {
		WhatsNewPage whatsNewPage = new WhatsNewPage();
		DeviceUrl whatsNewPageUrlBuilder = config.getWhatsNewPageUrlBuilder();
		// Without a URL builder, the page is returned with no URL set.
		if (whatsNewPageUrlBuilder != null) {
			whatsNewPage.setPageUrl(whatsNewPageUrlBuilder.forDevice(promo, feedManager.getFeedContext()));
		}
		return whatsNewPage;
	}
	
	private FullScreenPromotionPage createFullScreenPromotionPageFromConfig(Config config, PromotionConfig promo) {		
		FullScreenPromotion model = config.getFullScreenPromotion();
		// When no promotion is configured, the shared NULL page is returned rather than null, so
		// callers get an object either way.
		if (model == null) {
			return FullScreenPromotionPage.NULL;
		}
		
		// Defaults to the empty string and is replaced only when a builder exists and yields a
		// non-null URL, so the page is never built with a null URL.
		String url = "";
		AccessibleTabletUrl urlBuilder = config.getFullScreenPromotionUrlBuilder();
		if (urlBuilder != null) {
			String builtUrl = urlBuilder.buildAccessibleTabletUrl(promo, feedManager.getFeedContext());
			if(builtUrl != null) {
				url = builtUrl;
			}
		}
		
		return new FullScreenPromotionPage(model.id, model.title, url);
	}
	
	private FeedbackPage createFeedbackPageFromConfig(Config config) {
		
		FeedbackPage feedbackPage = new FeedbackPage();
		
		PatternUrl feedbackPageUrlBuilder = config.getFeedbackPageUrlBuilder();
		
		if(feedbackPageUrlBuilder != null) {
			// This builder takes no PromotionConfig or feed context, unlike the info and
			// what's-new page URLs.
			feedbackPage.mPageUrl = feedbackPageUrlBuilder.buildQuery();
		}
		
		// Same email-template copy as the info page; both must be kept in step if the template
		// fields change.
		Feedback feedback = new Feedback();
		if (config.getFeedbackEmailTemplate() != null) {
			feedback.to = config.getFeedbackEmailTemplate().getTo();
			feedback.subject = config.getFeedbackEmailTemplate().getSubject();
			feedback.body = config.getFeedbackEmailTemplate().getBody();
		}
		
		feedbackPage.feedback = feedback;
		
		return feedbackPage;
	}

	@Override
	public long getTimeToShowTrackAddedUpsellAgain() {
		
		// Adds the configured reminder delay, in days, to the current time. For example, a delay
		// of 3 gives a moment three days from now. The delay is read from the Config on each call.
		return DateUtils.addDays(new Date(), getConfig().getTrackUpsellReminderDelay());
	}

	@Override
	public ServiceTask<ServiceStatus> createServiceStatusTask(TaskQueue taskQueue) {
		
		// The feed is obtained from the FeedManager by class rather than constructed here.
		ModelFeed serviceStatusFeed = feedManager.getFeed(ServiceStatusFeed.class);
		
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<ServiceStatus> serviceStatusTask = 
				new ModelLoader<ServiceStatus>(serviceStatusFeed, feedParams, feedManager);
				
		return new ServiceTaskAdapter<ServiceStatus>(serviceStatusTask, taskQueue);
	}

	@Override
	public Config getConfig() {
		// Not cached here; each getter in this class reads the Config from the feed context again.
		return feedManager.getFeedContext().getConfig();
	}

	@Override
	public InfoPage getInfoPage(PromotionConfig promo) {
		return createInfoPageFromConfig(getConfig(), promo);
	}


	@Override
	public WhatsNewPage getWhatsNew(PromotionConfig promo) {
		return createWhatsNewPageFromConfig(getConfig(), promo);
	}

	@Override
	public FullScreenPromotionPage getFullScreenPromotion(PromotionConfig promo) {
		return createFullScreenPromotionPageFromConfig(getConfig(), promo);
	}

	@Override
	public FeedbackPage getFeedback() {
		return createFeedbackPageFromConfig(getConfig());
	}
	
	@Override
	public String getMyTracksUrl() {
		return getConfig().getMyTracksWebUrlBuilder().buildQuery();
	}
	
	@Override
	public Colour getStationColours(String stationId) {
		return getConfig().getStationsColoursList().getLineColour(stationId);
	}

	@Override
	public DownloadBitrate getDefaultDownloadQuality() {
		return getConfig().getDefaultDownloadQuality();
	}
	
	@Override
	public GetConfigTask getRetrieveConfigTask(GetConfigTask.GetConfigListener getConfigListener) {		
		// Each call creates a new task around the FeedManager's config feed; the constructor only
		// stores its arguments, so nothing is fetched until the task is run.
		return new GetConfigTask(feedManager.getConfigFeed(), getConfigListener);
	}

	@Override
	public String getDisplayWhatsNewForVersionsBelow() {
		return getConfig().getDisplayWhatsNewForVersionsBelow();
	}
	

}
