/*
 * Extends ViewPager with a scroll indicator drawn as a separate non-touchable window lying on the
 * pager's top edge and sliding with the pages. refreshWindow recomputes its position and width on
 * attach, adapter change, width change and every onPageScrolled. hide() then fades it through a
 * self-rescheduling main-thread handler, sharing alpha, left and bool_new_refresh with
 * refreshWindow. The window is added in onAttachedToWindow and removed in onDetachedFromWindow.
 */
package ru.belrolia.reader3.ui;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import dordanex.ThreadTransanction;

import ua.com.belrolia.R;

public class UiGallery extends ViewPager {
    public UiGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public UiGallery(Context context) {
        super(context);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
    @Override
    protected void onAttachedToWindow() {
        // initWindow must run first, since refreshWindow needs windowManager, indicator and
        // mWindowParams.
        initWindow();
        refreshWindow(0,0);
        super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
        bool_w_init=false;

        try{

        if(indicator!=null){
            windowManager.removeView(indicator);
        }

        }catch (Exception e){
            ThreadTransanction.BAssert.log("AltGallery destroy: "+e.getMessage());
        }

        super.onDetachedFromWindow();
    }

    boolean bool_w_init=false;
    WindowManager windowManager;
    RelativeLayout indicator;
    WindowManager.LayoutParams mWindowParams;
    /**
     * True while a fade chain from hide() is pending, so refreshWindow does not start a second
     * chain that would fade twice as fast.
     */
    boolean bool_new_refresh=false;
    float alpha=1;
    Handler handler=new Handler(Looper.getMainLooper());
    private Runnable hideRunnable =new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Last scroll offset passed to refreshWindow; hide() keeps the indicator opaque while it is
     * non-zero.
     */
    int left;

    // Fades the scroll indicator out step by step while the pager is at rest
    void hide() {
        try {
            // Each pass lowers alpha by 0.05 and reposts itself after 20 ms, so from full opacity
            // the fade takes about 20 passes, roughly 400 ms, once the offset is back to zero.
            if (alpha > 0) {
                bool_new_refresh = true;
                alpha -= 0.05;
                if (left != 0) {
                    alpha = 1;
                }
                int c = getResources().getColor(R.color.foreground);
                indicator.setBackgroundColor(Color.argb((int) (255 * alpha), Color.red(c), Color.green(c), Color.blue(c)));
                windowManager.updateViewLayout(indicator, mWindowParams);

                handler.postDelayed(hideRunnable, 20);
            } else {
                bool_new_refresh = false;
            }
        }catch (Exception e){}
    }


    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        super.setAdapter(pagerAdapter);
        refreshWindow(0,0);
    }

    int widthDelta=-3;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // widthDelta holds the negated last width and starts at -3, so the indicator is recomputed
        // only when the width changes.
        if(widthDelta!=-r+l){
            widthDelta=l-r;
            refreshWindow(getCurrentItem(),0);
        }
    }


    void refreshWindow(int cur,int left) {

        try {
            this.left=left;
            int width = getMeasuredWidth();
            int count = getAdapter().getCount();
            // No measured width or fewer than two pages hides the indicator; this also keeps
            // count-1 in the division below from being zero.
            if (width == 0 || count < 2) {
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setVisibility(VISIBLE);
                // The indicator is width/count wide but never under 30 dp; e.g. width 1000 px, 5
                // pages and density 2 give max(60, 200) = 200 px.
                int min_w = (int) (30 * getResources().getDisplayMetrics().density);
                int min_w2 = width / count;
                if (min_w < min_w2) {
                    min_w = min_w2;
                }
                int i = (width - min_w) / count;
                int[] location = new int[4];
                getLocationOnScreen(location);

                // x moves along the free track (width - min_w) in count-1 equal steps, and left,
                // the negated pixel offset, adds the scrolled fraction of a step; with track 800,
                // cur 2 and 500 of 1000 px scrolled, x = loc + 400 + 100, halfway to the next
                // page's spot.
                mWindowParams.x = location[0] + (width - min_w) * cur / (count-1) - (width - min_w) * left / ((count-1) * width);

                mWindowParams.y = location[1];
                mWindowParams.height = (int) getResources().getDimension(R.dimen.scrollbar_size);
                mWindowParams.width = min_w;


                // Near either edge the indicator is shortened so it stays within the pager's
                // horizontal bounds instead of extending past them.
                if (mWindowParams.x < location[0]) {
                    mWindowParams.width -= location[0] - mWindowParams.x;
                    mWindowParams.x = location[0];
                } else if (mWindowParams.x > location[0] + width - min_w) {
                    mWindowParams.width = -mWindowParams.x + location[0] + width;
                }
                windowManager.updateViewLayout(indicator, mWindowParams);
                // A new fade starts from full opacity only if none is pending; a running chain
                // simply continues with the updated left value.
                if (!bool_new_refresh) {
                    alpha = 1;
                    hide();
                }
            }
        }catch (Exception e){
            ThreadTransanction.BAssert.log(""+e.getMessage());
            // On failure the indicator is made fully transparent rather than left with its
            // previous look.
            if(indicator!=null) {
                try{
                    indicator.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    windowManager.updateViewLayout(indicator, mWindowParams);
                }catch (Exception e1){

                }
            }
        }

    }
    void initWindow() {
        try {
            bool_new_refresh = false;
            Context context = getContext();
            if (!bool_w_init) {
                bool_w_init = true;
                windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
                indicator = new RelativeLayout(context);
                indicator.setBackgroundColor(getResources().getColor(R.color.foreground));
                mWindowParams = new WindowManager.LayoutParams();
                // Top-left gravity makes x and y absolute screen coordinates, matching
                // getLocationOnScreen in refreshWindow; the initial size and position are replaced
                // there.
                mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
                mWindowParams.x = 0;
                mWindowParams.y = 100;
                mWindowParams.height = 100;
                mWindowParams.width = 20;
                // Not focusable and not touchable, so input keeps going to the pager beneath.
                mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

                mWindowParams.format = PixelFormat.TRANSPARENT;
                mWindowParams.windowAnimations = 0;

                windowManager.addView(indicator, mWindowParams);
            }
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The offset is negated here and refreshWindow subtracts left, so the indicator moves
        // right as the pager scrolls forward.
        refreshWindow(position,-positionOffsetPixels);
    }
}
