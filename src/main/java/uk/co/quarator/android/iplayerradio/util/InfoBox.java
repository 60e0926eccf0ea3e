/*
 * Shows a short message, with a button, in a small translucent window added straight to the
 * WindowManager near the bottom of the screen. create builds the box, inflates its layout and adds
 * it to the window while it is still hidden. show makes it visible and, for a positive duration,
 * posts a delayed hide on the caller's Handler. hide, the button's default click and the static
 * destroy all end in kill, which removes the window and empties that Handler's queue. Only the
 * most recently created box is held in the static field, so destroy acts on that one alone.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

/**
 * InfoBox
 * 
 * Simple Information Box dialog with animation
 * 
 */


public class InfoBox
{

	private LayoutInflater mLayoutInflater;
	private View mView;
	private Context mContext;
	private String mMessage;
	private int mDuration;
	private Handler mHandler;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	/**
	 * Set by each create and set back to null by kill, so destroy does nothing once the latest box
	 * is gone.
	 */
	private static InfoBox iBox;
	
	/**
	 * Pixel offset stored in params.y, moving the window away from the edge its gravity anchors it
	 * to.
	 */
	private static final int BOTTOM_OFFSET = 40;
	private static final int DEFAULT_ANCHORED_GRAVITY = 81;
	
	
	/**
	 * Duration is in milliseconds, because show passes it straight to Handler.postDelayed.
	 */
	static public InfoBox create(Context context, String message, int duration, Handler handler)
	{
		iBox = new InfoBox(context, message, duration, handler);
		return iBox;
	}

	/**
	 * Duration 0 means show never schedules an automatic hide, so the box stays until hide, a
	 * button click or destroy.
	 */
	static public InfoBox create(Context context, String message, Handler handler) 
	{
		iBox = new InfoBox(context, message, 0, handler);
		return iBox;
	}
	
	/**
	 * destroy InfoBox
	 */
	static public void destroy() 
	{
		if (iBox != null){
			iBox.kill();
		}
	}
	
	/**
	 * Kill the object
	 */
	private void kill()
	{
		mWindowManager.removeView(mView);		
		// A null token removes every pending runnable and message on this Handler, including the
		// delayed hide from show and any queued touch colour changes, so no timer later runs hide
		// against a removed view.
		mHandler.removeCallbacksAndMessages(null);
		iBox = null;
	}
	
