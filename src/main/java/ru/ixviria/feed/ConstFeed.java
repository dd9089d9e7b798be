package ru.ixviria.feed;

import android.content.Context;

/**
 * VIEW_PARSER must be set before a feed view is built.
 */
public class ConstFeed {
	public interface ViewParser {
		/** Layout inflated into every feed view: a UiStaggeredList (getIDListView) and an empty frame (getIDFeedEmpty). */
		public int getLayoutFeed();

		public int getIDListView();

		public int getIDFeedEmpty();

		/** Opens a tapped item. */
		public void onClick(Context ctx, CustomFeed.DataCustomItem item);

		/** Feed id shown by UiFeedStaggered. */
		public Integer getCurrentCategory();

		/** Id of the setting holding the current category: its event switches UiFeedStaggered to the new one. */
		public Integer getCurrentCategorySetting();

		/** Told when an update of a shown feed failed. */
		public void onErrorUpdating();
	}

	public static ViewParser VIEW_PARSER;
}
