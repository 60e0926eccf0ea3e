/*
 * Fetches a service status each time its announcement view is bound and shows it if it is active.
 * The task comes from the config services, its doWhile condition is that a view is still bound,
 * and on failure it only logs. An active status with a URL is shown as a dismissable announcement,
 * and dismissing it sends a NoteMessage carrying that URL. An active status without a URL is set
 * as a plain user announcement.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.servicestatus;

import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus.ServiceStatus;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NoteMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ServiceStatusViewController extends BaseViewController {

    private final MessageHandler messageBus;
    private static final String TAG = ServiceStatusViewController.class.getCanonicalName();
    private final ConfigServices configServices;
    /**
     * Task queue taken from the config provider and passed to the status task.
     */
    private TaskQueue preferences;

    @Override
    public void onViewInflated(Object view) {
        bindView((AnnouncementView) view);
    }

    public ServiceStatusViewController(Dependencies dependencies, MessageHandler messageBus) {
        this.messageBus = messageBus;
        preferences = dependencies.getConfigProvider();
        configServices = dependencies.getModelServices().getConfigServices();
    }

    public void bindView(AnnouncementView view) {
        super.onViewInflated(view);
        // A fetch starts on every bind, so re-inflating the view fetches again.
        fetchServiceStatus();
    }

    private void fetchServiceStatus() {
        configServices.createServiceStatusTask(preferences)
                .whenFinished(new ServiceTask.WhenFinished<ServiceStatus>() {
                    @Override
                    public void whenFinished(ServiceStatus serviceStatus) {
                        showServiceStatus(serviceStatus);
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // Ties the task's doWhile condition to a view being bound.
                        return hasView();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        // A failure leaves the view unchanged.
                        Logger.debug(TAG, "No service status information available");
                    }
                })
                .start();
    }

    private void showServiceStatus(final ServiceStatus serviceStatus) {
        Logger.debug(TAG, serviceStatus.isActive() + " " + serviceStatus.getMessage() + " " + serviceStatus.getUrl());
        // An inactive status shows nothing.
        if (serviceStatus.isActive()) {
            if (serviceStatus.hasUrl()) {
                ((AnnouncementView) getView()).showAnnouncement(serviceStatus.getMessage(), new AnnouncementView.AnnouncementDismissListener() {
                    @Override
                    public void onDismissed() {
                        // Dismissing the announcement sends the status URL on as a NoteMessage.
                        messageBus.handle(new NoteMessage(serviceStatus.getUrl()));
                    }
                });
            } else {
                ((AnnouncementView) getView()).setUserAnnouncement(serviceStatus.getMessage());
            }
        }
    }

}
