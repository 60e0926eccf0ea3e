/*
 * Binds one list cell for a model by wrapping shared behaviour around a ComponentBinder. For a
 * slot that isn't reused, it sets a square placeholder, shows the image from the BitmapCache or
 * starts an image task, and wires the stats click to the listener. It then applies header items
 * from the MetadataProvider, lets the ComponentBinder fill the text, and sets playback progress
 * when a ProgressProvider was given. A loaded image is written into the shared cache under the key
 * from ImageLookup, so a later bind that resolves to the same key finds it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.EntryList;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;

public class TopLevelBinder<MODEL_TYPE extends UniqueId> implements CellBinder<MODEL_TYPE> {
	
	public static interface ProgressProvider<MODEL_TYPE> {
		Progress progressFor(MODEL_TYPE id);
	}
	
	public static interface ImageLookup<MODEL_TYPE> {
		ControllerStateKey imageFor(MODEL_TYPE id);
	}
	
	public static interface MetadataProvider<MODEL_TYPE> {
		EntryList metadataFor(MODEL_TYPE id);
	}

	public static interface StatsActionListener<MODEL_TYPE> {
		void onStatsClicked(MODEL_TYPE id);
	}
	
	/**
	 * Default used by the shorter constructor: it returns a new empty EntryList each time, so bind
	 * skips the header block.
	 */
	private static class EmptyMetadataProvider<MODEL_TYPE> implements MetadataProvider<MODEL_TYPE> {

		@Override
		public EntryList metadataFor(MODEL_TYPE id) {
			return new EntryList();
		}
		
	}
	
	private final ImageTaskFactory<MODEL_TYPE> imageTaskFactory;
	private final ComponentBinder<MODEL_TYPE> binder;
	private final ProgressProvider<MODEL_TYPE> progressProvider;
	final StatsActionListener<MODEL_TYPE> statsListener;
	private final BitmapCache imageCache;
	private final ImageLookup<MODEL_TYPE> bitmapLookup;
	private final MetadataProvider<MODEL_TYPE> metadataProvider;

	public TopLevelBinder(ComponentBinder<MODEL_TYPE> binder, ImageTaskFactory<MODEL_TYPE> imageTaskFactory, StatsActionListener<MODEL_TYPE> listener, BitmapCache cache, ImageLookup<MODEL_TYPE> bitmapLookup, ProgressProvider<MODEL_TYPE> progressProvider, StatsReporter statsReporter) {
		// Delegates with an EmptyMetadataProvider, so cells built this way never get header items.
		this(binder, imageTaskFactory, listener, cache, bitmapLookup, progressProvider, new EmptyMetadataProvider<MODEL_TYPE>(), statsReporter);
	}
	
	public TopLevelBinder(ComponentBinder<MODEL_TYPE> binder, ImageTaskFactory<MODEL_TYPE> imageTaskFactory, StatsActionListener<MODEL_TYPE> listener, BitmapCache cache, ImageLookup<MODEL_TYPE> bitmapLookup, ProgressProvider<MODEL_TYPE> progressProvider, MetadataProvider<MODEL_TYPE> metadataProvider, StatsReporter statsReporter) {
		this.binder = binder;
		this.imageTaskFactory = imageTaskFactory;
		this.statsListener = listener;
		this.imageCache = cache;
		this.bitmapLookup = bitmapLookup;
		this.progressProvider = progressProvider;
		this.metadataProvider = metadataProvider;
	}
	
	@Override
	public void bind(final ListScreenView view, final MODEL_TYPE id, final ListPositionView listPosition) {
		// Controls are bound first, so the placeholder and image handling are in place before the
		// text and progress are set.
		bindControls(view, id, listPosition);
		EntryList entryList = metadataProvider.metadataFor(id);
		// Header items are applied only for a non-empty list, and each item goes to the position
		// it carries.
		if (entryList.hasItems()) {
			view.showHeader();
			view.hideHeader();
			for (EntryList.Item item : entryList.getItems()) {
				view.setHeaderItem(item.getPosition(), item.getItemId(), item.getPayload());
			}
		}
		
		// The component binder runs after the header items, so any heading it sets is applied
		// last.
		binder.bind(view, id);
        // progressProvider may be null, in which case no progress is set. Otherwise the Progress
        // is passed to the view in float form.
        if (progressProvider != null) view.setPlaybackProgress(progressProvider.progressFor(id).asFloat());
	}

	/**
	 * Cells in a reused slot get no image, image container or stats click listener.
	 */
	void bindControls(final ListScreenView view, final MODEL_TYPE id, final ListPositionView listPosition) {
		if (!listPosition.isReused()) {
            view.setImageSquarePlaceholder();
        	bindImage(view, id, listPosition);
        	// The listener captures this call's model id and reports it through statsListener.
        	view.setStatsOnClickListener(new ListScreenView.StatsClickListener() {
        		@Override
        		public void onStatsClicked(boolean horizontal) {
        			statsListener.onStatsClicked(id);
        		}			
    		});
		}
	}

	void bindImage(final ListScreenView view, final MODEL_TYPE id, final ListPositionView listPosition) {
		// The key from bitmapLookup is used both to read the cache and, after a load, to store the
		// result.
		final ControllerStateKey key = bitmapLookup.imageFor(id);
        Bitmap bitmap = imageCache.getBitmap(key);
        if (bitmap != null) {
			// A cache hit is shown at once without a fade and starts no task.
			view.setImage(bitmap);
		} else {
			imageTaskFactory.createImageTask(id)
					.doWhile(new ServiceTask.Condition() {
						@Override
						public boolean isTrue() {
							return listPosition.isActive();
						}
					})
					.onException(new ServiceTask.OnException() {
						@Override
						public void onException(Exception ex) {
						    // failed image loads are ignored
						}
					})
					.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
						@Override
						public void whenFinished(BitmapHolder result) {
							showBitmap(result);
						}

						public void showBitmap(BitmapHolder result) {
							imageCache.putBitmap(key, result.getBitmap());
							view.setImageWithFade(result.getBitmap());
						}
					})
					.start();
		}
	}
}
