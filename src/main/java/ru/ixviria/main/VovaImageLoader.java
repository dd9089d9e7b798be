/*
 * Loads images and gifs into views by two routes. In the ImageHelp/GifHelp route, Load queues a
 * DataImageLoad or DataGifLoad, and the static binder later matches ImageHelp or GifHelp events to
 * it by url. In the Picasso route, used when the OS version is at least 9 and IS_PICASSO is set,
 * fetches run on execute_http workers and their result callbacks apply the bitmap. A view's tag
 * holds the url it currently expects, and each callback compares it before writing. Hashes of urls
 * Picasso has fetched are kept in Links and persisted through LINKS.
 */
package ru.ixviria.main;

import static dordanex.ThreadTransanction.execute_http;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import ru.ixviria.main.GifHelp.DataMovieDownload;
import ru.ixviria.main.ImageHelp.DataImageDownload;
import ru.ixviria.main.SettingHelper.IBinder;
import ru.ixviria.main.SettingHelper.SettingSingle;
import ru.ixviria.main.SettingHelper.SettingSingleDelayed;
import dordanex.ThreadTransanction.BAssert;
import dordanex.ThreadTransanction.ThreadRunnable;
import dordanex.ThreadTransanction.ThreadStatus;
import ru.ixviria.ui.VovaGifView;
import ru.ixviria.ui.VovaImageView;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.Vova.Utils;

public class VovaImageLoader {
	/** флаг загрузки изображений через Picasso, иначе через ImageHelp */
	public static boolean IS_PICASSO = true;
	/** Метод загрузки пикассо  */
	public static final Integer SETTING_METHOD = 324673201;
	/** метод 1: берёт кэш только для уже загружавшихся ссылок */
	public static final  Integer METHOD1 = 0;
	/** метод 2: без проверки ранее загруженных ссылок */
	public static final  Integer METHOD2 = 1;
	
	/**
	 * Persisted choice between METHOD1 and METHOD2, defaulting to METHOD1; isMethod1 reads it on
	 * every Picasso fetch.
	 */
	public static final SettingSingle<Integer> METHOD = new SettingSingle<Integer>(SETTING_METHOD, METHOD1);
	public static boolean isMethod1(){
		return METHOD.Get().equals(METHOD1);
	}
	/** флаг инициализации */
	static boolean is_init = false;
	/** нужно проинициализировать биндер */
	public static void init(){
		// Only the first call creates both pending lists and binds the binder. build runs on every
		// call when the OS version exceeds 8, but returns the existing instance after the first
		// success.
		if (!is_init){
			list = new ArrayList<VovaImageLoader.DataImageLoad>();
			list_gif = new ArrayList<VovaImageLoader.DataGifLoad>();
			SettingHelper.Bind(binder);
			is_init = true;
			if (Utils.getOsVersion() > 8)
				build();
		}else{
			if (Utils.getOsVersion() > 8)
				build();
		}
	}
	
