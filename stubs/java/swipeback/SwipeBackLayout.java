// Stand-in for the SwipeBackLayout library's layout (its served build needs a newer support
// library than this project has): only what the photo viewers call, written from them; only the
// bottom edge is tracked.
package swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds the activity's content. A drag that starts within edge size of the tracked bottom edge and
 * goes up moves the content with the finger; released past a third of the height, the content
 * slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout
{
	public static final int EDGE_BOTTOM = 8;
	Activity activity;
	Scroller scroller;
	int edge, edgeSize, slop;
	boolean enabled = true, tracking, dragging, closing;
	float downX, downY;

	public SwipeBackLayout(Activity aActivity)
	{
		super(aActivity);
		activity = aActivity;
		scroller = new Scroller(aActivity);
		slop = ViewConfiguration.get(aActivity).getScaledTouchSlop();
	}

	public void setEdgeSize(int size)
	{
		edgeSize = size;
	}

	public void setEnableGesture(boolean enable)
	{
		enabled = enable;
	}

	public void setEdgeTrackingEnabled(int edgeFlags)
	{
		edge = edgeFlags;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			tracking = !closing && (edge & EDGE_BOTTOM) != 0 && getHeight() - downY <= edgeSize;
		}
		else if(ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking && enabled && !dragging)
			dragging = downY - ev.getY() > slop && downY - ev.getY() > Math.abs(ev.getX() - downX);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		onInterceptTouchEvent(ev);
		switch(ev.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			if(dragging)
				scrollTo(0, (int) Math.max(0, downY - ev.getY()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(dragging)
			{
				closing = getScrollY() > getHeight() / 3;
				scroller.startScroll(0, getScrollY(), 0, (closing ? getHeight() : 0) - getScrollY(), 250);
				post(settle);
			}
			tracking = dragging = false;
			break;
		}
		return tracking;
	}

	Runnable settle = new Runnable()
	{
		@Override
		public void run()
		{
			boolean more = scroller.computeScrollOffset();
			scrollTo(0, scroller.getCurrY());
			if(more)
				postDelayed(this, 16);
			else if(closing)
				activity.finish();
		}
	};
}
