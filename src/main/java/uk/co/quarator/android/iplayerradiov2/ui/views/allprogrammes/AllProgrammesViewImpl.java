/*
 * Wraps AllProgrammesContentViewImpl with a loading spinner and a failed-to-load view and switches
 * between these three states. List calls are passed straight to the content view. showLoading
 * swaps visibility at once, while showContent and showFailure cross-fade away from the spinner
 * through ViewUtils. The retry listener and the failure view itself are exposed for callers that
 * handle retries.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.allprogrammes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class AllProgrammesViewImpl extends RelativeLayout implements AllProgrammesView {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = AllProgrammesViewImpl.class.getSimpleName();

    private final AllProgrammesContentViewImpl contentView;
    private final View loadingSpinner;
    private final FailedToLoadViewImpl failedToLoadView;

    public AllProgrammesViewImpl(Context context) {
        this(context, null);
    }

    public AllProgrammesViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllProgrammesViewImpl(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating first is required for the lookups below. The casts rely on those ids holding
        // views of the stated types in the layout.
        LayoutInflater.from(context).inflate(R.layout.m_all_programmes_view, this, true);

        contentView = (AllProgrammesContentViewImpl) findViewById(R.id.all_programmes_content);
        loadingSpinner = findViewById(R.id.loading_spinner);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
    }

    public void showEpisodes() {
        contentView.showEpisodes();
    }

    public void showClips() {
        contentView.showClips();
    }

    @Override
    public void setOnViewScrollListener(PagedListView.ViewScrollListener viewScrollListener) {
        contentView.setOnViewScrollListener(viewScrollListener);
    }

    @Override
    public void setOnViewWillAppearListener(ItemEventListener<AllProgrammesListItemView> viewWillAppearListener) {
        contentView.setOnViewWillAppearListener(viewWillAppearListener);
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onLoaded() {
    }

    @Override
    public void showPlaceholders() {
        contentView.showPlaceholders();
    }

    @Override
    public void hidePlaceholders() {
        contentView.hidePlaceholders();
    }

    @Override
    public void setProgrammeTitle(String programmeTitle) {
        contentView.setProgrammeTitle(programmeTitle);
    }

    @Override
    public void updateProgress(PlayableId playableId, Progress progress) {
        contentView.updateProgress(playableId, progress);
    }

    @Override
    public void setTotalCount(int totalCount) {
        contentView.setTotalCount(totalCount);
    }

    @Override
    public void setCurrentCount(int currentCount) {
        contentView.setCurrentCount(currentCount);
    }

    /**
     * Fades the spinner out and the content in. The failure view is left as it is, so it is hidden
     * only if showLoading ran earlier.
     */
    @Override
    public void showContent() {
        ViewUtils.crossFade(loadingSpinner, contentView);
    }

    /**
     * The immediate reset used before a load. The spinner shows and both the content and failure
     * views become GONE, with no animation.
     */
    @Override
    public void showLoading() {
        loadingSpinner.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        failedToLoadView.setVisibility(GONE);
    }

    /**
     * Fades from the spinner to the failure view. The content view is not touched here, so it
     * keeps whatever visibility it had before (GONE if showLoading ran first).
     */
    @Override
    public void showFailure() {
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener retryClickerListener) {
        failedToLoadView.setRetryClickListener(retryClickerListener);
    }

    /**
     * Returns the concrete view typed as its interface, so callers can drive it directly.
     */
    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    /**
     * Same effect as setListViewTopPadding. Both forward to the content view's padding helper.
     */
    public void setListTopPadding(int top) {
        contentView.setListViewTopPadding(top);
    }

    /**
     * Forwards to the content view, which applies the padding through ListPaddingHelper.
     */
    public void setListViewTopPadding(int top) {
        contentView.setListViewTopPadding(top);
    }
}
