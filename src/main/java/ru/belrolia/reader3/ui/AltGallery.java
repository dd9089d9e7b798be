/*
 * Pages through adapter items one gallery width each, keeping only the selected item and up to
 * BUFFER_EAR neighbours per side attached as children. A SwipeDetector turns touches into
 * gestures: horizontal MOVEs drag all children directly, while swipes, release and focus changes
 * call snapToChild, which selects the child under a probe point and lets SnapRunnable slide it to
 * left 0. Each selection change runs repopulateChildren, whose child/adapter index mapping rests
 * on mAdapterIndexOfFirstChild. A separate non-touchable overlay window serves as a scroll
 * indicator, placed by refreshWindow on layout and drag steps and faded out by hide.
 */
package ru.belrolia.reader3.ui;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.common.SwipeDetector;

import ua.com.belrolia.R;

public class AltGallery extends AdapterView<Adapter> {
  private static final String TAG = "riandebug";
  private static final int SNAP_DURATION = 50;
  /**
   * Neighbouring adapter items kept attached on each side of the selection; with 1, at most three
   * children exist at once.
   */
  private static final int BUFFER_EAR = 1;
  
  /**
   * UNDEFINED (-1) marks that no selection or first child is known yet, and it also equals the
   * miss result of pointToChildIndex.
   */
  public static class Const {
    public static final int UNDEFINED = -1;
    public static final int UNINITIALIZED = -2;
  }

  /**
   * onViewSelected is called from fireSelected after every repopulation, with the selected child
   * and its adapter position.
   */
  public interface EventsListener {
    void onViewSelected(AdapterView<?> aParent, View aView, int aPosition);
    void onDown();
    void onUp();
  }
  /**
   * Receives the new adapter position before children are rebuilt, both from setSelection and from
   * snapping.
   */
  public interface OnSelectionChange {
    public void Select(int pos);
  }

OnSelectionChange event_selection;
  /**
   * True once the overlay window is added; cleared on detach so the next attach adds a fresh
   * window.
   */
  boolean bool_w_init = false;
  /**
   * True while a hide() fade is running, which keeps refreshWindow from restarting the fade on
   * every call.
   */
  boolean bool_new_refresh = false;

  WindowManager windowManager;
  /**
   * The indicator view inside the overlay window; null when no window is attached, which
   * refreshWindow and destroy check before touching the window manager.
   */
  RelativeLayout r;
  WindowManager.LayoutParams mWindowParams;
  /**
   * Indicator opacity, stepped from 1 down to 0 by 0.05 during a fade.
   */
  float alpha = 1.0f;
  /**
   * Left edge of the selected child at the last refreshWindow; nonzero means the children are
   * still displaced by a drag or snap.
   */
  int left;
  Handler handler = new Handler();
  private EventsListener mEventsListener;
  
  private final SwipeDetector.OnSwipeListener mOnSwipeListener =
      new SwipeDetector.OnSwipeListener() {
    @Override
    public boolean onGesture(SwipeDetector.GestureType aType, float aDistanceX, float aDistanceY) {
      return AltGallery.this.onGesture(aType, aDistanceX, aDistanceY);
    }
  };
  protected final SwipeDetector mSwipeDetector = new SwipeDetector(mOnSwipeListener);
  /**
   * Set on the first MOVE of a gesture when horizontal motion dominates; while false, MOVEs are
   * ignored and swipes snap instead.
   */
  private boolean mIsDragging;
  /**
   * True until the first MOVE fixes the gesture's direction; set again on DOWN and POINTER_DOWN.
   */
  private boolean mIsInGestureDirectionDetect;
  private final SnapRunnable mSnapRunnable = new SnapRunnable();
  private Adapter mAdapter;
  /**
   * Adapter position of the selected item; UNDEFINED until the first setSelection.
   */
  private int mAdapterIndexOfSelectedChild = Const.UNDEFINED;
  /**
   * Adapter position of child 0, so child index = adapter index - this value.
   */
  private int mAdapterIndexOfFirstChild = Const.UNDEFINED;
  /**
   * Created lazily and reused by pointToChildIndex for every hit test.
   */
  private Rect mChildFrame;

  public AltGallery(Context context) {
    this(context, null);
  }
  
