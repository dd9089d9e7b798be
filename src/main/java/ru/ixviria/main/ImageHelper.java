/*
 * Loads bitmaps for ImageViews from three tiers consulted in order: a disk cache keyed by
 * getFileName's hash of the URL, bundled assets under images/ with that same name, and finally an
 * HTTP download that is written back to the disk cache. Load stamps the view with a request tag
 * and hands an ImageLoadCallback to ThreadTransanction, and that callback's run calls LoadImage. A
 * separate in-memory LruCache, weighted by bitmap bytes, is offered to callers. The disk cache is
 * opened lazily and dropped by Clean or ClearAll, so the next access reopens it.
 */
package ru.ixviria.main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import dordanex.ProjectRelations;
import dordanex.API8;
import dordanex.DiskLruCache;
import dordanex.HttpJob;
import dordanex.HttpLoader;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.Vova.Utils;

@SuppressWarnings("deprecation")
public class ImageHelper {
        
        /**
         * ImageLoadCallback.run consults this flag. When it is false, only images already in the
         * disk cache are loaded, unless the user has tapped retry.
         */
        public static boolean isDownloadImage () {
                return ProjectRelations.isDownloadImage();
        }

        /**
         * Reads the whole asset into memory through 8 KB buffers and decodes it with the shared
         * options from Utils.getOptions(). A missing or unreadable asset ends in the IOException
         * handler and yields null.
         */
        public static Bitmap GetAssetsImage(String fname) {
                try {
                        BufferedInputStream target_is = new BufferedInputStream(
                                        ReaderApplication.Self().getAssets().open(fname),
                                        8 * 0x400);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BufferedOutputStream target = new BufferedOutputStream(stream, 8 * 0x400);
                        HttpJob.IoUtils.copy(target_is, target);
                        // Flushing before toByteArray pushes the buffered tail into the byte
                        // stream; without it the last bytes could be missing.
                        target.flush();
                        byte[] result = stream.toByteArray();

                        target.close();
                        stream.close();
                        target_is.close();
                        return BitmapFactory.decodeByteArray(result, 0, result.length,
                                        Utils.getOptions());
                } catch (IOException e) {
                }
                return null;
        }

        /**
         * Hooks for a caller of Load. post may replace the bitmap before display; is_old is true
         * when the view has been given a newer request since this one, and a null return for the
         * current request sends it down the error path. onError fires when the current request
         * ends without a bitmap, and onTry fires when the user taps to retry.
         */
        public interface OnBitmapLoaded  {
                Bitmap post (ImageView mTarget, Bitmap aResult, boolean is_old);
                void onError();
                void onTry();
        }
        /**
         * 50 MiB, i.e. 52,428,800 bytes, passed to DiskLruCache.openCache as its size limit.
         */
        static final private int DISK_CACHE_SIZE = 1024 * 1024 * 50;
        /**
         * Shared disk cache opened on first use by mDiskCache. It is null until then, after Clean
         * or ClearAll, or when opening failed.
         */
        private static DiskLruCache diskCache = null;

        public static void Load(ImageView mTarget,  String source, OnBitmapLoaded event, View.OnClickListener listener, Integer placeholder) {
                // The random tag in 0..9999 marks the latest request for this view. The callback
                // compares it with the view's tag both before loading and before displaying, so a
                // view reused for another URL ignores the older result.
                int i =(int) (Math.random() * 10000);
                mTarget.setTag(i);
                mTarget.setVisibility(View.VISIBLE);
                if (placeholder != null) {
                        mTarget.setBackgroundColor(0x10000000);
                        mTarget.setImageResource(placeholder);
                        
                }
                
                ThreadTransanction.ThreadRunnable<Bitmap> callback = new ImageLoadCallback (mTarget, event, i, listener, source, placeholder);
                
                ThreadTransanction.execute_http("Get image " + source ,callback);
        }
        
