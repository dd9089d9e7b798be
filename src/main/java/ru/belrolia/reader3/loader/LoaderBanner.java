/*
 * Fetches one banner ad in the background and exposes it through static getters and click
 * handlers. Refresh clears the current banner, tags the request with a random token and, on a
 * worker thread, either builds the default banner or reads a key/value map from the banner slot
 * URL, sends an impression event built from that map, and downloads the banner body through
 * doFetchBanner. The result callback stores that banner only if its token is still the latest. The
 * shared instance in mSelf, reached through self(), owns mData, which data(), the getters and the
 * Action handlers all read. The map, email, SMS, call, web and video handlers each fire the click
 * URL and a typed event on background threads, then start an Android intent for the banner's
 * target.
 */
package ru.belrolia.reader3.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;

import dordanex.AbstractLoader;
import dordanex.HttpLoader;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityVideoView;
import ru.belrolia.reader3.banner.BannerImage;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataBanner;

public class LoaderBanner extends AbstractLoader<DataBanner> {

	static final String XML_TAG_IMAGE = "img";

	/**
	 * Assigned by every constructor call, so the most recently constructed instance is the one
	 * self() and all static accessors use.
	 */
	private static LoaderBanner mSelf;
	/**
	 * Click-target codes; the value 8 is not assigned among them.
	 */
	public static final int EVENT_SMS = 1;
	public static final int EVENT_MAPS = 2;
	public static final int EVENT_WEB = 3;
	public static final int EVENT_EMAIL = 4;
	public static final int EVENT_CALL = 5;
	public static final int EVENT_MARKET = 6;
	public static final int EVENT_AUDIO = 7;
	public static final int EVENT_SHOW_BIG_BANNER = 9;
	
	/**
	 * Upper bound for clientId(): Math.round(random * 100000) gives values from 0 to 100000
	 * inclusive.
	 */
	private static final int MAX_CLIENT_ID = 100000;
	
	/**
	 * Current banner; null from the start of a Refresh until its result arrives, and after a
	 * failed fetch, so the plain static getters throw NullPointerException in those windows.
	 */
	public DataBanner mData;
	/**
	 * Random 0..9999 chosen per Refresh; each result callback compares its captured copy against
	 * this value.
	 */
	Integer token;
	/**
	 * Set to the banner slot URL on the worker thread at each non-default fetch; empty until the
	 * first one.
	 */
	String link = "";
	
	public LoaderBanner()
	{
		super("banner", "", "", null, true);
		
		mSelf = this;
		mData = null;
	}
	
	@Override
	public boolean IsDeleteOld() {
		return false;
	}
	
	public String GetLink()
	{
		return link;
	}
	
	/**
	 * True from Refresh until its matching result callback runs; the callback stores a banner only
	 * while this is still set.
	 */
	public boolean IsDownloading = false;
	
