/*
 * Puts a still image in place of a SearchView when the field does not need to be live, and brings
 * the live field back on touch. attach registers a pre-draw listener on the parent's tree observer
 * that runs once and then removes itself. That listener either shows the real field, focuses it
 * and raises the keyboard, or captures a bitmap of the field into an ImageView added beside it.
 * setParentView and setSearchView must be called before attach, because every step reads them.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import uk.co.quarator.android.iplayerradio.R;

public final class SearchViewOverlay {

    private final TouchListener touchListener = new TouchListener();
    private ViewGroup parentView;
    private SearchView searchView;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Starts true; while true, the live field is shown at the next pre-draw regardless of focus.
     */
    private boolean enabled = true;
    private ImageView overlayImage;

    public SearchViewOverlay() {
        preDrawListener = new PreDrawListener();
    }

    public void attach() {
        addPreDrawListener();
    }

    public void detach() {
        getTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void addPreDrawListener() {
        getTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        public boolean onPreDraw() {
            onLayoutReady();
            // Removing itself makes the check happen once per attach; returning true lets the
            // frame draw.
            getTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    private void onLayoutReady() {
        // A focused field stays live even when disabled, so typing is not interrupted by a
        // snapshot.
        if (enabled || searchView.hasFocus()) {
            searchView.setVisibility(View.VISIBLE);
            if (overlayImage != null) {
                overlayImage.setVisibility(View.INVISIBLE);
            }
            searchView.requestFocus();
            showKeyboard();
        } else {
            refreshSnapshot();
        }
    }

    private void refreshSnapshot() {
        showSnapshot();
    }

    private Bitmap captureBitmap() {
        int width = searchView.getWidth();
        int height = searchView.getHeight();
        // Before layout the size is 0, so a 1 by 1 bitmap is returned instead; calling
        // createBitmap with a zero dimension throws.
        if (height > 0 && width > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            searchView.draw(canvas);
            return bitmap;
        }

        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    private ViewTreeObserver getTreeObserver() {
        return parentView.getViewTreeObserver();
    }

    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reveals the real field and hides the image, then forwards the same event so the
            // touch lands on the field; the field's result becomes this listener's return value.
            searchView.setVisibility(View.VISIBLE);
            v.setVisibility(View.INVISIBLE);

            return searchView.dispatchTouchEvent(event);
        }
    }

    private void matchSearchLayout(ImageView imageView) {
        // Reuses the field's layout params so the image takes the same place and size within the
        // shared parent.
        ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
        imageView.setLayoutParams(layoutParams);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getViewContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput with SHOW_FORCED is used to raise the keyboard once the field has been
        // given focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private Context getViewContext() {
        return parentView.getContext();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showSnapshot() {
        // Draws a static image of the search view in its place; touching it restores the real view
        if (overlayImage == null) {
            // The image is created and added to the field's parent only once, then reused by later
            // snapshots.
            overlayImage = new ImageView(getViewContext());
            ViewGroup parent = (ViewGroup) searchView.getParent();
            parent.addView(overlayImage);
            overlayImage.setOnTouchListener(touchListener);
        }

        if (searchView != null) {
            searchView.setVisibility(View.INVISIBLE);
        }
        matchSearchLayout(overlayImage);
        Bitmap bitmap = captureBitmap();

        overlayImage.setImageBitmap(bitmap);
        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.setContentDescription(getViewContext().getResources().getString(R.string.search_hint));
    }
}
