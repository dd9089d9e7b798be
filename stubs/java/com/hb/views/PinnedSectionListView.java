// Stand-in for pinned-section-listview (com.hb.views): draws the current section row pinned at the list's top.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {
	/** The app's adapters read the argument as a row position. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int position);
	}

	private View pinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0)
			return;
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		for (int pos = first; pos >= 0; pos--) {
			if (!adapter.isItemViewTypePinned(pos))
				continue;
			if (pos == first && getChildAt(0).getTop() >= 0)
				return; // the section row itself is fully in view
			pinned = adapter.getView(pos, pinned, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinned.layout(0, 0, width, pinned.getMeasuredHeight());
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			pinned.draw(canvas);
			canvas.restore();
			return;
		}
	}
}
