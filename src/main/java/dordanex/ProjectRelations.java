/*
 * Exposes app-wide settings and resources through static accessors, delegating to the loader,
 * genre settings and string table, with a few fixed values.
 */
package dordanex;

import java.util.ArrayList;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ru.ixviria.ui.Const;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreSettings;

import ua.com.belrolia.R;

public class ProjectRelations {
	
	/**
	 * Returns five fixed table names in insertion order.
	 */
	public static ArrayList<String> getDumpTableNames() {
		ArrayList<String> dump = new ArrayList<String>();
		try{
			dump.add("favorites");
			dump.add("settings");
			dump.add("country");
			dump.add("widget");
			dump.add("Vendor");
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return dump;
	}
	
	/**
	 * Checks Self() for null first, so it returns false instead of throwing before the loader
	 * exists.
	 */
	public static boolean isDownloadImage() {
		return Loader.Self() != null && 
				Loader.Self().IsArticleImgVisible();
	}
	
	public static String getUserAgent() {
		return Vova.Utils.getUserAgent();
	}
	
	public static Drawable getPlaceholder() {
		return new BitmapDrawable(ReaderApplication.Self().getResources(), Const.PLACEHOLDER);
	}
	
	public static boolean isBlackScreen() {
		return GenreSettings.IsBlack();
	}
	
	public static boolean isBlackberry() {
		return Loader.IsBlackberry();
	}
	
	public static boolean isLogEnabled() {
		return false;
	}
	
	public static String getLoadDownText() {
		return Q.getStr(R.string.updated_loadmore);
	}
	
	public static boolean isLoadDownAuto() {
		return true;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; a missing loader,
	 * setting or value throws, which is caught and leaves the default false.
	 */
	public static boolean isAutoUpdate() {
		boolean autoupdate = false;
		try{
			autoupdate = Boolean.parseBoolean(
				Loader.Self().GetSettings().GetValue("Общие", "Обновление при входе в рубрику").GetValue().toString());
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return autoupdate;
	}

}
