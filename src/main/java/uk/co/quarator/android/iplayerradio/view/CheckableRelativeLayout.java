/*
 * Relative layout that acts as a Checkable and pushes its checked state down to its descendants.
 * The starting state comes from the android:checked attribute, false when absent or when built in
 * code, and reaches the inflated children in onFinishInflate; each setChecked or toggle applies it
 * again. On each branch the walk stops at the first Checkable it meets, so anything nested inside
 * a Checkable child is left to that child.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final String TAG = CheckableRelativeLayout.class.getName();
    boolean mChecked;


    public CheckableRelativeLayout(Context context) {
        super(context);
        mChecked = false;  // init value, unchecked.
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only android:checked, at index 0 of the one-entry attribute array, and recycles
        // the TypedArray once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked });
        mChecked = a.getBoolean(0, false);
        a.recycle();

    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked }, defStyle, 0);
        mChecked = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildViews(mChecked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        updateChildViews(mChecked);
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        updateChildViews(mChecked);
    }

    private void updateChildViews(boolean checked) {
        updateViewGroup(checked, this);
    }

    /**
     * Children added after the last inflation, setChecked or toggle keep their own state until the
     * next one.
     */
    private void updateViewGroup(boolean checked, ViewGroup viewGroup) {
        // Set the state of all Checkables within the ViewGroup based on
        // our own state.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                // Recursively attempt to set the state of children.
                updateViewGroup(checked, (ViewGroup) child);
            }
        }

    }



}