  public AltGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // creates the overlay window used as a scroll indicator
  void initWindow() {
    try {
      bool_new_refresh = false;
      Context context = getContext();
      // bool_w_init guards against adding r to the window manager twice within one attach.
      if (!bool_w_init) {
        bool_w_init = true;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        r = new RelativeLayout(context);
        r.setBackgroundColor(getResources().getColor(R.color.foreground));
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = 0;
        // Placeholder geometry; refreshWindow overwrites position and size from the gallery's
        // location.
        mWindowParams.y = 100;
        mWindowParams.height = 100;
        mWindowParams.width = 20;
        // The overlay takes neither focus nor touches, so input still reaches the gallery beneath
        // it; KEEP_SCREEN_ON keeps the display awake while it exists.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSPARENT;
        mWindowParams.windowAnimations = 0;
        windowManager.addView(r, mWindowParams);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    initWindow();
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cleared first so the next attach builds a new window; removal failures are only logged.
    bool_w_init=false;
    try {
      if (r != null)
        windowManager.removeView(r);
      r = null;
    } catch (Exception e) {ThreadTransanction.BAssert.log("AltGallery destroy: " + e.getMessage());}
    super.onDetachedFromWindow();
  }

  public EventsListener getEventsListener() {
    return mEventsListener;
  }
  
  public void setEventsListener(EventsListener aEventsListener) {
    mEventsListener = aEventsListener;
  }
  
  @Override
  public Adapter getAdapter() {
    return mAdapter;
  }
  
  @Override
  public void setAdapter(Adapter adapter) {
    // The previous adapter and its children are closed first; no children exist for the new
    // adapter until setSelection picks a position.
    destroy();
    mAdapter = adapter;
    mAdapterIndexOfSelectedChild = Const.UNDEFINED;
    mAdapterIndexOfFirstChild = Const.UNDEFINED;
  }
  public void destroy() {
    if (mAdapter != null) {
      // i never advances: each pass removes child 0, so the loop ends when the child count reaches
      // zero.
      for (int i = 0; i < getChildCount(); ) {
        View view = getChildAt(0);
        Vova.Close(view);
        detachViewFromParent(0);
        removeViewInLayout(view);
      }
      Vova.Close(mAdapter);
      mAdapter=null;
    }
    // bool_w_init is left set here, so initWindow adds the window again only after a detach resets
    // it.
    try {
      if (r != null)
        windowManager.removeView(r);
      r = null;
    } catch (Exception e) {ThreadTransanction.BAssert.log("AltGallery destroy: " + e.getMessage());}
  }
  @Override
  public View getSelectedView() {
    // getChildAt returns null when the selected position has no attached child.
    return getChildAt(selectedIndex());
  }
  public void setOnSelectionChange(OnSelectionChange event) {
    event_selection=event;
  }
  
  @Override
  public void setSelection(int position) {
    // Reselecting the current position does nothing, not even a listener call; the listener fires
    // even for a position past the adapter count, but children are rebuilt only for positions
    // below it.
    if (mAdapterIndexOfSelectedChild != position) {
      if (event_selection != null) event_selection.Select(position);
      // repopulate children only if index changed and requested index is available byadapter
      if (position < getAdapter().getCount()) repopulateChildren(position);
    }
  }

  public int getSelection() {
    return mAdapterIndexOfSelectedChild;
  }
  
  @Override
  public Object getSelectedItem() {
    // Before any selection the index is UNDEFINED (-1) and is passed to getItem as is.
    return mAdapter == null ? null : mAdapter.getItem(mAdapterIndexOfSelectedChild);
  }

  public boolean selectNext() {
    // The bound is on the adapter position; snapToChild(1) then probes just past the right edge,
    // where the attached next child is found.
    if (mAdapterIndexOfSelectedChild >= mAdapter.getCount() -1) return false;
    snapToChild(1);
    return true;
  }

  public boolean selectPrev() {
    if (mAdapterIndexOfSelectedChild <= 0) return false;
    snapToChild(-1);
    return true;
  }
/**
 * Resetting mAdapterIndexOfFirstChild to UNDEFINED after removing all children makes
 * repopulateChildren create every needed position afresh.
 */
public void Refresh() {
  destroyDrawingCache();
  removeAllViewsInLayout();
  mAdapterIndexOfFirstChild = Const.UNDEFINED;
  repopulateChildren(mAdapterIndexOfSelectedChild);
}
   /**
    * Reposted by hide() every 20 ms, one fade step per run.
    */
   private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      hide();
    }
  };

