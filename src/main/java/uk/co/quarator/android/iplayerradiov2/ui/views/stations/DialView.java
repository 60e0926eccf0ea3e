/*
 * Draws the adapter's items around an arc of a circle whose centre sits at or below the view's
 * bottom edge, turned by a float angle whose whole part picks the item at the top. The angle comes
 * from setElementPosition or from touch movement passed to a FlingDriver. Each onDraw lays out
 * only the items that land inside the view, renders each adapter view to a bitmap once, and caches
 * it per item. Fade animations move by fixed steps per frame and request another invalidate until
 * they finish. updateItem uses colouredAdapter and touch handling uses motionHandler without null
 * checks, so both need setting first.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.fling.FlingDriver;
import uk.co.quarator.android.iplayerradiov2.util.MathUtils;

/**
 * A scrollable radio tuner style dial view, where elements can be selected by turning the dial.
 */
public final class DialView extends AdapterView<ListAdapter> {

  /**
   * Cached drawing state for one adapter position; items holds one per adapter entry, in adapter
   * order.
   */
  private class DialItem {
    /**
     * Bitmap of the main adapter's view for this position, distinct from the shared placeholder
     * field.
     */
    public Drawable placeholder;
    public PointF position;
    public float scale;
    /**
     * Value of frameCounter when this item was last placed; only items whose frame equals the
     * current counter are drawn or hit-tested.
     */
    public int frame;
    /**
     * Grows from 0 to 0xA6, cross-fading the shared placeholder out and this item's bitmap in.
     */
    public int placeholderAlpha;
    /**
     * Distance fade computed by fadeAlpha, 0 to 255.
     */
    public int alpha;
    public boolean inView;
    public boolean highlighted;
    public Drawable image;
    /**
     * Coloured image opacity, 0 to 255, animated toward 255 while highlighted and toward 0
     * otherwise.
     */
    public int imageAlpha;

    public DialItem() {
      this.placeholder = null;
      this.position = new PointF();
      this.placeholderAlpha = 0;
      this.alpha = 255;
      this.inView = false;
      this.highlighted = false;
      this.image = null;
      this.imageAlpha = 0;
    }
  }

  private static final String TAG = "DialView";

  /**
   * Shared drawable shown while an item's own bitmaps are missing or still fading in; its height
   * also sets itemRadius.
   */
  private final Drawable placeholder;
  private final Drawable disk;

  /**
   * Degrees between neighbouring items on the dial.
   */
  private final float angleSpacing;

  private float itemRadius = 60;
  private float lastDrawnAngle;
  /**
   * Whole part selects the anchor item and the fraction shifts it back by that share of
   * angleSpacing: with spacing 20, angle 3.25 puts item 3 at -5 degrees.
   */
  private float angle;
  private int itemCount;

  private FlingDriver motionHandler;
  /**
   * Compared with the squared travel between press and release to tell a tap from a drag.
   */
  private int touchSlopSquared;
  private final int touchSlop;
  /**
   * Dial centre in view coordinates, set in onLayout.
   */
  private PointF centre;

  private ListAdapter adapter;
  private ListAdapter colouredAdapter;
  private float sensitivity = 2f;
  private float lastTouchX;
  private boolean needsRedraw = false;
  private Point touchStart;
  private Rect bounds = new Rect();
  private float radius;
  private final float yOriginOffset;
  private final float outerDiameterPadding;

