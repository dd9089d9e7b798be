/*
 * Caches downloaded text by URL in a process-wide HashMap, and every access synchronizes on the
 * map. Get answers from the map or fetches on a ThreadTransanction job through
 * VovaFast.StringFromUrl, and caches only non-null results. GetSync also checks a disk copy at
 * FileNameFromUrl("urls", url), downloads on a miss and saves new downloads there. IsCached checks
 * both the map and the disk.
 */
package dordanex;

import java.io.File;
import java.util.HashMap;

public class VovaStringDownloader {
	public static interface ICallback {		
		void post(String str);
	}
	
	static HashMap<String, String> map = new HashMap<String, String>();
	
	public static void Get(final String url,final ICallback callback){
		String cached;
		synchronized (map) {
			cached = map.get(url);
		}
		// On a hit the callback runs directly in the caller; on a failed download it is never
		// called.
		if (cached != null) {
			callback.post(cached);
		} else {
			ThreadTransanction.execute_http("get " + url, new ThreadTransanction.ThreadRunnable<String>() {

				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus, String aResult) {
					if (aResult != null) {						
						synchronized (map) {
							map.put(url, aResult);
						}
						callback.post(aResult);
					}
				}

				@Override
				public String run() {
					return VovaFast.StringFromUrl(url);
				}
			});
		}
	}
	
	public static boolean IsCached(final String url){
		boolean res;
		synchronized (map) {
			res = map.containsKey(url);
		}
		if (!res){
			// Checks the same file path that GetSync writes to.
			String cachefilename = VovaFast.FileNameFromUrl("urls", url);
			res = new File(cachefilename).exists();
		}
		return res;
	}
	
	public static String GetSync(final String url){
		String str = null;
		synchronized (map) {
			str = map.get(url);
		}
		if (str == null) {			
			String cachefilename = VovaFast.FileNameFromUrl("urls", url);
			File f = new File(cachefilename);
			if (f.exists()){
				str = VovaFast.StringFromFile(f);
			}
			// A missing or unreadable file falls through to a network fetch.
			if (str == null){				
				str = VovaFast.StringFromUrl(url);
				if (str != null)
					VovaFast.StringToFile(f, str);
			}
			if (str != null) {
				synchronized (map) {
					map.put(url, str);
				}
			}
		}
		return str;
	}
}
