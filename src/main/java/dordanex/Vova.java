/*
 * Gathers the reader's shared infrastructure as static nested classes: the genre list and current
 * selection, image loading through memory and disk caches, an SQLite store built on one shared
 * database handle, date and string helpers, and reflection-driven JSON and XML binders. Init sets
 * the database file name, starts a disk-cache trim and checks the stored base version, and this
 * must happen before other data calls. Close clears the genres and closes the database. Data comes
 * from the network through the binders into annotated objects, goes through AbstractLoader maps
 * into DbOpenHelper tables, and comes back out as maps turned into objects again. All state sits
 * in static fields, so every caller sees the same genres, caches and database handle.
 */
package dordanex;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dordanex.AbstractData.Tag;
import dordanex.AbstractGenre.IGetBaseAdapter;
import dordanex.AbstractLoader.DBValue;
import dordanex.AbstractLoader.Getter;
import dordanex.HttpJob.IoUtils;
import dordanex.ThreadTransanction.ThreadRunnable;
import dordanex.ThreadTransanction.ThreadStatus;
import ru.belrolia.reader3.data.DataBanner;

import ua.com.belrolia.R;

public class Vova
{




	/**
	 * First token of the User-Agent string built by Utils.getUserAgent.
	 */
	public final static String APP_NAME = "rianua";
	/**
	 * File name that DbOpenHelper passes to its superclass. Init or InitSimple replaces it, so one
	 * of them must run before the first helper is built.
	 */
	private static String DB_NAME = "reader.db";
	/**
	 * Filled lazily with the package name on the first DB_EXTERNAL_PATH call.
	 */
	private static String DB_FOLDER = null;
	