  private DataSetObserver adapterObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      refresh();
    }
  };

  private DataSetObserver colouredObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      refresh();
    }
  };

  /**
   * Tint drawn over both layers of the pressed item.
   */
  private PorterDuffColorFilter colourFilter = new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);
  /**
   * Highlighted position, or -1 for none.
   */
  private int colouredIndex = -1;
  private int pressedIndex = -1;
  /**
   * Incremented on every layout pass, so an item whose frame lags behind was not placed this time.
   */
  private int frameCounter = 0;
  /**
   * Null until setAdapter runs; onDraw and onTouchEvent return early while it is null.
   */
  private ArrayList<DialItem> items = null;
  private boolean useSmallDials;


  public DialView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Paint p = new Paint();
    p.setColor(0xFFFFFFFF);
    p.setAlpha(0x80);
    centre = new PointF();

    // Divides movement by the density so a drag gives the same turn per dp on any screen.
    sensitivity = 1f / getResources().getDisplayMetrics().density;
    ViewConfiguration vc = ViewConfiguration.get(getContext());
    int mTouchSlop = vc.getScaledTouchSlop();
    touchSlopSquared = mTouchSlop * mTouchSlop;

    //UI
    this.touchSlop = vc.getScaledTouchSlop();
    this.angleSpacing = context.getResources().getDimension(R.dimen.station_dial_spacing_angle);
    placeholder = context.getResources().getDrawable(R.drawable.ic_dial_placeholder);
    setCenterBounds(placeholder);
    // Radius used both for the off-screen test in positionForAngle and for the hit area in
    // itemIndexAt.
    this.itemRadius = placeholder.getIntrinsicHeight() / 2;
    this.radius = getResources().getDimension(R.dimen.station_dial_radius);

    this.disk = getResources().getDrawable(R.drawable.ic_dial_disk);
    disk.setBounds(0, 0, this.disk.getIntrinsicWidth(), this.disk.getIntrinsicHeight());
    disk.setAlpha(getResources().getInteger(R.integer.dial_background_alpha));
    this.yOriginOffset = getResources().getDimension(R.dimen.station_dial_y_origin_offset);
    this.outerDiameterPadding = getResources().getDimension(R.dimen.dial_outer_diameter_padding);
    this.useSmallDials = !context.getResources().getBoolean(R.bool.use_large_dial_images);

    // A ViewGroup skips onDraw unless this flag is cleared.
    setWillNotDraw(false);
  }

  public DialView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Called by both data set observers; rebuilding drops every cached bitmap, so items are rendered
   * again when next visible.
   */
  private void refresh() {
    rebuildItems();
    invalidate();
  }

  private void setCenterBounds(Drawable d) {
    final int ch = d.getIntrinsicHeight();
    final int cw = d.getIntrinsicWidth();
    d.setBounds(0, 0, cw, ch);
  }

  @Override
  public ListAdapter getAdapter() {
    return adapter;
  }

  /**
   * Marks which item's coloured image fades in; the index must be -1 or valid in items once items
   * exist.
   */
  public void setColouredIndex(int index) {
    final int oldIndex = this.colouredIndex;
    if (index != oldIndex) {
      updateHighlight(index, oldIndex);
      this.colouredIndex = index;
      invalidate();
    }
  }

  public void clearColouredIndex() {
    setColouredIndex(-1);
  }

  private void updateHighlight(final int newIndex, final int oldIndex) {
    if (items != null) {
      if (oldIndex != -1) {
        items.get(oldIndex).highlighted = false;
      }
      if (newIndex != -1) {
        items.get(newIndex).highlighted = true;
      }
    }
  }

  /**
   * Only recomputes geometry for a real change with non-zero size; centre.y is the height plus the
   * offset, e.g. 300 + 200 = 500.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int w = right - left;
    int h = bottom - top;
    if (changed && w > 0 && h > 0) {
      centre.x = w / 2;
      float dialYOriginOffset = getDialYOriginOffset();
      centre.y = h + dialYOriginOffset;
      setPosition(angle);
      centerDisk(w);
    }
    super.onLayout(changed, left, top, right, bottom);
  }

  /**
   * Centres the disk horizontally: a 400-wide disk in a 300-wide view gets xoffset (400 - 300) /
   * -2 = -50.
   */
  private void centerDisk(final int w) {
    bounds.set(0, 0, disk.getIntrinsicWidth(), disk.getIntrinsicHeight());
    int xoffset = (bounds.width() - w) / -2;
    bounds.offset(xoffset, 0);
    disk.setBounds(bounds);
  }

  private float getDialYOriginOffset() {
    return yOriginOffset;
  }

  /**
   * Unhooks the previous adapter's observer before registering on the new one, so old data changes
   * no longer trigger refresh.
   */
  @Override
  public void setAdapter(ListAdapter adapter) {
    detachAdapter();
    this.adapter = adapter;
    this.adapter.registerDataSetObserver(adapterObserver);
    this.itemCount = this.adapter.getCount();
    rebuildItems();
    invalidate();
  }

  public void setColouredAdapter(ListAdapter adapter) {
    detachColouredAdapter();
    this.colouredAdapter = adapter;
    this.colouredAdapter.registerDataSetObserver(colouredObserver);
    invalidate();
  }

  /**
   * Replaces every item with fresh state and clears the highlight, so highlighted flags and cached
   * bitmaps all start empty.
   */
  private void rebuildItems() {
    final int count = adapter.getCount();
    itemCount = count;
    colouredIndex = -1;
    items = new ArrayList<DialItem>(count);
    for(int i=0; i < count; i++) {
      DialItem item = new DialItem();
      if(i == colouredIndex) {
        item.highlighted = true;
      }
      items.add(item);
    }
  }

  private void detachAdapter() {
    if (adapter != null) {
      adapter.unregisterDataSetObserver(adapterObserver);
    }
  }

  private void detachColouredAdapter() {
    if (colouredAdapter != null) {
      colouredAdapter.unregisterDataSetObserver(colouredObserver);
    }
  }


  private void setPosition(float angle) {
    this.angle = angle;
    needsRedraw = true;
    invalidate();
  }

  public void setElementPosition(float angle) {
    setPosition(angle);
  }


  /**
   * Places the anchor item, then walks forward and afterwards backward one spacing at a time until
   * an item falls outside the view or maxItems steps are taken; spacing 20 gives 9 steps each way.
   */
  private void layoutVisibleItems() {
    if (adapter != null) {
      // Skips the work when the angle is unchanged since the last draw and nothing invalidated the
      // view.
      if (lastDrawnAngle != angle || needsRedraw) {
        needsRedraw = false;
        frameCounter++;
        if (items.isEmpty()) {
          return;
        }
        int index = ((int)angle) % items.size();
        // Java's remainder keeps the sign, so angle -1.5 with 5 items gives -1 and is wrapped to
        // 4.
        if (index < 0) {
          index += items.size();
        }
        float a = -(float) (angle_fraction(angle) * angleSpacing);

        boolean vis = updateItem(index, a);
        float ca = a;
        int ci = index;

        int maxItems = (int) (180f / angleSpacing);
        for (int i = 0; vis && i < maxItems; i++) {
          ca += angleSpacing;
          ci = (ci + 1) % itemCount;
          vis = updateItem(ci, ca);
        }

        // The backward walk starts again from the anchor, so visibility is reset.
        vis = true;
        for (int i = 0; vis && i < maxItems; i++) {
          a -= angleSpacing;
          index = (index - 1) % itemCount;
          if (index < 0) {
            index += itemCount;
          }
          vis = updateItem(index, a);
        }
      }
    }
  }

  /**
   * Places and lazily renders the item at angle a if it is on screen; returns false when off
   * screen so the walk stops, leaving that item's frame stale.
   */
  private boolean updateItem(int itemIndex, float a) {
    PointF pos = positionForAngle(a);
    boolean vis = pos != null;
    DialItem item = items.get(itemIndex);
    if (vis) {
      if (item.placeholder == null) {
        View v = adapter.getView(itemIndex, null, this);
        if (v != null) {
          Bitmap bitmap = renderToBitmap(v);
          BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
          d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
          item.placeholder = d;
          // An item seen for the first time gets 0xA6 and shows its bitmap at once; only an item
          // already in view starts at 0 and cross-fades.
          item.placeholderAlpha = item.inView ? 0x00 : 0xA6;
        }
      }
      if(item.image == null) {
        View v = colouredAdapter.getView(itemIndex, null, this);
        if(v != null) {
          Bitmap bitmap = renderToBitmap(v);
          BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
          d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
          item.image = d;
          item.imageAlpha = 0x00;
        }
      }
      item.position.set(pos);
      item.scale = scaleForAngle(a);
      item.alpha = fadeAlpha(a);
      item.frame = frameCounter;
      item.inView = true;
    }
    return vis;
  }

  /**
   * Fades with the sine of angular distance over 35: distance 0 gives 255, distance 35 gives 255 -
   * 0.673 * 255, about 83.
   */
  private int fadeAlpha(float a) {
    double da = angularDistance(a);
    float alpha = 255f - (float) (Math.sin(da / 35d) * 0.8d) * 255f;
    return Math.max(0, Math.min(255, (int) alpha));
  }

  /**
   * Measures, lays out and draws a detached view into a new ARGB_8888 bitmap the size it measured.
   */
  private Bitmap renderToBitmap(View v) {
    v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    v.draw(c);
    return bitmap;
  }

  /**
   * Calculate a scale factor at angle a.
   *
   * @param a angle in degrees
   * @return scale factor 0.8875 => 1.0
   */
  private float scaleForAngle(float a) {

    // Linear from full size at distance 0 to 0.8875 at 18 degrees and beyond; distance 9 gives
    // 0.8875 + 0.5 * 0.1125 = 0.94375.
    float t = 18f;
    float da = angularDistance(a);
    float scale = 0.8875f;
    if (da < t) {
      scale += (t - da) / t * (1f - scale);
    }
    return scale;
  }

  /**
   * Smallest distance from the top of the dial either way: 350 becomes -10, giving 10.
   */
  private float angularDistance(float a) {
    a = MathUtils.floorMod(a, 360f);
    float da = a;
    if (da > 180f) {
      da = a - 360f;
    }
    da = Math.abs(da);
    return da;
  }

  private double angle_fraction(float angle) {
    return MathUtils.fractionalPart(angle);
  }

  /**
   * Angle 0 is straight above the centre and positive angles go clockwise; returns null when the
   * item's square of half-size itemRadius lies wholly outside the view.
   */
  private PointF positionForAngle(float angle) {
    double a = MathUtils.toRadians(angle);
    float dx = (float) Math.sin(a);
    float dy = (float) Math.cos(a);
    float x = centre.x + dx * radius;
    float y = centre.y - dy * radius;
    float r = itemRadius;
    int w = getWidth();
    int h = getHeight();
    PointF pos = null;
    if (y + r > 0.0f && x + r > 0.0f && y - r < h && x - r < w) {
      pos = new PointF(x, y);
    }
    return pos;
  }

  /**
   * Marks the layout stale so the next onDraw places items again even at the same angle.
   */
  @Override
  public void invalidate() {
    needsRedraw = true;
    super.invalidate();
  }

  /**
   * Draws the disk first, then each item placed this frame, and invalidates again while any fade
   * is still running.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    drawDisk(canvas);
    if (items == null) {
      return;
    }
    layoutVisibleItems();
    lastDrawnAngle = angle;
    int index = 0;
    // Local flag for whether animations continue, separate from the layout field.
    boolean needsRedraw = false;
    for (DialItem item : items) {
      if (item.frame == frameCounter) {
        // Shared placeholder is drawn while either bitmap is missing or the cross-fade is
        // unfinished.
        if (item.placeholder == null || item.image == null || item.placeholderAlpha < 0xA6) {
          drawPlaceholder(canvas, item);
        }
        if (item.placeholder != null && item.image != null) {
          if (drawItem(canvas, item, index == pressedIndex)) {
            needsRedraw = true;
          }
        }
      } else {
        // Items that left the view lose their coloured image opacity, so a highlight fades in
        // again when they return.
        item.imageAlpha = 0;
      }
      index++;
    }
    if (needsRedraw) {
      invalidate();
    }
    super.onDraw(canvas);
  }

  private void drawDisk(Canvas canvas) {
    disk.draw(canvas);
  }

  private void drawPlaceholder(Canvas canvas, DialItem item) {
    canvas.save();
    applyItemTransform(canvas, item, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
    // Scales by the distance fade relative to 0xA6: placeholderAlpha 86 gives 166 - 86 = 80, and
    // at item alpha 255 this becomes 80 * 255 / 166 = 122.
    int alpha = computeItemAlpha(item) * item.alpha / 0xA6;
    placeholder.setAlpha(alpha);
    placeholder.draw(canvas);
    canvas.restore();
  }

  private boolean drawItem(Canvas canvas, DialItem item, boolean itemPressed) {
    canvas.save();
    applyItemTransform(canvas, item, item.placeholder.getIntrinsicWidth(), item.placeholder.getIntrinsicHeight());
    boolean needsRedraw = drawItemLayers(canvas, item, itemPressed);
    canvas.restore();
    return needsRedraw;
  }

  /**
   * Draws the item bitmap under the coloured image and steps both fades; placeholderAlpha climbs
   * by 16 per frame, so 0 to 0xA6 takes 11 frames, and imageAlpha moves by 8, so a full fade takes
   * 32 frames.
   */
  private boolean drawItemLayers(Canvas canvas, DialItem item, boolean itemPressed) {
    int pa = item.placeholderAlpha;
    int ia = item.imageAlpha;

    boolean isAnimating = false;

    // Once the coloured image is fully opaque the layer beneath is hidden and not drawn.
    if(ia < 0xFF) {
      Drawable d = item.placeholder;
      d.setAlpha(item.placeholderAlpha * item.alpha / 0xFF);
      d.setColorFilter(itemPressed ? colourFilter : null);
      d.draw(canvas);
    }

    if(ia > 0) {
      Drawable d = item.image;
      d.setAlpha(item.imageAlpha);
      d.setColorFilter(itemPressed ? colourFilter : null);
      d.draw(canvas);
    }

    final int inc = 0x10;
    if(item.placeholderAlpha < 0xA6) {
      item.placeholderAlpha = Math.min(pa + inc, 0xA6);
      isAnimating = true;
    }

    final int dir = 0x08;
    if(item.highlighted && item.imageAlpha < 255) {
      item.imageAlpha = Math.min(ia + dir, 0xFF);
      isAnimating = true;
    }

    if(!item.highlighted && ia > 0) {
      item.imageAlpha = Math.max(ia - dir, 0);
      isAnimating = true;
    }

    return isAnimating;
  }

  /**
   * While both bitmaps exist the shared placeholder fades out as placeholderAlpha rises; otherwise
   * it stays at 0xA6.
   */
  private int computeItemAlpha(DialItem deckItem) {
    return deckItem.placeholder != null && deckItem.image != null ? 0xA6 - deckItem.placeholderAlpha : 0xA6;
  }

  /**
   * Moves the origin to the top-left of the scaled box centred on the item, then scales, so
   * drawables bounded at 0,0 land centred on the position; small dials shrink by a further 0.8.
   */
  private void applyItemTransform(Canvas canvas, DialItem item, final float itemWidth, final float itemHeight) {
    float halfWidth = itemWidth * item.scale * 0.5f;
    float halfHeight = itemHeight * item.scale * 0.5f;
    PointF pos = item.position;
    float scale = item.scale;

    if(useSmallDials) {
      halfWidth *= 0.8f;
      halfHeight *= 0.8f;
      scale *= 0.8f;
    }

    float left = pos.x - halfWidth;
    float top = pos.y - halfHeight;
    canvas.translate(left, top);
    canvas.scale(scale, scale);
  }


  public float getAngle() {
    return angle;
  }

  /**
   * Turns horizontal movement since the previous event into a reversed, scaled delta: a 100 px
   * drag right at density 2 gives 100 * -0.01 * 0.5 = -0.5.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    if (items == null) {
      return false;
    }

    boolean touchDown = true;

    float x = ev.getX();
    float y = ev.getY();
    float dx = (x - lastTouchX) * -0.01f * sensitivity;
    // Updated on every action, including down, so the first move measures from the press point.
    lastTouchX = x;

    final int oldPressedIndex = pressedIndex;

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDown = onPress(x, y);
        break;

      case MotionEvent.ACTION_MOVE:
        onDrag(x, y, dx);
        break;

      case MotionEvent.ACTION_CANCEL:
        motionHandler.onTouchUp();
        break;

      case MotionEvent.ACTION_UP:
        handleTap(x, y);
        motionHandler.onTouchUp();
        break;
    }

    // Redraws for a pressed-state change through the parent's invalidate, keeping needsRedraw
    // unset so the items are not laid out again.
    if(pressedIndex != oldPressedIndex) {
      super.invalidate();
    }
    // A press outside the dial returns false, so later events of that gesture are not delivered
    // here; other actions return true.
    return touchDown;
  }

  /**
   * Only horizontal travel beyond the touch slop is passed to the fling driver, so small wobbles
   * during a tap do not turn the dial.
   */
  private void onDrag(float x, float y, float dx) {
    pressedIndex = itemIndexAt(x, y);
    if(Math.abs(x - touchStart.x) > touchSlop) {
      motionHandler.onTouchMove(dx);
    }
  }

  private boolean onPress(float x, float y) {
    boolean touchDown = isWithinDial(x, y);
    pressedIndex = itemIndexAt(x, y);
    touchStart = new Point((int)x, (int)y);
    motionHandler.onTouchDown();
    return touchDown;
  }

  /**
   * Tests against a circle centred where onLayout places centre, with radius height plus offset,
   * so it reaches the top edge.
   */
  private boolean isWithinDial(final float x, final float y) {
    boolean insideDial;
    float r_dial = getHeight() + yOriginOffset;
    float dist = distanceSquared(x, y, getWidth() / 2, getHeight() + yOriginOffset);
    insideDial = dist < r_dial * r_dial;
    return insideDial;
  }

  /**
   * Clicks only when release lands on the pressed item and the total travel stays within the touch
   * slop; the listener gets a null view and id 0.
   */
  private void handleTap(float x, float y) {
    if(pressedIndex != -1 && pressedIndex == itemIndexAt(x, y)) {
      int ddx = (int) (x - touchStart.x);
      int ddy = (int) (y - touchStart.y);
      if(ddx * ddx + ddy * ddy < touchSlopSquared) {
        OnItemClickListener listener = this.getOnItemClickListener();
        if(listener != null) {
          listener.onItemClick(this, null, pressedIndex, 0);
        }
      }
    }
    pressedIndex = -1;
  }

  /**
   * Returns the nearest item placed this frame whose centre lies within itemRadius of the point,
   * or -1.
   */
  private int itemIndexAt(float x, float y) {
    int index = 0;
    int closestIndex = -1;
    float r2 = itemRadius * itemRadius;
    float dist = r2;
    for(DialItem item: items) {
      if(item.frame == frameCounter) {
        float ds = distanceSquared(item.position.x, item.position.y, x, y);
        if(ds < dist) {
          dist = ds;
          closestIndex = index;
        }
      }
      index++;
    }
    return closestIndex;
  }

  public float getAngleSpacing() {
    return angleSpacing;
  }

  public void setSliderMotionHandler(FlingDriver flingDriver) {
    this.motionHandler = flingDriver;
  }

  @Override
  public View getSelectedView() {
    return null;
  }

  @Override
  public void setSelection(int i) {
  }

  /**
   * Caps the measured size to the dial: radius 300 with padding 20 limits width to 2 * (300 + 20)
   * = 640.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int h = Math.min(getMaxHeight(), getMeasuredHeight());
    setMeasuredDimension(Math.min(getDialWidth(), getMeasuredWidth()), h);
  }

  private int getDialWidth() {
    return (int) (2 * (radius + outerDiameterPadding));
  }

  private int getMaxHeight() {
    return (int)(radius - getDialYOriginOffset() + outerDiameterPadding);
  }

  private float distanceSquared(final float x1, final float y1, final float x2, final float y2) {
    return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
  }
}
