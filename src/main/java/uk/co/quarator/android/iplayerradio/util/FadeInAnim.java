/*
 * Alpha animation from fully transparent to opaque, lasting 500 ms unless a duration in
 * milliseconds is given.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.view.animation.AlphaAnimation;

public class FadeInAnim extends AlphaAnimation{
	public FadeInAnim(){
		this(500);
	}
	public FadeInAnim(long duration){
		super(0.0f , 1.0f );
		super.setDuration(duration);
	}
	
}
