/*
 * Shows a scroll thumb overlaid on a staggered list. Set registers a scroll listener on the grid;
 * while the user drags, the view fades in, and when scrolling goes idle it fades out. On each
 * scroll callback the thumb height and top are computed from the item counts and the fraction of
 * the first visible child scrolled away, then the thumb child is laid out directly. The fields
 * between callbacks hold the last adjusted position.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import ru.ixviria.main.A;
import ru.ixviria.main.Q;

public class StaggeredScroll extends RelativeLayout {

    View scroll;
    int min;

    public StaggeredScroll(Context context) {
        super(context);
        init();
    }

    public StaggeredScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static Integer COLOR_BACKGROUND = 0xffffffff;
    public static Integer COLOR_FOREGROUND = 0xff888888;
    Paint p;
    RelativeLayout.LayoutParams lp;

    void init() {
        p = new Paint();
        p.setColor(COLOR_FOREGROUND);
        min = (int)Q.getRealSize(15);
        // Starts hidden until the first touch scroll, over a transparent background.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(0x00ffffff);

        scroll = new View(getContext());
        scroll.setBackgroundColor(COLOR_FOREGROUND);
        addView(scroll);
        // These params are mutated on each scroll callback but only committed through
        // setLayoutParams when scrolling goes idle.
        lp = (LayoutParams) scroll.getLayoutParams();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    int firstVisibleItem = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    float itemOffset = 0;

    public void Set (UiStaggeredList grid) {
        grid.list_scroll.add(listener);
    }

    boolean is_visible = false;

    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        int counter = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // is_visible guards against restarting a fade on repeated state callbacks.
                if (is_visible) {
                    is_visible = false;
                    A.fadeout(StaggeredScroll.this, 300);
                    scroll.setLayoutParams(lp);
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (!is_visible) {
                    is_visible = true;
                    A.fadein(StaggeredScroll.this, 300);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItemLoc, int visibleItemCountLoc,
                             int totalItemCountLoc) {
            try {
                // Item 0 is dropped from the counts, so the first visible index and the total are
                // shifted down by one.
                if (firstVisibleItemLoc == 0) {
                    firstVisibleItem = 0;
                    visibleItemCount = visibleItemCountLoc;
                    totalItemCount = totalItemCountLoc - 1;
                    itemOffset = 0;
                } else {
                    firstVisibleItem = firstVisibleItemLoc - 1;
                    visibleItemCount = visibleItemCountLoc;
                    totalItemCount = totalItemCountLoc - 1;

                    // The fraction of the top child hidden above the list, e.g. a child with top
                    // at -50 and height 200 gives 0.25.
                    itemOffset = Math.abs((float)
                            view.getChildAt(0).getTop()) / view.getChildAt(0).getMeasuredHeight();
                }

                if (counter++ > -1) {
                    if (totalItemCount > 1) {
                        counter = 0;

                        // With a height of 1000 and 9 items, each step is 100; at shifted index 3
                        // with offset 0.5 the thumb top is 350. A step below min is drawn at min
                        // height but keeps its spacing.
                        int h_scroll = getMeasuredHeight() / (totalItemCountLoc+1);
                        int h_scroll_draw = h_scroll;

                        if (h_scroll < min) {
                            h_scroll_draw = min;
                        }

                        int w_scroll = getMeasuredWidth();
                        int y_scroll = (int) (h_scroll * firstVisibleItem + h_scroll * itemOffset);

                        lp.topMargin = y_scroll;
                        lp.height = h_scroll_draw;
                        lp.width = w_scroll;

                        // Positions the thumb at once, since the changed params alone do not
                        // trigger a new layout.
                        scroll.layout(0, y_scroll, w_scroll, y_scroll+h_scroll_draw);
                    }
                }
            } catch (Exception e) {

            }
        }
    };
}