  /**
   * Keeps children for positions selected-1 to selected+1, clipped to the adapter range. Example:
   * 10 items, children for 2..4 attached, new selection 4: the child for 2 is removed (first child
   * becomes 3), then 5 is appended at child index 5 - 3 = 2 with the removed view passed as
   * convertView.
   */
  private void repopulateChildren(int aNewSelectedIndex) {
    mAdapterIndexOfSelectedChild = aNewSelectedIndex;
    View recycledChield = null;
    
    int needFirstPosition = Math.max(0, aNewSelectedIndex - BUFFER_EAR);
    int needLastPosition = Math.min(mAdapter.getCount() - 1, aNewSelectedIndex + BUFFER_EAR);
    
    // remove unnecessary
    for (int i = 0; i < getChildCount(); i++) {
      int currentPosition = adapterIndex(i);
      if (currentPosition < needFirstPosition || currentPosition > needLastPosition) {
        // Only the last removed view is kept for reuse.
        recycledChield = removeChild(i);
        // Step back because removal shifts the later children down one index.
        --i;
      }
    }
    
    // create necessary
    for (int i = needFirstPosition; i <= needLastPosition; i++) {
      // A position outside the attached range [first, first + count - 1] is missing and must be
      // created.
      if (i < mAdapterIndexOfFirstChild || i > mAdapterIndexOfFirstChild + getChildCount() - 1 || mAdapterIndexOfFirstChild == Const.UNDEFINED) {
        // execute following line only for append and insert operations
        int newChildLocationIndex = mAdapterIndexOfFirstChild < 0 || getChildCount() == 0 || i < mAdapterIndexOfFirstChild ? 0 : i - mAdapterIndexOfFirstChild;
        createAndAddChild(newChildLocationIndex, i, recycledChield);
        recycledChield = null;
      }
    }

    fireSelected();
    requestLayout();
    refreshWindow();
  }
  /**
   * Fades the indicator by 0.05 alpha per 20 ms, about 0.4 s from opaque to clear; while the
   * selected child is displaced (left != 0) alpha is held at 1 and the loop keeps polling, so the
   * indicator stays visible during drags.
   */
  void hide() {
    try {
    if (alpha > 0) {
      bool_new_refresh = true;
      alpha = (float) (alpha - 0.05);
      if (left != 0) {alpha = 1.0f;}
      int c = getResources().getColor(R.color.foreground);
      float a = alpha;
      // Math.max clamps a slightly negative alpha to 0.
      r.setBackgroundColor(Color.argb(Math.max((int)(255 * a ), 0), Color.red(c), Color.green(c), Color.blue(c)));
      windowManager.updateViewLayout(r, mWindowParams);
      handler.postDelayed(hideRunnable, 20);
    } else
      bool_new_refresh = false;
    } catch (Exception e) {};
  }

  /**
   * The indicator is item-count-th of the width but at least 30 dp, and slides along the remaining
   * track with the selection, shifted by the current drag. Example: w 1000, 5 items, density 1:
   * min_w 200, track 800; cur 2, left 0 gives x + 400; left -500 gives x + 400 + 100 = 500,
   * halfway to item 3's 600. With one item, dividing by item_count - 1 throws and the catch makes
   * the indicator transparent.
   */
  void refreshWindow() {
    try {
      ThreadTransanction.BAssert.log("refreshWindow");
      if (r != null) {
      int w = getMeasuredWidth();
      int item_count = getAdapter().getCount();
      int min_w = (int)(30 * getResources().getDisplayMetrics().density);
      min_w = ((w / item_count) <= min_w) ? min_w : (w / item_count);
      int h = (w - min_w) / item_count;
      final int cur = mAdapterIndexOfSelectedChild;
      left = getSelectedView().getLeft();
      int[] location= new int[4];
      // Only entries 0 and 1 (x and y) are filled.
      getLocationInWindow(location);
     
      mWindowParams.x = 
          location[0]
          +  (w - min_w) * cur / (item_count -1)
		  - (w - min_w) * left / (w * (item_count -1));
      mWindowParams.y = location[1];

      mWindowParams.height = (int) getResources().getDimension(R.dimen.scrollbar_size);
      mWindowParams.width = min_w;
      windowManager.updateViewLayout(r, mWindowParams);
      // A fade starts only when the selected child is at rest and no fade is already running.
      if ((!bool_new_refresh) && (left == 0)) {
        alpha = 1.0f;
        hide();
      } 
      }
    } catch (Exception e) {
      ThreadTransanction.BAssert.log("refreshWindow error " + e.getMessage());
      if (r != null)
      try {
        r.setBackgroundColor(Color.argb(0, 0, 0, 0));
        windowManager.updateViewLayout(r, mWindowParams);
    } catch (Exception z) {};
    }
  }
  /**
   * Returns the first visible child whose hit rect, in gallery coordinates, contains the point, or
   * -1; probes just outside the edges find a neighbour that is partly scrolled in.
   */
  private int pointToChildIndex(int aX, int aY) {
    Rect frame = mChildFrame;
    if (frame == null) {
      mChildFrame = new Rect();
      frame = mChildFrame;
    }
    
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == View.VISIBLE) {
        child.getHitRect(frame);
        if (frame.contains(aX, aY)) return i;
      }
    }
    return -1;
  }
  
