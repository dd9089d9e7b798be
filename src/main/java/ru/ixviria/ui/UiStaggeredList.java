/*
 * Packs a flat adapter into rows for a ListView. setAdapter wraps the caller's adapter in Rows,
 * which puts item i in cell i % columns of row i / columns and passes on the wrapped adapter's
 * change notices. dispatchTouchEvent records the finger's x before the list handles the touch.
 * performItemClick later uses that x to find which cell of the tapped row was hit, and reports
 * that cell with the item's flat position and id. The column count is fixed in the constructor
 * from the orientation at creation time.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

import ru.ixviria.main.R;

/**
 * UiListView whose rows hold the adapter's items side by side, column_count (or its portrait /
 * landscape form) to a row, item_margin apart. A tap reaches the item click listener with the
 * item's own position after the headers. Scroll events go to every listener in list_scroll.
 */
public class UiStaggeredList extends UiListView {

	/**
	 * Every listener added here gets the list's scroll events through the one forwarding listener
	 * set in the constructor. A later setOnScrollListener call replaces that forwarder, and then
	 * none of these listeners hear anything.
	 */
	public ArrayList<AbsListView.OnScrollListener> list_scroll = new ArrayList<AbsListView.OnScrollListener>();
	int columns;
	int item_margin;
	Rows rows;
	/**
	 * X of the latest touch event, relative to this list. performItemClick reads it, so it holds
	 * where the finger was when the tap fired.
	 */
	float touch_x;

	public UiStaggeredList(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		boolean is_landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The count for the current orientation wins, column_count is its fallback, and 3 for
		// landscape or 2 for portrait is the last default. columns must be at least 1, since Rows
		// divides by it.
		columns = a.getInt(is_landscape ? R.styleable.StaggeredGridView_column_count_landscape : R.styleable.StaggeredGridView_column_count_portrait,
				a.getInt(R.styleable.StaggeredGridView_column_count, is_landscape ? 3 : 2));
		// Each cell gets half of this on every side. With a margin of 5, integer division gives 2
		// per side, so neighbouring cells are 4 apart.
		item_margin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_item_margin, 0);
		a.recycle();

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (AbsListView.OnScrollListener l : list_scroll)
					l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (AbsListView.OnScrollListener l : list_scroll)
					l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public int getHeaderViewsCountThis() {
		return getHeaderViewsCount();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list only ever sees the Rows wrapper, so its positions, counts and ids are rows, not
		// items; null clears both.
		rows = adapter == null ? null : new Rows(adapter);
		super.setAdapter(rows);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touch_x = ev.getX();
		return super.dispatchTouchEvent(ev);
	}

	/** A row tap becomes a tap on the item under the finger; taps off the items are dropped. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Example: with 1 header and 3 columns, list position 3 is row 2, whose cells are items 6,
		// 7 and 8. The range check also turns away headers and footers.
		int row = position - getHeaderViewsCount();
		if (rows == null || row < 0 || row >= rows.getCount())
			return false;
		// Rows.getView always builds a LinearLayout, so a row view has one child per column.
		ViewGroup line = (ViewGroup) view;
		for (int c = 0; c < line.getChildCount(); c++) {
			View cell = line.getChildAt(c);
			int i = row * columns + c;
			// touch_x is relative to the list, but a cell's left and right are relative to its
			// row, so the row's left is subtracted first. Blank filler cells past the last item
			// fail the i check, so a tap on them or in a margin gap returns false. The listener
			// gets the cell, the item's position plus the headers, and the wrapped adapter's id.
			if (i < rows.items.getCount() && touch_x - line.getLeft() >= cell.getLeft() && touch_x - line.getLeft() < cell.getRight())
				return super.performItemClick(cell, getHeaderViewsCount() + i, rows.items.getItemId(i));
		}
		return false;
	}

	/** Row r shows items r*columns .. r*columns+columns-1; a short last row is filled with blank views. */
	class Rows extends BaseAdapter {
		final ListAdapter items;

		Rows(ListAdapter items) {
			this.items = items;
			// Passing the wrapped adapter's changes on as this adapter's own is what makes the
			// list refresh when items change.
			items.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// Ceiling division: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, and 0 items gives
			// 0 rows.
			return (items.getCount() + columns - 1) / columns;
		}

		@Override
		public Object getItem(int row) {
			// A row stands for its first item; item ids come only from performItemClick.
			return items.getItem(row * columns);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = (LinearLayout) convertView;
			if (line == null) {
				line = new LinearLayout(getContext());
				line.setBaselineAligned(false);
			}
			for (int c = 0; c < columns; c++) {
				int i = row * columns + c;
				View old = line.getChildAt(c);
				// A real item gets the old cell as its convertView, unless that cell is a blank
				// filler, which is known by its class being exactly View. A slot past the end
				// keeps an old filler or gets a new blank View.
				View cell = i < items.getCount() ? items.getView(i, old == null || old.getClass() == View.class ? null : old, line)
						: old != null && old.getClass() == View.class ? old : new View(getContext());
				// Only a changed cell is swapped, at the same index, so the column order holds.
				// Width 0 with weight 1 makes all columns share the row width equally.
				if (cell != old) {
					if (old != null)
						line.removeViewAt(c);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(item_margin / 2, item_margin / 2, item_margin / 2, item_margin / 2);
					line.addView(cell, c, lp);
				}
			}
			return line;
		}
	}
}
