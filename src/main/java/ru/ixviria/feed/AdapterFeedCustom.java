package ru.ixviria.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ixviria.main.R;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.VovaImageView;

/**
 * The items CustomFeed holds for one feed (by default the current category), each as its image
 * and title; reads them anew on every call, so notifyDataSetChanged shows an update.
 */
public class AdapterFeedCustom extends BaseAdapter {
	final Integer feed_id;

	public AdapterFeedCustom() {
		this(ConstFeed.VIEW_PARSER.getCurrentCategory());
	}

	public AdapterFeedCustom(Integer feed_id) {
		this.feed_id = feed_id;
	}

	List<CustomFeed.DataCustomItem> Items() {
		return CustomFeed.Get(feed_id).items;
	}

	public CustomFeed.DataCustomItem Get(int position) {
		return Items().get(position);
	}

	/** Nothing held for the feed yet. */
	public boolean isNullAdapter() {
		return Items().isEmpty();
	}

	@Override
	public int getCount() {
		return Items().size();
	}

	@Override
	public Object getItem(int position) {
		return Get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(parent.getContext(), R.layout.item_feed, null);
		CustomFeed.DataCustomItem item = Get(position);
		((TextView) convertView.findViewById(R.id.text_feed_title)).setText(item.title);
		VovaImageView image = (VovaImageView) convertView.findViewById(R.id.image_feed);
		image.setVisibility(item.image == null ? View.GONE : View.VISIBLE);
		if (item.image != null)
			VovaImageLoader.LoadPicasso(image, item.image, null, true);
		return convertView;
	}
}
