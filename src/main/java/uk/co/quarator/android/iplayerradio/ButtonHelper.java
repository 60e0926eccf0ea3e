/*
 * Shows one view from a set of alternative button views and hides the rest, either at once or by
 * cross-fading over 350 ms.
 */
package uk.co.quarator.android.iplayerradio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ButtonHelper
{
	private static final int FADE_DURATION = 350;

	public static void updateButtonState(View[] mButtonViews, final int viewIndex, boolean animate)
    {
    	View viewToShow = mButtonViews[viewIndex];
    	
    	final int count = mButtonViews.length;
    	
    	viewToShow.setVisibility(View.VISIBLE);
    	
    	if (animate)
    	{
    		viewToShow.setAlpha(0);
    		// Clearing the listener keeps a hide-on-end listener left by fadeToGone from being
    		// attached to this fade-in.
    		viewToShow.animate().setListener(null).alpha(1).setDuration(FADE_DURATION).start();

    		// Indices wrap with modulo so each other view is visited once; with three views and
    		// viewIndex 2 this hides 0, then 1.
    		for (int i = 1; i < count; ++i)
	    	{
	    		ButtonHelper.fadeToGone(mButtonViews[(viewIndex + i) % count]);
	    	}
    	}
    	else
    	{
    		viewToShow.setAlpha(1);
    		
    		for (int i = 1; i < count; ++i)
	    	{
    			mButtonViews[(viewIndex + i) % count].setVisibility(View.GONE);
	    	}
    	}
    }

    public static void fadeToGone(final View imageView)
    {
    	if (imageView.getVisibility() != View.GONE)
    	{
	    	imageView.animate()
	    		.alpha(0)
	   			.setDuration(FADE_DURATION)
	   			.setListener(new AnimatorListenerAdapter()
	   			{
	   				@Override
	   				public void onAnimationEnd(Animator animation)
	   				{
	   					imageView.setVisibility(View.GONE);
	   				}
	   			})
	   			.start();
    	}
    }
}
