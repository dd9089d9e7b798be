/*
 * Wraps Android calls that appeared in particular API levels, with each static method tagged with
 * the level it targets, so callers reach newer framework features from one place. It covers bitmap
 * sizing and thumbnails, a popup menu, system UI visibility flags, list overscroll, widget intent
 * templates, WebView DOM storage and the per-app memory class. The system UI setters swallow any
 * exception. setShowNavHandler passes its getter to API_additional, which builds the visibility
 * listener.
 */
package dordanex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.VideoView;

import ua.com.belrolia.R;

public class API8 {

	/**
	 * Returns the byte count of the bitmap's pixel buffer, a call available from API 12.
	 */
	@TargetApi(12)
	public static int getSizeInBytes(Bitmap b) {
		return b.getByteCount();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(11)
	public static void setPopup(ImageView icon_menu, final Activity activity) {
		icon_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is anchored to the clicked view. Its menu is filled by the activity's
				// onPrepareOptionsMenu, so it shows the items the activity prepares for its
				// options menu.
				PopupMenu pp = new PopupMenu(activity, v);
				pp.getMenuInflater();
				activity.onPrepareOptionsMenu(pp.getMenu());
				pp.show();
			}

		});
	}

	@TargetApi(8)
	public static Bitmap getImage(String path) {
		// Takes a frame of the video at MINI_KIND thumbnail size; the framework returns null when
		// no frame can be extracted.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MINI_KIND);
		return bitmap;
	}

	@TargetApi(8)
	public static Bitmap getImageFromBitmap(String path, int w, int h) {
		// Decodes the whole file at full size, then scales and centre-crops it to exactly w by h,
		// so the full image is held in memory briefly.
		Bitmap img = BitmapFactory.decodeFile(path);
		img = ThumbnailUtils.extractThumbnail(img, w, h);
		return img;
	}

	@TargetApi(8)
	public static Bitmap getImageFromBitmap(Bitmap img, int w, int h) {
		img = ThumbnailUtils.extractThumbnail(img, w, h);
		return img;
	}

	@TargetApi(8)
	public static String getDCIM() {
		return Environment.DIRECTORY_DCIM;
	}

	@TargetApi(5)
	public static void setVideoView(VideoView sv) {
		// Draws the video surface above the window so other views do not cover it.
		sv.setZOrderOnTop(true);
	}

	@TargetApi(14)
	public static void setHideNav(View root) {
		// Any exception from the visibility call is swallowed, so the call does nothing where it
		// is unsupported.
		try {
			root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);																								
        } catch (Exception e) {
        }
	}
	@TargetApi(14)
	public static void setLowProfile(View root, boolean lowProfile) {
		
		try {
			if(lowProfile)
	            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	        else
	        	root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } catch (Exception e) {
        }
	}

	@TargetApi(14)
	public static void setShowNav(View root) {
		try {
		    // Sets only the fullscreen flag, which replaces any flag set earlier, such as
		    // hide-navigation.
		    root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
        }
	}

	public interface IMediaControllerGetter
	{
		public MediaController Get();
	}
	
	@TargetApi(14)
	public static void setShowNavHandler(View root, IMediaControllerGetter method) {
		try {
			// The listener from API_additional shows or hides whatever controller method returns
			// as the system bars change.
			root.setOnSystemUiVisibilityChangeListener(API_additional.getSU(method));
		} catch (Exception e) {
		}
		
	}

	@TargetApi(9)
	public static void setOverScrollNever(AbsListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@TargetApi(11)
    public static void setPendingIntentTemplate(RemoteViews updateViews, int listviewWidget,
            PendingIntent pending) {
		updateViews.setPendingIntentTemplate(R.id.listview_widget, pending);
	}

	@TargetApi(7)
    public static void setDomStorageEnabled(WebSettings webSettings, boolean b) {
		webSettings.setDomStorageEnabled(b);
	}
	
	@TargetApi(5)
    public static int getMemoryClass() {
		try {
	        // Reads the memory class in megabytes from the ActivityManager service. If the lookup
	        // throws, the trace is printed and 3 is returned.
	        return ((ActivityManager)ReaderApplication.Self().getSystemService(  "activity")).getMemoryClass();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return 3;
    }
}
