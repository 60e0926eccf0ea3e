/*
 * ViewPager whose user swiping can be turned off with setSwipingEnabled. While it is off, both
 * touch hooks return false, so the pager neither takes gestures from its children nor scrolls by
 * drag.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ClickableViewAccessibility")
public class ViewPager2 extends ViewPager {
   /**
    * True at first, so the pager acts as a plain ViewPager until it is disabled.
    */
   private boolean mSwipingEnabled = true;
   
   public ViewPager2(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ViewPager2(Context context) {
      super(context);
   }
   
   public void setSwipingEnabled(boolean swipingEnabled) {
      mSwipingEnabled = swipingEnabled;
   }
   
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      return mSwipingEnabled ? super.onInterceptTouchEvent(event) : false;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return mSwipingEnabled ? super.onTouchEvent(event) : false;
   }
}