/**
 * Shifts every child horizontally; used by both dragging and each snap animation frame.
 */
private void offsetChildrenLeftAndRight(int aOffset) {
	  refreshWindow();
  		for (int i = 0; i < getChildCount(); ++i)	getChildAt(i).offsetLeftAndRight(aOffset);
  	requestLayout();
  }
  
  /**
   * aOffset picks the probe: negative tests x -1, positive tests width + 1, zero tests the centre;
   * a miss falls back to the centre child, then to the selected one. Example: width 1000, selected
   * child dragged to left 300, offset -1: the probe at -1 hits the previous child at -700, which
   * becomes selected and slides 700 px right.
   */
  protected void snapToChild(int aOffset) {
    
    final View child;
    int pointToChildOffset = -1;
    if (aOffset < 0) pointToChildOffset = pointToChildIndex(-1, getHeight() / 2);
    else
    if (aOffset > 0) pointToChildOffset = pointToChildIndex(getWidth() + 1, getHeight() / 2);
    
    if (pointToChildOffset >= 0) child = getChildAt(pointToChildOffset);
    else {
      pointToChildOffset = pointToChildIndex(getWidth() / 2, getHeight() / 2);
      if (pointToChildOffset == Const.UNDEFINED) {
        // if pointer already outside the gallery than will select view that is already selected
        // and therefore requires aligning
        pointToChildOffset = selectedIndex();
        child = getChildAt(pointToChildOffset);
        if (child == null) throw new RuntimeException("Snap to view error - no child for selectedPosition.");
      } else child = getChildAt(pointToChildOffset);
    }
    
    // zero left (Top) indicate that line already aligned
    int distanceToGo = child.getLeft();
    // A child already at left 0 is aligned, so nothing is selected or animated.
    if (child.getLeft() != 0) {
      selectPosition(adapterIndex(pointToChildOffset));
      mSnapRunnable.start(distanceToGo, pointToChildOffset);
    }
  }
  
  /**
   * Same as setSelection without the adapter-count check, for positions taken from attached
   * children.
   */
  private void selectPosition(int newPosition) {
    if (mAdapterIndexOfSelectedChild != newPosition) {
      if (event_selection != null) event_selection.Select(newPosition);
      repopulateChildren(newPosition);
    }
  }

  private void createAndAddChild(int aChieldIndex, int aAdapterIndex, View aRecycledChield) {
    View child = mAdapter.getView(aAdapterIndex, aRecycledChield, this);
    ViewGroup.LayoutParams lp = child.getLayoutParams();
    
    if (lp == null) lp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    
    addViewInLayout(child, aChieldIndex, lp);
    
    // Inserting at index 0 always redefines the first adapter position, as does any add while it
    // is still UNDEFINED.
    if (aChieldIndex == 0 || mAdapterIndexOfFirstChild < 0) mAdapterIndexOfFirstChild = aAdapterIndex;
  }
  private void stopSnap() {
    mSnapRunnable.mScroller.forceFinished(true);
  }

  private boolean isInSnap() {
    return mSnapRunnable.mScroller.isFinished() == false;
  }

  /**
   * Places each child one gallery width per adapter step from the selected child's current left,
   * so a drag offset carries all children. Example: width 1000, selected child at -200: the next
   * item is laid out from 800 to 1800.
   */
  private void layoutOneChild(int index) {
    View child;
    final int selectedIndex = selectedIndex();
    int adapterIndex = adapterIndex(index);
    
    int galleryWidth = getWidth();
    int childHeight = getHeight();
// if scroll shift take view follow current corrent left
    child = getChildAt(selectedIndex);
    int parentLeft = 0;
    if (child != null) { 
      // scroller shift
      if (mAdapterIndexOfSelectedChild == 0 || mAdapterIndexOfSelectedChild + 1 != mAdapter.getCount()) {
      }

      parentLeft = child.getLeft();
    }

    
    int relativeToSelectedIndex = adapterIndex - mAdapterIndexOfSelectedChild; 
    int childLeft = parentLeft + relativeToSelectedIndex * galleryWidth;
    
    child = getChildAt(index);
    ViewGroup.LayoutParams lp = child.getLayoutParams();
    
    if (lp == null) lp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    // The measure spec follows lp (wrap_content yields at most the gallery size), but layout below
    // always gives the child the full gallery width and height.
    final int childWidthSpec = ViewGroup.getChildMeasureSpec(
        MeasureSpec.makeMeasureSpec(galleryWidth, MeasureSpec.EXACTLY), 0, lp.width);
    final int childHeightSpec = ViewGroup.getChildMeasureSpec(
        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY), 0, lp.height);
    
    child.measure(childWidthSpec, childHeightSpec);
    
    child.layout(childLeft, 0/*childTop*/, childLeft + galleryWidth, 0/*childTop*/ + childHeight);
  }
