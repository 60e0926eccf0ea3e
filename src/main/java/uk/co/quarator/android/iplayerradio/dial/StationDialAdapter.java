/*
 * Supplies StationDial with one logo per index: the stations in list order, then a find-local
 * entry, then an optional promo entry. Station and promo logos first try a synchronous cached
 * bitmap; otherwise they draw a placeholder while a background task fetches the image. When the
 * image arrives, setLogo notifies the weakly held observers, which makes the dial redraw and the
 * logo fade in one step per frame. All drawables are bounded around the origin to match the dial's
 * per-logo canvas translation.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StationUIBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.StorageHint;

public class StationDialAdapter implements StationDial.StationDialAdapter {
	private static final String TAG = StationDialAdapter.class.getName();

	private final Activity mContext;
	private final List<Station> mStations;
	private final ModelProvider mModelProvider;
	private final Drawable mMissingDrawable;
	private final ModelProviderBgTaskQueueHandler mAsyncTaskHandler;
	private final Drawable mFindLocalLogo;
	private float mLogoSize;

	/**
	 * Weak references keep registrations from holding observers alive; cleared entries are pruned
	 * in notifyDataChanged.
	 */
	private final List<WeakReference<DataSetObserver>> mDataSetObservers = new ArrayList<WeakReference<DataSetObserver>>();
	private int mPromoCount;
	private boolean mUseXHDpiLogos;

	public StationDialAdapter(Activity context,
	                          List<Station> stations,
	                          ModelProvider modelProvider,
	                          ModelProviderBgTaskQueueHandler asyncTaskHandler,
	                          boolean hasWhatsNew) {
		mContext = context;
		mStations = stations;
		mPromoCount = hasWhatsNew ? 1 : 0;

		mModelProvider = modelProvider;

		mUseXHDpiLogos = mContext.getResources().getBoolean(R.bool.dial_screen_use_xhdpi_dial_logos);
		mMissingDrawable = mContext.getResources().getDrawable(
				mUseXHDpiLogos
						? R.drawable.dial_button_placeholder_large
						: R.drawable.dial_button_placeholder);

		// mLogoSize is still 0 here, so the placeholder takes its intrinsic size; the find-local
		// logo is sized only after mLogoSize is read.
		setCenterBounds(mMissingDrawable);

		mAsyncTaskHandler = asyncTaskHandler;

		mFindLocalLogo = mContext.getResources().getDrawable(mUseXHDpiLogos ? R.drawable.find_local_radio_large
				: R.drawable.find_local_radio);

		mLogoSize = mContext.getResources().getDimension(R.dimen.station_dial_logo_max_size);

		setCenterBounds(mFindLocalLogo);
	}

	/**
	 * Centres the drawable on 0,0, since the dial translates the canvas to each logo's centre.
	 * Example: a 100 by 60 intrinsic size with mLogoSize 0 gives bounds -50,-30 to 50,30.
	 */
	private void setCenterBounds(Drawable drawable) {
		float h, w;

		if (mLogoSize == 0) {
			h = drawable.getIntrinsicHeight();
			w = drawable.getIntrinsicWidth();
		} else {
			h = mLogoSize;
			w = mLogoSize;
		}

		int halfh = (int) (h / 2);
		int halfw = (int) (w / 2);

		drawable.setBounds(-halfw, -halfh, halfw, halfh);
	}

	@Override
	public int getCount() {
		// Counts the stations, one find-local slot, and the promo slot when present; for example,
		// 10 stations with a promo give 12.
		return mStations.size() + 1 + mPromoCount;
	}

	@Override
	public StationDial.StationLogo getStationLogo(int station) {
		StationDial.StationLogo ret;

		// With 10 stations, index 10 is find-local and 11 is the promo. A new manager is built on
		// every call.
		if (station >= mStations.size()) {
			int extra = station - mStations.size();

			if (extra == 0) {
				ret = new FindLocalLogoMananger();
			} else {
				ret = new PromoLogoManager();
			}
		} else {
			String id = mStations.get(station).getId();
			ret = new StationLogoManager(id);
		}

		return ret;
	}

	private class PromoLogoManager extends StationLogoManager {
		public PromoLogoManager() {
			super(mContext.getString(R.string.whats_new_logo_id));
		}
	}

	private class StationLogoManager extends LogoMananger {
		private StationLogoManager(String stationId) {
			StationUIBitmapFeed bitmapFeed = (StationUIBitmapFeed) mModelProvider
					.getModelFeed(StationUIBitmapFeed.class);
			Bitmap bitmap = null;

			try {
				BitmapRequest cr;

				if (mUseXHDpiLogos) {
					cr = bitmapFeed.prepareRequest(stationId, "dial-logo", StorageHint.UI_THREAD, DisplayMetrics.DENSITY_XHIGH);
				} else {
					cr = bitmapFeed.prepareRequest(stationId, "dial-logo", StorageHint.UI_THREAD);
				}

				if (cr != null) {
					BitmapHolder bh = bitmapFeed.getModel(cr);

					if (bh != null) {
						bitmap = bh.getBitmap();
					}
				}
			} catch (ModelProviderException e) {
				e.printStackTrace();
			}

			// With no cached bitmap, the placeholder shows, the logo starts at alpha 0 and the
			// fetch is queued ahead of other tasks. With a bitmap, the logo is shown fully opaque
			// at once.
			if (bitmap == null) {
				startFadeIn();

				LogoGetterTask logoGetterTask = new LogoGetterTask(stationId, this);

				mAsyncTaskHandler.addTaskAtFront(logoGetterTask);
			} else {
				setLogo(bitmap);
				endFadeIn();
			}
		}
	}

	/**
	 * Hands a fetched bitmap to its manager, whose setLogo ignores null.
	 */
	private class LogoGetterTask extends GetStationUIImageTaskBase {
		private final LogoMananger mStationLogoGetter;

		public LogoGetterTask(String stationId, LogoMananger mgr) {
			super(stationId, "dial-logo");
			mStationLogoGetter = mgr;
		}

		@Override
		protected void onBitmapLoaded(Bitmap bitmap) {
			mStationLogoGetter.setLogo(bitmap);
		}
	}

	private abstract class LogoMananger implements StationDial.StationLogo {
		private Drawable mLogo;
		protected int mFadeInAlpha;
		private static final int ALPHA_ADD = 32;

		@Override
		public boolean onDraw(Canvas canvas, boolean touchDown) {
			boolean animating = false;

			// The placeholder stays underneath until the logo is fully opaque. Alpha goes 0, 32,
			// ... 224 and then clamps to 255, so a fetched logo takes nine draws to finish and
			// returns true on the first eight.
			if (mLogo == null || mFadeInAlpha < 255) {
				mMissingDrawable.draw(canvas);
			}

			if (mLogo != null) {
				mLogo.setAlpha(mFadeInAlpha);

				/** semi-transparent white overlay using SRC_ATOP so it doesn't affect transparent pixels **/
				if (touchDown) {
					mLogo.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
				} else {
					mLogo.clearColorFilter();
				}

				mLogo.draw(canvas);

				animating = mFadeInAlpha < 255;

				mFadeInAlpha = Math.min(mFadeInAlpha + ALPHA_ADD, 255);
			}

			return animating;
		}

		/**
		 * Replaces the drawable, sizes it like the other logos and notifies observers so the dial
		 * redraws; a null bitmap is ignored.
		 */
		public void setLogo(Bitmap logo) {
			if (logo != null) {
				mLogo = new BitmapDrawable(mContext.getResources(), logo);
				setCenterBounds(mLogo);
				notifyDataChanged();
			}
		}

		public void endFadeIn() {
			mFadeInAlpha = 255;
		}

		public void startFadeIn() {
			mFadeInAlpha = 0;
		}
	}

	/**
	 * A fixed drawable with no loading or fade, so it never asks for another frame.
	 */
	private final class FindLocalLogoMananger implements StationDial.StationLogo {
		@Override
		public boolean onDraw(Canvas canvas, boolean touchDown) {
			if (touchDown) {
				mFindLocalLogo.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
			} else {
				mFindLocalLogo.clearColorFilter();
			}

			mFindLocalLogo.draw(canvas);

			return false;
		}
	}

	@Override
	public void addDataSetObserver(DataSetObserver observer) {
		mDataSetObservers.add(new WeakReference<DataSetObserver>(observer));
	}

	@Override
	public void removeDataSetObserver(DataSetObserver observer) {
		// WeakReference has identity equality, so match on the referent
		Iterator<WeakReference<DataSetObserver>> it = mDataSetObservers.iterator();
		while (it.hasNext()) {
			if (it.next().get() == observer) {
				it.remove();
			}
		}
	}

	/**
	 * Calls every live observer and removes entries whose observer has been collected.
	 */
	public void notifyDataChanged() {
		Iterator<WeakReference<DataSetObserver>> it = mDataSetObservers.iterator();
		while (it.hasNext()) {
			DataSetObserver observer = it.next().get();

			if (observer != null) {
				observer.onInvalidated();
			} else {
				it.remove();
			}
		}
	}

}
