package ru.belrolia.reader3.banner;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import dordanex.DiskLruCache;
import dordanex.HttpJob;
import dordanex.HttpLoader;
import dordanex.Vova;

/**
 * A banner picture, loaded when it is built: from the image disk cache, else downloaded from
 * the banner's image base url and cached there. A GIF is also kept as a Movie.
 */
public class BannerImage {

	public static final int SMALL = 1;
	public static final int BIG = 2;
	public static final int LAUNCH = 3;

	private Bitmap mBitmap;
	private Movie mMovie;

	public BannerImage(final String aName, final String aImgBaseUrl, final int aKind) {
		load(url(aName, aImgBaseUrl));
	}

	/**
	 * Reads an <img src="..."/> tag of a "<body>" banner.
	 */
	public BannerImage(final XmlPullParser aSource, final String aImgBaseUrl) {
		load(url(aSource.getAttributeValue(null, "src"), aImgBaseUrl));
	}

	public static boolean isExist(final String aName, final String aImgBaseUrl) {
		return Vova.ImageHelper.IsExist(url(aName, aImgBaseUrl));
	}

	/**
	 * A name without "http" is relative to the image base, as for banner video links.
	 */
	private static String url(final String aName, final String aImgBaseUrl) {
		return aName.contains("http") ? aName : aImgBaseUrl + aName;
	}

	private void load(final String aUrl) {
		final DiskLruCache cache = Vova.ImageHelper.mDiskCache();
		final String key = Vova.ImageHelper.getFileName(aUrl);
		byte[] data = null;
		if (cache.containsKey(key)) {
			try (FileInputStream in = new FileInputStream(cache.GetFilePath(key))) {
				data = HttpJob.IoUtils.readWholeBytes(in);
			} catch (IOException e) {
				e.printStackTrace();
				data = HttpLoader.GetBytes(aUrl);
			}
		} else {
			data = cache.putLinkWithResult(key, aUrl);
			// The cache refuses writes when it is full or the disk is low; the picture is still shown.
			if (data == null) {
				data = HttpLoader.GetBytes(aUrl);
			}
		}
		if (data != null) {
			mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (new String(data, 0, Math.min(3, data.length)).equals("GIF")) {
				mMovie = Movie.decodeByteArray(data, 0, data.length);
			}
		}
	}

	public boolean IsMovie() {
		return mMovie != null;
	}

	public Movie movie() {
		return mMovie;
	}

	public Bitmap bitmap() {
		return mBitmap;
	}
}
