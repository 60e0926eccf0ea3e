/*
 * Full-screen popup with a translucent black background and a centred tile image that spins and
 * fades out when shown. show attaches the popup to the activity's decor view and then animates the
 * tile; the context given to the constructor must be an Activity, because show casts it to one.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;

public class EpgDisplayOverlay extends PopupWindow {

    RelativeLayout mContentView;
    ImageView mArrowView;

    public EpgDisplayOverlay(Context context) {
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView = new RelativeLayout(context);
        mContentView.setLayoutParams(lp);
        mContentView.setBackgroundColor(0x80000000);

        ImageView tile = new ImageView(context);
        tile.setImageDrawable(context.getResources().getDrawable(R.drawable.rect16x9));
        tile.setScaleType(ImageView.ScaleType.CENTER);
        tile.setLayoutParams(lp);

        mContentView.addView(tile);
        mArrowView = tile;

        setContentView(mContentView);
    }

    public void show(float startAngle, float endAngle) {
        showAtLocation(((Activity) mContentView.getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // make animation set
        AnimationSet anims = new AnimationSet(false);
        // Rotates about the tile's centre from startAngle to endAngle, slowing toward the end,
        // while opacity falls linearly from 1 to 0; the set does not share an interpolator, so
        // each keeps its own, and both last 500 ms.
        RotateAnimation anim = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator(1.0f));
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setInterpolator(new LinearInterpolator());
        anims.addAnimation(anim);
        anims.addAnimation(alphaAnim);
        anims.setDuration(500);
        mArrowView.startAnimation(anims);
        // Hides the tile right after starting; the running animation still draws it, and once it
        // ends the tile stays hidden.
        mArrowView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
