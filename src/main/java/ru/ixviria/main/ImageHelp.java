/*
 * Download and GetAsync queue urls with one shared downloader, and set_downloading tracks the urls
 * still in flight. When the downloader fires its end or error event, binder drops the url from
 * that set. It then takes any bitmap the downloader left in map_one_moment, falls back to reading
 * the stored file, and posts EVENT_GET or EVENT_ERROR. A url already stored is decoded on a worker
 * thread and posted the same way. DownloadAndStore is the blocking path.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dordanex.ThreadTransanction;

/**
 * Images downloaded into a file cache by a FileDownloader; results come as EVENT_GET or
 * EVENT_ERROR with a DataImageDownload.
 */
public class ImageHelp {

	public static class DataImageDownload {
		public String url;
		public Bitmap bitmap;
		public DataImageDownload(String aUrl, Bitmap aBitmap) {
			url = aUrl;
			bitmap = aBitmap;
		}
	}

	public static boolean IS_NEED_VALIDALL = true;
	public static boolean IS_ENCODE_URL = true;
	public static boolean IS_OLD_KIND_DOWNLOADING = false;
	public static boolean IS_BYTE_CACHEBLE = false;
	public static boolean IS_SCALE_IF_BIG = true;
	public static boolean IS_PNG = false;
	public static Integer EVENT_GET = 613004201;
	public static Integer EVENT_ERROR = 613004202;
	/** bitmap just decoded by the downloader, by url hash, until its event takes it */
	public static Map<Integer, Bitmap> map_one_moment = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	static Set<String> set_downloading = Collections.synchronizedSet(new HashSet<String>());
	static FileDownloader downloader;

	/**
	 * The binder is registered only when the downloader is first created, so no events are handled
	 * until some method has called downloader().
	 */
	static synchronized FileDownloader downloader() {
		if (downloader == null) {
			downloader = new FileDownloader("imagehelp");
			downloader.is_imagedownloader = true;
			downloader.setDeleteOnClosing(IS_NEED_VALIDALL);
			SettingHelper.Bind(binder);
		}
		return downloader;
	}

	static SettingHelper.IBinder binder = new SettingHelper.IBinder() {
		@Override
		public void handle(Integer aEvent, Object aParam) {
			boolean is_end = aEvent.equals(downloader.EVENT_DOWNLOAD_END);
			if (is_end || aEvent.equals(downloader.EVENT_DOWNLOAD_ERROR)) {
				FileDownloader.DataDownload d = (FileDownloader.DataDownload) aParam;
				set_downloading.remove(d.url);
				// The entry is removed on error too, so a decoded bitmap never stays in the map;
				// on success a missing entry means the file is read from storage.
				Bitmap b = map_one_moment.remove(d.getHash());
				if (!is_end) {
					b = null;
				} else if (b == null) {
					b = Get(d.url);
				}
				post(d.url, b);
			}
		}
	};

	static void post(String aUrl, Bitmap aBitmap) {
		SettingHelper.Event(aBitmap != null ? EVENT_GET : EVENT_ERROR, new DataImageDownload(aUrl, aBitmap));
	}

	/** Queues the download; false when the file is already stored. An entry whose file is gone is fetched again. */
	static boolean Download(String aUrl, boolean is_priority) {
		FileDownloader.DataDownload d = new FileDownloader.DataDownload(aUrl);
		d.is_need_update = !downloader().GetFile(d).exists();
		// Only a download that was actually queued is marked in set_downloading, so IsDownloading
		// reports false for stored files.
		boolean result = is_priority ? downloader.DownloadFile(d) : downloader.DownloadFileBackground(d);
		if (result) {
			set_downloading.add(aUrl);
		}
		return result;
	}

	public static void GetAsync(final String aUrl) {
		// A false from Download means nothing was queued, so no downloader event will come;
		// instead the stored image is decoded on a worker thread and posted.
		if (!Download(aUrl, true)) {
			ThreadTransanction.execute("ImageHelp " + aUrl, new ThreadTransanction.ThreadRunnable<Bitmap>() {
				@Override
				public Bitmap run() {
					return Get(aUrl);
				}
				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus, Bitmap aResult) {
					post(aUrl, aResult);
				}
			});
		}
	}

	public static void DownloadBackground(String aUrl) {
		Download(aUrl, false);
	}

	/** The stored image, or null. */
	public static Bitmap Get(String aUrl) {
		FileDownloader.DataDownload d = new FileDownloader.DataDownload(aUrl);
		return downloader().IsFileExist(d) ? VovaFast.BitmapFromFile(downloader.GetFile(d)) : null;
	}

	/** Downloads on the calling thread; null on failure. */
	public static Bitmap DownloadAndStore(String aUrl) {
		// is_added records whether this call made the mark, so the finally clause leaves alone a
		// mark set by a queued download of the same url.
		boolean is_added = set_downloading.add(aUrl);
		try {
			FileDownloader.DataDownload d = downloader().DownloadSync(aUrl);
			Bitmap b = map_one_moment.remove(d.getHash());
			return b != null ? b : Get(aUrl);
		} finally {
			if (is_added) {
				set_downloading.remove(aUrl);
			}
		}
	}

	public static boolean IsExist(String aUrl) {
		return downloader().IsFileExist(aUrl);
	}

	public static boolean IsDownloading(String aUrl) {
		return set_downloading.contains(aUrl);
	}

	public static Bitmap getResizedBitmap(Bitmap aBitmap, int aWidth, int aHeight) {
		Bitmap result = Bitmap.createScaledBitmap(aBitmap, aWidth, aHeight, true);
		// createScaledBitmap returns the source itself when the size is unchanged, so the source
		// is recycled only when a new bitmap was made.
		if (result != aBitmap) {
			aBitmap.recycle();
		}
		return result;
	}
}
