/*
 * Shows clips in a vertically scrolling list with a show-all button, using a
 * VerticalClipsPresenter that owns the list inside the clips_list_container frame. createClipView
 * supplies new item views without any width adjustment. A selection listener built around this
 * view is registered on the presenter, and notifyClipSelected passes an item view and its position
 * to the controller delegate for binding. Clip count, refresh and progress updates are forwarded
 * to the presenter, and the presenter alone writes and reads the saved state for this subtree.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemControllerDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.OnSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

/**
 * Vertically scrolling list of clips, limited to a maximum number of clips.
 */
public final class VerticalScrollingClipsView extends RelativeLayout implements ClipsView {

	/**
	 * Package-private so same-package listeners built around this view can read it; null until
	 * setOnSelectedListener runs.
	 */
	OnSelectedListener selectedListener;
	private final TextView showAllButton;
	private VerticalClipsPresenter presenter;
	private ClipItemControllerDelegate itemControllerDelegate;

	public VerticalScrollingClipsView(Context context) {
		this(context, null);
	}

	public VerticalScrollingClipsView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalScrollingClipsView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Uses the same clips layout as the horizontal view; only the presenter differs, and this
		// one gets no item-width resource.
		LayoutInflater.from(context).inflate(R.layout.m_programme_list_clips_view, this, true);

		showAllButton = (TextView) findViewById(R.id.show_all_button);
		// The label is set in code, which replaces any text the layout gives the button.
		showAllButton.setText(R.string.show_all_button);
		showAllButton.setOnClickListener(new VerticalShowAllClickListener(this));

		presenter = new VerticalClipsPresenter(context);
		// Attach, initialise, then register the listener: the same order the horizontal view uses.
		presenter.attachTo((FrameLayout) findViewById(R.id.clips_list_container));
		presenter.initialise();
		presenter.setListener(new VerticalClipsSelectionListener(this));
	}

	protected View createClipView(final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Unlike the horizontal view, the item's width is not adjusted; attachToRoot false leaves
		// adding it to the caller.
		return inflater.inflate(R.layout.programme_list_clip_item_view, parent, false);
	}

	/**
	 * Hands the item view at the given position to the controller delegate, if one is set.
	 */
	void notifyClipSelected(final int position, final View selectedView) {
		if (itemControllerDelegate != null) {
			// The cast throws ClassCastException if the view passed in does not implement
			// ClipView.
			itemControllerDelegate.bindItemView((ClipView)selectedView, position);
		}
	}

	@Override
	public void refresh() {
		presenter.refresh();
	}

	@Override
	public int getMaxSize() {
		// Read from the same integer resource as the horizontal view, so both lists share one cap.
		return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// There is no super call, so the framework's default saving of this view and its children
		// is skipped; the presenter alone fills container for this subtree.
		presenter.saveHierarchyState(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		presenter.restoreHierarchyState(container);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// This view's own saved state is the presenter's state, and onRestoreInstanceState hands
		// it back.
		return presenter.saveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		presenter.restoreInstanceState(state);
	}

	@Override
	public void setOnSelectedListener(final OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	@Override
	public void setClipsCount(final int numberOfClips) {
		// The count is passed through unchanged and is not capped at getMaxSize here.
		presenter.setItemCount(numberOfClips);
	}

	@Override
	public void setItemControllerDelegate(ClipItemControllerDelegate delegate) {
		this.itemControllerDelegate = delegate;
	}

	@Override
	public void updateProgress(PlayableId activeItemId, Progress progress) {
		presenter.updateProgress(activeItemId, progress);
	}

}
