/*
 * Makes pager pages for a list of articles: each getView builds a fresh scrolling UiArticleView
 * for the article at that position. Close drops the context and list, so no pages can be built
 * after it. Each page stores its first visible row as saved state and scrolls back to that row on
 * restore.
 */
package ru.belrolia.reader3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import dordanex.Vova;

import ru.belrolia.reader3.content.ContentArticle;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.ui.UiArticleView;

/**
 * Builds the article pages of the pager: one scrolling UiArticleView per article.
 */
public class AdapterArticles implements Vova.IClosable
{
	Context context;
	ArrayList<DataArticle> list;

	public AdapterArticles(Context aContext, ArrayList<DataArticle> aList)
	{
		context = aContext;
		list = aList;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so every call inflates a new page.
		Page page = new Page(context);
		page.Set(list.get(position));
		return page;
	}

	@Override
	public void Close()
	{
		// After this, getView would throw NullPointerException.
		list = null;
		context = null;
	}

	/**
	 * A page whose saved state is the first visible row.
	 */
	static class Page extends UiArticleView implements ContentArticle.ISaveInstance
	{
		Page(Context context)
		{
			super(context);
		}

		@Override
		public int GetSaveInstance()
		{
			// The saved state is the first visible row. SetSaveInstance selects it again, which
			// scrolls the page back to that row.
			return getFirstVisiblePosition();
		}

		@Override
		public void SetSaveInstance(Integer state_value)
		{
			setSelection(state_value);
		}
	}
}
