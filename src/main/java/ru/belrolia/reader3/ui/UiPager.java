package ru.belrolia.reader3.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The one-article screen's two pages: the history stack on the left and the article, shown
 * first, on the right. selectPrev (inherited) shows the stack.
 */
public class UiPager extends AltGallery
{
	public UiPager(Context context, final UiStack stack, final View content)
	{
		super(context);
		setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public Object getItem(int position)
			{
				return position;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				return position == 0 ? stack : content;
			}
		});
		setSelection(1);
	}
}
