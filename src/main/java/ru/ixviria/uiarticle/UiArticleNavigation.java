/*
 * Keeps a persisted map from a token to a DataNav record holding part type, part and comment id,
 * stored in a SettingHelper setting under SETTING_KEYS. WaitingFor stores an entry and saves it,
 * and Get reads an entry back. Remove deletes an entry, saving only when one existed, and
 * RemoveDelayed runs that removal ten seconds later.
 */
package ru.ixviria.uiarticle;

import android.os.Handler;

import java.io.Serializable;
import java.util.HashMap;

import ru.ixviria.main.SettingHelper;

public class UiArticleNavigation {

	public static Integer SETTING_KEYS = 14922235;

	public static SettingHelper.SettingSingle<HashMap<String, DataNav>> KEYS = new SettingHelper.SettingSingle<HashMap<String,DataNav>>(SETTING_KEYS,new HashMap<String, DataNav>());

	public static void RemoveDelayed(final String token) {
		// The Handler is bound to the calling thread's Looper, so RemoveDelayed must be called
		// from a thread that has one.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Remove(token);
			}
		}, 10000);
	}

	public static void Remove(String token) {
		DataNav r = KEYS.Get().remove(token);
		if(r!=null){
			KEYS.Save();
		}
	}

	public static class DataNav implements Serializable {
		private static final long serialVersionUID = 7161279786293337591L;
		public String part_type;
		public String part, comment_id;
	}

	public static DataNav Get(String token) {
		DataNav r = KEYS.Get().get(token);
		return r;
	}

	public static void WaitingFor(String token, String part_type, String part, String comment_id) {
		DataNav n = new DataNav();
		n.part_type = part_type;
		n.part = part;
		n.comment_id = comment_id;
		
		KEYS.Get().put(token, n);
		KEYS.Save();
	}
}