	/**
	 * Returns the storage root used for both the database and the image cache. With external
	 * storage mounted it is the external directory plus /Android/data/<package>/files/ with a
	 * trailing slash. Otherwise it is the app cache directory path as returned by getPath, which
	 * has no trailing slash.
	 */
	public static String DB_EXTERNAL_PATH()
	{
		if(DB_FOLDER == null) DB_FOLDER = ReaderApplication.Self().getPackageName();
		return android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED) ?
				android.os.Environment.getExternalStorageDirectory().toString()+"/Android/data/"+DB_FOLDER+"/files/"
				: ReaderApplication.Self().getCacheDir().getPath();
	}
	
	/**
	 * Starts from the project setting and can be changed at run time through setLoging.
	 */
	static boolean logging = ProjectRelations.isLogEnabled();
	public static boolean IS_ANIM_IMAGEVIEW = true;
	
	/**
	 * Closes every genre before dropping the current one, then closes the shared database, so no
	 * genre is left pointing at a closed handle.
	 */
	public static void Close()
	{
		GenresData.ClearList();
		GenresData.SetCurrentGenre(null);
		DbOpenHelper.Close();
	}
	
	/**
	 * Only objects implementing IClosable are closed; null and other types are ignored. A Close
	 * that throws is printed and not rethrown.
	 */
	public static void Close(Object object)
	{
		boolean is_null = false;
		if(object == null) is_null = true;
		if(!is_null)
		{
			boolean is_closable = object instanceof IClosable;
			if(is_closable)
			{
				ThreadTransanction.BAssert.log("Close "+object);
				try
				{
					((IClosable) object).Close();
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		}	
	}
	
	/**
	 * The order matters. The name has to be set before DB.Init opens a DbOpenHelper, and
	 * ImageHelper.Init queues a background disk-cache trim before the version check can clear the
	 * image cache.
	 */
	public static void Init(String DB_NAME, String base_version)
	{
		Vova.DB_NAME = DB_NAME;
		ImageHelper.Init();
		DB.Init(base_version);
	}
	
	/**
	 * Sets only the file name. It skips the cache trim and the base-version check that Init does,
	 * and base_version is unused.
	 */
	public static void InitSimple(String dbName, String base_version)
	{
		Vova.DB_NAME = dbName;
	}
	
	public static void setLoging(boolean log)
	{
		logging = log;
	}
	
	public static boolean IsLoging()
	{
		return logging;
	}
	
	/**
	 * Static holder for one DataBanner shared by all callers, plus two fixed numbers that do not
	 * depend on the stored banner.
	 */
	public static class Banner
	{
		static DataBanner banner;
		
		public static DataBanner GetBanner()
		{
			return banner;
		}
		
		public static void SetBanner(DataBanner aBanner)
		{
			banner = aBanner;
		}
		
		public static Integer GetBannerItemNumber()
		{
			return 10;
		}
		
		public static Integer GetBannerStartNumber()
		{
			return 3;
		}
	}

// ---------- global variables and lists ---------- // START

	public static class GenresData
	{
		/**
		 * Callbacks for ViewList. Init is called synchronously before any loading starts, and the
		 * callback object is then passed on to the adapter callback that ViewList builds.
		 */
		public interface IViewList
		{
			public void Init(AbstractGenre genre, String article_id, Boolean is_update);
			public void AddSuccess(AbstractGenre genre, String article_id, Boolean is_update);
			public void Success(AbstractGenre genre, BaseAdapter adapter, String article_id, Boolean is_update);
			public void NotSuccess(AbstractGenre genre, String article_id, Boolean is_update);
		}
		
		/**
		 * Passed to ViewContent. OnStart runs before the content activity is launched, and the
		 * same object is handed to ActivityContent.SetCallback.
		 */
		public interface IViewContentCallback
		{
			public void OnStart();
			public void OnExit();
		}
		
		/**
		 * Registered genres in insertion order. ClearList replaces this instance rather than
		 * emptying it.
		 */
		static ArrayList<AbstractGenre> listGenres = new ArrayList<AbstractGenre>();
		/**
		 * Current genre and current article data, shared between ViewList, ViewContent and their
		 * getters. They are plain static fields with no locking.
		 */
		static AbstractGenre curgenre;
		static AbstractData curdata;
		/**
		 * Reset to 0 by ViewList whenever the current genre differs from the one it showed last.
		 */
		static int attempts = 0;
		
		/**
		 * Closes each genre through Vova.Close and ignores failures, so one bad genre does not
		 * stop the rest. Afterwards it installs a new empty list.
		 */
		public static void ClearList()
		{
			if(listGenres != null)
			{
				int n = listGenres.size();
				for(int i = 0; i < n; i++)
				{
					try
					{
						Close(listGenres.get(i));
					}
					catch (Exception e) {}
				}
			}
			
			listGenres = new ArrayList<AbstractGenre>();
		}
		
		/**
		 * The article_id becomes the genre's name, which is the key that GetGenre and ViewList use
		 * later.
		 */
		public static void Add(String article_id,AbstractGenre generator)
		{
			listGenres.add(generator);
			generator.SetName(article_id);
		}
		
		public static ArrayList<AbstractGenre> List()
		{
			return listGenres;
		}
		
		/**
		 * Linear search by name that returns the first match or null. If a genre's name is null,
		 * GetName().equals throws.
		 */
		public static AbstractGenre GetGenre(String article_id)
		{
			AbstractGenre result = null;
			for(AbstractGenre genre: listGenres)
				if(genre.GetName().equals(article_id))
				{
					result = genre;
					break;
				}
			return result;
		}
		
		/**
		 * Matches on GetId instead of the name. It locks the list instance that is current at call
		 * time; ClearList swaps in a new instance.
		 */
		public static AbstractGenre GetGenreByID(String aId)
		{
			AbstractGenre result = null;
			synchronized (listGenres)
			{
				for(AbstractGenre genre: listGenres)
					if(genre.GetId().equals(aId))
					{
						result = genre;
						break;
					}
			}
			return result;
		}
		
		public static void SetCurrentGenre(AbstractGenre generator)
		{
			curgenre = generator;
		}
		
		public static AbstractGenre<?> GetCurrentGenre()
		{
			return curgenre;
		}
		
		public static void SetCurrentData(AbstractData data)
		{
			curdata = data;
		}
		
		public static AbstractData GetCurrentData()
		{
			return curdata;
		}
		
		/**
		 * Last genre shown by the one-argument ViewList, compared by reference to decide whether
		 * attempts is reset.
		 */
		private static AbstractGenre lastGenre = null;
		
		/**
		 * Shows the current genre in the list view. It picks the first registered genre when none
		 * is current, lets the callback initialise, then fills the list from a cached adapter, a
		 * refresh, or a full load.
		 */
		public static void ViewList(PullToRefresh mListView, Boolean is_update, final IViewList callback)
		{
			// With no current genre and an empty genre list, get(0) throws
			// IndexOutOfBoundsException.
			if(GetCurrentGenre() == null) SetCurrentGenre(List().get(0));
			if(GetCurrentGenre() != lastGenre) attempts = 0;
			final String article_id = GetCurrentGenre().GetName();	
			final AbstractGenre genre = GetCurrentGenre();
			
			if(callback != null)
			{
				try 
				{
					// If Init throws, the stack trace is printed and nothing is loaded.
					callback.Init(genre, article_id, is_update);
				}
				catch (Exception e) { e.printStackTrace(); return; }
			}
			
			final long startTime = System.currentTimeMillis();
			// An animation duration handed to the adapter callback: 1000 ms for a pull-to-refresh
			// update, 300 ms for a plain display.
			final long ANIM_TIME = (is_update)?1000:300; 
			if(!is_update && GetCurrentGenre().cashe_adapter != null && GetCurrentGenre().IsCasheSaving())
			{
			}
			IGetBaseAdapter getAdapterCallback = new GenresCurrentAdapterCallback(mListView, genre, startTime, ANIM_TIME, is_update, callback, article_id);
			// Recorded before loading starts, so a second call for the same genre keeps its
			// attempts count.
			lastGenre = GetCurrentGenre();
			// The cached adapter is reused only when this is not an update, a cached adapter
			// exists, the genre keeps its cache, and IsOldData reports the data as not old.
			// Otherwise an update goes through GetUpdateAdapter and a first display shows the
			// loading state and calls GetAdapter.
			if(!is_update && GetCurrentGenre().cashe_adapter != null && GetCurrentGenre().IsCasheSaving() && !GetCurrentGenre().IsOldData())
			{
				getAdapterCallback.Post(GetCurrentGenre().cashe_adapter);
			}	
			else if(is_update)
			{
				// The value GetUpdateAdapter returns is passed straight to setRefreshed. The
				// callback is also given to the genre for the asynchronous result.
				mListView.setRefreshed(GetCurrentGenre().GetUpdateAdapter(ReaderApplication.Self(), getAdapterCallback));
			}
			else 
			{
				if(!is_update) mListView.setLoading();
				GetCurrentGenre().GetAdapter(ReaderApplication.Self(), getAdapterCallback);
			}	
		}
		
		/**
		 * Same three-way choice as the other ViewList, but for an explicit genre. It does not
		 * touch the current genre, lastGenre or attempts, and it uses GenresAdapterCallback.
		 */
		public static void ViewList(final AbstractGenre genre, PullToRefresh mListView, final Boolean is_update, final IViewList callback)
		{
			// A missing genre or view is not an error. The view, if present, is refreshed with a
			// null adapter so its refresh state ends.
			if(genre == null || mListView == null)
			{
				if(mListView != null) mListView.setRefreshed(null);
				return;
			}
			final String article_id = genre.GetName();	
			
			if(callback != null)
			{
				try 
				{
					callback.Init(genre, article_id, is_update);
				}
				catch (Exception e) { e.printStackTrace(); return; }
			}
			
			final long startTime = System.currentTimeMillis();
			final long ANIM_TIME = (is_update)?1000:300; 
			if(!is_update && genre.cashe_adapter != null && genre.IsCasheSaving())
			{
			}
			IGetBaseAdapter getAdapterCallback = new GenresAdapterCallback(mListView, startTime, ANIM_TIME, genre, is_update, callback, article_id);
			if(!is_update && genre.cashe_adapter != null && genre.IsCasheSaving() && !genre.IsOldData())
			{
				getAdapterCallback.Post(genre.cashe_adapter);
			}	
			else if(is_update)
			{
				mListView.setRefreshed(genre.GetUpdateAdapter(ReaderApplication.Self(), getAdapterCallback));
			}
			else 
			{
				if(!is_update) mListView.setLoading();
				genre.GetAdapter(ReaderApplication.Self(), getAdapterCallback);
			}
		}
		
		/**
		 * Does nothing unless the genre and data are present and the genre allows viewing content.
		 * Otherwise it stores both in the static current fields, calls OnStart, and launches
		 * ActivityContent. A null callback throws at OnStart, and that exception is only printed.
		 */
		public static void ViewContent(Context context, AbstractGenre genre, AbstractData data, final IViewContentCallback callback)
		{
			if(genre == null || data == null || !genre.IsViewContent()) return;
			try
			{
				SetCurrentGenre(genre);
				SetCurrentData(data);
				callback.OnStart();
				ActivityContent.SetCallback(callback);
				Intent intent = new Intent(context, ActivityContent.class);
				context.startActivity(intent);
			}
			catch (Exception ex) {ex.printStackTrace(); }
		}
		
		/**
		 * Linear scan by getId. A null array gives false, and an element with a null id throws
		 * NullPointerException.
		 */
		public static <T extends AbstractData> boolean IsArrayId(ArrayList<T> aArray, String aId)
		{
			if(aArray != null)
				for(T data: aArray)
				{
					if(data.getId().equals(aId)) return true;
				}
			return false;
		}
		
		public static <T extends AbstractData> T GetDataFromArray(ArrayList<T> aArray, String aId)
		{
			if(aArray != null)
				for(T data: aArray)
				{
					if(data.getId().equals(aId)) return data;
				}
			return null;
		}
		
		/**
		 * Union by id that keeps order: the elements of the first array come first, then the new
		 * ones from the second, and the first element seen with an id wins. Example: [a1, b1] and
		 * [b2, c2] give [a1, b1, c2]. Each add checks the whole result, so the cost is quadratic.
		 * An exception stops only the loop it happens in.
		 */
		public static <T extends AbstractData> ArrayList<T> GetSumArrays(ArrayList<T> aArray1, ArrayList<T> aArray2)
		{
			ArrayList<T> result = new ArrayList<T>();
			if(aArray1 != null)
			try
			{
				for(T data: aArray1)
				{
					if(!IsArrayId(result,data.getId())) result.add(data);
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			if(aArray2 != null)
			try
			{
				for(T data: aArray2)
				{
					if(!IsArrayId(result,data.getId())) result.add(data); 
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			return result;
		}
		
		/**
		 * Keeps the elements of aArray1 whose id is absent from aArray2, in their original order.
		 * A null aArray2 keeps all of them, because IsArrayId returns false for null.
		 */
		public static <T extends AbstractData> ArrayList<T> GetMinusArrays(ArrayList<T> aArray1, ArrayList<T> aArray2)
		{
			ArrayList<T> result = new ArrayList<T>();
			for(T data: aArray1)
			{
				if(!IsArrayId(aArray2,data.getId())) result.add(data);
			}
			return result;
		}
	}
// ---------- image helper ---------- // START
	
	public static class ImageHelper
	{
		/**
		 * Delegates to the project setting for whether images are downloaded.
		 */
		public static boolean isDownloadImage()
		{
			return ProjectRelations.isDownloadImage();
		}
		
		/**
		 * Resources captured from the first ImageView that Load receives.
		 */
		static Resources res;
		
		/**
		 * Callback used by the image runnable. post receives the decoded bitmap and returns the
		 * bitmap to use; is_placehodler flags a placeholder image.
		 */
		public static interface OnBitmapLoaded
		{
			abstract void onTry();
			abstract void onError();
			abstract Bitmap post(ImageView imageView, Bitmap b, boolean is_placehodler);
		}
		
		/**
		 * Reads an asset completely into memory, then decodes it with the shared options from
		 * Utils.getOptions. An IOException yields null, and in that case the streams opened so far
		 * are not closed.
		 */
		public static Bitmap GetAssetsImage(String path)
		{
			InputStream in = null;
			Bitmap b = null;
			try
			{
				in = new BufferedInputStream(ReaderApplication.Self().getAssets().
	                    open(path), 4096);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				final BufferedOutputStream out = new BufferedOutputStream(dataStream, 4096);
				IoUtils.copy(in, out);
				out.flush();
				final byte[] mContent = dataStream.toByteArray();
				out.close();
				dataStream.close();
				in.close();
				b = android.graphics.BitmapFactory.decodeByteArray(mContent, 0, mContent.length, Utils.getOptions());
			}
			catch (IOException e) {}		
			return b;
		}
		
		/**
		 * Starts an asynchronous image load into the view. A placeholder resource, with a
		 * background colour that depends on the black-screen setting, is shown first when one is
		 * given. The actual fetch and decode run in ImageHelperThreadRunnable on the HTTP
		 * executor.
		 */
		public static void Load(final ImageView imageView, String uri, final OnBitmapLoaded event, final View.OnClickListener listener, final Integer default_image)
		{
			try
			{
				// A random tag from 0 to 9999 is stored on the view and handed to the runnable
				// together with the view, so the request and the view carry the same id.
				final int requestId = (int)(Math.random()*10000);
				imageView.setTag(requestId);
				imageView.setVisibility(View.VISIBLE);
				if(res == null)
					res = imageView.getResources();
				
				final boolean is_black = ProjectRelations.isBlackScreen();
				
				if(default_image != null)
				{
					if(is_black)
						imageView.setBackgroundColor(imageView.getResources().getColor(R.color.bar_for_black));
					else
						imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.placeholder));
					imageView.setImageResource(default_image);
				}
					
				ThreadRunnable<Bitmap> callback = 
						new ImageHelperThreadRunnable(imageView, event, requestId, listener, uri,
								default_image, is_black);
				ThreadTransanction.execute_http("Get image " + uri, callback);
			}
			catch (Exception e) 
			{ 
				e.printStackTrace();
			 } 
		}
		
		
		/**
		 * Keys (from getFileName) of images being fetched right now. It also serves as the monitor
		 * that LoadImage waits on.
		 */
		static ArrayList<String> list_in_job = new ArrayList<String>();
		
		/**
		 * Queues a background trim of the disk cache with 5 passed as flushCache's age argument,
		 * the same parameter Clean names secondsToLive.
		 */
		public static void Init()
		{
			ThreadTransanction.execute(new Runnable() 
			{
				@Override
				public void run() 
				{
					ImageHelper.mDiskCache().flushCache(5);
				}
			});
		}
		
		/**
		 * Returns the bitmap from the disk cache, downloading and storing it on a miss; it returns
		 * null if both fail. While a call works on a key, that key is listed in list_in_job.
		 * Another call for the same key waits until the key is removed, then normally finds the
		 * file on disk.
		 */
		public static Bitmap LoadImage(String URL)
		{
			Bitmap response;
			try
			{
				final String key = getFileName(URL);
				synchronized(list_in_job)
				{
					while(list_in_job.contains(key)) list_in_job.wait();
					list_in_job.add(key);
				}
				
				try
				{
					response = mDiskCache().get(key);
				}
				catch (Exception ex) 
				{
					response = null;
					ex.printStackTrace();
				}
				
				if(response == null)
				{
					response = DownloadImage(URL);
					if(response != null)
					{
						mDiskCache().put(key, response);
					}
				}
				
				// The key is removed on both the normal and the exception path. A key left in the
				// list would keep every later call for that URL waiting.
				synchronized(list_in_job)
				{
					list_in_job.remove(key);
					list_in_job.notifyAll();
				}
			}
			catch (Exception ex) 
			{
				final String key = getFileName(URL);
				synchronized(list_in_job)
				{
					if(list_in_job.remove(key))
						list_in_job.notifyAll();
				}
				response = null;
				ex.printStackTrace();
			}	
			return response;
		}
		
		/**
		 * Returns true when the image is being fetched now or is already on disk. Otherwise the
		 * result is whatever putLink returns after recording the key with its URL. It reads
		 * list_in_job without taking its lock. A null URL or any exception gives false.
		 */
		public static boolean LoadImageIfNeed(String aUrl)
		{
			boolean result = false;
			try
			{
				if(aUrl != null)
				{
					String file = getFileName(aUrl);
					if(list_in_job.contains(file))
					{
						// in job
						result = true;
					}
					else if(mDiskCache().containsKey(file))
					{
						result = true;
					}
					else result = mDiskCache().putLink(file, aUrl);
				}
			}
			catch (Exception e) {e.printStackTrace();}
			return result;
		}
		
		/**
		 * Fetches the bytes over HTTP and decodes them with the shared options. It returns null
		 * when decoding fails or the bitmap is recycled, and when the fetch throws (the URL is
		 * logged in that case). The stream variable is never assigned, so its close calls only
		 * throw and are swallowed.
		 */
		public static Bitmap DownloadImage(String URL)
		{
			Bitmap bitmap = null;
			InputStream in = null;      
			try 
			{
				byte[] b = HttpLoader.GetBytes(URL);
				bitmap = android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length, Utils.getOptions());

				if(bitmap != null && !bitmap.isRecycled())
				{
				try
				{
					in.close();
				}
				catch (Exception ex) {}
				}
				else
				{		
					try
					{
					in.close();
					}
					catch (Exception ex) {}
					return null;
				}
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
				ThreadTransanction.BAssert.log(URL+"");
			}
			finally
			{
				try
				{
				in.close();
				}
				catch (Exception ex) {}
			}
			return bitmap;
		}
		
		/**
		 * Looks up dalvik.system.VMRuntime by reflection, together with its getRuntime,
		 * trackExternalAllocation and trackExternalFree methods. If any lookup or the invoke
		 * fails, all three fields are set back to null, so the object either works fully or not at
		 * all.
		 */
		public static class VMRuntimeHack {
	        private Object runtime = null;
	        private Method trackAllocation = null;
	        private Method trackFree = null;

	        public VMRuntimeHack() {
	        	boolean success = false;
	            try {
	                final Class<?> cl = Class.forName("dalvik.system.VMRuntime");
	                final Method getRt = cl.getMethod("getRuntime", new Class[0]);
	                final Object runt = getRt.invoke(null, new Object[0]);
	                runtime = runt;
	                trackAllocation = cl.getMethod("trackExternalAllocation", new Class[] { Long.TYPE });
	                trackFree = cl.getMethod("trackExternalFree", new Class[] { Long.TYPE });
	                success = true;
	            } catch (ClassNotFoundException e) {
	            } catch (SecurityException e) {
	            } catch (NoSuchMethodException e) {
	            } catch (IllegalArgumentException e) {
	            } catch (IllegalAccessException e) {
	            } catch (InvocationTargetException e) {
	            }
	            if (!success) {
	                Log.i("", "VMRuntime hack does not work!");
	                runtime = null;
	                trackAllocation = null;
	                trackFree = null;
	            }
	        }

	        /**
	         * Reports size bytes as an external allocation. It returns false when the runtime is
	         * missing or the invoke throws. Otherwise it returns the Boolean the method gave back,
	         * or true if the method returned something else.
	         */
	        public boolean trackAlloc(long size) {
	        	boolean result = true;
	            if (runtime == null) result = false;
	            else
	            {
	            	try {
	            		final Object res = trackAllocation.invoke(runtime, new Object[] { Long.valueOf(size) });
	            		if(res instanceof Boolean)
	            			result = (Boolean)res;               
	            		} 
	            	catch (IllegalArgumentException e) { result = false;} 
	            	catch (IllegalAccessException e) {result = false;} 
	            	catch (InvocationTargetException e) {result = false;}
	            }
	            return result;
	        }

	        /**
	         * Mirror of trackAlloc for freeing. It has the same false cases and the same default
	         * of true.
	         */
	        public boolean trackFree(long size) {
	        	boolean result = true;
	            if (runtime == null) result = false;
	            else
	            {
	            	try {
	            		final Object res = trackFree.invoke(runtime, new Object[] { Long.valueOf(size) });
	            		if(res instanceof Boolean)
	            			result = (Boolean)res; 
	            	} catch (IllegalArgumentException e) {result = false;} 
	            	catch (IllegalAccessException e) {result = false;} 
	            	catch (InvocationTargetException e) {result = false;}
	            }
	            return result;
	        }
	    }
		
		/**
		 * One shared instance created when the class loads. If reflection fails, every track call
		 * returns false and has no effect.
		 */
		private static final VMRuntimeHack runtime = new VMRuntimeHack();
		
		/**
		 * Bitmaps created here are reported to VMRuntime as freed external memory, and reported as
		 * allocated again when freed through this class. The two sets track which bitmaps still
		 * need that reversal.
		 */
		public static class BitmapFactory
		{
			private static Set<Bitmap> allocatedBitmaps = new HashSet<Bitmap>();
		    private static Set<Bitmap> hackedBitmaps = new HashSet<Bitmap>();
		    
		    /**
		     * Creates an ARGB_8888 bitmap and reports its byte size through trackFree. Example:
		     * 100×100 gives 400 row bytes × 100 rows = 40,000 bytes. Every bitmap goes into
		     * allocatedBitmaps, and into hackedBitmaps as well, because useHack always returns
		     * true.
		     */
		    public static Bitmap alloc(int dx, int dy) 
		    {
		      final Bitmap bmp = Bitmap.createBitmap(dx, dy, Bitmap.Config.ARGB_8888);
		      if(useHack())
		      {
		    	  final int sizeBmp = bmp.getRowBytes() * bmp.getHeight();
		    	  runtime.trackFree(sizeBmp);
		    	  hackedBitmaps.add(bmp);
		      }
		      allocatedBitmaps.add(bmp);
		      return bmp;
		    }
		    
		    /**
		     * Recycles the bitmap, then undoes the earlier trackFree with a trackAlloc of the same
		     * size. This happens only for bitmaps in hackedBitmaps, so each one is reversed at
		     * most once.
		     */
		    public static void free(Bitmap bmp) 
		    {
		      bmp.recycle();
		      if(hackedBitmaps.contains(bmp)) {
		    	  final int sizeBmp = bmp.getRowBytes() * bmp.getHeight();
		    	  runtime.trackAlloc(sizeBmp);
		    	  hackedBitmaps.remove(bmp);
		      }
		      allocatedBitmaps.remove(bmp);
		    }
		    
		    /**
		     * Iterates over a copy, because free removes entries from allocatedBitmaps while the
		     * loop runs.
		     */
		    public void freeAll() 
		    {
		      for (Bitmap bmp : new LinkedList<Bitmap>(allocatedBitmaps)) 
		      {
		        free(bmp);
		      }
		    }
		    
		    public static boolean useHack() 
		    {
		        return true;
		    }
		    
		    /**
		     * The decoded size is reported through trackFree, but the bitmap is not added to
		     * either set. free therefore never reverses that report.
		     */
		    public static Bitmap decodeFile(String pathName)
		    {

		    	Bitmap bmp = android.graphics.BitmapFactory.decodeFile(pathName);

			      if(useHack() && bmp != null)
			      {
					final int sizeBmp = bmp.getRowBytes() * bmp.getHeight();
			    	runtime.trackFree(sizeBmp);
			      }

		      return bmp;

		    }
		    
		    /**
		     * Same as decodeFile, but for a stream. A null decode result reports nothing.
		     */
		    public static Bitmap decodeStream(InputStream is)
		    {

		    	Bitmap bmp = android.graphics.BitmapFactory.decodeStream(is);
		    	if (useHack())
		    	{
			      if(bmp != null)
			      {
					final int sizeBmp = bmp.getRowBytes() * bmp.getHeight();
			    	runtime.trackFree(sizeBmp);
			      }
		    	}

		      return bmp;

		    }
		}
		
		/**
		 * Stores the bitmap only if it is non-null, not recycled, and the key has no live entry
		 * yet, so the first bitmap cached for a key stays.
		 */
		public static void addBitmapToMemoryCache(final String key, Bitmap bitmap)
		{
			if(bitmap != null && (bitmap == null || !bitmap.isRecycled()) && getBitmapFromMemCache(key) == null)
				mMemoryCache().put(key, bitmap);
		}
		
		/**
		 * A recycled bitmap is evicted and null is returned. A getPixel(0, 0) probe also evicts a
		 * bitmap that cannot be read, so callers never receive an unusable bitmap from this cache.
		 */
		public static Bitmap getBitmapFromMemCache(final String key)
		{
			Bitmap bitmap = mMemoryCache().get(key);
			if(bitmap != null && bitmap.isRecycled())
			{
				bitmap = null;
				mMemoryCache().remove(key);
			}
			if(bitmap != null)
			try
			{
				bitmap.getPixel(0, 0);
			}
			catch (Exception e) 
			{
				bitmap = null;
				mMemoryCache().remove(key);
			}
			
			return bitmap;
		}
		
		/**
		 * Builds the LRU cache lazily on first use. Its budget is one eighth of the app memory
		 * class, measured in bytes.
		 */
		@TargetApi(5)
		@SuppressWarnings("deprecation")
		static LruCache<String, Bitmap> mMemoryCache()
		{
			if(memoryCache == null)
			{
				int memClass = 3;
				if (Utils.getOsVersion() >= Build.VERSION_CODES.ECLAIR/* 5 */) 
					memClass = API8.getMemoryClass();
				// The memory class is in megabytes. For example, 64 gives 1,048,576 × 64 / 8 =
				// 8,388,608 bytes. Before Eclair the value 3 is used, which gives 393,216 bytes.
				final int cacheSize = 1024 * 1024 * memClass / 8;
				memoryCache = new LruCache<String, Bitmap>(cacheSize) 
				{
					@Override
					protected int sizeOf(String key, Bitmap bitmap) 
					{
						// The cache size will be measured in bytes rather than number of items.
						int size;
						// Because sizeOf reports bytes, entries count against the byte budget
						// instead of counting one each. Old versions compute rows × row bytes.
						if(Utils.getOsVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1)
							size = API8.getSizeInBytes(bitmap);
						else 
							size = bitmap.getRowBytes() * bitmap.getHeight();
						return size;
					}
				};
			}
			return memoryCache;
		}
		
		private static LruCache<String, Bitmap> memoryCache;
		/**
		 * Size limit passed to DiskLruCache.openCache: 52,428,800 bytes.
		 */
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;
		private static DiskLruCache diskCache;
		
		/**
		 * Creates the images directory under DB_EXTERNAL_PATH on each call and opens the cache
		 * lazily. If openCache throws, diskCache stays null and callers get null, so their calls
		 * on it fail.
		 */
		public static DiskLruCache mDiskCache()
		{
			File cacheDir = new File(Vova.DB_EXTERNAL_PATH() + "images/");
			try
			{
				cacheDir.mkdirs();
			}
			catch (Exception e) {e.printStackTrace();}
			
			if(diskCache == null)
			{	
				try {
					diskCache = DiskLruCache.openCache(ReaderApplication.Self(), cacheDir, DISK_CACHE_SIZE);
				}
				catch (Exception e) {}
			}
			if(!cacheDir.exists()) cacheDir.mkdir();
			return diskCache;
		}
		
		public static String GetFullPath()
		{
			final String fullPath = "file://" + Vova.DB_EXTERNAL_PATH() +getArticleFolderPath() +"/";
			return fullPath;
		}
		
		/**
		 * Checks the disk cache for the key derived from the URL, without downloading anything.
		 */
		public static boolean IsExist(String URL)
		{
			return mDiskCache().containsKey(getFileName(URL));
		}
		
		/**
		 * Derives the cache key as a weighted byte sum. It starts at 12345, the first byte has
		 * weight 1, and the weight grows by 13 for each byte. Example: bytes 97 and 98 give 12345
		 * + 97×1 + 98×14 = 13814, so the key is "13814". Different URLs can produce the same key.
		 * getBytes uses the platform charset.
		 */
		public static String getFileName(String URL) 
		{
			final byte[] bytes = URL.getBytes();
			Long summ = Long.valueOf(12345);
			int a = 1;
			for (final byte b : bytes) {
				summ = summ + b * a;
				a = a + 13;
			}	
			return summ+"";	
		}
		
		private static String mFolderPath = null;
		
		public static String getArticleFolderPath() 
		{
			if (mFolderPath == null) 
			{
				mFolderPath =  "images";
			}
			return mFolderPath;
		}
		
		/**
		 * Clears the cache and then drops the instance, so the next mDiskCache call reopens it
		 * from disk.
		 */
		public static void ClearAll()
		{
			mDiskCache().clearCache();
			diskCache = null;
		}
		
		/**
		 * Trims by age through flushCache, then drops the instance so it is reopened on next use.
		 */
		public static void Clean(final int secondsToLive)
		{
			mDiskCache().flushCache(secondsToLive);
			diskCache = null;	
		}
	}
	
// ---------- image helper ---------- // END
	
	public interface IClosable
	{
		public void Close();
	}

// ---------- database ---------- // START
	
	public static class DB
	{

		/**
		 * Compares the version stored in the base_version table with aBaseVersion. On a mismatch,
		 * including a first run with no table, it saves the listed tables, deletes the database
		 * file and the image cache, writes the new version, and restores the saved tables. Any
		 * exception is printed and leaves the database as it was at that point.
		 */
		static void Init(String aBaseVersion)
		{
			try
			{
				DbOpenHelper db = new DbOpenHelper(ReaderApplication.Self(), false);
				// Null means the table or the row is missing. Both cases count as a version
				// mismatch.
				HashMap<String, DBValue> map = db.GetData("base","base_version");
				if(map == null || !map.containsKey("version") || !map.get("version").value.equals(aBaseVersion))
				{
					ThreadTransanction.BAssert.log("save base version "+aBaseVersion);
					// The dump has to be taken before clear deletes the file, because it is the
					// only copy of these tables that survives the rebuild.
					DBDump dump_info = new DBDump();
					
					ArrayList<String> tablenames = ProjectRelations.getDumpTableNames();
					for(String tablename: tablenames) dump_info.add(tablename);
					
					db.clear();
					ImageHelper.ClearAll();
					// clear closes the shared handle and deletes the file, so a new helper is
					// needed to recreate the database before writing.
					db = new DbOpenHelper(ReaderApplication.Self(), false);
					HashMap<String,DBValue> texts = new HashMap<String,DBValue>();
					texts.put("id", new DBValue("varchar(10)","base"));
					texts.put("version", new DBValue("varchar(10)",aBaseVersion));
					db.SaveData(texts,"base_version");
					db.close();
					// Restores each dumped table through SaveDatas in its own transaction helper,
					// which recreates the table from the first row's columns.
					dump_info.save();
				}
				else db.close();
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		/**
		 * Closes the shared handle and deletes the database file through DbOpenHelper.clear.
		 */
		public static void Clear()
		{
			DbOpenHelper db = new DbOpenHelper(ReaderApplication.Self(), false);
			db.clear();
		}
		
		/**
		 * Maps each data item through the loader. Items whose map is null are logged by id and
		 * skipped.
		 */
		private static ArrayList<HashMap<String,DBValue>> getHashMapData(ArrayList<AbstractData> datas, AbstractLoader generator)
		{
			ArrayList<HashMap<String,DBValue>> result = new ArrayList<HashMap<String,DBValue>>();
			for(AbstractData data: datas)
			{
				HashMap<String,DBValue> cur = generator.GetTextFromData(data);
				if(cur != null)
					result.add(cur);
				else ThreadTransanction.BAssert.log("null map "+data.getId());
			}
			return result;
		}
		
		/**
		 * Runs the save on the ThreadTransanction executor, so it returns before anything is
		 * written. The table is the loader's table name plus aPostfix, and the work is committed
		 * when the transaction helper is closed.
		 */
		public static void SaveDataList(final Context context, final ArrayList<AbstractData> datas, final  AbstractLoader aLoader, final String aPostfix)
		{
			ThreadTransanction.execute("Save datas "+aLoader.GetDBTableName()+aPostfix+" (new method)",
			new ThreadRunnable<Object>()
			{
				@Override
				public void result(ThreadStatus status, Object user_object) {
					
				}

				@Override
				public Object run() 
				{
					// save transaction
					DbOpenHelper db = new DbOpenHelper(context, true);
					try
					{
						db.SaveAbstractData(datas, aLoader, aLoader.GetDBTableName()+aPostfix);	
					}
					catch (Exception ex) {ex.printStackTrace(); }
					db.close();
					return null;
				}
			});
		}
		
		public static void SaveDataList(final Context context, final ArrayList<AbstractData> datas, final  AbstractLoader aLoader)
		{
			SaveDataList(context, datas, aLoader, "");
		}
		
		/**
		 * Synchronous read through a transaction helper. Each row map is turned into an object by
		 * the loader, and the id column is copied onto it. The loader's IsDeleteOld and tag values
		 * are passed through to the query. A row whose conversion throws is deleted from the
		 * table.
		 */
		public static ArrayList<AbstractData> GetDataList(final Context context, final  AbstractLoader aLoader, final String aPostfix)
		{
			final ArrayList<AbstractData> datas = new ArrayList<AbstractData>();
			// get transaction
			DbOpenHelper db = new DbOpenHelper(context, true);
			try
			{
				ArrayList<HashMap<String,DBValue>> maps = db.GetDataList(aLoader.GetDBTableName()+aPostfix, aLoader.IsDeleteOld(), aLoader.getTag());		
				AbstractData data = null;
				ThreadTransanction.BAssert.log("db_work start mapping");
				for(HashMap<String,DBValue> map: maps)
				{
					try
					{
						// If this throws, data still holds the previous row's object, and that
						// object is added again with this row's id.
						data = aLoader.GetDataFromText(map);
					}
					catch (Exception e) 
					{
						db.DeleteData(map.get("id").value, aLoader.GetDBTableName()+aPostfix);
					}
					if(data != null)
					{
						data.setId(map.get("id").value);
						datas.add(data);
					}
				}
			}
			catch (Exception ex) {ex.printStackTrace();}
			db.close();
			ThreadTransanction.BAssert.log("db_work GetDataList complete "+aLoader.GetDBTableName()+aPostfix+" "+(
					(datas == null)?"null":"size = "+datas.size())
					);	
			return datas;
		}
		
		/**
		 * TABLE_NAME here acts as the postfix, so the rows go to the loader's table name plus
		 * TABLE_NAME. The save is asynchronous, like SaveDataList.
		 */
		public static void SaveData(final Context context, final AbstractData data, final AbstractLoader genera, final String TABLE_NAME)
		{
			ArrayList<AbstractData> datas = new ArrayList<AbstractData>();
			datas.add(data); 
			SaveDataList(context, datas, genera, TABLE_NAME);
		}
		
		/**
		 * Asynchronous save of one raw map into TABLE_NAME. Errors are swallowed.
		 */
		public static void SaveData(final Context context, final HashMap<String,DBValue> mapdata, final String TABLE_NAME)
		{
			ThreadTransanction.execute("Save data map "+TABLE_NAME,
					new ThreadRunnable<Object>()
					{
						@Override
						public void result(ThreadStatus status, Object user_object) {
							
						}

						@Override
						public Object run() 
						{
							// save data
							DbOpenHelper db = new DbOpenHelper(context, true);
							try
							{
								db.SaveData(mapdata, TABLE_NAME);
							}
							catch (Exception e) {}	
							db.close();
							return null;
						}
					});
		}
		
		/**
		 * Synchronous read of one row by id, without a transaction. Returns null when the table or
		 * the row is missing, or on any error.
		 */
		public static HashMap<String,DBValue> GetDataMap(final Context context, final String id, final String TABLE_NAME)
		{
			DbOpenHelper db = new DbOpenHelper(context, false);
			HashMap<String,DBValue> result = null;
			try
			{
				result = db.GetData(id, TABLE_NAME);	
			}
			catch (Exception ex) {}
			db.close();
			return result;
		}
		
		public static void SaveData(final Context context, final AbstractData data, final  AbstractLoader generator)
		{
			SaveData(context, data, generator, "");
		}
		
		public static ArrayList<AbstractData> GetDataList(final Context context, final  AbstractLoader generator)
		{
			return GetDataList(context, generator,"" );
		}
		
		public static AbstractData GetData(final Context context, final String universal_id, final AbstractLoader generator)
		{
			return GetData(context, universal_id,generator, "");
		}
		
		/**
		 * Reads one row and converts it with the loader. When the row is missing, the conversion
		 * or setId throws, and the printed exception leaves null or an object without its id.
		 */
		public static AbstractData GetData(final Context context, final String universal_id, final AbstractLoader generator, final String TABLE_NAME)
		{
			AbstractData ddata = null;
			// get data
			DbOpenHelper db = new DbOpenHelper(context, false);
			try
			{
				ddata = generator.GetDataFromText(db.GetData(universal_id, generator.GetDBTableName()+TABLE_NAME));
				ddata.setId(universal_id);
			}
			catch (Exception ex) { ex.printStackTrace(); }
			db.close();
			return ddata;
		}
		
		public static void DeleteData(final Context context, final String article_id, final AbstractLoader generator)
		{
			DeleteData(context, article_id, generator, "");
		}
		
		
		/**
		 * Synchronous delete by id from the loader's table plus the postfix, together with that
		 * id's rows in the tags table.
		 */
		public static void DeleteData(final Context context, final String article_id,final AbstractLoader generator, final String TABLE_NAME)
		{
			// delete data
			DbOpenHelper db = new DbOpenHelper(context, false);
			try
			{
				db.DeleteData(article_id, generator.GetDBTableName()+TABLE_NAME);
			}
			catch (Exception ex) {}
			db.close();	
		}

		/**
		 * Asynchronous delete by id from the loader's table name, without a postfix. The outer
		 * catch covers only exceptions thrown while the task is being queued.
		 */
		public static void DeleteDataList(final Context context, final ArrayList<AbstractData> list, final AbstractLoader generator)
		{
			try
			{
			ThreadTransanction.execute("delete "+list.size()+" size data from "+generator.table,
					new ThreadRunnable<Object>
					(){
				@Override
				public void result(ThreadStatus status, Object user_object) { }

				@Override
				public Object run() 
				{
					DbOpenHelper db = new DbOpenHelper(context, true);
					for(AbstractData data: list)
						db.DeleteData(data.getId(), generator.GetDBTableName());
					db.close();
					return null;
				}
			});
			}
			catch (Exception e) {}
		}
		
		public static void DeleteAllData(final Context context, final AbstractLoader generator)
		{
			DeleteAllData(context, generator, "");
		}
		
		/**
		 * Asynchronous drop of the whole table. It runs without a transaction helper.
		 */
		public static void DeleteAllData(final Context context, final AbstractLoader generator, final String aPostfix)
		{
			ThreadTransanction.execute("Delete all datas "+generator.GetDBTableName()+aPostfix,
			new ThreadRunnable<Object>()
			{
				@Override
				public void result(ThreadStatus status, Object user_object) {
					
				}

				@Override
				public Object run() 
				{
					// delete all data
					DbOpenHelper db = new DbOpenHelper(context, false);
					try
					{
						db.DeleteAllData(generator.GetDBTableName()+aPostfix);
					}
					catch (Exception ex) {}
					db.close();
					return null;
				}
			});	
				
		}
		
		/**
		 * Returns the date stored under the same key that SaveAbstractData writes: table, postfix
		 * and the value of the loader's first tag. If the lookup throws, the current time is kept.
		 * When the table exists but the key is not in it, GetLastDate returns null and so does
		 * this method.
		 */
		public static Date GetLastUpdateDate(Context aContext, AbstractLoader aGenerator, String aPostfix)
		{
			DbOpenHelper db = new DbOpenHelper(aContext, false);
			Date result = new Date();
			try
			{
				result = db.GetLastDate(aGenerator.GetDBTableName()+aPostfix+((aGenerator.tag == null)?"":((Tag) aGenerator.tag.get(0)).value));	
			}
			catch (Exception ex) {}
			db.close();
			return result;
		}
		
		public static Date GetLastUpdateDate(Context aContext, AbstractLoader aGenerator)
		{
			return GetLastUpdateDate(aContext, aGenerator, "");
		}
		
		/**
		 * Asynchronous delete by raw table name using the application context.
		 */
		public static void DeleteData(final String article_id, final String TABLE_NAME)
		{
			ThreadTransanction.execute("delete "+article_id+" data from "+TABLE_NAME,
					new ThreadRunnable<Object>
					(){
				@Override
				public void result(ThreadStatus status, Object user_object) { }

				@Override
				public Object run() 
				{
					DbOpenHelper db = new DbOpenHelper(ReaderApplication.Self(), false);
					db.DeleteData(article_id, TABLE_NAME);	
					db.close();
					return null;
				}
			});
		}
		
		/**
		 * Keeps whole tables in memory as row maps so they can be written back after the database
		 * file has been deleted.
		 */
		public static class DBDump
		{
			HashMap<String,ArrayList<HashMap<String,DBValue>>> maps;
			public DBDump()
			{
				maps = new HashMap<String,ArrayList<HashMap<String,DBValue>>>();
			}
			
			public void add(String table_name)
			{
				DbOpenHelper db;
					db = new DbOpenHelper(ReaderApplication.Self(), false);

				try
				{
					// Reads the table with no tag filter. The query keeps only the 100 rows with
					// the newest save_date, so a larger table is cut down to 100. A missing table
					// is stored as an empty list.
					maps.put(table_name,db.GetDataList(table_name, false));
				}
				catch (Exception e) {}
				
				db.close();
			}
			
			/**
			 * Writes every saved table back through SaveDatas inside one transaction helper, which
			 * commits when it is closed. A failing table is skipped.
			 */
			public void save()
			{
				DbOpenHelper db = new DbOpenHelper(ReaderApplication.Self(), true);
				for(Map.Entry<String,ArrayList<HashMap<String,DBValue>>> m: maps.entrySet())
				{
					try
					{
						db.SaveDatas(m.getValue(), m.getKey());
					}
					catch (Exception e) {}
				}
				db.close();
			}
		}
	}
		
		/**
		 * Opens the database file in the external storage root. All instances share the static
		 * database handle; each instance only decides whether its lifetime is wrapped in an
		 * explicit transaction that close commits.
		 */
		public static class DbOpenHelper extends SQLiteOpenHelperExternalIfPossible 
		{
		
		    private static final int DB_VERSION = 1;
		    
		    public DbOpenHelper(Context aContext,boolean IS_TRANSACTION_DB) 
		    {
		        super(aContext, Vova.DB_NAME, Vova.DB_EXTERNAL_PATH(), null, DB_VERSION);
		        this.IS_TRANSACTION_DB = IS_TRANSACTION_DB;
		        ThreadTransanction.BAssert.log("open db_work "+Thread.currentThread().getId()+" "+((IS_TRANSACTION_DB)?"transaction":""));
		        start = System.currentTimeMillis();
		        // Before a new helper starts, any transaction still open on the shared handle is
		        // marked successful and ended, and a commit is also tried and its error printed if
		        // none was open. Work left by an earlier helper is therefore committed, not lost.
		        if(database != null && database.isOpen() && database.inTransaction())
		        {	
		        	try
		        	{
		        		database.setTransactionSuccessful();
		        		database.endTransaction();
		        	}
		        	catch (Exception e) { e.printStackTrace(); }
		        		try
		        		{
		        			database.execSQL("commit transaction");
		        	}
		        	catch (Exception e) { e.printStackTrace(); }
		        }
		        // A handle closed elsewhere is dropped so that it gets reopened.
		        if(database != null && !database.isOpen()) database = null;
		        if(database == null)
		        {
		        	// When the handle is opened, Java-level locking is switched off, uncommitted
		        	// reads are allowed, synchronous writes are turned off, and the page cache is
		        	// set to 5000 pages. These settings last as long as the handle.
		        	database = getWritableDatabase();
			        database.setLockingEnabled(false);
			        database.execSQL("PRAGMA read_uncommitted = true");
		        	database.execSQL("PRAGMA synchronous=OFF");
		        	database.execSQL("PRAGMA cache_size=5000");
		        }
		        if(IS_TRANSACTION_DB)
		        {
		        	try
		        	{
		        	// An immediate transaction takes the write lock right away. If that fails, the
		        	// handle is closed, reopened with the same settings, and the transaction is
		        	// started again once; a second failure propagates out of the constructor.
		        	database.execSQL("begin immediate transaction");
		        	database.execSQL("PRAGMA read_uncommitted = true");
		        	}
		        	catch (Exception e) {
		        					Close();
		        					database = getWritableDatabase();
		        					database.setLockingEnabled(false);
		        					database.execSQL("PRAGMA read_uncommitted = true");
		        	        		database.execSQL("PRAGMA synchronous=OFF");
		        	        		database.execSQL("PRAGMA cache_size=5000");
		        					database.execSQL("begin immediate transaction");
		        					}
		        }
		    }
		    
		    boolean IS_TRANSACTION_DB = true;
		    /**
		     * One handle for the whole process, replaced only by Close or when it is found closed.
		     */
		    static SQLiteDatabase database;
		    long start = 0;
	
		    /**
		     * Commits the helper's transaction when it has one, but keeps the shared handle open
		     * for later helpers. The log shows how many seconds the helper was open.
		     */
		    @Override
		    public synchronized void close() 
		    {
		    	try
		    	{
		    		if(database == null)
		    		{
		    			ThreadTransanction.BAssert.log("intercepted close db_work");
		    			return;
		    		}
		    		if(IS_TRANSACTION_DB)
		    		{
		    			database.execSQL("commit transaction");
		    			SQLiteDatabase.releaseMemory();
		    		}
		    	}
				catch (Exception e) {e.printStackTrace();}
		    	ThreadTransanction.BAssert.log("close db_work (work was "+(System.currentTimeMillis()-start)/1000.+" seconds long)");
		    }
		    
		    /**
		     * Ends any framework transaction, tries an extra commit with errors ignored, closes
		     * the handle and sets it to null. The next helper then reopens the database.
		     */
		    public static  void Close()
		    {
		    	try
		    	{
		    		if(database != null && database.inTransaction())
		    		{
		    			ThreadTransanction.BAssert.log("close db_work");
		    			database.setTransactionSuccessful();
		    			database.endTransaction();
		    		}	
		    		try
		    		{
		    			database.execSQL("commit transaction");
		    		}
		    		catch (Exception e) {}
		    		try
		    		{
		    			database.close();
		    		}
		    		catch (Exception e) {}
		    		database = null;
		    	}
				catch (Exception e) {e.printStackTrace();}
		    }
		    
		    /**
		     * Closes the shared handle first, then deletes the database file at the path read
		     * beforehand. With no open handle, getPath throws and the exception is printed.
		     */
		    public void clear()
		    {
		    	try
		    	{
		    		final String file_path = database.getPath();
		    		Close();
		    		try
		    		{
		    			File file = new File(file_path);
		    			file.delete();
		    		}
		    		catch (Exception ex) { ThreadTransanction.BAssert.log("delete db_work file error "+ex.getMessage()); }
		    	}
				catch (Exception e) {e.printStackTrace();}
		    }
		    
		    @Override
		    public void onCreate(SQLiteDatabase db) 
		    {
		
		    }
		    
		    @Override
		    public void onOpen(SQLiteDatabase db) 
		    {
		    	super.onOpen(db);
		
		    }
		    
		    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVersion, 
		            int newVersion) 
		    {
		
		    }
		
		    // escapes a value as an SQL string literal
		    private static String quote(String value)
		    {
		    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
		    }
		
		    /**
		     * Looks up a table by name in sqlite_master using the shared handle; the db parameter
		     * is not used. Query errors give false.
		     */
		    private boolean ExistTable(SQLiteDatabase db, String NAME)
		    {
		    	boolean exist = false;
		    	Cursor cursor = null;
		    	try 
		    	{
		    		cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name="+quote(NAME), null);
				    if(cursor.getCount() != 0)
				    {
				    	cursor.close();
				    	exist = true;
					} 
				    else
				    {
					    cursor.close();
					    exist = false;
				    }
		    	} 
		    	catch (Exception e) 
		    	{
		    		e.printStackTrace();
		    		if(cursor != null) cursor.close();
		    		exist = false;
		    	}
		    	return exist;    	
		    }
		 // ========== Last update date ===========
		    
		    static final String lastupdatetable = "lastupdatetable";
		    
		    /**
		     * Writes the current time in seconds as a string under TABLE_NAME, replacing any
		     * earlier row. It creates the bookkeeping table on first use.
		     */
		    public void SaveLastDate(String TABLE_NAME)
		    {
		    	try 
		    	{
		    		boolean is_exist = ExistTable(database, lastupdatetable);	
		    		if(!is_exist) database.execSQL("CREATE TABLE " + lastupdatetable + " (tablename varchar(50) primary key, lastupdate varchar(50))");    	
		    		database.execSQL("DELETE FROM " + lastupdatetable + " WHERE tablename = "+quote(TABLE_NAME));
		        	database.execSQL("INSERT INTO " + lastupdatetable + " VALUES ("+quote(TABLE_NAME)+",'"+DateUtil.GetString(new Date())+"')");
		    	} 
		    	catch (Exception e) { e.printStackTrace(); }
		    }
		    
		    /**
		     * Returns the stored save time for TABLE_NAME converted back into a Date, or null when
		     * there is no row or the read fails.
		     */
		    public Date GetLastDate(String TABLE_NAME)
		    {
		    	Cursor c = null;
		    	Date result = null;
		    	try
		    	{
		    		boolean is_exist = ExistTable(database, lastupdatetable);	
		    		if(!is_exist) database.execSQL("CREATE TABLE " + lastupdatetable + " (tablename varchar(50) primary key, lastupdate varchar(50))");  
		    		c = database.rawQuery("SELECT * FROM "+lastupdatetable+" WHERE tablename = "+quote(TABLE_NAME), null);
		    		if(c.moveToNext())
		    		{
		    			String text = c.getString(1);
		    			result = DateUtil.GetDate(text);
		    		}	
		    		
		    		c.close();
		    	}
		    	catch (Exception e) 
		    	{ 
		    		e.printStackTrace();
		    		if(c != null) c.close();
		    	}
		    	return result;
		    }
		
		    /**
		     * One column per map key, each typed with its DBValue type, except that id always
		     * becomes varchar(50) primary key. The column order follows HashMap iteration order,
		     * and SaveDatas compares against that same order later.
		     */
		    private void CreateTable(HashMap<String,DBValue> datamap, String TABLE_NAME)
		    {
		    	StringBuilder sb = new StringBuilder();
		    	int i = 0;
		    	Set<Entry<String, DBValue>> set = datamap.entrySet();
		    	for(Entry<String,DBValue> me: set)
		    	{
		    		if(i != 0) sb.append(",");
		    		if(me.getKey().equals("id"))
		    			sb.append("id varchar(50) primary key");
		    		else
		    		{
		    			sb.append(me.getKey());
		    			sb.append(" ");
		    			sb.append(me.getValue().type);    	
		    		}
		    		i++;
		    	}
		    	database.execSQL("CREATE TABLE " + TABLE_NAME + " (" + sb + ")");
		    	// Index names are built from the table name, so recreating a table after DROP
		    	// TABLE does not clash with old indexes.
		    	database.execSQL("CREATE INDEX index_"+TABLE_NAME+" ON "+TABLE_NAME+" (id ASC)");
		    	try{
		    		if(datamap.containsKey("save_date"))
		    			database.execSQL("CREATE INDEX index3_"+TABLE_NAME+" ON "+TABLE_NAME+" (save_date ASC)");
		    	}
		    catch (Exception ex){ex.printStackTrace();}
		    	try{
		    		// Only the tags table gets an index on value, which serves the value= lookups
		    		// in GetIdTag.
		    		if(TABLE_NAME.equals("tags"))
		    			database.execSQL("CREATE INDEX index2_"+TABLE_NAME+" ON "+TABLE_NAME+" (value ASC)");
		    	}
		    catch (Exception ex){ex.printStackTrace();}
		    }
		    
		    /**
		     * Saves loader objects into TABLE_NAME, creating the table from the first item's
		     * columns, and collects each item's tags into the tags table. An empty list makes
		     * get(0) throw, and the exception is only logged.
		     */
		    public void SaveAbstractData(ArrayList<AbstractData> datas, AbstractLoader generator, String TABLE_NAME)
		    {
		    	try
		    	{
		    		ThreadTransanction.BAssert.log("db_work save "+datas.size()+" numbers of data");
		    		HashMap<String,DBValue> tester = generator.GetTextFromData(datas.get(0));
		    		boolean exitst = ExistTable(database, TABLE_NAME);
		    		if(!exitst)
		    		{
		    			ThreadTransanction.BAssert.log("db_work table "+TABLE_NAME+" not exist");
		    			CreateTable(tester, TABLE_NAME);
		    		}	    		
		    		int counter = 0;
		    		int limit = 50;
		    		ArrayList<HashMap<String,DBValue>> tags_datas =  new ArrayList<HashMap<String,DBValue>>();
		    		for(AbstractData data: datas)
		    		{
		    			// When the loader does not delete old data, at most 51 items are saved:
		    			// the counter passes 0 to 50 and stops the loop at 51.
		    			if(counter > limit && !generator.IsDeleteOld()) break;
		    			// tags part
		    			ArrayList<Tag> tags = data.getTags();
		    			if(tags != null)
		    			{
		    				for(Tag tag: tags)
		    				{
		    					HashMap<String,DBValue> tagmap = new HashMap<String,DBValue>();
		    					// Tag rows are keyed by data id plus an underscore plus the tag
		    					// value, so the same tag on the same item overwrites instead of
		    					// duplicating.
		    					tagmap.put("id", new DBValue("varchar(20)",data.getId()+"_"+tag.value));
		    					tagmap.put("dataid", new DBValue("varchar(50)",data.getId()));
		    					tagmap.put("value", new DBValue("varchar(50)",tag.value));
		    					tags_datas.add(tagmap);
		    				}
		    			}
		    			ContentValues values = new ContentValues();
		    			HashMap<String,DBValue> texts = generator.GetTextFromData(data);
			    		for(Map.Entry<String,DBValue> me: texts.entrySet())
			    		{
			    			values.put(me.getKey(), me.getValue().value);
			    		}	
			    		// replace inserts or overwrites by primary key, so saving an existing id
			    		// updates it in place.
			    		database.replace(TABLE_NAME,"",values);
			    		counter++;
		    		}
		    		
		    		// tags save
		    		SaveDatas(tags_datas, "tags");
		    		// Records the save time under the table plus the value of the loader's first
		    		// tag, the same key GetLastUpdateDate reads.
		    		SaveLastDate(TABLE_NAME+((generator.tag == null)?"":((Tag) generator.tag.get(0)).value));
		    	}
				catch (Exception e) 
				{
					ThreadTransanction.BAssert.log("db_work Saving Error "+e.getMessage()); 
				}
		    }
		    
		    /**
		     * Writes raw row maps into TABLE_NAME. Rows without save_date get the current epoch
		     * milliseconds, which GetDataList sorts by. The table is dropped and rebuilt when it
		     * is empty or its columns differ from the first row's in count, name or order. Any
		     * error is swallowed.
		     */
		    public void SaveDatas(ArrayList<HashMap<String,DBValue>> datas, String TABLE_NAME)
		    {
		    	try
		    	{
		    		if(datas == null || datas.size() == 0) return;
		    		
		    		// The maps passed in are changed in place, so callers see the added save_date.
		    		for(HashMap<String,DBValue> data: datas)
		    			if(!data.containsKey("save_date"))
		    				data.put("save_date", new DBValue("varchar(50)",new Date().getTime()+""));
		    		
		    		ThreadTransanction.BAssert.log("db_work SaveDatas "+TABLE_NAME+" "+datas.size());
		    		
		    		boolean is_exist = ExistTable(database, TABLE_NAME);
		    		
		    		int datas_size = datas.size();
		    		int columns_count = datas.get(0).size();
		    		
		    		if(!is_exist)
		    		{
		    			ThreadTransanction.BAssert.log("db_work table "+TABLE_NAME+" not exist");
		    			CreateTable(datas.get(0),TABLE_NAME);
		    		}
		    		else
		    		{
		    			Cursor c = database.rawQuery("SELECT * FROM "+TABLE_NAME+" LIMIT 1", null);	  	   			 
		    			HashMap<String,DBValue> map = datas.get(0);
		    			boolean is_different = false;
		    			if(c.moveToNext())
		    			{
		    				// The check compares positions one by one, so the same columns in a
		    				// different iteration order also count as different and the table is
		    				// rebuilt.
		    				if(columns_count != c.getColumnCount()) is_different = true;
		    				else
		    				{
		    					int i = 0;
		    					Set<Entry<String, DBValue>> set = map.entrySet();
		    					for(Entry<String,DBValue> me: set)
		    					{
		    						String sdbname = c.getColumnName(i);
		    						if(!me.getKey().equals(sdbname)) 
		    						{
		    							is_different = true;
		    							break;
		    						}
		    						i++;
		    					}
		    				}
		    			}
		    			else is_different = true;
		    			if(is_different)
		    			{
		    				// Dropping loses every stored row of this table. Example: a table with
		    				// columns id,a being saved with id,a,b gets recreated with three
		    				// columns.
		    				database.execSQL("DROP TABLE "+TABLE_NAME);
		    				CreateTable(map,TABLE_NAME);
		    			}
		    			c.close();
		    		}
		    		
		    		for(HashMap<String,DBValue> data: datas)
		    		{			    	
		    			// Delete followed by insert per id keeps one row per id even where the
		    			// table has no unique constraint.
		    			database.delete(TABLE_NAME, "id = ?", new String[] {data.get("id").value});
		    			ContentValues values = new ContentValues();
		    			Set<Entry<String, DBValue>> set = data.entrySet();
		    			for(Entry<String,DBValue> me: set)
		    			{
		    				values.put(me.getKey(), me.getValue().value);
		    			}	
		    			database.insert(TABLE_NAME,"",values);
		    		}
		    		SaveLastDate(TABLE_NAME);   		
		    	}
		    	catch (Exception e) {}
		    }
		    
		    /**
		     * Unfiltered read: no tag condition.
		     */
		    public ArrayList<HashMap<String,DBValue>> GetDataList(String TABLE_NAME, boolean IS_DELETE)
		    {
		    	return GetDataList(TABLE_NAME,IS_DELETE,null);
		    }
		    
		    /**
		     * Collects the distinct data ids that carry any of the given tag values, using OR
		     * between value tests and GROUP BY dataid to remove duplicates. Errors give the ids
		     * gathered so far.
		     */
		    private ArrayList<String> GetIdTag(ArrayList<Tag> tags)
		    {
		    	ArrayList<String> r= new ArrayList<String>();
		    	Cursor cursor = null;
		    	try
		    	{
		    		StringBuilder sb = new StringBuilder();
		    		sb.append("SELECT dataid FROM tags WHERE ");
		    		for(Tag tag: tags)
		    		{
		    			sb.append("value="+quote(tag.value));
		    			if(tags.indexOf(tag) != tags.size()-1) sb.append(" OR ");
		    		}
		    		sb.append(" GROUP BY dataid");
		    		cursor = database.rawQuery(sb.toString(), null);
		    		while(cursor.moveToNext())
		    		{
		    			r.add(cursor.getString(0));
		    		}
		    		cursor.close();
		    	}
		    	catch (Exception e) { e.printStackTrace();}
		    	return r;
		    }
		    
		    
		    /**
		     * Returns up to 100 rows, newest save_date first, each as a column-to-string map with
		     * an empty type. A missing table gives an empty list and any error gives null. With
		     * tags, a missing tags table gives an empty list, and rows are limited to the ids that
		     * GetIdTag finds.
		     */
		    public ArrayList<HashMap<String,DBValue>> GetDataList(String TABLE_NAME,boolean IS_DELETE, ArrayList<Tag> tags)
		    {
		    	try
		    	{
		    		ThreadTransanction.BAssert.log("db_work GetDataList "+TABLE_NAME+" tag: "+tags);
		    		ArrayList<HashMap<String,DBValue>> result = new ArrayList<HashMap<String,DBValue>>();
		    		
		    		boolean is_exist = ExistTable(database, TABLE_NAME);
		    		
		    		if(is_exist)
		    		{
		    			StringBuilder sb = new StringBuilder("SELECT * FROM "+TABLE_NAME);
		    			if(tags != null)
		    			{
		    				// tag part
		    				boolean is_exist_tags = ExistTable(database, "tags");
		    				if(!is_exist_tags) return result;
		    				else
		    				{
		    					ArrayList<String> idTags = GetIdTag(tags);
		    					final int n = idTags.size();
		    					if(n != 0)
		    					{
		    						sb.append(" WHERE");
		    						int index = 0;
		    						for(String tag_id: idTags)
		    						{
		    							sb.append(" id="+quote(tag_id));
		    							if(n-1 != index) sb.append(" OR");
		    							index ++;
		    						}
		    					}
		    					else sb.append(" WHERE id='1234344364234325123'");
		    				}
		    			}
		    			sb.append(" ORDER BY save_date DESC LIMIT 100");
		    			Cursor cursor = database.rawQuery(sb.toString(), null);
		    			ThreadTransanction.BAssert.log("db_work select "+TABLE_NAME+" tag: "+tags);
		    			int col_n = 0;
		    			String[] col_names =  cursor.getColumnNames();
		    			while(cursor.moveToNext())
		    			{
		    				// The column count is read on the first row and reused for the rest.
		    				if(col_n == 0) col_n = cursor.getColumnCount(); 
		    				HashMap<String,DBValue> items = new HashMap<String,DBValue>();
		    				for(int i = 0; i < col_n; i++)
		    				{
		    					String name = col_names[i];
		    					String value = cursor.getString(i);
		    					items.put(name, new DBValue("",value));
		    				}
		    				result.add(items);
		    			}
		    			cursor.close();
		    		}
		    		return result;
		    	} 
		    	catch (Exception e) 
		    	{ 
		    		e.printStackTrace();
		    	}
		    	return null;
		    }
		    
		    public void SaveData(HashMap<String,DBValue> data, String TABLE_NAME)
		    {
		    	ArrayList<HashMap<String,DBValue>> datas = new ArrayList<HashMap<String,DBValue>>();
		    	datas.add(data);
		    	SaveDatas(datas, TABLE_NAME);
		    }
		    
		    /**
		     * Reads every column of the row with this id as strings. Returns null when the table
		     * or the row is missing, or on error.
		     */
		    public HashMap<String,DBValue> GetData(String article_id, String TABLE_NAME)
		    {
		    	Cursor cursor = null;
		    	try 
		    	{
		    		ThreadTransanction.BAssert.log("db_work GetData "+TABLE_NAME);
		    		boolean is_exist = ExistTable(database, TABLE_NAME);
		    		if(is_exist)
		    		{
		    			HashMap<String,DBValue> mdata = new HashMap<String,DBValue>();
		    			cursor = database.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE id = "+quote(article_id), null);
		    			if(cursor.moveToNext())
		    			{
		    				for(int i = 0; i < cursor.getColumnCount(); i++)
		    				{
		    					String name = cursor.getColumnName(i);
		    					String value = cursor.getString(i);
		    					mdata.put(name, new DBValue("",value));
		    				}	
		    			}
		    			cursor.close();
		    			if(mdata.size()==0) mdata = null;
		    			return mdata;
		    		}  
		    		return null;
		    	} 
		    	catch (Exception e) 
		    	{ 
		    		e.printStackTrace();
		    		if(cursor != null) cursor.close();
		    	}
		    	return null;
		    }
		    
		    /**
		     * Deletes from the data table and then from tags. If the tags table is missing, the
		     * second statement throws after the first has already run, and the exception is only
		     * printed.
		     */
		    public void DeleteData(String article_id, String TABLE_NAME)
		    {
		    	try 
		    	{
		    	ThreadTransanction.BAssert.log("db_work Delete id="+article_id+" from "+TABLE_NAME);
		    	boolean is_exist = ExistTable(database, TABLE_NAME);
		    	if(is_exist)
		    	{
		    		
		    		database.execSQL("DELETE FROM "+TABLE_NAME+" WHERE id = "+quote(article_id));
		    		database.execSQL("DELETE FROM tags WHERE dataid = "+quote(article_id));
		    		
		    	}	
		    	} catch (Exception e) { e.printStackTrace(); }    	
		    }
		    
		    /**
		     * Drops the table itself, so the next save recreates it from the data's columns.
		     */
		    public void DeleteAllData(String TABLE_NAME)
		    {
		    	try 
		    	{
			    boolean is_exist = ExistTable(database, TABLE_NAME);
			    if(is_exist)
			    database.execSQL("DROP TABLE "+TABLE_NAME);
		    	} catch (Exception e) { e.printStackTrace(); }   	
		    } 
		}
	
// ---------- database ---------- // END
	
// ---------- date utils ---------- // START
	
	public static class DateUtil
	{
		/**
		 * Parses whole seconds from the text before the first dot and converts them to
		 * milliseconds. Example: "12.7" gives Date(12000). Non-numeric text throws
		 * NumberFormatException.
		 */
		public static Date GetDate(String from_string)
		{
			Date date = null;
			if(from_string != null)
			{
				String[] for_split = from_string.split("\\.");
				Long mtime =Long.valueOf(for_split[0]);
				date = new Date(mtime*1000);
			}
			return date;
		}
		
		/**
		 * Whole seconds since the epoch as a string; milliseconds are dropped. GetDate reads the
		 * same form.
		 */
		public static String GetString(Date date)
		{
			return (date == null)?null:date.getTime()/1000+"";
		}
		
		/**
		 * One Calendar shared by MinusMonth and MinusYear. Both change its time, so calls from
		 * different threads share its state.
		 */
		static Calendar calendar = Calendar.getInstance();
		
		public static Date MinusMonth(int m)
		{
			return MinusMonth(new Date(), m);
		}
		
		public static Date MinusDays(int m)
		{
			return MinusDays(new Date(), m);
		}
		
		public static Date MinusDays(Date date, int m)
		{
			// 86,400,000 ms is one day. Example: m=2 moves the date back 172,800,000 ms.
			Long aDay = 86400000l;
			Long dateTime = aDay*m;
			date = new Date(date.getTime()-dateTime);
			return date;
		}

		/**
		 * Borrows years while the month goes below zero. Example: February is month 1, and m=3
		 * gives -2, which becomes month 10 (November) with one year subtracted. The day of month
		 * stays and is normalised by Calendar when it is out of range.
		 */
		public static Date MinusMonth(Date date, int m)
		{
			calendar.setTime(date);
			int month = calendar.get(Calendar.MONTH);
			int year_minus = 0;
			int month_minus = month-m;
			while(month_minus < 0)
			{
				month_minus += 12;
				year_minus++;
			}
			calendar.set(Calendar.MONTH, month_minus);
			return MinusYear(calendar.getTime(),year_minus);
		}
		
		public static Date MinusYear(Date date, int y)
		{
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			calendar.set(Calendar.YEAR, year-y);
			return calendar.getTime();
		}
	}
	
// ---------- date utils ---------- // END
	
// ---------- utils ---------- // START
	
	public static class Utils
	{
		/**
		 * Both timeouts are 15 seconds and are used by the Parse overloads that take only a link.
		 */
		public static int getReadTimeout()
		{
			return 15000;
		}
		
		public static int getConnectTimeout()
		{
			return 15000;
		}
		
		/**
		 * Text longer than 17 characters keeps its first 17 and gets "..." added. Null gives an
		 * empty string.
		 */
		public static String getTrimString(String aString)
		{
			String str = "";
			if(aString != null)
			{
				if(aString.length()> 17)
				{
					str = aString.substring(0, 17)+ "...";
				} else str = aString;
			}
			return str;
		}
		
		public static boolean IsPortrait()
		{
			DisplayMetrics mertics = ReaderApplication.Self().getResources().getDisplayMetrics();
			return mertics.heightPixels > mertics.widthPixels;
		}
		
		/**
		 * Parses the legacy SDK string. A value that does not parse gives -1, so every version
		 * check fails.
		 */
		public static int getOsVersion() 
		{
	        int os_version = -1;
	        try 
	        {
	            os_version = Integer.parseInt(Build.VERSION.SDK);
	        } catch (NumberFormatException e) 
	        {}
	        return os_version;
	    }
		
		/**
		 * Estimates the diagonal in inches as the pixel diagonal divided by densityDpi. Example:
		 * 720×1280 at 320 dpi gives √2,156,800 ≈ 1468.6 px, which is about 4.59 in, so it is not a
		 * mini tablet (5 up to 7 in) but counts as a phone in IsPhone (under 5 in).
		 */
		public static boolean IsMiniTablet()
		{
			DisplayMetrics mertics = ReaderApplication.Self().getResources().getDisplayMetrics();
			double width = mertics.widthPixels;
			double height = mertics.heightPixels;
			double inches = Math.pow((Math.pow(width, 2)+Math.pow(height, 2)),0.5)/mertics.densityDpi;
			return inches >= 5 && inches < 7;	
		}
		
		public static boolean IsPhone()
		{
			DisplayMetrics mertics = ReaderApplication.Self().getResources().getDisplayMetrics();
			double width = mertics.widthPixels;
			double height = mertics.heightPixels;
			double inches = Math.pow((Math.pow(width, 2)+Math.pow(height, 2)),0.5)/mertics.densityDpi;
			return !(inches >= 5);	
		}
		
		/**
		 * Base64 round trip. A decode failure gives an empty array instead of an exception.
		 */
		static String ToString(byte[] data)
		{
			return Base64.encodeBytes(data);
		}
		
		static byte[] ToBytes(String aString)
		{
			try
			{
			return Base64.decode(aString);
			}
			catch (IOException e) { }
			return new byte[0];
		}
		
		/**
		 * null becomes an empty string and StringToObject turns an empty string back into null, so
		 * null survives a round trip. Serialisation errors give null, and a non-Serializable
		 * object throws ClassCastException, which is caught and gives null as well.
		 */
		public static String ObjectToString(Object data)
		{
			try
			{
				return (data == null)?"":Base64.encodeObject((Serializable) data);
			}
			catch (Exception e) { e.printStackTrace(); }
			return null;
		}
		
		/**
		 * Any decode error gives null, and so does a null argument, whose equals call throws
		 * inside the try.
		 */
		public static Object StringToObject(String data)
		{
			Object result = null;
			try
			{
				if(!data.equals("")) result =  Base64.decodeToObject(data);
			}
			catch (Exception e) { }
			return result;
		}
		
		public static String getStringFromFile(String path)
		{
			return VovaFast.StringFromFile(new File(path));
		}
		
		/**
		 * A single 128 KB temp buffer placed in every Options object that getOptions returns, so
		 * all decodes share it.
		 */
		static byte[] bytes = new byte[1024*128];
		
		/**
		 * Decodes to ARGB_8888 without dithering, with purgeable memory except on Blackberry, and
		 * with the shared temp buffer. A new Options object is built on each call.
		 */
		public static android.graphics.BitmapFactory.Options getOptions()
		{
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = false;
			if(!ProjectRelations.isBlackberry()) options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = bytes;
			return options;
		}
		
		/**
		 * A value that can be written to and read from a string, used by ToObjects and
		 * ToStringFromIStringable. The getter makes an empty item for each part.
		 */
		public static interface IStringable
		{
			public void Set(String data);
			public String Get();
		}
		
		public static interface IStringableGetter
		{
			public IStringable Get();
		}
		
		/**
		 * Fixed three-character separators for nesting levels 1 to 6. Neither & nor # is a regex
		 * metacharacter, so String.split matches them literally.
		 */
		static HashMap<Integer,String> dividers = new HashMap<Integer,String>()
		{{
			put(1, "&&&"); put(2, "&&#"); put(3, "&#&"); put(4, "&##"); put(5, "#&&"); put(6, "#&#");
		}};
		
		/**
		 * The index is clamped to the range 1 to 6, which the map fills completely. Example: 0
		 * becomes "&&&", and 9 becomes level 6, "#&#".
		 */
		static String getDivider(int aIndex)
		{
			if(aIndex <= 0) aIndex = 1;
			else if(aIndex > 6) aIndex = 6;
			if(!dividers.containsKey( (Integer)aIndex))
			{
				StringBuilder sb = new StringBuilder();
				sb.append("&");
				for(int i = 0; i < aIndex; i++) sb.append("#");
				sb.append("&");
				dividers.put(aIndex, sb.toString());
				return sb.toString();
			}	
			else return dividers.get(aIndex);
		}
		
		/**
		 * Splits on the divider for the level and creates one item per part through the getter.
		 * Null gives an empty list. split drops trailing empty parts.
		 */
		public static ArrayList ToObjects(String aString, int divider_index, IStringableGetter getter)
		{
			ArrayList<IStringable> datas = new ArrayList<IStringable>();
			if(aString != null)
			{
				String divider = getDivider(divider_index);
				String[] strings = aString.split(divider);
				for(String str: strings)
				{
					IStringable item = getter.Get();
					item.Set(str);
					datas.add(item);
				}
			}
			return datas;
		}
		
		/**
		 * Joins the Get results of the items with the divider for the level, without a leading
		 * divider. Null gives an empty string.
		 */
		public static String ToStringFromIStringable(ArrayList datas, int divider_index)
		{
			StringBuilder sb = new StringBuilder();
			if(datas != null)
			{
				String divider = getDivider(divider_index);
				int n = datas.size();
				for(int i = 0; i< n; i++)
				{
					IStringable item = (IStringable) datas.get(i); 	
					if(sb.length() != 0) sb.append(divider);
					sb.append(item.Get());
				}
			}
			return sb.toString();
		}
		
		/**
		 * Empty or null items are written as "_" so that split in ToArray does not lose them.
		 * Example: ["a","","b"] at level 1 gives "a&&&_&&&b".
		 */
		public static String ToString(ArrayList<String> datas, int divider_index)
		{
			String divider = getDivider(divider_index);
			StringBuilder sb = new StringBuilder();
			if(datas != null)
			{
				int n = datas.size();
				for(int i = 0; i< n; i++)
				{
					String item = datas.get(i); 	
					if(sb.length() != 0) sb.append(divider);
					if(item == null || item.equals(""))
						sb.append("_");
					else sb.append(item);
				}
			}
			return sb.toString();
		}
		
		/**
		 * Inverse of ToString(ArrayList, int): "_" becomes an empty string again. An empty input
		 * gives one empty element, because split returns the input itself when there are no
		 * separators.
		 */
		public static ArrayList<String> ToArray(String aString, int divider_index)
		{
			ArrayList<String> datas = new ArrayList<String>();
			if(aString != null)
			{
				String divider = getDivider(divider_index);
				String[] strings = aString.split(divider);
				for(String str: strings)
				{
					if(str.equals("_"))
						datas.add("");
					else datas.add(str);
				}
			}
			return datas;
		}
		
		public static String ToString(String data)
		{
			return (data == null)?"":data;
		}
		
		public final static String PLATFORM_B = "blackberry";
		public final static String PLATFORM = "android";
		public final static String SECURITY = "N";
		public final static String LOCALIZATION = "ru";
		
		
		static String userAgent = null;
		
		/**
		 * Reports whether the Wi-Fi network is connected.
		 */
		static public boolean IsWifi()
		{
			// проверка соединения
			ConnectivityManager cm = 
			        (ConnectivityManager)ReaderApplication.Self().getSystemService(ReaderApplication.Self().CONNECTIVITY_SERVICE);
			 
			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return mWifi.isConnected(); 
		}
		
		/**
		 * The versionName from the package manager, or an empty string when the package lookup
		 * fails.
		 */
		static public String getAppVersionName()
		{
			String version = "";
			String packagename = ReaderApplication.Self().getPackageName();
		    
			try 
			{
				PackageInfo pinfo = ReaderApplication.Self().getPackageManager().getPackageInfo(packagename, 0);
			    version = pinfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {}
		    return version;
		}
		
		/**
		 * Built once and cached, in the form name/version (platform; N; release; ru; manufacturer
		 * model) followed by the device id. If building it throws, an empty string is returned and
		 * nothing is cached, so the next call tries again.
		 */
		static public String getUserAgent()
		{
			if(userAgent == null)
			{
				try
				{
					final String android_id = Settings.Secure.getString(ReaderApplication.Self().getContentResolver(),Settings.Secure.ANDROID_ID); 
					userAgent = String.format("%s/%s (%s; %s; %s; %s; %s) %s",
							Vova.APP_NAME, getAppVersionName(),
							(ProjectRelations.isBlackberry())?PLATFORM_B:PLATFORM,
							SECURITY,Build.VERSION.RELEASE,LOCALIZATION,
							Build.MANUFACTURER+" "+Build.MODEL,
							android_id);
				}
				catch (Exception ex) { return ""; }
			}
			return userAgent;
		}
			
	}
	
// ---------- utils ---------- // END
	
// ---------- xml parser --------- // START

	public static class XMLExtension
	{
		/**
		 * Binds a JSON stream onto an object graph. Object and list fields are matched to JSON
		 * names through O.find and the Data and DataList annotations. A stack of O frames holds
		 * the object being filled and the name last read for it.
		 */
		public static class VovaJSONparser
		{	
			Field field;
			/**
			 * The bottom frame holds the root object and stays until the parse ends. Child frames
			 * are pushed for nested objects and popped when their braces close.
			 */
			Stack<O> stack = new Stack<O>();
			
			boolean bool_node = false;
			
			/**
			 * Parses the string as UTF-8. Returns false only when setting up or parsing throws.
			 */
			public static boolean ParseText(Object data,String json)
			{
				try
				{
					InputStream is =new ByteArrayInputStream(json.getBytes("UTF-8"));
					return Parse(data, is);
				}
				catch (Exception e) {e.printStackTrace(); return false;}
			}
			
			/**
			 * Opens the link with the given timeouts and the app User-Agent, then parses the
			 * response. The stream is not closed here, but the parser closes its reader at the end
			 * of a successful parse.
			 */
			public static boolean Parse(Object data,String link,int connecttimeout,int readtimeout)
			{
				try
				{
					URL url = new URL(link);
					URLConnection connection = url.openConnection();

					connection.setConnectTimeout(connecttimeout);
					connection.setReadTimeout(readtimeout);
					
					connection.setRequestProperty("User-Agent", Utils.getUserAgent());
					connection.connect();
					
					BufferedInputStream is = new BufferedInputStream(connection.getInputStream(), 4096);
					if(!Parse(data,is)) return false;
				}
				catch (Exception e) {e.printStackTrace(); return false;}
				return true;
			}
			
			public static boolean Parse(Object data,String link)
			{
				try
				{
					URL url = new URL(link);
					URLConnection connection = url.openConnection();

					connection.setConnectTimeout(Utils.getConnectTimeout());
					connection.setReadTimeout(Utils.getReadTimeout());
					
					connection.setRequestProperty("User-Agent", Utils.getUserAgent());
					connection.connect();
					
					BufferedInputStream is = new BufferedInputStream(connection.getInputStream(), 4096);
					return Parse(data,is);
				}
				catch (Exception e) {e.printStackTrace(); return false;}
			}
			
			/**
			 * All the work happens in the constructor. The result is true when it finishes without
			 * throwing, whether or not any field matched.
			 */
			public static boolean Parse(Object obj, InputStream is)
			{
				try
				{
					@SuppressWarnings("unused")
					VovaJSONparser parser = new VovaJSONparser(obj, is);
				}
				catch (Exception e) {e.printStackTrace(); return false;}
				return true;
			}
			
			private VovaJSONparser(Object object, InputStream is) throws IOException
			{
				JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			    stack.push(new O(object, O.START_TAG));
				prettyprint(reader);	
				reader.close();
			}
			
			/**
			 * Reads tokens until the end of the document. Arrays only open and close; the current
			 * name stays set inside them, so each element object or scalar goes to the same
			 * DataList field.
			 */
			void prettyprint(JsonReader reader) throws IOException
			{
				while(true) 
				{
			        JsonToken token = reader.peek();
			        switch (token) 
			        {
			          case BEGIN_ARRAY:
			            reader.beginArray();
			            break;
			          case END_ARRAY:
			            reader.endArray();
			            break;
			          case BEGIN_OBJECT:
			            reader.beginObject();
			            
			            
			            // The first brace of the document finds the root frame still at START_TAG,
			            // so no field lookup or count change happens for it.
			            if(!stack.peek().cur_tag.equals(O.START_TAG))
			            {
			            
			            // Counts the brace on the current frame. The matching END_OBJECT lowers it
			            // again once the child frame pushed below has been popped.
			            stack.peek().openedTag++;
			            ParseField node = O.find(stack.peek());
			            if(node != null)
			            {
			            	Field field = node.javaField;
							field.setAccessible(true);
			            
			            	
			            Annotation an_data = node.getAnnotation(Data.class);
			            Annotation an_data_list = node.getAnnotation(DataList.class);
			            
			            if(an_data != null || an_data_list != null)
			            {
			            	try
			            	{
			                	Object obj = null;
			            		if(an_data_list != null)
			                	{
			                		try
			                    	{
			                    		// The list element class comes from the field's generic
			                    		// argument. When the argument is the type variable D, the
			                    		// current object must be a Getter that supplies the class
			                    		// at run time.
			                    		ParameterizedType type = (ParameterizedType) field.getGenericType();
			                    		String c_name = type.getActualTypeArguments()[0].toString();
			                    		
			                    		Class n_class;
			                    		if(c_name.equals("D"))
			                    		{
			                    			Getter getter = (Getter) stack.peek().object;
			                    			n_class = getter.getParameterClass();
			                    		}
			                    		else n_class = (Class) type.getActualTypeArguments()[0];
			                    		// A null list field is filled with a new instance of the
			                    		// declared field type, so that type must be a concrete
			                    		// class with a no-argument constructor.
			                    		if(field.get(stack.peek().object) == null) field.set(stack.peek().object,field.getType().newInstance());
			                    		obj = n_class.newInstance();
			                    		if(obj == null) ThreadTransanction.BAssert.log("Null object create: "+n_class.getName());
			                    		else ((List)field.get(stack.peek().object)).add(obj);
			                    	}
			                    	catch (Exception e) 
			                    	{ 
			                    		ThreadTransanction.BAssert.log("Get datalist object error: "+e.getMessage());
			                    		e.printStackTrace();
			                    	}
			                	}
			                	else
			                	{
			                		try
			                    	{
			                    		obj = field.getType().newInstance();
			                    		if(obj == null) ThreadTransanction.BAssert.log("Null object create: "+field.getType().getName());
			                    		field.set(stack.peek().object, obj);
			                    	}
			                		catch (Exception e) 
			                		{ 
			                			ThreadTransanction.BAssert.log("Get data object error: "+e.getMessage());
			                    		e.printStackTrace();
			                		}
			                	}
			                	if(obj != null)
			                	{
			                	 // The child frame's tag and current name both start as the field
			                	 // name. The child then receives its own NAME tokens, and its
			                	 // openedTag of 1 counts the brace just opened.
			                	 O child = new O(obj, stack.peek().cur_tag);
			                	 child.cur_tag = child.tag;
			                	 stack.push(child);
			               
			                	}
			            	}
			            	catch (Exception e) 
			            	{ 
			            		ThreadTransanction.BAssert.log("Data set error: "+e.getMessage());
			            		e.printStackTrace();
			            	}
			            }
			            }
			            }
			            break;
			          case END_OBJECT:
			        	  reader.endObject();
					            try
			            	{
			            		if(!stack.peek().cur_tag.equals(O.START_TAG))
				            	{
				            		stack.peek().openedTag--;
				            		// A count of 0 means this END_OBJECT closed the object on top
				            		// of the stack. After the pop, the parent is lowered once more
				            		// to balance the increment it took when that child opened.
				            		// Example: the parent goes 1 → 2 on open, the child goes 1 → 0
				            		// on close, and the parent goes 2 → 1.
				            		// The outermost frame is reset rather than popped, so later
				            		// top-level objects still have a frame.
				            		if(stack.peek().openedTag == 0 && stack.size() == 1)
				            		{
				            			stack.peek().openedTag = 1;
				            			stack.peek().cur_tag = O.START_TAG;
				            		}
				            		else if(stack.peek().openedTag == 0)
				            		{
				            			stack.pop();
				            			if(stack.size() != 0) stack.peek().openedTag--;
				            		}
				            	}
			            	}
			            	catch (Exception e) 
			            	{ 
			            		ThreadTransanction.BAssert.log("END_OBJECT error: "+e.getMessage());
			            		e.printStackTrace();
			            	}
			            break;
			          // The name is kept on the top frame and decides which field the next value,
			          // object or array fills.
			          case NAME:
			        	  stack.peek().cur_tag = reader.nextName();
			            break;
			          case STRING:
			        	  // Numbers are read as strings, so numeric JSON values are stored as
			        	  // text.
			        	  Value(reader.nextString());
			            break;
			          case NUMBER:
			        	  Value(reader.nextString());
			            break;
			          case BOOLEAN:
			        	  Value(""+reader.nextBoolean());
			            break;
			          // null values are skipped, so a field keeps whatever value it had before.
			          case NULL:
			        	  reader.nextNull();
			            break;
			          case END_DOCUMENT:
			            return;
			        }
				}
			}
			
			/**
			 * Sets a Data field to the string, or adds it to a DataList field, creating the list
			 * when it is null. Names that match no field are ignored.
			 */
			void Value(String val)
			{
				ParseField node = O.find(stack.peek());
				if(node != null)
					{
						field = node.javaField;
						field.setAccessible(true);
						Annotation an_data = node.getAnnotation(Data.class);
						Annotation an_data_list = node.getAnnotation(DataList.class);
						if(an_data != null)
						try
		            	{
		            		field.set(stack.peek().object, val);
		            	}
		            	catch (Exception e) 
		            	{ 
		            		ThreadTransanction.BAssert.log("Get data string error: "+e.getMessage());
		            		e.printStackTrace();
		            	}
						else if(an_data_list != null)
						try
		            	{
		            		Object list = field.get(stack.peek().object);
		            		if(list == null)
		            		{
		            			field.set(stack.peek().object, field.getType().newInstance());
		            			list = field.get(stack.peek().object);
		            		}
		            		((List)list).add(val);
		            	}
		            	catch (Exception e) 
		            	{ 
		            		ThreadTransanction.BAssert.log("Get datalist string error: "+e.getMessage());
		            		e.printStackTrace();
		            	}
					}
			}
		}
		
		/**
		 * SAX counterpart of the JSON binder. Elements are matched to annotated fields by local
		 * name; String fields take the element's text when it closes, and object fields take a new
		 * instance filled from nested elements and attributes.
		 */
		public static class VovaXMLParser extends DefaultHandler
		{	
			Field field;
			Stack<O> stack = new Stack<O>();
			StringBuilder text = new StringBuilder();
			
			boolean bool_node = false;
			
			/**
			 * Starts at START_TAG and becomes the local name of the last element that matched an
			 * annotated field.
			 */
			String cur_tag = O.START_TAG;
			
			/**
			 * Fetches the link with the standard timeouts and the app User-Agent, then parses.
			 * Errors are logged with their message only.
			 */
			public static void Parse(Object object, String link)
			{
				try
				{
					URL url = new URL(link);
					URLConnection connection = url.openConnection();

					connection.setConnectTimeout(Utils.getConnectTimeout());
					connection.setReadTimeout(Utils.getReadTimeout());
					
					connection.setRequestProperty("User-Agent", Utils.getUserAgent());
					connection.connect();
					
					BufferedInputStream is = new BufferedInputStream(connection.getInputStream(), 4096);
					Parse(object,is);
				}
				catch (Exception e) { ThreadTransanction.BAssert.log(e.getMessage()+""); }
			}	
			
			/**
			 * Uses a default SAXParserFactory and its parser. Parse errors are printed and leave
			 * the object partly filled.
			 */
			public static void Parse(Object object,InputStream is)
			{
				try
				{
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();		
					parser.parse(is, new VovaXMLParser(object));
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			
			/**
			 * The root frame wraps the target object, starting with openedTag 1 and the START_TAG
			 * name.
			 */
			public VovaXMLParser(Object object)
			{
			    stack.push(new O(object, cur_tag));
			}
			
			// external entities are never loaded
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException
			{
				return new InputSource(new StringReader(""));
			}
			
			/**
			 * Text is collected only while a String field is open. Text from nested child elements
			 * inside that element is appended too.
			 */
			@Override
			public void characters(char[] ch, int start, int length)throws SAXException 
			{
				super.characters(ch, start, length);
				if(bool_node)
					text.append(ch, start, length);
			}
			
			@Override
			public void endDocument() throws SAXException 
			{
				super.endDocument();
			}
			
			/**
			 * Lowers the open count of the top frame. If a String field was open, its text is set
			 * on the top object. Otherwise, when the count reaches 0, the frame is popped and the
			 * parent loses the increment it took for the child element. Example: the root goes 1→2
			 * at an object element, the child frame goes 1→0 at the closing tag, and the root goes
			 * back to 1.
			 */
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException 
			{
				super.endElement(uri, localName, qName);
            	stack.peek().openedTag--;
			
				if(bool_node) 
					try
	            	{
	            		field.set(stack.peek().object, text.toString());
	            		bool_node = false;
	            	}
	            	catch (Exception e) 
	            	{ 
	            		ThreadTransanction.BAssert.log("Node set error: "+e.getMessage());
	            	}
				else if(stack.peek().openedTag == 0)
            	{	
					stack.pop();
            		stack.peek().openedTag--;
            	}
			}
			
			@Override
			public void startDocument() throws SAXException 
			{
				super.startDocument();
			}
			
			/**
			 * Counts the element on the top frame and resolves its local name against that frame's
			 * class. A DataList element adds a new element object to the list, a String field
			 * starts text capture, and any other field gets a new instance. Each new object gets
			 * its own frame, and its attributes are bound to its fields.
			 */
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				stack.peek().openedTag++;
				stack.peek().cur_tag = localName;
				ParseField node = O.find(stack.peek());
				if(node != null)
				{
					Field field = node.javaField;
					field.setAccessible(true);
					
					Annotation an_data = node.getAnnotation(Data.class);
		            Annotation an_data_list = node.getAnnotation(DataList.class);
		            
		            if(an_data != null || an_data_list != null)
		            {
		            	cur_tag = localName;
		            	try
		            	{
		                	Object obj = null;
		            		if(an_data_list != null)
		                	{
		                		try
		                    	{
		                    		// Resolves the list element class the same way as the JSON
		                    		// binder, including the D case through Getter.
		                    		ParameterizedType type = (ParameterizedType) field.getGenericType();
		                    		String c_name = type.getActualTypeArguments()[0].toString();
		                    		
		                    		Class n_class;
		                    		if(c_name.equals("D"))
		                    		{
		                    			Getter getter = (Getter) stack.peek().object;
		                    			n_class = getter.getParameterClass();
		                    		}
		                    		else n_class = (Class) type.getActualTypeArguments()[0];
		                    		if(field.get(stack.peek().object) == null) field.set(stack.peek().object,field.getType().newInstance());
		                    		obj = n_class.newInstance();
		                    		if(obj == null) ThreadTransanction.BAssert.log("Null object create: "+n_class.getName());
		                    		else ((List)field.get(stack.peek().object)).add(obj);
		                    	}
		                    	catch (Exception e) 
		                    	{ 
		                    		ThreadTransanction.BAssert.log("Get datalist object error: "+e.getMessage());
		                    	}
		                	}
		                	else if(field.getType() == String.class)
		                	{
		                		// A String field takes the element's text, set when the element closes.
		                		this.field = field;
		                		bool_node = true;
		                	}
		                	else
		                	{
		                		try
		                    	{
		                    		obj = field.getType().newInstance();
		                    		if(obj == null) ThreadTransanction.BAssert.log("Null object create: "+field.getType().getName());
		                    		field.set(stack.peek().object, obj);
		                    	}
		                		catch (InstantiationException e) 
		                		{ 
		                			ThreadTransanction.BAssert.log("Get data object error: "+e.getMessage());
		                		}
		                	}
		                	if(obj != null)
		                	{
		                	 // The new frame is pushed before the attributes are read, so
		                	 // attribute names are matched against the new object's class, not its
		                	 // parent's.
		                	 stack.push(new O(obj, localName));
		               
		                	 int count = attributes.getLength();
		                	 for(int i=0;i<count;i++)
		                	 {
		                		 // Each attribute's local name temporarily becomes the frame's
		                		 // current name, so O.find can match it like an element name.
		                		 stack.peek().cur_tag = attributes.getLocalName(i);
			                     node = O.find(stack.peek());
			                     if(node != null)
			                   		{
			                   			try
						            	{
			                   				node.javaField.set(stack.peek().object, attributes.getValue(i));
						            	}
						            	catch (Exception e) 
						            	{ 
						            		ThreadTransanction.BAssert.log("Node set from attribute error: "+e.getMessage());
						            	}
			                   		}
		                	 }	
		                	}
		            	}
		            	catch (Exception e) 
		            	{ 
		            		ThreadTransanction.BAssert.log("Data set error: "+e.getMessage());
		            	}
		            }
		            
				}
				// A new buffer for each String element, so its text does not pick up text from
				// earlier elements.
				if(bool_node) text = new StringBuilder();	
			}
		}
		
		/**
		 * One parse frame: the object being filled, its class, the name of the field that created
		 * it, the last name read, and a count of open elements or braces.
		 */
		public static class O
		{
			public int openedTag = 1;
			
			/**
			 * Sentinel name for a frame that has not read any name yet.
			 */
			static final String START_TAG = "tagtagtag";
			
			public String cur_tag = START_TAG;
			
			/**
			 * Cache per class and per name of the matching field. A null entry records that no
			 * field matches, so the reflection scan runs once for each class and name.
			 */
			static HashMap<Class,HashMap<String,ParseField>> class_fields = new HashMap<Class,HashMap<String,ParseField>>();
			
			public Class cl;
			public Object object;	
			public String tag;
			
			O(Object object,String tag)
			{
				this.cl = object.getClass();
				this.object = object;
				this.tag = tag;
			}
			
			
			/**
			 * Looks up the field for the frame's current name, scanning the class's public fields
			 * and their Data or DataList names on a cache miss. Synchronised because the cache is
			 * static and shared by all parses.
			 */
			public static synchronized ParseField find(O node)
			{
				String tag = node.cur_tag;
				HashMap<String,ParseField> fields = class_fields.get(node.cl);
				
				if(fields == null)
				{
					fields =  new HashMap<String,ParseField>();
					class_fields.put(node.cl,fields);
				}
				
				if(!fields.containsKey(tag))
				{
					// getFields returns only public fields, including inherited ones, so private
					// annotated fields are never bound.
					Field[] archive_field = node.cl.getFields();
					for(Field field: archive_field)
					{
						String name = "-1";
						field.setAccessible(true);
						final Annotation an[] = field.getAnnotations();
						ParseField pfield = new ParseField(field, an);
						Annotation an_data = pfield.getAnnotation(Data.class);
		            	Annotation an_data_list = pfield.getAnnotation(DataList.class);
						
		            	if(an_data != null) name = ((Data)an_data).name();
		            	else if(an_data_list != null) name = ((DataList)an_data_list).name();
		            	
		            	// The default name "_" falls back to the field's own name.
		            	if(name.equals("_"))
		            	{
		            		try
		            		{
			            		name = field.getName();
			            		// A field named list takes its name from the value of another
			            		// field whose DataName points at it, read from this frame's
			            		// object. Since results are cached by class and name, the name
			            		// that fits the first object scanned is reused for later objects
			            		// of the same class.
			            		if(name.equals("list"))
			            		{
			            			for(Field other_field: archive_field)
			            			{
			            				if(other_field.isAnnotationPresent(DataName.class))
			            				{
			            					if(other_field.getAnnotation(DataName.class).fieldname().equals(field.getName()))
			            					{
			            						 try
			            						{
			            							 name = other_field.get(node.object).toString();
			            						}
			            						catch (Exception e)
			            						{
			            							e.printStackTrace();
			            						}
			            						break;
			            					}
			            				}
			            			}
			            		}
		            		}
		            		catch (Exception e)
		            		{
		            			ThreadTransanction.BAssert.log("Name not finded!");
		            		}
		            	}
		            	if(tag.equals(name))
		            	{
		            		if(tag.equals("article"))
		            		{
		            		}
		            		fields.put(tag, pfield);
		            		return pfield;
		            	}
					}
					// Caches the miss, so later lookups of this name return null without scanning
					// again.
					fields.put(tag, null);
				}
				else 
					{
					ParseField field =fields.get(tag);
					return field;
					}
				
				return null;
			}
		}
		
		/**
		 * A field together with its annotations and their types, kept so that annotation lookups
		 * are a plain array scan.
		 */
		public static class ParseField
		{	
			Field javaField;
			Annotation annotations[];
			Class annotationTypes[];
			
			public ParseField(Field field, Annotation[] annotations)
			{
				this.javaField = field;
				this.annotations = annotations;
				if(annotations != null)
				{
					annotationTypes = new Class[annotations.length];
					for(int i = 0; i< annotations.length; i++)
						annotationTypes[i] = annotations[i].annotationType();
				}
			}
			
			/**
			 * Returns the annotation whose type equals annotationClass, or null when the field has
			 * none or no annotations were given.
			 */
			public Annotation getAnnotation(Class annotationClass)
			{
				if(annotationTypes != null)
					for(int i=0; i<annotationTypes.length; i++)
						if(annotationClass.equals(annotationTypes[i]))
							return annotations[i];
				return null;
			}
		}
		
		/**
		 * Marks a field bound by the JSON and XML binders. name "_" means the field's own name.
		 */
		@Retention(RetentionPolicy.RUNTIME)
		@Target(ElementType.FIELD)
		public @interface Data 
		{
			String name() default "_";
			String type() default "varchar(100)";
		}
		@Retention(RetentionPolicy.RUNTIME)
		@Target(ElementType.FIELD)
		public @interface DataNoBase 
		{}
		/**
		 * Marks a list field. Each matching element or value adds one entry; name "_" means the
		 * field's own name.
		 */
		@Retention(RetentionPolicy.RUNTIME)
		@Target(ElementType.FIELD)
		public @interface DataList
		{
			String name() default "_";
		}
		/**
		 * On a field whose value becomes the bound name of the field called fieldname; O.find uses
		 * it for fields named list.
		 */
		@Retention(RetentionPolicy.RUNTIME)
		@Target(ElementType.FIELD)
		public @interface DataName
		{
			String fieldname();
		}		
	}
	
// ---------- xml parser --------- // END
}
