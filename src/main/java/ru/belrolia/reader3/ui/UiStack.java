/*
 * Sidebar that lists the screens in ActivityOneArticle.stack as a vertical scrolling menu, with a
 * back entry on top. Tapping an entry finishes the activities above it. Update must be called to
 * rebuild the list after the stack changes. In the black theme a one-pixel divider runs along the
 * right edge, and otherwise it is hidden.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityOneArticle;

import ua.com.belrolia.R;

public class UiStack extends RelativeLayout
{
	public UiStack(Context context)
	{
        super(context);
        scroll = new ScrollView(context);
        addView(scroll);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor( R.color.bar_for_black));
        addView(view);
        // One pixel wide and full height, pinned to the right edge.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        if (!ProjectRelations.isBlackScreen())
        {
        	view.setVisibility(View.GONE);
        	setBackgroundColor(getResources().getColor(R.color.main_back));
        }
        else
        {
        	setBackgroundColor(Color.BLACK);
        }
	}
	ScrollView	scroll;
	LinearLayout	list;
	
	public void	Update()
	{
		list.removeAllViews();
		// The list is cleared first, so a null stack leaves an empty sidebar.
		if(ActivityOneArticle.stack==null)
			return;
			
		UiGenreListItem backitem = new UiGenreListItem(getContext());
		try
		{
			// The back label is the current genre name in upper case. If looking it up throws, the
			// localized "back" string is used instead.
			backitem.SetText("main", Vova.GenresData.GetCurrentGenre().GetName().toUpperCase());
		}
		catch (Exception e)
		{
			backitem.SetText("main", Q.getStr(R.string.back).toUpperCase());
			e.printStackTrace();
		}
		backitem.SetIcon(R.drawable.back, R.drawable.back_on);
		list.addView(backitem);
		
		backitem.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes and removes every stacked activity from the bottom up until the stack
				// is empty.
				while(ActivityOneArticle.stack.size()!=0)
				{
					ActivityOneArticle.StackItem t = ActivityOneArticle.stack.get(0);
					if (t.activity != null)
						t.activity.finish();
					ActivityOneArticle.stack.remove(t);
				}
			}
		});
		// Shares one height-limited parameter object between the back entry and every stack entry.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)getResources().getDimension(R.dimen.main_genreheight_mini));
		backitem.setLayoutParams(l);
		backitem.SetUnSelected();

		int	j=0;
		for(final ActivityOneArticle.StackItem item : ActivityOneArticle.stack)
		{
			UiGenreListItem nitem = new UiGenreListItem(getContext());
			if(item.icon1 != null && item.icon2 != null)
				nitem.SetIcon(item.icon1, item.icon2);
			nitem.SetText(item.title, item.title);
			nitem.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// For stack [A,B,C,D], tapping B (index 1) refreshes B because it is neither
					// last nor first, then finishes C and D, leaving [A,B]. Tapping D changes
					// nothing.
					int index = ActivityOneArticle.stack.indexOf(item);
					if (ActivityOneArticle.stack.size() != index + 1 && index != 0)
						((ActivityOneArticle)ActivityOneArticle.stack.get(index).activity).Refresh();
					while(ActivityOneArticle.stack.size()!=index+1)
					{
						ActivityOneArticle.StackItem t = ActivityOneArticle.stack.get(index + 1);
						if (t.activity != null)
							t.activity.finish();
						ActivityOneArticle.stack.remove(t);
					}
				}
			});
			list.addView(nitem);
			nitem.setLayoutParams(l);
			// Only the last entry, the screen currently on top, is shown as selected.
			if(j+1==ActivityOneArticle.stack.size())
				nitem.SetSelected();
			else
				nitem.SetUnSelected();
			j++;
		}
	}
}