	/**
	 * Clears the banner synchronously, so hasContent() reports false until new data lands;
	 * repeated calls are allowed and only the latest one's result is applied.
	 */
	public void Refresh()
	{
		
		mData = null;
		Vova.Banner.SetBanner(null);
		token = (int) (Math.random()*10000);
		final Integer cur_token = token;
		IsDownloading = true;

		ThreadTransanction.ThreadRunnable<DataBanner> data = new ThreadTransanction.ThreadRunnable<DataBanner>() {
			@Override
			public DataBanner run() {
				// With the default-banner switch on, the built-in banner is returned and no
				// network request is made.
				if (Loader.IS_DEFAULTBANNER)
				{
					return run2();
				} else
				{
					try
					{
						link = Loader.Self().GetBannerSlot();
						// A random rnd of 0..100000 is appended so every request URL differs, e.g.
						// slot URL + "&rnd=4217".
						String url = String.format("%s&rnd=%d", Loader.Self().GetBannerSlot(), Math.round(Math.random()*100000));
                        // When the handshake turns banners off, the job returns null after link
                        // was set; the callback then only clears IsDownloading.
                        if (!Loader.Self().GetHandshake().is_banner_on())
                            return null;
                        // Keys missing from the response map come back null and appear as the text
                        // "null" in the event string below.
                        HashMap<String, String> map = HttpLoader.GetMap(url);
                        String ntype = map.get("ar_ntype");
                        String bid = map.get("ar_bid");
                        String sid = map.get("ar_sid");
                        String bt = map.get("ar_bt");
                        String adid = map.get("ar_adid");
                        String netid = map.get("ar_netid");
                        String rnd = map.get("ar_rnd");
                        String sliceid = map.get("ar_sliceid");
						String event = "http://ad.adriver.ru/cgi-bin/event.cgi?";
						event = event + ("ntype=" + ntype + "&bid="+ bid + "&sid="+sid+"&bt="+bt+"&adid="+adid+"&netid="+netid+"&rnd="+rnd+"&sliceid="+sliceid);
						// The impression is sent before the banner body is fetched and its
						// response is discarded; the same event string becomes the banner's base
						// event URL, to which ActionSendEvent later appends "&type=...".
						HttpLoader.GetBytes(event);

                        // The banner body lives at ar_comppath + ar_name; ar_zero_comppath is
                        // passed on as the image base URL.
                        String fullBannerPath = map.get("ar_comppath") + map.get("ar_name");
						String imageBasePath = map.get("ar_zero_comppath");
						DataBanner data = doFetchBanner(DataBanner.ADRIVER, fullBannerPath, imageBasePath, event, Loader.Self().GetBannerClickUrl());
						return data;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
			}
			
			// Builds the built-in banner; an exception yields null rather than propagating.
			private DataBanner run2()
			{
				DataBanner data = null;
				try {
					data = DataBanner.createDefaultBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}
			
			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, DataBanner aResult) {
				// a newer Refresh() has started; ignore this stale result
				if (cur_token != token) return;
				if (aResult != null && IsDownloading)
				{
				    mData = aResult;
						try {
							Vova.Banner.SetBanner(mData);
						} catch (Exception e)
						{
						}
				}
				IsDownloading = false;
				return;
			}
		};

		ThreadTransanction.execute_http("Banner Pull", data);
	}

	/**
	 * Downloads the banner body, decodes it with the platform default charset and hands it to
	 * DataBanner. Thread.interrupted() also clears the interrupt flag; the InterruptedIOException
	 * it triggers is caught below like any other error, so the method returns null on interruption
	 * or failure.
	 */
	private DataBanner doFetchBanner(int aBannerType, String aBannerUrl, String aImgBaseUrl, String aEventURL, String aBannerClickUrl) {
		byte[] bytes;
		DataBanner bannerData = null;
		String bodyData;
		try {

				bytes = HttpLoader.GetBytes(aBannerUrl);
				bodyData = new String(bytes);

			ThreadTransanction.BAssert.log(bodyData);

			if (Thread.interrupted()) {
				throw new InterruptedIOException();
			}

			bannerData = new DataBanner(bodyData, aBannerType, aBannerUrl, aImgBaseUrl, aEventURL, aBannerClickUrl);
		} catch (Exception exception) {
			ThreadTransanction.BAssert.log("banner_job error: " + exception.getMessage());
		}

		return bannerData;
	}
	
	/**
	 * True when a banner is loaded and has a small image, or is a stub even without an image.
	 */
	public static boolean hasContent() {
		return data() != null && (null != data().mSmallImage || data().mIs_stub);
	}

	/**
	 * Same stub test as hasContent, but false whenever Loader reports IsYourepBanner.
	 */
	public static boolean is_stub() {
		return LoaderBanner.data() != null && LoaderBanner.data().mIs_stub && !Loader.Self().IsYourepBanner();
	}
	
	/**
	 * These getters dereference data() directly and throw when no banner is loaded.
	 */
	public static String getWebUrl() { return LoaderBanner.data().mWebUrl; }
	public static String getClickUrl() { return LoaderBanner.data().mClickURL; }
	public static String getPhoneNumber() { return LoaderBanner.data().mPhoneNumber; }
	public static String getSmsNumber() {return LoaderBanner.data().mSmsNumber;}
	public static String getEmail() { return LoaderBanner.data().mEmail; }
	public static String getVideoUrl() { return LoaderBanner.data().mVideoUrl; }
	public static String getMapsRef() { return LoaderBanner.data().mMapref; }
	public static String getMarketRef() { return LoaderBanner.data().mMarketRef; }
	

	public static BannerImage getSmallImage() { return LoaderBanner.data().mSmallImage; }

	public static BannerImage getLargeImage() { return LoaderBanner.data().mLargeImage; }
	
	@Override
	public String toString()
	{
		if (mData != null) return mData.toString();
		return super.toString();
	}
	
	/**
	 * Creates an instance on first use if none exists; the constructor itself stores into mSelf.
	 */
	public static LoaderBanner self()
	{
		if (mSelf == null)
		{
			mSelf = new LoaderBanner();
		}
		return mSelf;
	}
	
	
	
	/**
	 * Returns null instead of throwing; self() creates an instance if needed.
	 */
	public static DataBanner data()
	{
        try
        {
            return self().mData;
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Replaces the banner directly without touching token or IsDownloading, so a pending Refresh
	 * result can still overwrite it.
	 */
	public static void setData(DataBanner data)
	{
		try
		{
			self().mData = data;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Long mClientId = null;

	/**
	 * Generated once per instance on first call and then reused, within 0..MAX_CLIENT_ID.
	 */
	private long clientId()
	{
		if (mClientId == null)
		{
			mClientId = Math.round(Math.random() * MAX_CLIENT_ID);
		}
		return mClientId;
	}

	@Override
	protected ArrayList<DataBanner> GetUpdateArray() {
		return null;
	}
	
	/**
	 * Steps run in order, each in its own try, so a failure in one does not stop the next. The map
	 * reference is URI-encoded into a query, e.g. "a b,c" becomes "a%20b%2Cc".
	 */
	public static void ActionMap(final Context context)
	{
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mMaprefEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?q=%s", Uri.encode(LoaderBanner.getMapsRef()))));
			context.startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The email address is inserted after "mailto:" without encoding.
	 */
	public static void ActionEmail(final Context context)
	{
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mEmailEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
	        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", getEmail())));
	        context.startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The SMS number string is parsed as a complete URI with no scheme added; a failure to start
	 * the intent is ignored without logging.
	 */
	public static void ActionSms(final Context context)
	{
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mSmsNumberEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(LoaderBanner.getSmsNumber()));
			context.startActivity(sendIntent);
		} catch (Exception e)
		{
		}
	}

	/**
	 * The phone number string is used as a complete URI for a view intent, as-is.
	 */
	public static void ActionCall(final Context context)
	{
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mPhoneNumberEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoaderBanner.getPhoneNumber()));
			context.startActivity(sendIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void ActionWebUrl(DataBanner data, final Context context)
	{
		ActionClickUrl(data);
		try
		{
			ActionSendEvent(data.mWebUrlEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if ((data == null) || (data.mWebUrl == null)) return;
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.mWebUrl));
			context.startActivity(sendIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www." + data.mWebUrl));
				context.startActivity(sendIntent);
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}
	/**
	 * Same flow as the overload above, but every read goes through data(), so it uses whatever
	 * banner is current at each step.
	 */
	public static void ActionWebUrl(final Context context)
	{
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mWebUrlEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if ((LoaderBanner.data() == null) || (LoaderBanner.data().mWebUrl == null)) return;
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoaderBanner.getWebUrl()));
			context.startActivity(sendIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www." + LoaderBanner.getWebUrl()));
				context.startActivity(sendIntent);
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}

	
	/**
	 * Fire-and-forget GET of this banner's click URL on a background thread; the response is
	 * ignored.
	 */
	private static void ActionClickUrl(final DataBanner data) {
		try
		{
			ThreadTransanction.execute(new Runnable() {

				@Override
				public void run() {
					HttpLoader.GetBytes(data.mClickURL);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The click URL is read inside run(), so it belongs to the banner current when the task
	 * executes, not when it was queued.
	 */
	private static void ActionClickUrl()
	{
		try
		{
			ThreadTransanction.execute(new Runnable() {

				@Override
				public void run() {
					HttpLoader.GetBytes(LoaderBanner.getClickUrl());
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Logs before the null check, so null events are logged too. The request is the current
	 * banner's event URL plus "&type=" + event, e.g. event "call" gives "<event URL>&type=call";
	 * the banner is read when the task runs, and the send is skipped if none is loaded then.
	 */
	public static void ActionSendEvent(final String event) 
	{
		ThreadTransanction.BAssert.log("banner_job send event " + event);
		if (event == null) return;

		try
		{
			ThreadTransanction.execute(new Runnable() {

				@Override
				public void run() {
					if (LoaderBanner.data() == null) return;
					HttpLoader.GetBytes(LoaderBanner.data().mEventURL + "&type=" + event);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Same as above but bound to the given banner instead of the current one.
	 */
	public static void ActionSendEvent(final DataBanner data, final String event) 
	{
		ThreadTransanction.BAssert.log("banner_job send event " + event);
		if (event == null) return;

		try
		{
			ThreadTransanction.execute(new Runnable() {

				@Override
				public void run() {
					if (data == null) return;
					HttpLoader.GetBytes(data.mEventURL + "&type=" + event);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * A video URL without "http" in it is treated as relative and prefixed with the banner's image
	 * base URL, e.g. "v/clip.mp4" becomes base + "v/clip.mp4". FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity Context start the player activity.
	 */
	public static void ActionVideo(final Context context) {
		ActionClickUrl();
		try
		{
			ActionSendEvent(LoaderBanner.data().mVideoUrlEvent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			String videoUrl = getVideoUrl();
			if (!videoUrl.contains("http")) {
				videoUrl = LoaderBanner.data().mImgBaseUrl + videoUrl;
			}
			Uri videoSource = Uri.parse(videoUrl);
			Intent videoIntent = new Intent(context, ActivityVideoView.class);
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			videoIntent.setData(videoSource);
			context.startActivity(videoIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
