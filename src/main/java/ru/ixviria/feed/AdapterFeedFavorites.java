package ru.ixviria.feed;

import java.util.List;

/**
 * The favourites (CustomFeed.FAVORITES) in the cells of AdapterFeedCustom.
 */
public class AdapterFeedFavorites extends AdapterFeedCustom {

	public AdapterFeedFavorites() {
		super((Integer) null);
	}

	@Override
	List<CustomFeed.DataCustomItem> Items() {
		return CustomFeed.FAVORITES.Get();
	}
}
