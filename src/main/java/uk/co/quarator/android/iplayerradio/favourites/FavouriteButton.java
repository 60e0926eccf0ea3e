/*
 * Compound view that shows one of four child indicators (add icon, progress bar, added icon, error
 * icon) plus a label, driven by the FavouriteButtonState passed to setState. Depending on the
 * state, a click is forwarded to the FavouriteUIListener as onAdd or onDelete, and is ignored if
 * no listener is set. The first time the button becomes visible it fades in; later state changes
 * just show it. HIDDEN resets this, so the next visible state fades in again.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.ButtonHelper;
import uk.co.quarator.android.iplayerradio.R;

public class FavouriteButton extends LinearLayout implements FavouriteUI {

    private final String TAG = FavouriteButton.class.getCanonicalName();
    private FavouriteUIListener mListener;

    private boolean isInitial = true;
    private OnClickListener mAddListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAdd();
            }

        }
    };
    private OnClickListener mDeleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onDelete();
            }

        }
    };
    private final View mViews[];
    private final TextView mText;
    private final ImageView mAddButton;
    private final ProgressBar mAddingFavouriteImage;
    private final ImageView mAddedImage;
    private final ImageView mErrorImage;

    public FavouriteButton(final Context context) {

        this(context, null);
    }
    
    /**
     * defStyle is ignored; the view is built exactly as with the two-argument constructor.
     */
    public FavouriteButton(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs);
    }

    public FavouriteButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.favourites_button, this, true);

        mText = (TextView) findViewById(R.id.text);
        mAddButton = (ImageView) findViewById(R.id.add_favourite);
        mAddingFavouriteImage = (ProgressBar) findViewById(R.id.adding_favourite);
        mAddedImage = (ImageView) findViewById(R.id.added_favourite);
        mErrorImage = (ImageView) findViewById(R.id.error_favourite);

        // The order matters because setState passes indexes into this array: 0 add, 1 progress, 2
        // added, 3 error.
        mViews = new View[] { mAddButton, mAddingFavouriteImage, mAddedImage, mErrorImage };
    }



    @Override
    public void setState(FavouriteButtonState favouriteButtonState) {
        String message;
        switch (favouriteButtonState) {
        case ADD:
            message = getContext().getString(R.string.add_to_favourites);
            setButtonState(mAddListener, 0, message);
            break;
        case ADDING:
            // A null listener removes the click handler, so taps while adding do nothing; REMOVING
            // instead keeps the delete listener on the same progress view.
            setButtonState(null, 1, null);
            break;
        case ADDED:
            message = getContext().getString(R.string.added_to_favourites);
            setButtonState(mDeleteListener, 2, message);
            break;
        case REMOVING:
            setButtonState(mDeleteListener, 1, null);
            break;
        case ERROR_ADD:
            message = getContext().getString(R.string.add_to_favourites);
            setButtonState(mAddListener, 3, message);
            break;
        case ERROR_DELETE:
            message = getContext().getString(R.string.added_to_favourites);
            setButtonState(mDeleteListener, 3, message);
            break;
        case HIDDEN:
            // Hides without animation and re-enables the fade-in for the next visible state.
            setVisible(false, false);
            isInitial = true;
            break;
        default:
            break;
        }
    }

    /**
     * ButtonHelper.updateButtonState is given the index of the child to show. A null message keeps
     * the current label text but still clears the content description. The view is then made
     * visible, fading in only while isInitial is set. For example, ADD shown first fades in, and a
     * following ADDING appears without animation.
     */
    private void setButtonState(OnClickListener mListener, int viewPosition, String message) {
        setOnClickListener(mListener);
        ButtonHelper.updateButtonState(mViews, viewPosition, false);
        if (message != null) {
            mText.setText(message);
        }
        setContentDescription(message);
        setVisible(true, isInitial);
        isInitial = false;
    }


    @Override
    public void setListener(FavouriteUIListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Hiding uses GONE, so the button takes no layout space.
     */
    @Override
    public void setVisible(boolean visible, boolean animate) {
        if (visible) {
            if ( animate ) {
                AnimationHelper.fadeIn( this );
            } else {
                setVisibility( View.VISIBLE );
            }
        } else {
            setVisibility(View.GONE);
        }
    }



}
