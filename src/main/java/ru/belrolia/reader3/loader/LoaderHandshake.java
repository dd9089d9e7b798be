/*
 * Keeps the app's handshake record: fetches it over HTTP as JSON, validates it, and persists it in
 * the single setting slot HANDSHAKE, which GetData, GetDatas and GetLocalSettings all read.
 * GetFromNet opens the loader URL plus Loader.GetLinkParams with 15-second timeouts and fills a
 * DataHandshake in place. GetUpdateSettingsAsync runs that fetch on a worker thread, applies and
 * saves the result when it is new or forced, reports failures through SettingHelper.Event, and
 * reschedules itself a minute later. The is_update flag lets only one background fetch run at a
 * time.
 */
package ru.belrolia.reader3.loader;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import dordanex.AbstractLoader;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.SettingHelper;

public class LoaderHandshake extends AbstractLoader<DataHandshake> {
	
	
	/**
	 * Key of the setting slot backing HANDSHAKE.
	 */
	static Integer SETTING_HANDSHAKE = 0x17fd315c;
	public static SettingHelper.SettingSingle<DataHandshake> HANDSHAKE = new SettingHelper.SettingSingle<DataHandshake>(SETTING_HANDSHAKE);

	/**
	 * Set when a background fetch starts and cleared in its result; new requests and the delayed
	 * re-poll are skipped while it is set.
	 */
	boolean is_update = false;
	
	public LoaderHandshake() {
		
		super("handshake", Loader.HANDSHAKE, "handshake", null, false);
		
	}
	
	@Override
	public Class getParameterClass() {
		return DataHandshake.class;
	}
	
	/**
	 * Requires datetime, feed_groups and sources to be non-null; any exception counts as invalid.
	 */
	public boolean IsValid(DataHandshake data)
	{
		try
		{
			if (data == null) return false;
			if (data.datetime == null) return false;
			if (data.feed_groups == null) return false;
			if (data.sources == null) return false;
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fetches on the calling thread; only a valid result is saved, otherwise null is returned and
	 * the stored handshake stays unchanged.
	 */
	public DataHandshake GetSettingsFromWeb()
	{
		DataHandshake data = new DataHandshake();
		GetFromNet(data);
		if (IsValid(data))
		{
			SaveData(data);
		} else data = null;
		return data;
	}
	
	public DataHandshake GetLocalSettings()
	{
		return HANDSHAKE.Get();
	}
	
	@Override
	public DataHandshake GetData(String id) {
		return HANDSHAKE.Get();
	}
	
	@Override
	public ArrayList<DataHandshake> GetDatas() {
		ArrayList<DataHandshake> data = new ArrayList<DataHandshake>();
		DataHandshake hs = HANDSHAKE.Get();
		if (hs != null)
		{
			data.add(hs);
		}
		return data;
	}
	
	@Override
	public void SaveData(DataHandshake data) {
		HANDSHAKE.Save(data);
	}
	
	@Override
	protected void SaveDatas(ArrayList<DataHandshake> datas) {
		// Ignores the list and calls HANDSHAKE.Save() without an argument.
		HANDSHAKE.Save();
	}

	/**
	 * Errors are logged and swallowed, so data may be left partly filled; callers rely on IsValid
	 * to reject it.
	 */
	private void GetFromNet(final DataHandshake data)
	{
		try
		{
			String url_ = getUrl() + "?" + Loader.GetLinkParams();
			
			ThreadTransanction.BAssert.log(url_);
			
		    URL url = new URL(url_);
		             
		    URLConnection connection;

		    connection = url.openConnection();
		             
		    int t_c = 15000;
		    int t_r = 15000;
		    connection.setConnectTimeout(t_c);
		    connection.setReadTimeout(t_r);
		    connection.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());

		    connection.connect();
		    BufferedInputStream in = new BufferedInputStream(connection.getInputStream(), 4096);

		    try
		    {
		    	Vova.XMLExtension.VovaJSONparser.Parse(data, in);
		    } finally
		    {
		    	// Closed in finally so the stream is released even when parsing throws.
		    	in.close();
		    }

		} catch (Exception e)
		{
			ThreadTransanction.BAssert.log("error load handshake " + e);
		}
	}
	
	public void GetUpdateSettingsAsync()
	{
		GetUpdateSettingsAsync(false);
	}
	
	public void GetUpdateSettingsAsync(final boolean is_changed_lang)
	{
		// When Loader has a registered handshake loader, only that instance may poll; any other
		// instance returns here.
		if (Loader.Self() != null && Loader.Self().GetHandshakeLoader() != null)
			if (Loader.Self().GetHandshakeLoader() != this) return;
		if (is_update) return;
		is_update = true;
		ThreadTransanction.ThreadRunnable<DataHandshake> runner = new ThreadTransanction.ThreadRunnable<DataHandshake>() {

			@Override
			public DataHandshake run() {
				try
				{
					if (Loader.Self() == null) return null;
					// Current settings are saved, if loaded, before the fetch starts.
					if (Loader.Self().GetSettings().IsLoaded())
					{
						Loader.Self().GetSettings().Save();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// After a language change the fetch waits one second first.
				if (is_changed_lang) try { Thread.sleep(1000); } catch (InterruptedException e1) { e1.printStackTrace(); }
				DataHandshake data = new DataHandshake();
				GetFromNet(data);
				if (data == null) data = null;
				else if (!IsValid(data))
				{
					data = null;
				}
				return data;
			}

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, DataHandshake result) {
				// Ignored unless is_update is still set. A null result or a missing current
				// handshake raises the error event. Otherwise the result is applied only on a
				// language change, a new datetime, or non-empty EXTRAPARAMS_STRING; e.g. same
				// datetime and empty extras apply nothing. The old handshake is captured before
				// SetHandshake so UpdatedHandshake gets both.
				if (is_update)
				{
					is_update = false;
					if (result == null || Loader.Self() == null || Loader.Self().GetHandshake() == null)
					{
						SettingHelper.Event(S.EVENT_HANDSHAKE_ERROR, null);
					} else if (is_changed_lang || !result.datetime.equals(Loader.Self().GetHandshake().datetime) || !Loader.EXTRAPARAMS_STRING.equals(""))
					{
						DataHandshake old = Loader.Self().GetHandshake();
						Loader.Self().SetHandshake(result);
						Loader.Self().UpdatedHandshake(old, result);
						SaveData(result);
					}
					if (Loader.Self() != null)
					{
						// poll for handshake updates again in a minute
						Handler delay = new Handler();
						// This Handler binds to the current thread's Looper; the re-poll passes
						// is_changed_lang as false and is skipped if a fetch is already running.
						delay.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!is_update)
								{
									GetUpdateSettingsAsync();
								}
							}
						}, 1000 * 60);
					}
				}
			}
		};
		ThreadTransanction.execute_http("get handshake update", runner);
	}
}
