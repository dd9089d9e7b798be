/*
 * Builds and posts status-bar notifications for pushed messages, titled with the app name and
 * showing the message as ticker and body. SendID opens ActivityOneArticle with an article deep
 * link, and SendUrl opens a URL in whatever app handles ACTION_VIEW. Both use the hash of the id
 * or url as the notification id and as the PendingIntent request code.
 */
package ua.com.belrolia.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.belrolia.reader3.activity.ActivityOneArticle;
import ru.ixviria.main.Q;
import ru.ixviria.main.ReaderApplication;

import ua.com.belrolia.R;

public class Notification {

	public static void SendID(String message, String id) {

		// Serves as notification id and request code: a repeat push for the same id replaces the
		// earlier notification, and different ids keep separate PendingIntents so one article's
		// extras do not overwrite another's. A null id throws here.
		int NOTIFY_ID = id.hashCode();

		NotificationManager mNotificationManager = (NotificationManager) ReaderApplication.Self()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_notify;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		android.app.Notification notification = new android.app.Notification(icon, tickerText, when);

		Context context = ReaderApplication.Self();
		CharSequence contentTitle = Q.getStr(R.string.app_name);
		CharSequence contentText = tickerText;
		Intent notificationIntent = new Intent(context, ActivityOneArticle.class);
		notificationIntent.putExtra("link", ShemeUtil.SHEME + "://" + "article" + "?id=" + id);
		notificationIntent.putExtra("method", "PushOutside");
		// The PendingIntent starts the activity from the application context, outside any existing
		// task, so NEW_TASK is required; CLEAR_TOP drops activities stacked above an existing
		// ActivityOneArticle.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, notificationIntent,
				0);

		// Removes the notification once the user taps it.
		notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	public static void SendUrl(String message, String url) {
		// Same slot rule as SendID but keyed by url; a null url throws here.
		int NOTIFY_ID = url.hashCode();

		NotificationManager mNotificationManager = (NotificationManager) ReaderApplication.Self()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_notify;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		android.app.Notification notification = new android.app.Notification(icon, tickerText, when);

		Context context = ReaderApplication.Self();
		CharSequence contentTitle = Q.getStr(R.string.app_name);
		CharSequence contentText = tickerText;
		// Tapping hands the url to any app that handles ACTION_VIEW for its scheme.
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, notificationIntent,
				0);

		notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		mNotificationManager.notify(NOTIFY_ID, notification);

	}
}
