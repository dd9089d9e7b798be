/*
 * Only a release over a link is taken here; other touches, and taps beside links, go to the
 * platform link movement.
 */
package ru.ixviria.main;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that hands a tapped link's url and text to an IUrlHandler instead of opening it.
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod {

	public interface IUrlHandler {
		public void post(String url, String title);
	}

	IUrlHandler handler;

	public static MovementMethod getInstance(IUrlHandler handler) {
		LinkMovementMethod m = new LinkMovementMethod();
		m.handler = handler;
		return m;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The touch point is moved into layout coordinates, e.g. x 120 with left padding 20
			// and scroll 0 gives 100.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
			// With overlapping spans the first one found wins; returning true consumes the
			// release, so the platform never opens the link itself.
			if (links.length != 0) {
				URLSpan link = links[0];
				handler.post(link.getURL(), buffer.subSequence(buffer.getSpanStart(link), buffer.getSpanEnd(link)).toString());
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
