/*
 * Binds a title, a synopsis and an image that may arrive later to a page layout that can be
 * recycled. setView looks up the child views once into a ViewReferences holder, fills in the text
 * and puts the image area into its loading state. onImageLoaded stores the image and, only while a
 * view is attached, replaces the spinner with the image, fading it in when the load was
 * asynchronous. onViewRecycled drops the holder, so image callbacks after that point only update
 * the stored fields.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;

public class WhatsNewPageViewController implements PageViewController {
    private static final String TAG = WhatsNewPageViewController.class.getCanonicalName();

    private String mTitle;
    private String mSynopsis;
    private Drawable mImage;
    private String mImageContentDesc;
    private Context mContext;

    /**
     * Non-null only between setView and onViewRecycled; hasView tests this to decide whether image
     * updates may touch any views.
     */
    private ViewReferences mViewRefs;

    public WhatsNewPageViewController(String title, String synopsis, Context context) {

        mContext = context;

        mTitle = title;
        mSynopsis = synopsis;
    }

    boolean getBool(int boolId) {
        return mContext.getResources().getBoolean(boolId);
    }

    private void fadeIn(View view) {
        FadeInAnim anim = new FadeInAnim(250);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    // ///////////////////PageViewController Methods//////////////////////
    @Override
    public void setView(RelativeLayout contentView) {

        mViewRefs = new ViewReferences(contentView);

        mViewRefs.mTitle.setText(mTitle);
        mViewRefs.mSynopsis.setText(mSynopsis);

        // Clears whatever drawable the reused layout still holds and shows the spinner until
        // onImageLoaded supplies a non-null image.
        mViewRefs.setLoadingState();
    }

    @Override
    public View getView() {
        return hasView() ? mViewRefs.mViewGroup : null;
    }

    @Override
    public void onImageLoaded(Drawable image, String title, boolean async) {
        setNowImage(image, title, async);
    }

    private void setNowImage(Drawable image, String title, boolean async) {
        mImageContentDesc = title;
        mImage = image;

        // A null image leaves the spinner showing, and with no attached view only the fields
        // change, so a late callback after recycling touches no widgets.
        if (hasView() && mImage != null) {
            mViewRefs.mLoadingIndicator.startAnimation(new FadeOutAnim());
            mViewRefs.mLoadingIndicator.setVisibility(View.GONE);
            mViewRefs.mImageView.setImageDrawable(mImage);
            mViewRefs.mImageView.setContentDescription(mImageContentDesc);
            mViewRefs.mImageView.setVisibility(View.VISIBLE);
            // An image that was loaded synchronously appears at once; only asynchronous arrivals
            // get the fade, so cached images do not flicker in.
            if (async) {
                fadeIn(mViewRefs.mImageView);
            }
        }
    }

    private boolean hasView() {
        return mViewRefs != null;
    }

    @Override
    public void onViewRecycled() {
        mViewRefs = null;
    }

    // //// ViewReferences ///////

    private static class ViewReferences {
        public ViewGroup mViewGroup;
        public ProgressBar mLoadingIndicator;
        public TextView mTitle;
        public TextView mSynopsis;
        public ImageView mImageView;

        /**
         * Each binding resolves the four child views once, so later updates avoid repeated
         * findViewById calls; an id missing from the layout leaves that field null.
         */
        public ViewReferences(ViewGroup root) {
            mViewGroup = root;

            mLoadingIndicator = (ProgressBar) mViewGroup.findViewById(R.id.image_loading_indicator);
            mTitle = (TextView) mViewGroup.findViewById(R.id.station_title);
            mSynopsis = (TextView) mViewGroup.findViewById(R.id.synopsis);
            mImageView = (ImageView) mViewGroup.findViewById(R.id.image_view);
        }

        /**
         * Hides the image view but keeps its space, since it is INVISIBLE rather than GONE, and
         * shows the spinner in its place.
         */
        public void setLoadingState() {
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(View.INVISIBLE);
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

}
