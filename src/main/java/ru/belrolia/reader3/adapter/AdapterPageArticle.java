/*
 * Feeds a ViewPager with one page per article, skipping entries whose id starts with "title_".
 * Page views come from an AdapterArticles built over the same filtered list, so both adapters see
 * one set of entries. Live pages are kept in maps by position, and a saved state can be handed
 * once to the page at state_pos.
 */
package ru.belrolia.reader3.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import dordanex.Vova;

import ru.belrolia.reader3.content.ContentArticle;
import ru.belrolia.reader3.data.DataArticle;

public class AdapterPageArticle extends PagerAdapter implements Vova.IClosable
{
	public LinkedHashMap<Integer, View> maps=new LinkedHashMap<Integer, View>();
	public ArrayList<DataArticle> mList;
	private LayoutInflater mInflater;
	private ArrayList<DataArticle> mListReal;
	AdapterArticles adapter;
	public Integer state_pos, state_value;

	public AdapterPageArticle(Context context, ArrayList<DataArticle> objects) {
		try
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListReal = objects;

			// The clone is a shallow copy, so removing title entries leaves the caller's list
			// untouched.
			mList=(ArrayList<DataArticle>)mListReal.clone();
			// drop section title entries, the pager shows articles only
			for(int i=0, sz=mList.size();i<sz;i++)
			{
				if (mList.get(i).id.startsWith("title_"))
				{
					// Decrementing i and sz re-checks the slot the next entry shifted into; with
					// ids [title_a, x], i becomes -1 and sz 1, so x is checked at index 0.
					mList.remove(i);i--;sz--;
				}
			}

			adapter=new AdapterArticles(context, mList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	} // AdapterPageArticle

	@Override
	public void notifyDataSetChanged()
	{
		try
		{
			// Rebuilt from mListReal so later changes to the source list reach the pager; refilled in
			// place so the inner adapter, which holds mList, sees the same entries.
			mList.clear();
			mList.addAll(mListReal);
			for(int i=0, sz=mList.size();i<sz;i++)
			{
				if (mList.get(i).id.startsWith("title_"))
				{
					mList.remove(i);i--;sz--;
				}
			}
		}catch(Exception e){e.printStackTrace();}

		super.notifyDataSetChanged();
	}

	@Override public int getCount(){return (mList==null)?0:mList.size();}
	@Override public boolean isViewFromObject(View view, Object object){try{return view.equals(object);}catch(Exception e){e.printStackTrace();return false;}}

	@Override
	public Object instantiateItem(View container, int position)
	{
		View view=null;
		try
		{
			view = adapter.getView(position, null, (ViewGroup)container);

			// The pending state is applied only when that page is built, then cleared so later
			// rebuilds start fresh.
			if (state_pos!=null && state_value!=null && state_pos==position && view instanceof ContentArticle.ISaveInstance)
			{
				((ContentArticle.ISaveInstance)view).SetSaveInstance(state_value);
				state_value=null;state_pos=null;
			}

			// maps tracks the pages currently attached; destroyItem removes the entry again.
			maps.put(position,view);
			((ViewPager)container).addView(view, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On failure an empty view is returned so the pager still gets an item object.
			view=new View(container.getContext());
		}

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		Vova.Close(object);
		try{maps.remove(position);}catch(Exception e){}
		try{((ViewPager)container).removeView((View)object);}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * After Close, mList is null, so getCount reports zero pages.
	 */
	@Override public void Close()
	{
		try
		{
			mList=null;
			mListReal=null;
			mInflater=null;
			maps=new LinkedHashMap<Integer, View>();
			Vova.Close(adapter);
			adapter=null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	} // Close
}