	/**
	 * InfoBox Constructor
	 * @param context Application Context
	 * @param message InfoBox Message
	 * @param duration InfoBox Duration
	 * @param handler Handler
	 */
	private InfoBox(Context context, String message, int duration, Handler handler) 
	{
		// The caller's Handler carries the delayed hide and the touch feedback, and kill clears
		// all of its pending work.
		mHandler = handler;		
		mContext = context;
		mMessage = message;
		mDuration = duration;
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE); 
		mParams = new WindowManager.LayoutParams();
		// features must run before init, because init adds the view to the window with mParams.
		features(mParams);
		init();
	}
	
	/**
	 * Layout features
	 * @param params WindowManager.LayoutParams
	 */
	private void features(WindowManager.LayoutParams params)
	{
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_FOCUSABLE leaves key input with the window behind, and NOT_TOUCH_MODAL lets touches
		// outside the box pass through to it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
					   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					   WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.gravity = DEFAULT_ANCHORED_GRAVITY;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.dimAmount = 0;
		params.y = BOTTOM_OFFSET;
		params.setTitle("InfoBox");
	}
	
	/**
	 * Inflates and setup InfoBox view
	 */
	private void init()
	{
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutInflater.inflate(R.layout.info_box, null);
		// The view is attached while GONE, so the window exists but shows nothing until show is
		// called.
		mView.setVisibility(View.GONE);
		
		if (mView.getParent() != null){
			mWindowManager.removeView(mView);
		}
				
		// Because the constructor attaches a window, every created box stays on screen until kill
		// removes it.
		mWindowManager.addView(mView, mParams);
		setInfoButtonOnTouchEvent();
		setInfoBoxDefaultOnClick();
		setMessage(mMessage);
	}
	
	/**
	 * Show the InfoBox
	 */
	public void show()
	{
		mView.setVisibility(View.VISIBLE);
		// A zero or negative duration schedules no hide, so the box stays visible.
		if (mDuration > 0){
			hideWithDelay(mDuration);
		}
	}
	
	/**
	 * Hide the InfoBox
	 */
	public void hide()
	{
		mView.setVisibility(View.GONE);
		// kill removes the window and clears the Handler, so the same box cannot be shown again
		// after hide.
		kill();
	}
	
	/**
	 * Set OnClickListener on the InfoBox
	 * @param listener View.OnClickListener
	 */
	public void setInfoBoxOnClickListener(View.OnClickListener listener)
	{
		RelativeLayout infoBox = (RelativeLayout)mView.findViewById(R.id.info_message_box);
		infoBox.setOnClickListener(listener);
	}
	
	/**
	 * Set OnClickListener on the InfoBox button
	 * @param listener View.OnClickListener
	 */
	public void setButtonOnClickListener(View.OnClickListener listener)
	{
		ImageButton infoBtn = (ImageButton)mView.findViewById(R.id.info_message_btn);
		infoBtn.setOnClickListener(listener);
	}
	

	/**
	 * Set the InfoBox message
	 * @param message InfoBox message
	 */

	public void setMessage(String message)
	{
		TextView tv = (TextView)mView.findViewById(R.id.info_message_text);
		tv.setText(message);
	}	
	
	/**
	 * Set the InfoBox button image
	 * @param d Drawable image
	 */
	public void setImage(Drawable d)
	{
		// This uses the same id as the button, and the cast works because ImageButton is a
		// subclass of ImageView.
		ImageView iv = (ImageView)mView.findViewById(R.id.info_message_btn);
		iv.setImageDrawable(d);
	}
	
	
	/**
	 * Only show reads mDuration, so it must be set before show to take effect.
	 */
	public void setDuration(int duration)
	{
		mDuration = duration;
	}
	
	/**
	 * Dismiss InfoBox after the duration
	 * @param delay Delay in ms
	 */
	private void hideWithDelay(int delay)
	{
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				hide();
			}
		}, delay);
	}
	
	/**
	 * Set InfoBox Button on touch events
	 * Change background color on clicked state
	 */
	private void setInfoButtonOnTouchEvent()
	{
		final ImageButton infoBtn = (ImageButton)mView.findViewById(R.id.info_message_btn);
		final RelativeLayout infoBox = (RelativeLayout)mView.findViewById(R.id.info_message_box);
		View.OnTouchListener hitStateTouchListener = new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, final MotionEvent event) 
			{
				// Posting the work means the colour change runs on the Handler's thread after
				// onTouch returns, not inside the touch dispatch.
				mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							infoBtn.setBackgroundColor(mContext.getResources().getColor(R.color.pink));
							infoBox.setBackgroundColor(mContext.getResources().getColor(R.color.pink));		
							// Calling updateViewLayout with unchanged params re-lays out the
							// window so the new background is drawn.
							mWindowManager.updateViewLayout(mView, mParams);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP){
							infoBtn.setBackgroundColor(mContext.getResources().getColor(R.color.blackground_slightly_transparent));
							infoBox.setBackgroundColor(mContext.getResources().getColor(R.color.blackground_slightly_transparent));
							mWindowManager.updateViewLayout(mView, mParams);
						}	
					}
				});
				// Returning false leaves the event unconsumed, so click listeners on the same
				// views still receive it.
				return false;
			}
		};
		
		
		infoBtn.setOnTouchListener(hitStateTouchListener);
		// Both views share one listener, so pressing either one tints both.
		infoBox.setOnTouchListener(hitStateTouchListener);
	}
	
	/**
	 * Setup InfoBox default OnClick Listener
	 */
	private void setInfoBoxDefaultOnClick()
	{
		ImageView iv = (ImageView)mView.findViewById(R.id.info_message_btn);
		// A View holds one click listener, so setButtonOnClickListener replaces this default
		// hide-on-click.
		iv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hide();	
			}
		});
	}
}
