/*
 * Feeds a home-screen widget's scrolling list. View points the widget's list at this service
 * through an intent that carries the widget id. The system then asks onGetViewFactory for a
 * LoremViewsFactory, which builds each row from the articles and bitmaps that WidgetProvider holds
 * for that id.
 */
package ru.belrolia.reader3.common;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import dordanex.ThreadTransanction;

import ru.belrolia.reader3.data.DataArticle;

import ua.com.belrolia.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Uses the application context, because the factory can outlive the service call.
		return(new LoremViewsFactory(this.getApplicationContext(), intent));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LoremViewsFactory implements RemoteViewsFactory {
		private Context ctxt=null;
		private int appWidgetId;

		public LoremViewsFactory(Context ctxt, Intent intent) {
			this.ctxt=ctxt;
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
			this.appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			
		}

		@Override
		public void onDestroy() {
			// no-op
		}

		@Override
		public int getCount() {
		    int result = 0;
		    try {
		         // Any exception, such as a missing article list, makes the count 0, so an empty
		         // list is shown instead of a crash.
		         result = WidgetProvider.getArticles(appWidgetId).size(); 
            } catch (Exception e) {
            }
		    return result;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews row=new RemoteViews(ctxt.getPackageName(), R.layout.widget_item);
			ArrayList<DataArticle> articles = WidgetProvider.getArticles(appWidgetId);
			ArrayList<Bitmap> imgs = WidgetProvider.getBitmaps(appWidgetId);
			// Out-of-range positions give null, which leaves the row unfilled and only logs it.
			DataArticle art = (articles != null && articles.size() > position) ? articles.get(position) : null;
			if(art != null){
				row.setTextViewText(R.id.text_widget_icon, art.title);
				// The image slot is shown only for articles with enclosures. The bitmap at the
				// same position is used, and a missing list or entry falls back to the in-process
				// placeholder.
				if(art.enclosure != null && art.enclosure.size() > 0){
					row.setViewVisibility(R.id.image_widget_icon, View.VISIBLE);
					try {
						row.setImageViewBitmap(R.id.image_widget_icon, imgs.get(position));
					} catch (Exception e) {
						row.setImageViewBitmap(R.id.image_widget_icon, BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.placeholder_inprocess));
					}
				} else {
					row.setViewVisibility(R.id.image_widget_icon, View.GONE);					
				}
				
				// The fill-in intent is merged into the list's click template, so a tap reports
				// the row's position.
				Bundle extras = new Bundle();
				extras.putInt("position", position);
				Intent i = new Intent("ru.belrolia.reader.APPWIDGET_CLICK");
				i.putExtras(extras);

				row.setOnClickFillInIntent(R.id.frame_widget_item, i);
			} else {
				ThreadTransanction.BAssert.log("Null data!");
			}
			return(row);
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the system use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return(1);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, which is what hasStableIds promises.
			return(position);
		}

		@Override
		public boolean hasStableIds() {
			return(true);
		}

		/**
		 * Nothing is refreshed here because getViewAt reads WidgetProvider afresh on every call.
		 */
		@Override
		public void onDataSetChanged() {
		}
	}

	public static void View(Context aContext, RemoteViews updateViews,
			int appWidgetId, ArrayList<DataArticle> list, ArrayList<Bitmap> bitmaps) {
		Intent svcIntent = new Intent(aContext, WidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// Using the intent's own URI as its data makes intents for different widget ids unequal,
		// so the system keeps a separate adapter per widget.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews widget = updateViews; 
		
		widget.setViewVisibility(R.id.button_widget_refresh, View.VISIBLE);
		// Sets the header image from the bitmap WidgetProvider returns for this widget's feed.
		widget.setImageViewBitmap(R.id.image_widget_genre, WidgetProvider.getBitmap(WidgetProvider.feed(appWidgetId)));

		widget.setRemoteAdapter(appWidgetId, R.id.listview_widget, svcIntent);
	}
}