/**
 * Holds l - r, the negated width, of the last layout; -3 differs from any width other than 3, so
 * the first layout refreshes the indicator.
 */
int w = -3;
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The indicator is repositioned here only when the width changes.
    if (w != - r + l) {
      w = l - r;
      refreshWindow();
    }
    for (int i = 0; i < getChildCount(); ++i) layoutOneChild(i);
  }

  /**
   * Scroll metrics count items: extent 1, offset the selected position, range the adapter count.
   */
  @Override
  protected int computeHorizontalScrollExtent() {
    return 1;
  }

  @Override
  protected int computeHorizontalScrollOffset() {
    return mAdapterIndexOfSelectedChild;
  }

  @Override
  protected int computeHorizontalScrollRange() {
    return mAdapter.getCount();
  }
  
  /**
   * DOWN resets the drag state and primes the detector without intercepting; a MOVE is intercepted
   * only when the detector returns true for it.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent aEv) {
    boolean result = false;
    switch (aEv.getAction()) {
    case MotionEvent.ACTION_DOWN: {
      mIsDragging = false;
      mIsInGestureDirectionDetect = true;
      mSwipeDetector.onTouchEvent(aEv);
      break;
    }
    case MotionEvent.ACTION_MOVE: {
      result = mSwipeDetector.onTouchEvent(aEv);
      break;
    }
    }
    return result;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = mSwipeDetector.onTouchEvent(event);
    switch (event.getAction()) {
    // UP always ends with onUp, whose result replaces the detector's.
    case MotionEvent.ACTION_UP: {
      mIsInGestureDirectionDetect = false;
      mIsDragging = false;
      result = onUp();
      break;
    }}
    return result;
  }

  /**
   * Only the sign of the index difference matters, as snapToChild uses it to choose the probe
   * side.
   */
  @Override
  public void requestChildFocus(View child, View focused) {
    int indexOfTheFocusedChild = -1;
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View view = getChildAt(i);
      if (view == child) {
        indexOfTheFocusedChild = i;
        break;
      }
    }
    boolean focusedChildOutOfSelection =
        indexOfTheFocusedChild != -1 && indexOfTheFocusedChild != selectedIndex();
    if (focusedChildOutOfSelection) snapToChild(indexOfTheFocusedChild - selectedIndex());
    super.requestChildFocus(child, focused);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent aEvent) {
    if (isInSnap()) return true; // intercept key events during snap
    else return super.dispatchKeyEvent(aEvent);
  }

  /**
   * Probing the centre settles a partial drag: with width 1000, a child dragged to -400 still
   * covers x 500 and stays; dragged to -600 the next child covers it and is selected.
   */
  protected boolean onUp() {
    boolean result = true;
    if (!isInSnap()) snapToChild(0);
    return result;
  }
  
  /**
   * A left swipe moves to the next item (+1), a right swipe to the previous; unlisted gesture
   * types return false.
   */
  protected boolean onGesture(SwipeDetector.GestureType aType, float aDistanceX, float aDistanceY) {
    boolean result = true;
    switch (aType) {
    case SWIPE_LEFT: {
      result = onSwipe(+1); break; }
    case SWIPE_RIGHT: {
      result = onSwipe(-1); break; }
    case SINGLETAP: {
      final View child = getChildAt(selectedIndex());
      performItemClick(child, mAdapterIndexOfSelectedChild, child.getId());
      break;
    }
    case MOVE: {
      result = onScroll(aDistanceX, aDistanceY);
      break;
    }
    case POINTER_DOWN: {
      mIsInGestureDirectionDetect = true;
      break;
    }
    default: {
      result = false;
    }}
    return result;
  }
  
  /**
   * Once the gesture is a horizontal drag, swipes are ignored and the release snap settles the
   * position.
   */
  protected boolean onSwipe(int aOffset) {
    if (!mIsDragging) {
      snapToChild(aOffset);
      return true;
    } else return false;
  }

  protected boolean onScroll(float distanceX, float distanceY) {
    boolean result = false;
    
    /* this boolean required in order to force gesture pointer
     * stick to scrolling direction instead of direction changing several */
    if (mIsInGestureDirectionDetect) {
      // A mostly vertical first MOVE disables dragging for the rest of the gesture.
      mIsDragging = Math.abs(distanceX) > Math.abs(distanceY);
      mIsInGestureDirectionDetect = false;
    }
    if (mIsDragging) result = doScroll(distanceX);
    
    return result;
  }

  /**
   * Stops the parent from taking the rest of the gesture. Example: a distance of 20 moves children
   * by -(int)(22.0) = -22 px; past the first or last item it is halved to round(10) = 10, giving
   * -11 px of resistance.
   */
  protected boolean doScroll(float aDistance) {
    getParent().requestDisallowInterceptTouchEvent(true);

    boolean changeBecauseOfBorders = 
        // left border exceeded
        mAdapterIndexOfSelectedChild == 0 && getChildAt(selectedIndex()).getLeft() > 0
        ||
        // right border exceeded
        mAdapterIndexOfSelectedChild == mAdapter.getCount() - 1
        && getChildAt(selectedIndex()).getLeft() < 0; 
    
    int distanceToChange = Math.round(changeBecauseOfBorders ? aDistance / 2 : aDistance);
    offsetChildrenLeftAndRight((int)(-distanceToChange * 1.1));
    invalidate();
    return true;
  }
  
  private void fireSelected() {
    if (mEventsListener != null) {
      mEventsListener.onViewSelected(this, getChildAt(selectedIndex()), mAdapterIndexOfSelectedChild);
    }
  }
  
  /**
   * Debug helpers writing to logcat under TAG.
   */
  private static void log(String aInfo) {
    Log.d(TAG, "[" + Thread.currentThread().getName() + "] " + aInfo);
  }

  private void logChildren(String aInfo) {
    log("Children (" + aInfo + "):");
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      log("Index " + i + ", id=" + child.getId() + ", left=" + child.getLeft() + ".");
    }
  }
  /**
   * Removing child 0 advances mAdapterIndexOfFirstChild so the remaining children keep their
   * mapping.
   */
  private View removeChild(int index) {
    View child = getChildAt(index);
    detachViewFromParent(index);
    removeViewInLayout(child);
    
    if (index == 0) mAdapterIndexOfFirstChild++;
    
    return child;
  }

  /**
   * These conversions assume the attached children cover a contiguous adapter range starting at
   * mAdapterIndexOfFirstChild.
   */
  private int selectedIndex() { return childIndex(mAdapterIndexOfSelectedChild); }
  private int childIndex(int aAdapterIndex) { return aAdapterIndex - mAdapterIndexOfFirstChild; }
  private int adapterIndex(int aChieldIndex) { return mAdapterIndexOfFirstChild + aChieldIndex; }

  /**
   * Animates a snap over 200 ms with linear interpolation, one frame per post(); each run shifts
   * the children by the negated change in scroller x, so they move -aDistanceToGo in total and the
   * target ends at left 0.
   */
  private class SnapRunnable implements Runnable {
    private final Scroller mScroller = new Scroller(getContext(), new LinearInterpolator());
    private int mLastX;
    private int mIndex;

    public void start(int aDistanceToGo, int mIndex) {
      this.mIndex = mIndex;
      // Reset because every scroll starts from x 0.
      mLastX = 0;
      int duration = 200;
      mScroller.startScroll(0, 0, aDistanceToGo, 0, duration);
      post(this);
    }

    @Override
    public void run() {
      boolean more = mScroller.computeScrollOffset();
      int xInScroll = mScroller.getCurrX();
      int xToScroll = mLastX - xInScroll;

      offsetChildrenLeftAndRight(xToScroll);

      invalidate();
      if (more) {
        mLastX = xInScroll;
        post(this);
      }
    }

  }
}
