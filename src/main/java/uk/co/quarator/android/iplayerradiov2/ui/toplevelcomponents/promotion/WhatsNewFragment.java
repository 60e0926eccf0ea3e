/*
 * Shows the What's New web page in a fixed-size dialog, following the same lifecycle as the
 * full-screen promotion dialog. onAttach creates the analytics tracker. onCreate builds a
 * WebPageController whose URL provider asks config services for the What's New page, and wires the
 * close, link and downloads-message handlers. onViewCreated binds the controller to the layout's
 * WebViewErrorView. Each resume sends a page view, each link opens outside the dialog and is
 * tracked, and destroying the view reports a home-page view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview.WebViewErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.webpage.WebPageController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;

public final class WhatsNewFragment extends BaseDialogFragment {
    private WhatsNewAnalytics analyticsTracker;
    private ComponentController presenter = new ComponentController(this, this);

    public static WhatsNewFragment newInstance() {
        return new WhatsNewFragment();
    }

    private WebPageController viewController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MutableDependencies dependencies = createViewController();
        final Context context = getActivity();

        final PromotionConfig config = new PromotionConfig(getActivity());
        // No lookup happens up front and nothing dismisses early; getWhatsNew is called inside the
        // provider each time the controller asks for the URL, using the config captured once in
        // onCreate.
        viewController = new WebPageController(dependencies, this, new WebPageController.UrlProvider() {
            @Override public String getUrl() {
                return dependencies.getModelServices().getConfigServices().getWhatsNew(config).getPageUrl();
            }
        });


        viewController.setOnCloseListener(new WebViewErrorView.WebViewCloseListener() {
            @Override public void onWebViewClosed() {
                WhatsNewFragment.this.dismiss();
            }
        }
        );
        viewController.setWebViewEventListener(new WebViewEventListener() {
            // Returning true stops the web view from loading the link; openLink opens it outside
            // the dialog and records the click.
            @Override public boolean shouldOverrideUrl(String url) {
                openLink(url);
                return true;
            }
        });

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

        DialogSizer.setSizeOnStart(this,
                context.getResources().getDimensionPixelSize(R.dimen.popover_dialog_width),
                context.getResources().getDimensionPixelSize(R.dimen.popover_dialog_height)
        );

        registerHandler(DownloadsSelectedMsg.class, new MessageBus.Handler2<DownloadsSelectedMsg>() {
            @Override public void handle(DownloadsSelectedMsg message) {
                // Closes this dialog, then passes the message on as unhandled so other handlers
                // still receive it.
                dismiss();
                WhatsNewFragment.this.handleUnhandled(message); // allow event to propagate onwards
            }
        });
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        // Tracked after startActivity, so if no activity can handle the URL, startActivity throws
        // and the click is not recorded.
        analyticsTracker.trackLink(url);
    }

    private MutableDependencies createViewController() {
        return ComponentProvider.createDependencies(getActivity(), presenter.getTaskQueue());
    }

    @Override public void onResume() {
        super.onResume();
        analyticsTracker.sendPageView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach, before onCreate and onResume, because the tracker reads strings
        // through this fragment.
        analyticsTracker = new WhatsNewAnalytics(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebViewErrorView webPageContainer = (WebViewErrorView) view.findViewById(R.id.whats_new);
        viewController.bindView(webPageContainer);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        viewController.onViewDestroyed();
        // Reported each time the view is destroyed, after the controller has released the view.
        analyticsTracker.openHomePage();
    }
}
