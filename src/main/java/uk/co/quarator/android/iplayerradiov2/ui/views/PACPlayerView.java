/*
 * A round play control that draws a progress ring around its button. The icon state sets the
 * button image and whether the ring draws at full or dimmed strength. setDuration and setProgress
 * turn playback time into a sweep angle, and onDraw paints a faint full circle plus the progress
 * arc. Any click on the view calls the command listener's onPause.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;

public final class PACPlayerView extends RelativeLayout implements PlayerView, PacProgressView
{

    private static final String TAG = PACPlayerView.class.getCanonicalName();
    private final ImageView playButton;
    private CommandListener commandListener;
    private final int strokeWidth;
    private final int strokeInset;
    private final int pinkColour;
    private final int greyColour;
    private final Paint paint;
    private final RectF arcBounds = new RectF();
    private final Rect drawBounds = new Rect();
    /**
     * Holds duration divided by 360, the time per degree of the ring, not the full duration.
     */
    private long duration;
    private int angle;
    private boolean playing;
    private boolean live;

    public PACPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.m_pac_player_view, this, true);
        playButton = (ImageView) findViewById(R.id.play_button);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.pac_progress_stroke_width);
        strokeInset = getResources().getDimensionPixelSize(R.dimen.pac_progress_stroke_inset);
        pinkColour = getContext().getResources().getColor(R.color.pink);
        greyColour = getContext().getResources().getColor(R.color.light_grey);
        paint = createPaint();
        // ViewGroups skip onDraw by default; without this call the ring is never painted.
        setWillNotDraw(false);
    }

    /**
     * Sends onPause for every click, whatever icon is showing. setOnCommandListener must have run
     * first, and it also installs the click handler.
     */
    private void notifyCommand() {
        commandListener.onPause();
    }

    @Override
    public void setPlayerIconState(PlayerIcon playerIcon) {
        playButton.setVisibility(VISIBLE);
        switch(playerIcon) {
            case STOP:
                // STOP and PAUSE count as playing, which draws the arc at full alpha. The play
                // icons dim it.
                playing = true;
                setIcon(R.string.dock_stop, R.drawable.ic_pac_closed_stop);
                break;
            case PLAY_VIDEO:
            case PLAY_AUDIO:
                playing = false;
                setIcon(R.string.dock_play, R.drawable.ic_pac_closed_play);
                break;
            case PAUSE:
                playing = true;
                setIcon(R.string.dock_pause, R.drawable.ic_pac_closed_pause);
                break;
        }
        invalidate();
    }

    @Override
    public void setOnCommandListener(CommandListener commandListener) {
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                notifyCommand();
            }
        });
        this.commandListener = commandListener;
    }

    private void setIcon(int descriptionId, int iconId) {
        playButton.setContentDescription(getResources().getString(descriptionId));
        playButton.setImageResource(iconId);
    }


    @Override
    public void setProgress(long currentTime) {
        if (duration > 0) {
            // With a duration of 3,600,000, setDuration stored 10,000, so a currentTime of 900,000
            // gives 90 degrees, a quarter ring. Any duration under 360 divides down to 0, so
            // progress is ignored.
            angle = (int) (currentTime / duration);
            invalidate();
        }
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration / 360;
    }

    @Override
    public void setLive(boolean live) {
        // Takes effect on the next redraw, because nothing here calls invalidate.
        this.live = live;
    }

    @Override
    public void showProgress() {
        animateAngle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        playButton.getDrawingRect(drawBounds);
        arcBounds.set(drawBounds);
        arcBounds.inset(strokeInset, strokeInset);

        // setColor also replaces the alpha, so each setAlpha must follow it. The full ring uses
        // 31, and the arc uses 255 when playing or 63 otherwise.
        paint.setColor(live ? greyColour : pinkColour);
        paint.setAlpha(31);
        canvas.drawArc(arcBounds, 0, 360, false, paint);

        if (duration > 0) {
            paint.setAlpha(playing ? 255 : 63);
            // Starts at -90, the top, and sweeps clockwise by angle degrees.
            canvas.drawArc(arcBounds, -90, angle, false, paint);
        }
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setColor(pinkColour);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    public void setActive(boolean active) {
    }

    /**
     * Must stay public and named setAngle, because the ObjectAnimator in animateAngle finds it
     * through the property name "angle".
     */
    public void setAngle(int angle)
    {
        this.angle = angle;
        invalidate();
    }

    private void animateAngle()
    {
        // Animates from the current angle down to 0 with the animator's default duration,
        // redrawing at each step through setAngle.
        ObjectAnimator.ofInt(this, "angle", angle, 0).start();
    }
}
