/*
 * Receives push broadcasts and turns each one into a status-bar notification through Notification.
 * onReceive reads the title, article_id, type and url extras and picks the article path or the url
 * path by type. A separate static list of DataArticle, backed by a SettingHelper setting, can be
 * searched by id.
 */
package ua.com.belrolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import dordanex.ThreadTransanction;

import ru.belrolia.reader3.data.DataArticle;
import ru.ixviria.main.SettingHelper;

public class GCMReceiver extends BroadcastReceiver {

	static Integer SETTING_LIST = 72349167;
	static SettingHelper.SettingSingle<ArrayList<DataArticle>> LIST = new SettingHelper.SettingSingle<ArrayList<DataArticle>>(
			SETTING_LIST, new ArrayList<DataArticle>());

	/**
	 * Linear scan that returns the first article whose id equals the argument, or null if none
	 * matches or the list is empty.
	 */
	static DataArticle get(String id) {
		DataArticle r = null;
		for (DataArticle item : LIST.Get()) {
			if (item.id.equals(id)) {
				r = item;
				break;
			}
		}
		return r;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ThreadTransanction.BAssert.log("GCM *****************************");
		// With no extras getExtras() returns null, and a null id or url makes Notification throw;
		// the exception is caught and printed here, so a malformed message only prints a stack
		// trace.
		try {
			String message = intent.getExtras().getString("title");
			String article_id = intent.getExtras().getString("article_id");
			String type = intent.getExtras().getString("type");
			String url = intent.getExtras().getString("url");

			// A null type or "article" goes to SendID, "url" goes to SendUrl, and any other type
			// produces no notification.
			if (type != null && !type.equals("article")) {
				if (type != null && type.equals("url")) {
					ThreadTransanction.BAssert.log("GCM " + "" + message + " " + url + " ");
					Notification.SendUrl(message, url);
				}
			} else {
				ThreadTransanction.BAssert.log("GCM " + "" + article_id + " " + message + " ");
				Notification.SendID(message, article_id);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
