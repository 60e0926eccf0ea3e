/*
 * A bottom-aligned vertical drawer for the player: a minimised bar sits in the drag bar, and an
 * expanded player view fills the drawer body. Opening the drawer fades the bar out, and settling
 * it fades the bar back in. The barShown flag turns repeated fade requests into no-ops, so a
 * running animation is not restarted. Whether the whole drawer may appear depends on two flags:
 * expandPac records a request to show, forceHide blocks showing, and allowShowing lifts the block
 * and applies any earlier request. Taps and drags on the bar and chevron go to a
 * PacInteractionListener, and the open or closed state survives instance-state saving.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.DrawerListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacInteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacView;
import uk.co.quarator.android.iplayerradiov2.ui.views.bottombar.BottomBarViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer.BottomAlignedVerticalDrawer;
import uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer.DrawerPositionController;

public final class BottomBarDrawerImpl extends BottomAlignedVerticalDrawer implements PacView {
    private BottomBarViewImpl pacBarView;
    private PacExpandedViewImpl expandedView;

    /**
     * True while the bar is shown or fading in; the three bar methods check and flip it before
     * they touch the animators.
     */
    private boolean barShown = true;                // visibility state, to stop repeat calls on bar

    /**
     * Nothing in this class clears it, so once expandPac has run, every later allowShowing makes
     * the drawer visible.
     */
    private boolean wantsToShow = false;            // delayed show request
    private boolean allowedToShow = true;           // cleared by forceHide(), set by allowShowing()

    private PacInteractionListener pacInteractionListener;
    private ObjectAnimator hideBarAnimator;
    private ObjectAnimator showBarAnimator;

    /**
     * Set on the chevron's ACTION_DOWN and read by the drag bar's tap callback, so a tap that
     * began on the chevron is not also reported as a drawer drag.
     */
    private boolean touchingChevron;

    private DrawerListener drawerListener;

    public PacExpandedActions getPacExpandedView() {
        return getPacExpandedViewImpl();
    }

    public BottomBarDrawerImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The expanded layout goes into the drawer body container, while the bar goes into the
        // drag bar container.
        View expandedViewBg = LayoutInflater.from(context).inflate(R.layout.expanded_pac, getContainer(), true);

        setupBottomBarView(context);
        expandedView = (PacExpandedViewImpl) expandedViewBg.findViewById(R.id.pac_expanded_view);
        expandedView.setVisibility(View.INVISIBLE);

        // The whole drawer starts invisible until expandPac or allowShowing shows it.
        setVisibility(View.INVISIBLE);

        // The animators must be created after setupBottomBarView, because it assigns the
        // pacBarView they animate.
        hideBarAnimator = createHideAnimator();
        showBarAnimator = createShowAnimator();
    }

    public BottomBarDrawerImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupBottomBarView(Context context) {
        pacBarView = new BottomBarViewImpl(context);
        pacBarView.setBackgroundColor(getResources().getColor(R.color.pac_background));
        pacBarView.setAlpha(1f);
        // Must run after pacBarView is created, because it looks up the chevron inside the bar.
        setupClickListeners();
        getDragBarContainer().addView(pacBarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void setupClickListeners() {
        pacBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bar tap opens the drawer only while it is closed, and it opens it whether or
                // not a listener is set.
                if (isClosed()) {
                    showPac();
                    if (pacInteractionListener != null) {
                        pacInteractionListener.onBarClicked();
                    }
                }
            }
        });

        View chevron = pacBarView.findViewById(R.id.chevron);
        if (chevron != null) {
            chevron.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chevron is handled differently from the bar: it opens the drawer only
                    // when a listener is set, and it reports the click before opening.
                    if (isClosed() && pacInteractionListener != null) {
                        pacInteractionListener.onChevronClicked();
                        showPac();
                    }
                }
            });
        }

        // Listeners for determining whether the user went to drag the drawer,
        // or to click the chevron.
        super.setChevronOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchingChevron = false;                    // on either action de-select
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchingChevron = true;
                    // The listener is called here and in the drag and release callbacks with no
                    // null check, so setPacInteractionListener must be called before the user can
                    // touch the drawer.
                    pacInteractionListener.onChevronTouched();
                }
                return false; // we still want the chevron to receive the onClick event
            }
        });
        super.setDragBarOnTouchListener(new BottomAlignedVerticalDrawer.DragBarListener() {
            @Override
            public void onTap() {
                // A drawer drag is reported only when the touch did not start on the chevron; the
                // flag is then cleared for the next gesture.
                if (!touchingChevron) {
                    pacInteractionListener.onDrawerDragged();
                }
                touchingChevron = false;
            }
        });
    }

    @Override
    public void showPac() {
        super.showPac();
        // super.showPac opens the drawer, and the bar then fades out over 350 ms unless it is
        // already hidden.
        fadeOutBar();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Hiding the PAC means settling the drawer, which also fades the bar back in.
     */
    @Override
   public void hidePac() {
       settle();
    }

    @Override
    public void settle() {
        super.settle();
        fadeInBar();
    }



    @Override
    public boolean isPacVisible() {
        // The PAC counts as visible whenever the drawer is not closed
        return !isClosed();
    }

    /**
     * Gives access to the programme detail view inside the bottom bar.
     *
     * @return ProgrammeDetailView
     */
    @Override
    public ProgrammeDetailView getPACView() {
        return pacBarView.getPACView();
    }

    public PacExpandedViewImpl getPacExpandedViewImpl() {
        return expandedView;
    }

    @Override
    public void expandPac() {
        // Remember the request, and only show now if showing is allowed.
        wantsToShow = true;
        if (allowedToShow) {
            setVisibility(View.VISIBLE);
        }
    }

    public void allowShowing() {
        // Allow showing again, and show if it was requested meanwhile
        allowedToShow = true;
        if (wantsToShow) {
            setVisibility(View.VISIBLE);
        }
    }

    public void forceHide() {
        // Hide, and block showing until allowShowing() is called
        allowedToShow = false;
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPositionChanged(DrawerPositionController.DrawerPosition position) {
        if (position == DrawerPositionController.DrawerPosition.BOTTOM) {
            // ObjectAnimator.cancel() also fires onAnimationEnd, and that callback's isClosed
            // check can hide the expanded view; cancelling before the view is made visible stops
            // that hide from undoing this step.
            showBarAnimator.cancel();
            expandedView.setVisibility(View.VISIBLE);
            expandedView.pauseProgress();
        }
    }

    @Override
    protected void releaseChevron() {
        super.releaseChevron();

        // The direction of travel is checked before the resting position, so a release while
        // moving down fades the bar in even while the drawer is open; isClosed and isPacVisible
        // are used only when neither direction applies.
        if (isMovingDown()) {
            fadeInBar();
            pacInteractionListener.onReleasedMovingDown();

        } else if (super.isMovingUp()) {
            fadeOutBar();

        } else if (isClosed()) {
            fadeInBar();

        } else if (isPacVisible()) {
            fadeOutBar();
        }
    }

    private void fadeOutBar() {
        // The guard makes repeats no-ops; for example, showPac followed by a release while moving
        // up starts the hide animation only once.
        if (barShown) {
            barShown = false;
            showBarAnimator.cancel();
            hideBarAnimator.start();
        }
    }

    private void hideBarInstantly() {
        if (barShown) {
            barShown = false;
            showBarAnimator.cancel();
            // Unlike fadeOutBar, this sets the final alpha and visibility at once with no
            // animation; it is used when an open drawer is restored.
            pacBarView.setAlpha(0);
            pacBarView.setVisibility(View.INVISIBLE);
        }
    }

    private void fadeInBar() {
        if (!barShown) {
            barShown = true;
            // Cancelling the hide fires its end callback, which makes the bar invisible; the show
            // animator's start callback then makes it visible again, so cancel has to come before
            // start.
            hideBarAnimator.cancel();
            showBarAnimator.start();
        }
    }

    @Override
    protected void onDrawerOpened() {
        super.onDrawerOpened();
        if (barShown) {
            hideExpandedView();
        }
        expandedView.notifyNextPressed();
        if (drawerListener != null) {
            drawerListener.onDrawerClosed();
        }
    }

    @Override
    protected void onDrawerClosed() {
        super.onDrawerClosed();
        expandedView.resumeProgress();
        expandedView.notifyPreviousPressed();
        if (drawerListener != null) {
            drawerListener.onDrawerOpened();
        }
    }

    private void hideExpandedView() {
        expandedView.setVisibility(View.INVISIBLE);
    }

    private ObjectAnimator createHideAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(pacBarView, View.ALPHA, 0f);
        // Both fades last 350 ms; the hide ends by making the bar INVISIBLE, so the bar stops
        // receiving touches.
        animator.setDuration(350L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pacBarView.setVisibility(View.INVISIBLE);
            }
        });
        return animator;
    }

    private ObjectAnimator createShowAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(pacBarView, View.ALPHA, 1f);
        animator.setDuration(350L);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The bar is made visible at the start, so it can be seen while its alpha rises
                // toward 1.
                pacBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the drawer is closed at the end of the fade-in, the expanded view is
                // hidden.
                if (isClosed()) {
                    hideExpandedView();
                }
            }
        });
        return animator;
    }

    @Override
    public void setIsLive(boolean isLive) {
        pacBarView.setIsLive(isLive);
    }

    @Override
    public void showBar() {
        if (isClosed()) {
            pacBarView.show();
        }
    }

    @Override
    public void showBarAnimated() {
        if (isClosed()) {
            pacBarView.showAnimated();
        }
    }

    @Override
    protected void onDrawerScrolled(int offset, int range) {
        super.onDrawerScrolled(offset, range);
        if (expandedView != null) {
            // Shifts the expanded view by the drawer's scroll offset, so the view follows the
            // drawer while it is dragged.
            expandedView.setTranslationY(offset);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super_state", super.onSaveInstanceState());
        // Saves whether the drawer is open next to the superclass state, under keys that
        // onRestoreInstanceState reads back.
        state.putBoolean("open_state", !isClosed());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the Bundle made by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super_state"));
        // A drawer saved open gets its expanded view shown and its bar hidden at once, with no 350
        // ms fade.
        if (bundle.getBoolean("open_state", false)) {
            expandedView.setVisibility(View.VISIBLE);
            hideBarInstantly();
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void setPacInteractionListener(PacInteractionListener listener) {
        this.pacInteractionListener = listener;
    }
}
