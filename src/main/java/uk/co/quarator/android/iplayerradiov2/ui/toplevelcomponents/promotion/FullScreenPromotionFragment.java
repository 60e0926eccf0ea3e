/*
 * Shows a full-screen promotion web page in a fixed-size dialog, using a PromotionConfig built
 * from the hosting activity to look the page up in config services. onAttach obtains the
 * StatsReporter before onCreate runs. onCreate looks up the page, builds a WebPageController whose
 * URL provider reads promotionPage, and wires the close, link and downloads-message handlers.
 * onViewCreated binds the controller to the layout's WebViewErrorView, and onDestroyView unbinds
 * it. Page tracking is bracketed: onResume stores the current page and reports this one, and
 * onDestroyView restores the stored page.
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

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.FullScreenPromotionPage;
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
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class FullScreenPromotionFragment extends BaseDialogFragment {
    private StatsReporter analytics;
    private long pageStartTime;
    /**
     * Created at construction, so its task queue is ready when onCreate builds the dependencies.
     */
    private ComponentController presenter = new ComponentController(this, this);

    /**
     * Starts as the NULL sentinel rather than null, so getId, getTitle and getPageUrl always have
     * an object to read from.
     */
    FullScreenPromotionPage promotionPage = FullScreenPromotionPage.NULL;

    public static FullScreenPromotionFragment newInstance() {
        return new FullScreenPromotionFragment();
    }

    private WebPageController viewController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MutableDependencies dependencies = createViewController();
        Context context = getActivity();

        final PromotionConfig config = new PromotionConfig(getActivity());
        promotionPage = dependencies.getModelServices().getConfigServices().getFullScreenPromotion(config);

        // dismiss() does not return from onCreate, so the controller and handlers below are still
        // set up and later lifecycle methods find non-null fields even when no promotion was
        // found.
        if (promotionPage == FullScreenPromotionPage.NULL) dismiss();

        // The URL is read through the provider whenever the controller asks for it, using
        // promotionPage as set above.
        viewController = new WebPageController(dependencies, this, new WebPageController.UrlProvider() {
            @Override public String getUrl() {
                return promotionPage.getPageUrl();
            }
        });

        viewController.setOnCloseListener(new WebViewErrorView.WebViewCloseListener() {
            @Override public void onWebViewClosed() {
                dismiss();
            }
        }
        );
        viewController.setWebViewEventListener(new WebViewEventListener() {
            // Every link the page tries to open is reported as a promotion click, with the URL as
            // context data, and then opened outside the dialog; returning true keeps the web view
            // from loading it itself.
            @Override public boolean shouldOverrideUrl(String url) {
                //analytics
                HashMap<String, String> analyticsMap = new HashMap<String, String>();
                analyticsMap.put(getString(R.string.label_name_link_url), url);
                analytics.trackAction(
                        "radio.fspromotion.page",
                        getString(R.string.action_type_click_promotion),
                        getString(R.string.action_name_link),
                        analyticsMap
                );
                openLink(url);
                return true;
            }
        });

        // Style and size are set in onCreate, before the dialog is built, and the popover
        // dimensions are passed to DialogSizer to apply on start.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

        DialogSizer.setSizeOnStart(this,
                context.getResources().getDimensionPixelSize(R.dimen.popover_dialog_width),
                context.getResources().getDimensionPixelSize(R.dimen.popover_dialog_height)
        );

        // Choosing Downloads closes this dialog and then passes the message on as unhandled, so
        // other handlers still receive it.
        registerHandler(DownloadsSelectedMsg.class, new MessageBus.Handler2<DownloadsSelectedMsg>() {
            @Override public void handle(DownloadsSelectedMsg message) {
                dismiss();
                FullScreenPromotionFragment.this.handleUnhandled(message); // allow event to propagate onwards
            }
        });
    }

    private void openLink(String url) {
        // ACTION_VIEW hands the URL to whichever app handles it, such as a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private MutableDependencies createViewController() {
        return ComponentProvider.createDependencies(getActivity(), presenter.getTaskQueue());
    }

    @Override public void onResume() {
        super.onResume();
        // The value returned by storePage is kept in pageStartTime and passed back to restorePage
        // in onDestroyView.
        pageStartTime = analytics.storePage();
        StringMap contextData = new StringMap("id", promotionPage.getId());
        analytics.trackPage("radio.fspromotion.page", contextData);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because onAttach runs before onCreate and onResume, and both of those rely on
        // analytics.
        analytics = StatsReporter.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.full_screen_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebViewErrorView webPageContainer = (WebViewErrorView) view.findViewById(R.id.full_screen_promotion);

        // The title comes from the looked-up page, or from the sentinel if no page was found.
        webPageContainer.setTitle(promotionPage.getTitle());


        viewController.bindView(webPageContainer);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Lets the controller release the view, which will no longer be shown.
        viewController.onViewDestroyed();
        analytics.restorePage(pageStartTime);
    }
}
