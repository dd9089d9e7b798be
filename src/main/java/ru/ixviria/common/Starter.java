package ru.ixviria.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import ru.ixviria.activity.ActivityPhotoViewer;

/**
 * Opens links, the photo viewer, videos and the system share chooser. A failed launch is printed
 * and opens nothing.
 */
public class Starter {

	static void Start(Context context, Intent intent) {
		try {
			// NEW_TASK lets a context that is not an Activity start it.
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void OpenWeb(Context context, String url) {
		Start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	static void Gallery(Context context, ActivityPhotoViewer.DataGallery gallery) {
		ActivityPhotoViewer.SetCurrentGallery(gallery);
		Start(context, new Intent(context, ActivityPhotoViewer.class));
	}

	/**
	 * A url with ".gif" in it is played as a GIF, as ImageItem does.
	 */
	public static void ImageView(Context context, String url) {
		Gallery(context, new ActivityPhotoViewer.DataGallery(url, url.contains(".gif")));
	}

	/**
	 * descr may be null (no descriptions) or hold one per url.
	 */
	public static void ImagesView(Context context, int current, ArrayList<String> urls, ArrayList<String> descr) {
		Gallery(context, new ActivityPhotoViewer.DataGallery(current, urls, descr));
	}

	/**
	 * Hands the video to whichever player handles video urls.
	 */
	public static void VideoView(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		Start(context, intent);
	}

	public static void ShareToOtherApps(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		Start(context, Intent.createChooser(intent, null));
	}
}
