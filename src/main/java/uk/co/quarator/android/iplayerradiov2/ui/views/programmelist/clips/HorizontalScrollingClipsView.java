/*
 * Shows clips in a horizontally scrolling strip with a show-all button, using a
 * HorizontalClipsPresenter that owns the list inside the clips_list_container frame. The presenter
 * is given an item-width dimension, and createClipView supplies new item views that it sizes. A
 * selection listener built around this view is registered on the presenter, and notifyClipSelected
 * hands an item view and its position to the controller delegate for binding. Clip count, refresh
 * and progress updates are forwarded to the presenter, and the presenter alone writes and reads
 * the saved state for this subtree.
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
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.OnSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.HorizontalClipsPresenter;

/**
 * Horizontally scrolling list of clips, limited to a maximum number of clips.
 */
public final class HorizontalScrollingClipsView extends RelativeLayout implements ClipsView {
	/**
	 * Package-private so same-package listeners built around this view can read it; null until
	 * setOnSelectedListener runs.
	 */
	OnSelectedListener selectedListener;
	private final TextView showAllButton;
	private final HorizontalClipsPresenter presenter;
	private ClipItemControllerDelegate itemControllerDelegate;

	public HorizontalScrollingClipsView(Context context) {
		this(context, null);
	}

	public HorizontalScrollingClipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalScrollingClipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.m_programme_list_clips_view, this, true);

		showAllButton = (TextView) findViewById(R.id.show_all_button);
		// The label is set in code, which replaces any text the layout gives the button.
		showAllButton.setText(R.string.show_all_button);
		showAllButton.setOnClickListener(new HorizontalShowAllClickListener(this));

		FrameLayout listViewContainer = (FrameLayout) findViewById(R.id.clips_list_container);

		// The presenter is created with an item-width dimension resource, then attached to the
		// container, initialised and given its selection listener, in that order.
		presenter = new HorizontalClipsPresenter(context, R.dimen.hscrolling_more_episodes_item_width);
		presenter.attachTo(listViewContainer);
		presenter.initialise();
		presenter.setListener(new HorizontalClipsSelectionListener(this));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	View createClipView(final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// attachToRoot is false, so parent supplies layout params but the view is not added to it,
		// and the caller must insert it.
		final View convertView = inflater.inflate(R.layout.programme_list_clip_item_view, parent, false);

		// Lets the presenter size the new item against the parent before it is returned.
		presenter.applyItemWidth(parent, convertView);

		return convertView;
	}

	/**
	 * Hands the item view at the given position to the controller delegate, if one is set.
	 */
	void notifyClipSelected(int position, ClipItemView itemView) {
		if (itemControllerDelegate != null) {
			itemControllerDelegate.bindItemView(itemView, position);
		}
	}

	@Override
	public void setOnSelectedListener(final OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	@Override
	public void setClipsCount(int numberOfClips) {
		// The count is passed through unchanged and is not capped at getMaxSize here.
		presenter.setItemCount(numberOfClips);
	}

	@Override
	public void setItemControllerDelegate(ClipItemControllerDelegate delegate) {
		this.itemControllerDelegate = delegate;
	}

	@Override
	public void refresh() {
		presenter.refresh();
	}

	@Override
	public int getMaxSize() {
		// Read from an integer resource on every call; the vertical view reads the same resource,
		// so both share one cap.
		return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
	}

	@Override
	public void updateProgress(PlayableId activeItemId, Progress progress) {
		presenter.updateProgress(activeItemId, progress);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// There is no super call, so the framework's default saving of this view and its children
		// is skipped; whatever this subtree puts into container is what the presenter writes.
		presenter.saveHierarchyState(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		presenter.restoreHierarchyState(container);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// This view's own saved state is the presenter's state, and onRestoreInstanceState hands
		// it back to the presenter.
		return presenter.saveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		presenter.restoreInstanceState(state);
	}

}
