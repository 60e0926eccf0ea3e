/*
 * Inflates the hero player layout into itself and wires the play button. The stored PlayerIcon is
 * the shared state: setPlayerIconState records it and swaps the button image, and the click
 * handler reads it to choose between onPause and onPlay on the command listener. The image and
 * size setters act on the programme image child, which subclasses reach through
 * getProgrammeImageView, and subclasses can override resizeProgrammeImage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.FadeOnPressedImageView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

/**
 * Programme image with a play button over it. A tap on the button asks to pause while it shows
 * pause or stop, and to play otherwise.
 */
public abstract class BasePlayerView extends RelativeLayout implements PlayerView {

    private final ImageView programmeImage;
    private final FadeOnPressedImageView playButton;
    /**
     * This starts as HIDDEN, and the constructor applies HIDDEN again so the button's visibility
     * matches.
     */
    private PlayerIcon playerIcon = PlayerIcon.HIDDEN;
    /**
     * A no-op listener means a tap before setOnCommandListener does nothing instead of failing on
     * null.
     */
    private CommandListener commandListener = new NoOpCommandListener();

    protected BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated children are attached to this view, so the findViewById lookups below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.m_hero_player_view, this, true);
        programmeImage = (ImageView) findViewById(R.id.rectangular_image);
        playButton = (FadeOnPressedImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the button shows PAUSE or STOP, a tap sends onPause; any other state,
                // HIDDEN included, sends onPlay.
                if (playerIcon == PlayerIcon.PAUSE || playerIcon == PlayerIcon.STOP) {
                    commandListener.onPause();
                } else {
                    commandListener.onPlay();
                }
            }
        });
        // The button stays hidden until a controller sets a real state.
        setPlayerIconState(PlayerIcon.HIDDEN);
    }

    public void setImage(BitmapHolder image) {
        // The image must be non-null, since its bitmap is read without a check.
        programmeImage.setImageBitmap(image.getBitmap());
        ViewUtils.fadeIn(programmeImage);
    }

    @Override
    public void setPlayerIconState(PlayerIcon icon) {
        playerIcon = icon;
        switch (icon) {
            case PLAY_AUDIO:
                playButton.setImageResource(R.drawable.ic_play_vector);
                break;
            case PLAY_VIDEO:
                playButton.setImageResource(R.drawable.ic_video_vector);
                break;
            case PAUSE:
                playButton.setImageResource(R.drawable.ic_pause_vector);
                break;
            case STOP:
                playButton.setImageResource(R.drawable.ic_stop_vector);
                break;
            // HIDDEN keeps the last image, and only the visibility below changes.
            default:
                break;
        }
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        playButton.setVisibility(icon == PlayerIcon.HIDDEN ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setOnCommandListener(CommandListener commandListener) {
        // The listener must be non-null, because the click handler calls it without a check.
        this.commandListener = commandListener;
    }

    public void setPlayerSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // When the view has no layout params yet, only the image is resized.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        resizeProgrammeImage(width, height);
    }

    protected void resizeProgrammeImage(int width, int height) {
        // The image gets fresh RelativeLayout params, which drops any rules the layout had set on
        // it.
        programmeImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    protected ImageView getProgrammeImageView() {
        return programmeImage;
    }
}
