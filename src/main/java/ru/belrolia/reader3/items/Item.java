package ru.belrolia.reader3.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.belrolia.reader3.activity.ActivityPhotoViewer;
import ru.belrolia.reader3.activity.ActivityVideoView;
import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataGallery;
import ru.belrolia.reader3.ui.UiArticleView;

/**
 * One row of an article: Prepare builds its view, GetItem hands it to the list, onClose releases
 * it when the article closes.
 */
public abstract class Item
{
	public UiArticleView ui_parent;

	public Item(UiArticleView aParent)
	{
		ui_parent = aParent;
	}

	public abstract void Prepare();
	public abstract View GetItem(View aViewCache);
	public abstract void onClose();

	/**
	 * Re-applies settings such as the font size to a prepared view; nothing to do by default.
	 */
	public void Refresh()
	{
	}

	public Context getContext()
	{
		return ui_parent.getContext();
	}

	public View GetNull()
	{
		return new View(getContext());
	}

	/**
	 * Keeps a child from taking focus, so the list still gets its touches.
	 */
	public void setFocusFalse(View v)
	{
		v.setFocusable(false);
	}

	/**
	 * A tapped enclosure: audio and video play in ActivityVideoView, an outside or YouTube one
	 * opens outside the app, a photo opens the viewer on all the article's photos.
	 */
	public void OnClick(DataArticle data, DataArticle.Data_Enclosure enc)
	{
		try
		{
			if(enc.IsApplicationExternal() || enc.IsYoutube())
				Starter.OpenWeb(getContext(), enc.url);
			else if(enc.IsAudio() || enc.IsVideo())
			{
				FlurryStat.ArticlePlayVideo(data.title);
				Intent intent = new Intent(getContext(), ActivityVideoView.class);
				intent.setData(Uri.parse(enc.url));
				getContext().startActivity(intent);
			}
			else
			{
				Loader.Self().SetCurrentGallery(new DataGallery(data, enc));
				getContext().startActivity(new Intent(getContext(), ActivityPhotoViewer.class));
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
