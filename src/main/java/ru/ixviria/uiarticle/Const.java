/*
 * Holds process-wide settings for the article screen. They include the DataParser that loads
 * articles, caches server responses and turns them into Item lists, and the colors used when
 * drawing. There is also an optional factory for the progress view.
 */
package ru.ixviria.uiarticle;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.ixviria.ui.item.Item;

public class Const {
	public interface DataParser {

		
		public void Share(Context ctx,String part);

		public void Download(final String part);
		
		public void Favorite(final String part);
		
		public boolean IsDownloaded(final String part);

		public void ClearCache(String part);

		/** Получить статью **/
		public String GetArticle(String part);

		/** Ответ от сервера, можно сохранить в кеш response
		onLoadDataSync**/
		public void onLoadDataSync(String part, String response);

		/** GetItems
			Получаем массив вью (блоков) для рендеринга статьи **/
		public ArrayList<Item> GetItems(UiArticleView ui, String part,String response);

		
		public void handler(UiArticleView ui, Integer width, Object obj);
	}
	
	/**
	 * Has no default and stays null until set, unlike the other two colors.
	 */
	public static Integer COLOR_BACKGROUND;
	public static Integer COLOR_UPDATE_BUTTON = 0xffffffff;
	/**
	 * Opaque black by default; TextItem applies it to every text block.
	 */
	public static Integer COLOR_TEXT = 0xff000000;
	
	
	public static DataParser DATA_PARSER;

	public interface IGetView {
		public View getView(Context ctx);
	}
	/**
	 * Stays null unless set, so a caller must check for null before using it.
	 */
	public static IGetView GET_PROGRESS;
}
