/*
 * A link movement method that catches a tap on a URLSpan and passes its URL to an IUrlHandler
 * instead of opening it. Other touches keep the default link behaviour. getInstance creates a new
 * instance for each handler rather than a shared singleton.
 */
package ru.belrolia.reader3.activity;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement where a tap on a link hands its URL to the handler instead of opening it.
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod
{
	public interface IUrlHandler
	{
		void post(String url);
	}

	IUrlHandler handler;

	public static MovementMethod getInstance(IUrlHandler handler)
	{
		LinkMovementMethod m = new LinkMovementMethod();
		m.handler = handler;
		return m;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			Layout layout = widget.getLayout();
			// Turns the touch point into a character offset. It subtracts the padding and adds the
			// scroll, so the point is in layout coordinates before the line and then the column
			// are looked up.
			int line = layout.getLineForVertical((int)event.getY() - widget.getTotalPaddingTop() + widget.getScrollY());
			int off = layout.getOffsetForHorizontal(line, (int)event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
			// When spans overlap at the offset, only the first URL is passed on, and returning
			// true consumes the tap.
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
			if(links.length != 0)
			{
				handler.post(links[0].getURL());
				return true;
			}
		}
		// Other actions, and taps off a link, fall back to the platform's link handling.
		return super.onTouchEvent(widget, buffer, event);
	}
}
