/*
 * Keeps one shared snapshot of the default feed for all placed widgets and redraws them from it.
 * Update resolves the feed's genre on a worker thread and asks it for an adapter; Load takes the
 * adapter's data, fetches pictures on an HTTP thread, then swaps in mArticles and mBitmaps before
 * Show rebuilds each widget. WidgetService reads the same static lists through the getters, and
 * onReceive maps a tapped row position back into mArticles.
 */
package ru.belrolia.reader3.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;

import java.util.ArrayList;

import dordanex.API8;
import dordanex.AbstractData;
import dordanex.AbstractGenre;
import dordanex.AdapterGenre;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.activity.ActivityOneArticle;
import ru.belrolia.reader3.content.ContentArticle;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;
import ua.com.belrolia.common.ShemeUtil;

/**
 * Home-screen widget: the newest headlines of the handshake's default feed with their pictures,
 * the feed's icon and a refresh button. A tapped headline opens in the app's article pager, or on
 * its own screen when the app's main screen is gone.
 */
public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the row click template; onReceive recognises it and reads the row's "position"
	 * extra.
	 */
	static final String ACTION_CLICK = "ru.belrolia.reader.APPWIDGET_CLICK";
	/**
	 * Caps both the rows and the picture downloads in Load: with 35 articles, only the first 20
	 * are kept.
	 */
	static final int MAX_ARTICLES = 20;

	/**
	 * True when the app asked for the update: the widget then takes the feed as the app holds it.
	 * False when the home screen (or a reset) asked: the feed is fetched from the server.
	 */
	public static boolean IsUpdateActivityMain = false;

	/**
	 * Assigned on the worker thread in Update, before the genre lookup; null until the first
	 * Update has run.
	 */
	static DataHandshake.DataFeed mFeed;
	/**
	 * Index-aligned with mBitmaps: entry i of mBitmaps is the picture of article i, or null.
	 */
	static ArrayList<DataArticle> mArticles = new ArrayList<DataArticle>();
	static ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public static class UpdateService {
		public static void Update() {
			IsUpdateActivityMain = true;
			WidgetProvider.Update();
		}
	}

	public static void Update() {
		final Context context = ReaderApplication.Self();
		// With no widget placed, nothing is fetched.
		if (ids(context).length == 0) {
			return;
		}
		ThreadTransanction.execute("widget feed", new ThreadTransanction.ThreadRunnable<AbstractGenre>() {
			@Override
			public AbstractGenre run() {
				mFeed = HandshakeUtil.Current().GetDefault();
				return Vova.GenresData.GetGenreByID(mFeed.getId());
			}

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, AbstractGenre aGenre) {
				// No genre for the feed id: the widgets keep their current content.
				if (aGenre == null) {
					return;
				}
				final AbstractGenre.IGetBaseAdapter post = new AbstractGenre.IGetBaseAdapter() {
					@Override
					public void Post(BaseAdapter adapter) {
						// Only an AdapterGenre's data is used; its list is copied so that Load
						// iterates a list the adapter can no longer change.
						if (adapter instanceof AdapterGenre) {
							Load(context, new ArrayList<AbstractData>(((AdapterGenre) adapter).GetDatas()));
						}
					}

					@Override
					public void ToUpdate() {
					}
				};
				if (IsUpdateActivityMain) {
					aGenre.GetAdapter(context, post);
				} else {
					aGenre.GetUpdateAdapter(context, post);
				}
			}
		});
	}

	/**
	 * Takes the first MAX_ARTICLES articles and their title pictures cut to the widget's size.
	 */
	static void Load(final Context aContext, final ArrayList<AbstractData> aDatas) {
		ThreadTransanction.execute_http("widget images", new ThreadTransanction.ThreadRunnable<Object>() {
			final ArrayList<DataArticle> articles = new ArrayList<DataArticle>();
			final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

			@Override
			public Object run() {
				final int size = aContext.getResources().getDimensionPixelSize(R.dimen.widget_imagesize);
				for (int i = 0; i < aDatas.size() && i < MAX_ARTICLES; i++) {
					final DataArticle article = (DataArticle) aDatas.get(i);
					// b is null when the article has no enclosure or the picture fails to load.
					final Bitmap b = article.isTitleImg() ? Vova.ImageHelper.LoadImage(article.getTitleImg()) : null;
					articles.add(article);
					// A null entry keeps the pictures aligned with the articles.
					bitmaps.add(b != null ? API8.getImageFromBitmap(b, size, size) : null);
				}
				return null;
			}

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
				// The static lists are replaced only after every picture has been tried, so
				// widgets never see a half-filled pair.
				mArticles = articles;
				mBitmaps = bitmaps;
				Show(aContext);
			}
		});
	}

	static int[] ids(final Context aContext) {
		return AppWidgetManager.getInstance(aContext).getAppWidgetIds(new ComponentName(aContext, WidgetProvider.class));
	}

	static void Show(final Context aContext) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(aContext);
		final int[] ids = ids(aContext);
		// Tapping refresh sends this provider the standard update broadcast with all widget ids,
		// which reaches onUpdate and so fetches from the server.
		final Intent refresh = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, aContext, WidgetProvider.class);
		refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		for (final int id : ids) {
			final RemoteViews views = new RemoteViews(aContext.getPackageName(), R.layout.widget_new);
			WidgetService.View(aContext, views, id, mArticles, mBitmaps);
			// The rows fill in "position"; the template adds the widget id.
			final Intent click = new Intent(ACTION_CLICK, null, aContext, WidgetProvider.class);
			// Request code id keeps each widget's PendingIntent separate; intents that differ only
			// in extras would otherwise share one, and FLAG_UPDATE_CURRENT would overwrite the
			// widget id.
			click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			API8.setPendingIntentTemplate(views, R.id.listview_widget,
					PendingIntent.getBroadcast(aContext, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
			views.setOnClickPendingIntent(R.id.button_widget_refresh,
					PendingIntent.getBroadcast(aContext, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.updateAppWidget(id, views);
		}
		// Makes each widget's list reload its rows from the new lists.
		manager.notifyAppWidgetViewDataChanged(ids, R.id.listview_widget);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Redraws from the snapshot already held, then fetches anew from the server.
		Show(context);
		IsUpdateActivityMain = false;
		Update();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CLICK.equals(intent.getAction())) {
			final int position = intent.getIntExtra("position", 0);
			// The lists may have been replaced since the row was drawn, so a position past the end
			// is ignored.
			if (position < mArticles.size() && ActivityMain.Self() != null) {
				ContentArticle.IS_WIDGET = true;
				ActivityMain.Self().ViewContent(Vova.GenresData.GetGenreByID(mFeed.getId()), mArticles.get(position));
			} else if (position < mArticles.size()) {
				// Without the main screen, the article opens on its own screen through the app's
				// link: id 123 gives SHEME + "://article?id=123". FLAG_ACTIVITY_NEW_TASK is needed
				// because the start comes from a receiver context.
				final Intent open = new Intent(context, ActivityOneArticle.class);
				open.putExtra("link", ShemeUtil.SHEME + "://article?id=" + mArticles.get(position).getId());
				open.putExtra("method", FlurryStat.DataFlurryArticle.Widget);
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(open);
			}
		} else {
			// Every other broadcast, including the refresh one, goes to the standard dispatch that
			// calls onUpdate.
			super.onReceive(context, intent);
		}
	}

	/**
	 * The widget id is ignored: every widget shows the same lists.
	 */
	public static ArrayList<DataArticle> getArticles(int appWidgetId) {
		return mArticles;
	}

	public static ArrayList<Bitmap> getBitmaps(int appWidgetId) {
		return mBitmaps;
	}

	public static DataHandshake.DataFeed feed(int appWidgetId) {
		return mFeed;
	}

	/**
	 * The feed's menu icon from the handshake style, else the app icon.
	 */
	public static Bitmap getBitmap(DataHandshake.DataFeed aFeed) {
		Bitmap result = null;
		// Any exception along the style chain is swallowed and falls back to the app icon.
		try {
			result = Style.GetBitmap(aFeed.extra_data.style.menu.normal.icon);
		} catch (Exception e) {
		}
		return result != null ? result : BitmapFactory.decodeResource(ReaderApplication.Self().getResources(), R.drawable.icon);
	}
}