        /**
         * Flushes the disk cache off the calling thread; opening the cache here also creates the
         * images directory. A null cache from a failed open is skipped.
         */
        public static void Init () {
            ThreadTransanction.execute(new Runnable () {

                @Override
                public void run() {
                    DiskLruCache cache = mDiskCache();
                    if (cache != null)
                            cache.flushCache(5);
                }});
                    
        }
        static Resources res;
        
        
        /**
         * Looks in bundled assets under images/ using the same hashed name as the disk cache key,
         * so an asset is found only if it is named by getFileName's output. Any failure gives
         * null.
         */
        public static Bitmap AssetsCashe(String imagesource) {
                Bitmap result = null;
                try {
                        result = GetAssetsImage("images/" +  getFileName(imagesource));
                } catch (Exception e) {

                }
                
                return result;
        }
	/**
	 * Hashed names of images LoadImage is fetching right now. Every access synchronizes on the
	 * list itself, so two threads never fetch the same file at once.
	 */
	static ArrayList<String> list_in_job = new ArrayList<String>();
	/**
	 * Returns the bitmap from the disk cache, else from assets, else from a download that is then
	 * stored on disk. Returns null when all three fail.
	 */
	static public Bitmap LoadImage(String imagesource) {
		Bitmap result = null;
		try {
		        String file_cashe = getFileName(imagesource);
		        // wait while another thread is loading the same image
		        while (true) {
		                synchronized (list_in_job) {
		                        // The loop re-checks without sleeping until the key is free, then
		                        // claims it inside the same lock, so the check and the add are
		                        // atomic.
		                        if (!list_in_job.contains(file_cashe)) {
                                                list_in_job.add(file_cashe);
                                                break;
		                        }
		                }
		        }
                        try {
                                // An exception from the disk read, including one from a null
                                // cache, is treated as a miss.
                                result = mDiskCache().get(file_cashe);
                        } catch (Exception e) {
                        }
                        if (result == null) {
                                result = AssetsCashe (imagesource);
                        }
                        if (result == null) {
                                result = DownloadImage(imagesource);
                                // If the disk cache is null, the put throws. That skips the
                                // release below and lands in the outer handler.
                                if (result != null) 
                                mDiskCache().put(file_cashe, result);
                        }
                        synchronized (list_in_job) {
                                list_in_job.remove(file_cashe);
                        }
                        
		} catch (Exception e) {
		    // Releases the claim taken above so waiting threads are not stuck forever. The
		    // contains check covers a failure that happened before the key was added.
		    String file_cashe = getFileName(imagesource);
		    synchronized (list_in_job) {
		        if (list_in_job.contains(file_cashe))
                            list_in_job.remove(file_cashe);
		    }
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Prepares an image without decoding it. Returns true when a fetch is already running, the
	 * file is already on disk, or putLink succeeds for this URL. A null source or any exception
	 * gives false.
	 */
	static public boolean LoadImageIfNeed(String imagesource) {
	    boolean result = false;
		try {
		    if (imagesource != null) {
		        String file_cashe = getFileName(imagesource);
		        synchronized (list_in_job) {
		            result = list_in_job.contains(file_cashe);
		        }
		        if (!result)
		            result = mDiskCache().containsKey(file_cashe);
                        if (!result)
                                result = mDiskCache().putLink(file_cashe, imagesource);

		    }
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Fetches the raw bytes with HttpLoader.GetBytes and decodes them. Any failure prints the
	 * stack trace, logs the URL through BAssert and returns null.
	 */
	public static Bitmap DownloadImage(String URL) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			byte[] b = HttpLoader.GetBytes(URL);
			
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, Utils.getOptions());
		} catch (Exception e) {
			e.printStackTrace();
			ThreadTransanction.BAssert.log("" + URL);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
        /**
         * Makes sure the images directory under Vova.DB_EXTERNAL_PATH() exists on every call, then
         * opens the cache once and reuses it. If openCache throws, this returns null and tries
         * again on the next call.
         */
        public static DiskLruCache mDiskCache() {
                File cacheDir;
                
                cacheDir = new File(Vova.DB_EXTERNAL_PATH() + "images/");
                try {
                        cacheDir.mkdirs();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                if (diskCache == null)
                  try {
                          diskCache = DiskLruCache
                                          .openCache(ReaderApplication.Self(),cacheDir, (long) DISK_CACHE_SIZE);
                  } catch (Exception e) {
                          
                  }
                  if (!cacheDir.exists()) {
                          cacheDir.mkdir();
                  }
                return diskCache;
        }
        /**
         * Flushes with the given argument, then drops the reference so the next mDiskCache call
         * reopens the cache from disk.
         */
        public static void Clean(int time_in_next_hour) {
                DiskLruCache cache = mDiskCache();
                if (cache != null)
                        cache.flushCache(time_in_next_hour);
                diskCache = null;
        }
        /**
         * Clears the cache contents and drops the reference, so later calls get a freshly opened
         * cache.
         */
        static public void ClearAll() {
        
                DiskLruCache cache = mDiskCache();
                if (cache != null)
                        cache.clearCache();
                diskCache = null;
        }
        /**
         * Uses the large memory class only when the app requests a large heap and the OS is
         * Honeycomb or later. For a 64 MB class the result is 64*1024*1024/7 = 9,586,980 bytes.
         */
        static int calculateMemoryCacheSize(Context context) {
                ActivityManager am = ((ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE));
                boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                int memoryClass = am.getMemoryClass();
                if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        memoryClass = am.getLargeMemoryClass();
                }
                // Target ~15% of the available heap.
                return 1024 * 1024 * memoryClass / 7;
        }
        /**
         * Discards the current memory cache and every bitmap in it, then builds a new one sized
         * from the current memory class.
         */
        public static void newMemoryCache() {
                memoryCache = null;
                mMemoryCache ();
        }
        @TargetApi(5)
        public static android.support.v4.util.LruCache<String, Bitmap> mMemoryCache() {
                // Created lazily with the byte budget from calculateMemoryCacheSize. Later calls
                // return the same instance until newMemoryCache resets it.
                if (memoryCache == null) {
                    int cacheSize = calculateMemoryCacheSize(ReaderApplication.Self());
                    memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {

                                    @Override
                                    protected int sizeOf(String key, Bitmap bitmap) {
                                            // The cache size will be measured in bytes rather than
                                            // number of items.
                                            return API8.getSizeInBytes(bitmap);
                                    }
                            };
                }
                return memoryCache;
        }
        public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
                mMemoryCache().put(key, bitmap);
        }
        /**
         * A recycled or zero-sized bitmap counts as absent: it is evicted and null is returned, so
         * callers never get a bitmap that cannot be drawn.
         */
        public static Bitmap getBitmapFromMemCache(String key) {
                Bitmap b = mMemoryCache().get(key);
                if (b != null) {
                        if (b.isRecycled() || b.getWidth() <= 0 || b.getHeight() <= 0) {
                                b = null;
                                mMemoryCache().remove(key);
                        }
                }
                return b;
        }
        public static void removeBitmapFromMemCache(String key) {
                mMemoryCache().remove(key);
        }
        private static String mFolderPath = null;
        public static String GetFullPath() {
            
                String fullPath =  "file://" +  Vova.DB_EXTERNAL_PATH() + getArticleFolderPath() + "/";
                return fullPath;
        }
        /**
         * Returns false when the disk cache could not be opened; otherwise asks the cache about
         * the URL's hashed name.
         */
        public static boolean IsExist(String url) {
        
                DiskLruCache cache = mDiskCache();
                return cache != null && cache.containsKey(getFileName(url));
        }
        /**
         * Bitmap memory cache, created by mMemoryCache and replaced by newMemoryCache.
         */
        static private LruCache<String, Bitmap> memoryCache = null;

        /**
         * Maps a URL to its cache file name with FileDownloader.makeSHA1Hash. If hashing throws,
         * it falls back to the decimal String.hashCode, which may be negative.
         */
        public static String getFileName(String url) {

                String photo_file_name = "";

                try {
                        photo_file_name = FileDownloader.makeSHA1Hash(url);
                } catch (Exception e1) {
                        e1.printStackTrace();
                        photo_file_name = "" + url.hashCode();
                }

                return photo_file_name;
        }
        /**
         * Returns the folder name, set to images on the first call and kept in mFolderPath after
         * that.
         */
        public static String getArticleFolderPath() {
            if (mFolderPath == null) {
                 mFolderPath = "images";
            }
                return mFolderPath;
        }
}
