/*
 * The image-and-play-button area of the hero cell shows one of two images, rectangular or square,
 * and a play button whose label and icon follow a player icon state. Clicks on the play area are
 * forwarded to a command listener. The listener can be set at any time because it is read only
 * when a click happens. The button starts hidden, with no click handling, until an icon state
 * other than hidden is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.herocell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.FadeOnPressedImageView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class HeroImagePlayerViewImpl extends RelativeLayout implements PlayerView {
    private static final String TAG = HeroImagePlayerViewImpl.class.getCanonicalName();

    private FadeOnPressedImageView playButton;
    private final ImageView rectangularImage;
    private final ImageView squareImage;

    private final View gradientView;
    private CommandListener commandListener;
    private final View playButtonClickableArea;

    public HeroImagePlayerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeroImagePlayerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_hero_player_view, this, true);

        playButton = (FadeOnPressedImageView) findViewById(R.id.play_button);
        rectangularImage = (ImageView) findViewById(R.id.rectangular_image);
        squareImage = (ImageView) findViewById(R.id.square_image);
        gradientView = findViewById(R.id.gradient_view);
        playButtonClickableArea = findViewById(R.id.play_button_clickable_area);
        // Starting hidden means nothing is clickable before a state is set.
        hidePlayButton();
    }

    void setRectangularImage(BitmapHolder rectangularImage) {
        // Each image setter hides the other image view, so these calls show at most one of the
        // two.
        squareImage.setVisibility(GONE);
        this.rectangularImage.setImageBitmap(rectangularImage.getBitmap());
        ViewUtils.fadeIn(this.rectangularImage);
    }

    void setSquareImage(BitmapHolder squareImage) {
        rectangularImage.setVisibility(GONE);
        this.squareImage.setImageBitmap(squareImage.getBitmap());
        ViewUtils.fadeIn(this.squareImage);
    }

    public void clearRectangularImage() {
        // Only the bitmap is cleared; the view's visibility is unchanged.
        rectangularImage.setImageBitmap(null);
    }

    @Override
    public void setPlayerIconState(PlayerIcon state) {
        // A null state throws here, as switching on a null enum does. Each state other than hidden
        // shows the button with its own label and icon.
        switch (state) {
            case PLAY_AUDIO:
                showPlayButton(R.string.play, R.drawable.ic_play_vector);
                break;
            case PLAY_VIDEO:
                showPlayButton(R.string.play, R.drawable.ic_video_vector);
                break;
            case STOP:
                showPlayButton(R.string.stop, R.drawable.ic_stop_vector);
                break;
            case PAUSE:
                showPlayButton(R.string.pause, R.drawable.ic_pause_vector);
                break;
            case HIDDEN:
                hidePlayButton();
                break;
        }
    }

    private void hidePlayButton() {
        // INVISIBLE keeps the button's layout space, so surrounding views do not shift.
        // Clickability and listeners are removed from gradientView and the clickable area.
        playButton.setVisibility(INVISIBLE);
        gradientView.setOnClickListener(null);
        gradientView.setClickable(false);
        playButtonClickableArea.setOnClickListener(null);
        playButtonClickableArea.setClickable(false);
    }

    private void showPlayButton(int displayResourceId, int imageResourceId) {
        playButton.setVisibility(VISIBLE);

        String acSuffix = getResources().getString(R.string.ac_button_text);

        // The spoken description is the action label followed by a shared suffix, for example the
        // stop label plus the suffix for the stop state.
        playButton.setContentDescription(getResources().getString(displayResourceId) + " " + acSuffix);
        playButton.setImageResource(imageResourceId);
        playButton.clearPressedFilter();
        playButtonClickableArea.setClickable(true);
        // The same listener is set for every visible state, so the play, video, stop and pause
        // icons all call onPlay, and a missing command listener makes the click do nothing. The
        // gradient view, whose listener is cleared when hiding, is not given a listener here.
        playButtonClickableArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commandListener != null) {
                    commandListener.onPlay();
                }
            }
        });
    }

    @Override
    public void setOnCommandListener(CommandListener callback) {
        this.commandListener = callback;
    }

    void setPlayButtonClickable(boolean clickable) {
        // Only the clickable flag changes. The listener set by showPlayButton remains, and the
        // next visible icon state makes the area clickable again.
        playButtonClickableArea.setClickable(clickable);
    }
}
