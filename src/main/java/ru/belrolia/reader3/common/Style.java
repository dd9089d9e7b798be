/*
 * Keeps process-wide caches of style bitmaps and typefaces, keyed by the exact strings found in
 * the handshake styles, and gates all lookups behind IS_PREPARED. Prepare runs on a background
 * transaction, walks every feed group and feed style tree, and fills the caches as it goes,
 * downloading http/https resources synchronously and loading "res:" images from assets. When the
 * walk succeeds, IS_PREPARED is set and a prepared event fires. When it fails, an error event
 * fires and Prepare runs again. IsValid performs the same walk synchronously but only uses files
 * already on disk, never the network.
 */
package ru.belrolia.reader3.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.FileDownloader;
import ru.ixviria.main.SettingHelper;

public class Style {
	/**
	 * Random value drawn by each Prepare call; the callback compares its captured copy against
	 * this field so only the newest run may change IS_PREPARED.
	 */
	static Integer token;
	public static FileDownloader DOWNLOADER;
	static Map<String, Bitmap> map_bitmaps;
	static Map<String, Typeface> map_typefaces;
	/**
	 * While false, GetColor, GetBitmap and GetTypeface all return null, even for entries already
	 * cached.
	 */
	static boolean IS_PREPARED;
	static {
		DOWNLOADER = new FileDownloader("style");
		map_bitmaps = new HashMap<String, Bitmap>();
		map_typefaces = new HashMap<String, Typeface>();
		IS_PREPARED = false;
	}
	
