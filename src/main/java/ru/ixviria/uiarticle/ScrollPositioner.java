/*
 * Scrolls an AbsListView step by step until a target position is on screen. scrollToPosition
 * records the target and direction and posts mScroller. Each run scrolls about one row toward the
 * target and reposts itself after 20 ms until the target is reached. mLastSeenPosition lets a run
 * that sees no movement since the last step wait and retry instead of stacking another scroll.
 */
package ru.ixviria.uiarticle;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class ScrollPositioner {

    /**
     * Used both as the delay between steps and as the duration of each smooth scroll, in
     * milliseconds.
     */
    private static final int SCROLL_DURATION = 20;

    private static final int DIR_UP = 1;
    private static final int DIR_DOWN = 2;

    AbsListView mGrid;
    int mExtraScroll;
    int mTargetPosition = -1;
    int mDirection = -1;
    int mLastSeenPosition = -1;
    Handler mHandler = new Handler();
    Runnable mScroller = new Runnable() {
        @Override
        public void run() {
            int firstPos = mGrid.getFirstVisiblePosition();
            switch (mDirection) {
            case DIR_UP: {
                // An unchanged first position means the last smooth scroll has not finished yet;
                // since mLastSeenPosition starts at -1, the first run always scrolls.
                if (firstPos == mLastSeenPosition) {
                    mHandler.postDelayed(mScroller, SCROLL_DURATION);
                } else {
                    View firstView = mGrid.getChildAt(0);
                    if (null != firstView) {
                        int firstViewTop = firstView.getTop();
                        // Brings the first child's top down to the margin, or to the top padding
                        // at position 0; a top of -40 with a margin of 20 scrolls by -60.
                        int extraScroll = (firstPos > 0) ? mExtraScroll : mGrid.getPaddingTop();
                        mGrid.smoothScrollBy(firstViewTop - extraScroll, SCROLL_DURATION);
                        mLastSeenPosition = firstPos;
                        if (firstPos > mTargetPosition) {
                            mHandler.postDelayed(mScroller, SCROLL_DURATION);
                        }
                    }
                }
                break;
            }
            case DIR_DOWN: {
                int lastViewIndex = mGrid.getChildCount() - 1;
                int lastPos = firstPos + lastViewIndex;
                if (lastViewIndex >= 0) {
                    if (lastPos == mLastSeenPosition) {
                        mHandler.postDelayed(mScroller, SCROLL_DURATION);
                    } else {
                        View lastView = mGrid.getChildAt(lastViewIndex);
                        int lastViewHeight = lastView.getHeight();
                        int lastViewTop = lastView.getTop();
                        // Scrolls by the hidden part of the last view plus a margin; a 100-tall
                        // view at top 950 in a 1000-tall list shows 50, so the scroll is 50 plus
                        // the margin.
                        int lastViewPixelsShowing = mGrid.getHeight() - lastViewTop;
                        int extraScroll = (lastPos < mGrid.getAdapter().getCount() - 1)
                            ? mExtraScroll : mGrid.getPaddingBottom();
                        mGrid.smoothScrollBy(lastViewHeight - lastViewPixelsShowing
                            + extraScroll, SCROLL_DURATION);
                        mLastSeenPosition = lastPos;
                        if (lastPos < mTargetPosition) {
                            mHandler.postDelayed(mScroller, SCROLL_DURATION);
                        }
                    }
                }
                break;
            }
            }
        }
    };

    public ScrollPositioner(AbsListView grid) {
        mGrid = grid;
        // The fading edge length is the margin left beyond each row while stepping.
        mExtraScroll = ViewConfiguration.get(mGrid.getContext()).getScaledFadingEdgeLength();
    }

    public void scrollToPosition(int position) {
        // Cancels any pending step so a new call replaces the old target.
        mHandler.removeCallbacks(mScroller);
        mTargetPosition = position;
        mLastSeenPosition = -1;
        if (position < mGrid.getFirstVisiblePosition()) {
            mDirection = DIR_UP;
        } else if (position <= mGrid.getLastVisiblePosition()) {
            return;
        } else mDirection = DIR_DOWN;
        mHandler.post(mScroller);
    }
}