	/** проверяет и при необходимсоти скачиывет изображение
	 *  @param aUrl см 	{@link ImageHelp#IsExist(String)}
	 */
	static void putIfNeed(String aUrl){
		// Starts a download only when the url is neither stored nor downloading, so repeated calls
		// do not start a second transfer.
		if (!ImageHelp.IsExist(aUrl) && !ImageHelp.IsDownloading(aUrl)){
			ImageHelp.DownloadAndStore(aUrl);
		}
	}
	/** метод берёт скачанное изображение или скачивает его если нужно
	 * @param aUrl см {@link ImageHelp#Get(String)}
	 */
 	static Bitmap get(String aUrl) {
 		// A stored bitmap is returned at once. If a download is in flight, the method polls every
 		// 500 ms until it ends and then recurses, so the finished file is read from storage. With
 		// nothing in flight it downloads synchronously. Either way the calling thread blocks.
 		Bitmap aResult = ImageHelp.Get(aUrl);
 		if (aResult == null){
 			if (ImageHelp.IsDownloading(aUrl)){
 				while (ImageHelp.IsDownloading(aUrl))
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
 				aResult = get(aUrl);
 			}else{
 				aResult = ImageHelp.DownloadAndStore(aUrl);
 			}
 		}
 		return aResult;
 	}
	/** данные об загружаемых изображениях */
	static ArrayList<DataImageLoad> list;
	/** данные одной загрузки изображения */
	public static class DataImageLoad{
		/** флаг что надо кэшить изображение */
		boolean is_cached=false;
		/** url изображения */
		String url;
		/** виджет, куда встваляется иззображения */
		VovaImageView image;
		/** действие, которое необходимо совершить при нажатии */
		OnClickListener listener;
		/**
		 * Two loads are equal when they target the same view instance and the same url; otherwise
		 * Object.equals decides by identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof DataImageLoad){
				DataImageLoad l = ((DataImageLoad) o);
				if (l.image == image && l.url.equals(url))
					return true;
			}
			return super.equals(o);
		}
	}
	/** обработчика свообщений */
	static IBinder binder = new IBinder() {
		@Override
		public void handle(Integer id, Object aResult) {
			// On EVENT_GET every pending entry with the delivered url is removed. An entry whose
			// view tag still equals the url also gets the bitmap and its listener, or is made
			// unclickable when it has none.
			if (id.equals(ImageHelp.EVENT_GET)){
				try{
					DataImageDownload data = (DataImageDownload)aResult;
					for(int i=0;i<list.size();i++){
						DataImageLoad l = list.get(i);
						if (l.url.equals(data.url)){
							// Only entries that asked for caching put the bitmap into the memory
							// cache, and only when it is not there yet.
							if (l.is_cached && ImageHelper.getBitmapFromMemCache(data.url) == null)
								ImageHelper.addBitmapToMemoryCache(data.url, data.bitmap);
							if (l.image.getTag().toString().equals(data.url)){
								l.image.Set(data.bitmap, true);
								if (l.listener != null)
									l.image.setOnClickListener(l.listener);
								else l.image.setClickable(false);
							}
							// Stepping i back after removal keeps the loop from skipping the
							// element that shifts into slot i.
							list.remove(i--);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (id.equals(ImageHelp.EVENT_ERROR)){
				try{
					// On error, a view still tagged with the url is cleared and becomes a retry
					// button that calls Load with the same listener and cache flag; the pending
					// entry is dropped either way.
					final DataImageDownload data = (DataImageDownload)aResult;
					for (int i=0;i<list.size();i++){
						final DataImageLoad l = list.get(i);
						if (l.url.equals(data.url)){
							if (l.image.getTag().toString().equals(data.url)){
								l.image.Clear();
								l.image.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Load(l.image, data.url, l.listener,l.is_cached);
									}
								});
							}
							list.remove(i--);
						}
					}
				} catch (Exception e) {
				}
			}else if (id.equals(GifHelp.EVENT_GET)){
				try{
					// Gif results are matched against list_gif the same way; the fade from 0 to 1
					// over 300 ms runs only when the view reports it is animating.
					DataMovieDownload data = (DataMovieDownload)aResult;
					for(int i=0;i<list_gif.size();i++){
						DataGifLoad l = list_gif.get(i);
						if (l.url.equals(data.url)){
							if (l.gif.getTag().toString().equals(data.url)){
								l.gif.Clear();
								l.gif.Set(data.movie, l.is_crop);
								if (l.listener != null)
									l.gif.setOnClickListener(l.listener);
								if (l.gif.isAnimating()){
									l.gif.clearAnimation();
									AlphaAnimation anim = new AlphaAnimation(0f, 1f);
									anim.setDuration(300);
									l.gif.startAnimation(anim);
								}
							}
							list_gif.remove(i--);
						}
					}
				}catch (Exception e) {
				}
			}else if (id.equals(GifHelp.EVENT_ERROR)){
				try{
					// A failed gif leaves a retry click that calls the two-argument Load, so the
					// retry has no listener and cropping is on.
					final DataMovieDownload data = (DataMovieDownload)aResult;
					for (int i=0;i<list_gif.size();i++){
						final DataGifLoad l = list_gif.get(i);
						if (l.url.equals(data.url)){
							if (l.gif.getTag().toString().equals(data.url)){
								l.gif.Clear();
								l.gif.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Load(l.gif, data.url);
									}
								});
							}
							list_gif.remove(i--);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};
	
	/** данные об загружаемых gif */
	static ArrayList<DataGifLoad> list_gif;
	/** данные одной загрузки gif */
	public static class DataGifLoad{
		/** url изображения */
		String url;
		/** виджет, куда встваляется иззображения */
		VovaGifView gif;
		/** нужна ли обрезка */
		boolean is_crop;
		/** действие, которое необходимо совершить при нажатии */
		OnClickListener listener;
	}
	/** Загрузить gif с помощью {@link GifHelp}
	 * @param aImage виджет куда его вставлять
	 * @param aUrl ссылка на изображение */
	public static void Load(VovaGifView aImage,String aUrl){
		// Defaults: no click listener and cropping on.
		Load(aImage, aUrl, null, true);
	}
	/** Загрузить gif
	 * @param aImage виджет куда его вставлять
	 * @param aUrl ссылка на изображение
	 * @param aOnClickListener действие, которое необходимо совершить при нажатии */
	public static void Load(VovaGifView aImage,String aUrl,View.OnClickListener aOnClickListener,final boolean is_crop){
		// init must run first so that list_gif exists and the binder is bound before GetAsync can
		// report back.
		init();
		
		try {
			// A view already tagged with aUrl is loading or showing it, so the call returns
			// without restarting; a failing tag read is ignored.
			if (aImage.getTag() != null && aImage.getTag().toString().equals(aUrl))
				return;
		} catch (Exception e) {
		}
		aImage.Clear();
		// A cached gif is set at once and the tag is left as it was. Otherwise the view is tagged
		// with aUrl, so the binder can later tell whether the view still wants the result.
		if (GifHelp.IsCashed(aUrl)){
			aImage.Set(GifHelp.Get(aUrl),is_crop);
			if (aOnClickListener != null)
				aImage.setOnClickListener(aOnClickListener);
		}else{
			aImage.setTag(aUrl);
			DataGifLoad l = new DataGifLoad();
			l.url = aUrl;
			l.gif = aImage;
			l.is_crop = is_crop;
			l.listener = aOnClickListener;
			list_gif.add(l);
			GifHelp.GetAsync(aUrl);
		}
	} 
	
	/** Загрузить иконку с помощью {@link ImageHelp}
	 * @param aImage виджет куда его вставлять
	 * @param aUrl ссылка на изображение
	 * @param aOnClickListener действие, которое необходимо совершить при нажатии */
	public static void Load(VovaImageView aImage,String aUrl,View.OnClickListener aOnClickListener,boolean is_cached){
		init();
		
		try {
			if (aImage.getTag() != null && aImage.getTag().toString().equals(aUrl))
				return;
		} catch (Exception e) {
		}
		
		aImage.Clear();
		// A memory-cache hit sets the bitmap synchronously. A miss records the request in list and
		// asks ImageHelp for it; the outcome arrives through the binder's EVENT_GET or
		// EVENT_ERROR.
		Bitmap b = ImageHelper.getBitmapFromMemCache(aUrl);
		if (b != null){
			aImage.Set(b,true);
			if (aOnClickListener != null)
				aImage.setOnClickListener(aOnClickListener);
		}else{
			aImage.setTag(aUrl);
			DataImageLoad l = new DataImageLoad();
			l.url = aUrl;
			l.listener = aOnClickListener;
			l.image = aImage;
			l.is_cached = is_cached;
			list.add(l);
			ImageHelp.GetAsync(aUrl);
		}
	}
	/** Очистить кэш */
	public static void ClearCache(){
		LINKS.ClearCache();
	}
	
	
	/**
	 * volatile so that a thread seeing a non-null picasso in build's double check also sees Links
	 * assigned before it.
	 */
	static volatile Picasso picasso;

	/** список хэшей уже загруженных ссылок */
	public static class Strings extends ArrayList<Integer> implements Serializable,Externalizable{
		private static final long serialVersionUID = -832207333052678996L;
		/**
		 * Capped at the newest entries: while size exceeds 1000 the oldest are removed from the
		 * front, so after an add the list holds at most 1001 hashes.
		 */
		@Override
		public boolean add(Integer object) {
			while (size() > 1000)
				remove(0);
			return super.add(object);
		}
		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			for (Integer bb : this)
				output.writeInt(bb);
		}
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
			// writeExternal stores bare ints with no count, so ints are read until EOFException
			// marks the end.
			while (true) {
				try {
					add(input.readInt());
				} catch (EOFException e) {
					break;
				}
			}
		}
	}
	public static Integer SETTING_LINKS = 812245113;
	/**
	 * LINKS persists the hash list under SETTING_LINKS; Links is the in-memory instance build
	 * takes from it and that all Picasso routes share.
	 */
	public static SettingSingleDelayed<Strings> LINKS = new SettingSingleDelayed<Strings>(SETTING_LINKS, new Strings());
	public static Strings Links;
	
	/**
	 * Monitor for the double-checked creation in build.
	 */
	static Integer block = 1;
	
	
	/** Построить пикасо */
	public static Picasso build(){
		// Picasso gets a single-thread executor, so its own requests run one at a time. Links is
		// loaded from LINKS, or an empty list is saved when none is stored. LINKS.delay is set to
		// 10*1000, and all of this happens before picasso is published.
		if (picasso == null){
			synchronized (block) {
				if (picasso == null){
					Picasso p = new Picasso.Builder(ReaderApplication.Self()).executor(Executors.newSingleThreadExecutor()).build();
					if (Vova.IsLoging()){
						BAssert.log("picasso cache size " + LINKS.Get().size());
					}
					Links = LINKS.Get();
					if (Links == null){
						Links = new Strings();
						LINKS.Save(Links);
					}
					LINKS.delay=10*1000;
					picasso = p;
				}
			}
		}
		return picasso;
	}
	
	/**
	 * is_background_cicle is set while a background worker is running or scheduled; it and
	 * list_background are guarded by list_background's monitor.
	 */
	static boolean is_background_cicle = false;
	static ArrayList<String> list_background = new ArrayList<String>();
	public static void LoadPicassoBackground(String uri){
		LoadPicassoBackground(uri, false);
	}
	public static void ClearAllBackground(){
		// A running worker finishes its current url and then exits on the empty queue.
		synchronized (list_background) {
			list_background.clear();
		}
	}
	/** синхронно скачивает изображение в кэш пикассо, если оно ещё не загружалось */
	public static void LoadPicassoBackgroundSync(String uri){
		try{
			// A url whose hash is already in Links is skipped. Otherwise it is fetched on the
			// calling thread without the memory cache, and its hash is recorded only after a
			// non-null result. The lock recheck means concurrent callers add it once. Errors are
			// swallowed.
			int hc = uri.hashCode();
			build();
			if (!Links.contains(hc)){
				RequestCreator rc = build().load(uri);
				rc.skipMemoryCache();
				if(rc.get() != null)
					synchronized (Links) {
						if (!Links.contains(hc)){
							Links.add(hc);
							LINKS.Save();
						}
					}
			}
		}catch (Exception e){
		}
	}
	public static void LoadPicassoBackground(String uri,boolean is_priority){
		// Null urls are ignored. Priority urls go to the front of the queue, and a worker is
		// started only when none is marked running. Below OS 9, or without IS_PICASSO, ImageHelp
		// downloads in the background instead.
		if (uri == null)
			return;
		if (Utils.getOsVersion() >= 9 && IS_PICASSO){
			synchronized (list_background) {
				if (is_priority)
					list_background.add(0,uri);
				else
					list_background.add(uri);
				if (!is_background_cicle){
					is_background_cicle = true;
					execute_http("picasso background",new PicassoBackgroundThreadRunnable());
					
				}
			}
		}else{
			ImageHelp.DownloadBackground(uri);
		}
	}
		
	public static class PicassoBackgroundThreadRunnable implements ThreadRunnable<Bitmap>{
		@Override
		public void result(ThreadStatus aStatus, Bitmap aResult) {
			// A url queued after run found the queue empty would otherwise wait forever, so a new
			// worker is started under the lock if anything remains.
			synchronized (list_background) {
				is_background_cicle = false;
				if (list_background.size() > 0){
					is_background_cicle = true;
					execute_http("picasso background",new PicassoBackgroundThreadRunnable());
				}
			}
		}
		@Override
		public Bitmap run() {
			// Takes one url under the lock and removes every later copy of it, then fetches
			// outside the lock so producers are not held up by network work. Example: queue [a, b,
			// a] yields a and leaves [b].
			while (true) {
				String url;
				synchronized (list_background) {
					if (list_background.size() == 0)
						break;
					url = list_background.remove(0);
					while (list_background.remove(url)) {} // убираем дубли
				}
				if (url != null){
					try{
						BAssert.log("picasso background " + url);
						int hc = url.hashCode();
						build();
						if (!Links.contains(hc)){
							RequestCreator rc = build().load(url);
							rc.skipMemoryCache();
							if(rc.get() != null)
								synchronized (Links) {
									if (!Links.contains(hc)){
										Links.add(hc);
										LINKS.Save();
									}
								}
							// The 10 ms pause follows only fetch attempts for unseen hashes; known
							// urls are skipped without pausing.
							Thread.sleep(10);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	/**
	 * Picasso target that records the url hash in Links once a bitmap arrives and then recycles
	 * the bitmap, so the load only fills Picasso's cache; failures record nothing.
	 */
	static class MyTarget implements Target {
		int url;
		public MyTarget(int url) {
			this.url = url;
		}
		@Override
		public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
			synchronized (Links) {
				if (!Links.contains(url)) {
					Links.add(url);
					LINKS.Save();
				}
			}
			bitmap.recycle();
		}
		@Override
		public void onPrepareLoad(Drawable arg0) {
		}
		@Override
		public void onBitmapFailed(Drawable arg0) {
		}
	}
	/**
	 * Fetches on the calling thread, and exceptions yield null. Outside the Picasso route it falls
	 * back to get, which may block while ImageHelp downloads.
	 */
	public static Bitmap LoadPicassoSync(String uri){
		Bitmap b = null;
		if (Utils.getOsVersion() >= 9 && IS_PICASSO){
			try{
				if (Vova.IsLoging())
					BAssert.log("picasso sync " + uri);
				int hc = uri.hashCode();
				RequestCreator rc2 = build().load(uri);
				boolean contains = Links.contains(hc);
				rc2.skipMemoryCache();
				// The cache alone is read only under METHOD1 and only for a url already in Links.
				// METHOD2 never does.
				b = (isMethod1() && contains ? rc2.networkPolicy(NetworkPolicy.OFFLINE) : rc2).get(); // проверку на уже загруженное
				// Only a hash absent before the fetch is added, so repeated successful loads of
				// one url do not grow the list.
				if (b != null && !contains){
					synchronized (Links) {
						Links.add(hc);
						LINKS.Save();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			b = get(uri);
		}
		return b;
	}
	/**
	 * Unlike Load, there is no early return when the tag already equals uri, so a repeated call
	 * starts another fetch.
	 */
	public static void LoadPicasso(final VovaImageView image,final String uri,final OnClickListener listener,boolean is_cached){
		if (Utils.getOsVersion() >= 9 && IS_PICASSO){
			image.Clear();
			Bitmap b = ImageHelper.getBitmapFromMemCache(uri);
			if (b != null){
				image.Set(b,true);
				if (listener != null)
					image.setOnClickListener(listener);
			}else{
				image.setTag(uri);
				execute_http("picasso "+uri,new PicassoThreadRunnable(image, uri, listener, is_cached));
			}
		}else{
			Load(image, uri, listener, is_cached);
		}
	}
	/**
	 * run fetches off the calling thread and keeps the bitmap in aResult, and result applies it.
	 * The tag is compared before the fetch, after it and again in result, so a view rebound to
	 * another uri meanwhile never receives this bitmap.
	 */
	public static class PicassoThreadRunnable implements ThreadRunnable<Object>{
		Bitmap aResult;
		VovaImageView image;
		String uri;
		OnClickListener listener;
		boolean is_cached;
		public PicassoThreadRunnable(VovaImageView image,String uri,OnClickListener listener,boolean is_cached){
			this.image = image;
			this.uri = uri;
			this.listener = listener;
			this.is_cached = is_cached;
		}
		@Override
		public Object run() {
			try{
				if (image.getTag().toString().equals(uri)){
					aResult = LoadPicassoSync(uri);
					if (aResult != null && is_cached && ImageHelper.getBitmapFromMemCache(uri) == null)
						ImageHelper.addBitmapToMemoryCache(uri, aResult);
					// The view was rebound during the fetch; dropping aResult makes result do
					// nothing.
					if (!image.getTag().toString().equals(uri)){
						aResult = null;
						return null;
					}
					if (aResult != null){
						image.onAsyncSet(aResult);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void result(ThreadStatus aStatus, Object aR) {
			if (image.getTag().toString().equals(uri)){
				if (aResult != null){
					// On success image and listener are nulled after use. On failure the view gets
					// a retry click that calls LoadPicasso with the same arguments.
					image.Set(aResult, true);
					if (listener != null)
						image.setOnClickListener(listener);
					else 
						image.setClickable(false);
					image.onAnimate();
					if (image.isAnimating() && Utils.getOsVersion() > 15)
						A.fadein(image, 300, 0.5f, null);
					image = null;
					listener = null;
				}else{
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadPicasso(image, uri, listener,is_cached);
						}
					});
				}
			}
			// Cleared on every path so the runnable stops holding the bitmap.
			aResult = null;
		}
	}
	public static void LoadImageView(final ImageView image,final String uri,final OnClickListener listener,final boolean is_cached){
		if (Utils.getOsVersion() >= 9 && IS_PICASSO){
			// Resetting the tag and clickability first stops an older request for this view from
			// matching. A memory-cache hit then sets the bitmap; otherwise the view is tagged with
			// uri and fetched on a worker.
			image.setTag("");
			image.setClickable(false);
			Bitmap b = ImageHelper.getBitmapFromMemCache(uri);
			if (b != null){
				image.setImageBitmap(b);
				if (listener != null)
					image.setOnClickListener(listener);
			}else{
				image.setTag(uri);
				ThreadTransanction.execute_http("picasso " + uri, new ThreadRunnable<Bitmap>() {
					
					@Override
					public Bitmap run() {
						try {
							// Skip the fetch when the view was rebound before the worker started.
							if (!image.getTag().toString().equals(uri))
								return null;
							if (Vova.IsLoging())
								BAssert.log("picasso " + uri);
							RequestCreator rc = build().load(uri);
							rc.skipMemoryCache();
							int hc = uri.hashCode();
							boolean contains = Links.contains(hc);
							Bitmap b = (isMethod1() && contains ? rc.networkPolicy(NetworkPolicy.OFFLINE) : rc).get(); // проверку на уже загруженное
							if (b != null && !contains){
								synchronized (Links) {
									Links.add(hc);
									LINKS.Save();
								}
							}
							return b;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					public void result(ThreadStatus aStatus, Bitmap aResult) {
						// Caching happens before the tag check, so with is_cached the bitmap
						// enters the memory cache even if the view has moved on.
						if (aResult != null && is_cached && ImageHelper.getBitmapFromMemCache(uri) == null)
							ImageHelper.addBitmapToMemoryCache(uri, aResult);
						if (image.getTag().toString().equals(uri))
							if (aResult != null){
								image.setImageBitmap(aResult);
								
								if (listener != null)
									image.setOnClickListener(listener);
								else 
									image.setClickable(false);
								// Fade from 0 to 1 over 300 ms, only on OS versions above 15.
								if (Utils.getOsVersion() > 15){
									image.clearAnimation();
									AlphaAnimation anim = new AlphaAnimation(0f, 1f);
									anim.setDuration(300);
									image.startAnimation(anim);
								}
							}else{
								image.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										LoadImageView(image, uri, listener,is_cached);
									}
								});
							}
					}
				});
			}
		}else{
			// Below OS 9, or without IS_PICASSO, ImageHelper.Load handles the plain view.
			ImageHelper.Load(image, uri, null, listener,null);
		}
	}
}