	/**
	 * Prefixes "#" and parses, so "ff0000" becomes "#ff0000". Null input, a parse failure or an
	 * unprepared state all yield null.
	 */
	public static Integer GetColor(String aData){
		Integer result = null;
		if(aData != null && IS_PREPARED) try {
			result = Color.parseColor("#"+aData);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Only reads the cache and never loads anything, so an image appears only after a Validate or
	 * IsValid pass has stored it under this exact key.
	 */
	public static Bitmap GetBitmap(String aImage){
		Bitmap result = null;
		if(IS_PREPARED){
			if(aImage != null) try {
				result = map_bitmaps.get(aImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Typeface GetTypeface(String aTypeface){
		Typeface result = null;
		if(IS_PREPARED){
			if(aTypeface != null) try {
				result = map_typefaces.get(aTypeface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns true for null or already cached keys. A "res:" value has its first four characters
	 * dropped and is loaded from assets, so "res:logo.png" becomes "images/logo.png". An
	 * http/https value is downloaded and decoded. Any other string returns false.
	 */
	static boolean ValidateImage(String aImage){
		boolean result = true;
		if(aImage != null && !map_bitmaps.containsKey(aImage)){
			boolean download = false;
			if(aImage.contains("res:")){
				result = false;
				Bitmap bitmap = Vova.ImageHelper.GetAssetsImage("images/"+aImage.substring(4)); 
				if(bitmap != null){
					map_bitmaps.put(aImage, bitmap);
					result = true;
				}
			} else if(aImage.contains("http:") || aImage.contains("https:")) {
				ThreadTransanction.BAssert.log("style getimg " + aImage);
				download = true;
			} else {
				result = false;
			}
			
			if(download){
				// Blocks until the download finishes, so this must stay off the UI thread; Prepare
				// only reaches it from its background runnable.
				FileDownloader.DataDownload data = DOWNLOADER.DownloadSync(aImage);
				if(data.IsOk()){
					Bitmap bitmap = BitmapFactory.decodeFile(DOWNLOADER.GetPath(data), Vova.Utils.getOptions());
					if(bitmap != null){
						map_bitmaps.put(aImage, bitmap);
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only http/https values are downloaded. A non-null, uncached value of any other form returns
	 * true without loading anything.
	 */
	static boolean ValidateTypeface(String aTypeface){
		boolean result = true;
		if(aTypeface != null && !map_typefaces.containsKey(aTypeface)){
			if(aTypeface.contains("http:") || aTypeface.contains("https:")){
				FileDownloader.DataDownload data = DOWNLOADER.DownloadSync(aTypeface);
				if(data.IsOk()){
					Typeface tf = Typeface.createFromFile(DOWNLOADER.GetPath(data));
					if(tf != null){
						map_typefaces.put(aTypeface, tf);
					}
				}
				// The result follows the download status alone, not whether a typeface was stored
				// in the cache.
				result = data.IsOk();
			}
		}
		return result;
	}
	
	/**
	 * The checks are chained with &&, so the first failing state stops later checks and the
	 * downloads they would start. A null node counts as valid.
	 */
	static boolean Validate(DataHandshake.Data_Style_Ui aChild){
		boolean result = true;
		if(aChild != null){
			result = result && Validate(aChild.active);
			result = result && Validate(aChild.highlight);
			result = result && Validate(aChild.normal);
		}
        return result;
	}
	
	static boolean Validate(DataHandshake.Data_Style aChild){
		boolean result = true;
		if(aChild != null){
	        result = result && Validate(aChild.article);
	        result = result && Validate(aChild.navbar);
	        result = result && Validate(aChild.cell);
	        result = result && Validate(aChild.menu);
		}
        return result;
	}
	
	/**
	 * Which image fields are needed depends on layout and device. A two-image item on a phone
	 * needs only image; on a tablet it needs image and image_med. Other items need image and
	 * image_med on a phone, and image_big and image_med on a tablet. The font family is checked
	 * last.
	 */
	static boolean Validate(DataHandshake.Data_Style_Item aChild){
		boolean result = true;
		if(aChild != null){
			if(aChild.isTwoImagesBack()){
				if(Loader.IsPhone()){
					result = result && ValidateImage(aChild.image);						
				} else {
					result = result && ValidateImage(aChild.image);						
					result = result && ValidateImage(aChild.image_med);						
				}
			} else {
				if(Loader.IsPhone()){
					result = result && ValidateImage(aChild.image);						
					result = result && ValidateImage(aChild.image_med);						
				} else {
					result = result && ValidateImage(aChild.image_big);
					result = result && ValidateImage(aChild.image_med);						
				}
			}
			result = result && ValidateTypeface(aChild.family);
		}
        return result;
	}
	
	/**
	 * Checks ten nested items first and then the state's own icon image, stopping at the first
	 * failure.
	 */
	static boolean Validate(DataHandshake.Data_Style_State aChild){
		boolean result = true;
		if(aChild != null){
	        result = result && Validate(aChild.background);
	        result = result && Validate(aChild.body);
	        result = result && Validate(aChild.breakingnews);
	        result = result && Validate(aChild.font);
	        result = result && Validate(aChild.lead);
	        result = result && Validate(aChild.navbar);
	        result = result && Validate(aChild.pubdate);
	        result = result && Validate(aChild.related);
	        result = result && Validate(aChild.title);
	        result = result && Validate(aChild.unreadbar);
			result = result && ValidateImage(aChild.icon);
		}
        return result;
	}

	
	public static void Prepare(){
		// The cast truncates, so the token lies in 0..9999.
		token = (int) (Math.random()*10000);
		final Integer curToken = token;

		// Clearing the flag first makes the getters return null while this pass runs.
		IS_PREPARED = false;
		ThreadTransanction.execute_http("Style Prepare", new ThreadTransanction.ThreadRunnable<Object>() {
			@Override
			public Object run() {
				Object result = null;
				if(Loader.Self() != null) {
					DataHandshake data = Loader.Self().GetHandshake();
					
					boolean valid = true;
					if(data != null && data.feed_groups != null) for(DataHandshake.DataFeedGroup g : data.feed_groups){
						DataHandshake.Data_Style style = null;
						try {
							// A group without extra_data throws here, leaving style null, which
							// Validate treats as valid.
							style = g.extra_data.style;
						} catch (Exception e) {
						}
						if(!Validate(style)){
							ThreadTransanction.BAssert.log("style invalid " + g.title);
							valid = false;
							break;
						}
						if(g.feeds != null) for(DataHandshake.DataFeed f : g.feeds){
							style = null;
							try {
								if(f.extra_data == null) f.extra_data = new DataHandshake.Data_Extra();
								if(f.extra_data.style == null) f.extra_data.style = new DataHandshake.Data_Style();
								style = f.extra_data.style;
								style.setParent(g.extra_data.style.feed);
							} catch (Exception e) {
							}
							if(!Validate(style)){
								ThreadTransanction.BAssert.log("style invalid "+f.title);
								valid = false;
								break;
							}
						}
						if(!valid) break;
					}
					
					// Any non-null result signals success. Null covers both a failed check and a
					// missing Loader.Self().
					if(valid ) result = 1;					
				}
				return result;
			}
			
			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
				// A result from a run that a later Prepare call has superseded only reports the
				// invalid-token event.
				if(curToken == token){
					if(aResult != null){
						IS_PREPARED = true;
						SettingHelper.Event(S.EVENT_STYLE_PREPARED);
					} else {
						SettingHelper.Event(S.EVENT_STYLE_ERROR);
						// Retries the whole pass after 10000 ms; each retry draws a fresh token.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Prepare();
							}
						}, 10000);
					}
				} else {
					SettingHelper.Event(S.EVENT_STYLE_INVALID_TOKEN);					
				}
			}
		});
	}
	
	
	/**
	 * Only lowers the flag; cached bitmaps and typefaces stay in the maps.
	 */
	static void Clear(){
		IS_PREPARED = false;
	}
	
	/**
	 * Same as ValidateImage except for http/https values, which are decoded only if the downloader
	 * already holds the file. A file that is not yet downloaded fails instead of being fetched.
	 */
	static boolean IsValidImage(String aImage){
		boolean result = true;
		if(aImage != null && !map_bitmaps.containsKey(aImage)){
			if(aImage.contains("res:")){
				result = false;
				Bitmap bitmap = Vova.ImageHelper.GetAssetsImage("images/"+aImage.substring(4)); 
				if(bitmap != null){
					map_bitmaps.put(aImage, bitmap);
					result = true;
				}
			} else if(aImage.contains("http:") || aImage.contains("https:")) {
				FileDownloader.DataDownload data = new FileDownloader.DataDownload(aImage);
				if(DOWNLOADER.IsFileExist(data)){
					Bitmap bitmap = BitmapFactory.decodeFile(DOWNLOADER.GetPath(data), Vova.Utils.getOptions());
					if(bitmap != null){
						map_bitmaps.put(aImage, bitmap);
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Typeface counterpart of IsValidImage. Values that are not http/https, or that are null,
	 * return true.
	 */
	static boolean IsValidFile(String aFile){
		boolean result = true;
		if(aFile != null && !map_typefaces.containsKey(aFile)){
			if(aFile.contains("http:") || aFile.contains("https:")) {
				FileDownloader.DataDownload data = new FileDownloader.DataDownload(aFile);
				if(DOWNLOADER.IsFileExist(data)){
					Typeface bitmap = Typeface.createFromFile(DOWNLOADER.GetPath(data));
					if(bitmap != null){
						map_typefaces.put(aFile, bitmap);
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs Prepare's walk on the caller's thread using only local files, then sets IS_PREPARED to
	 * the outcome. If Loader.Self() is null it returns false and leaves the flag untouched. Like
	 * Prepare, it gives feeds empty extra_data and style objects where they are missing.
	 */
	static boolean IsValid(){
		boolean result = false;
		if(Loader.Self() != null) {
			Clear();
			DataHandshake data = Loader.Self().GetHandshake();
			
			boolean valid = true;
			if(data != null && data.feed_groups != null) for(DataHandshake.DataFeedGroup g : data.feed_groups){
				DataHandshake.Data_Style style = null;
				try {
					style = g.extra_data.style;
				} catch (Exception e) {
				}
				if(!IsValid(style)){
					valid = false;
					break;
				}
				if(g.feeds != null) for(DataHandshake.DataFeed f : g.feeds){
					style = null;
					try {
						if(f.extra_data == null) f.extra_data = new DataHandshake.Data_Extra();
						if(f.extra_data.style == null) f.extra_data.style = new DataHandshake.Data_Style();
						style = f.extra_data.style;
						style.setParent(g.extra_data.style.feed);
					} catch (Exception e) {
					}
					if(!IsValid(style)){
						valid = false;
						break;
					}
				}
				if(!valid) break;
			}
			
			IS_PREPARED = valid;
			
			result = valid;
		}
		return result;
	}
	
	static boolean IsValid(DataHandshake.Data_Style_Ui aChild){
		boolean result = true;
		if(aChild != null){
			result = result && IsValid(aChild.active);
			result = result && IsValid(aChild.highlight);
			result = result && IsValid(aChild.normal);
		}
        return result;
	}
	
	static boolean IsValid(DataHandshake.Data_Style aChild){
		boolean result = true;
		if(aChild != null){
	        result = result && IsValid(aChild.article);
	        result = result && IsValid(aChild.navbar);
	        result = result && IsValid(aChild.cell);
	        result = result && IsValid(aChild.menu);
		}
        return result;
	}
	
	/**
	 * Mirrors Validate(Data_Style_Item) field by field, so any change to which images are required
	 * must be made in both.
	 */
	static boolean IsValid(DataHandshake.Data_Style_Item aChild){
		boolean result = true;
		if(aChild != null){
			if(aChild.isTwoImagesBack()){
				if(Loader.IsPhone()){
					result = result && IsValidImage(aChild.image);						
				} else {
					result = result && IsValidImage(aChild.image);						
					result = result && IsValidImage(aChild.image_med);						
				}
			} else {
				if(Loader.IsPhone()){
					result = result && IsValidImage(aChild.image);						
					result = result && IsValidImage(aChild.image_med);						
				} else {
					result = result && IsValidImage(aChild.image_big);
					result = result && IsValidImage(aChild.image_med);						
				}
			}
			result = result && IsValidFile(aChild.family);
		}
        return result;
	}
	
	static boolean IsValid(DataHandshake.Data_Style_State aChild){
		boolean result = true;
		if(aChild != null){
	        result = result && IsValid(aChild.background);
	        result = result && IsValid(aChild.body);
	        result = result && IsValid(aChild.breakingnews);
	        result = result && IsValid(aChild.font);
	        result = result && IsValid(aChild.lead);
	        result = result && IsValid(aChild.navbar);
	        result = result && IsValid(aChild.pubdate);
	        result = result && IsValid(aChild.related);
	        result = result && IsValid(aChild.title);
	        result = result && IsValid(aChild.unreadbar);
			result = result && IsValidImage(aChild.icon);
		}
        return result;
	}
}
