/*
 * Registers the device with Google Cloud Messaging and reports the registration token to the push
 * server named in the handshake. RegisterBackground passes a task to
 * ThreadTransanction.execute_http. The task's run registers with GCM, stores the token in REG_ID,
 * builds request parameters from the user's notification level and posts them. result then logs
 * the string that run returned.
 */
package ua.com.belrolia.common;

import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

import dordanex.ReaderApplication;
import dordanex.Vova;
import dordanex.VovaHttp;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.loader.LoaderHandshake;
import dordanex.ThreadTransanction;

public class Push {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Created on the first registration and reused by later calls.
	 */
	private static GoogleCloudMessaging gcm;

	/**
	 * Null until a registration succeeds, and overwritten by each successful register call.
	 */
	public static String REG_ID = null;

	public static void RegisterBackground() {
		ThreadTransanction.execute_http("registerBackground",
				new ThreadTransanction.ThreadRunnable<String>() {

					@Override
					public String run() {
						try {
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(ReaderApplication.Self());
							}
							// Blocking network call, which is why it runs inside the background
							// task; a failure throws and ends in the catch below.
							REG_ID = gcm.register(SENDER_ID);

							String url = LoaderHandshake.HANDSHAKE.Get().sources.pushin;
							Loader.Self().GetSettings()
									.GetValue("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f_",
											"\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f_");
							HashMap<String, String> p = new HashMap<String, String>();

							// Level 0 switches the target to the pushout endpoint and sends only
							// service, token, event, mode and appversion. Any other level stays on
							// pushin and also sends level, lang and osversion; for example, level
							// 2 sends level="2".
							int notification = GenreSettings.GetNotification();
							if (notification == 0) {
								url = LoaderHandshake.HANDSHAKE.Get().sources.pushout;
								p.put("service", "gcm");
								p.put("token", REG_ID);
								p.put("event", "breakingnews");
								p.put("mode", "prod");
								p.put("appversion", Vova.Utils.getAppVersionName());
							} else {
								p.put("service", "gcm");
								p.put("token", REG_ID);
								p.put("level", "" + notification);
								p.put("lang", "ru");
								p.put("osversion", android.os.Build.VERSION.RELEASE);
								p.put("event", "breakingnews");
								p.put("mode", "prod");
								p.put("appversion", Vova.Utils.getAppVersionName());
							}

							String t = VovaHttp.PostPush(url, p);
							ThreadTransanction.BAssert.log("GCM " + t);
							ThreadTransanction.BAssert.log("GCM Push me");
							ThreadTransanction.BAssert.log("GCM And then just touch me");
							ThreadTransanction.BAssert.log("GCM Do I can't get my satisfaction");
							return "GCM Device registered";
						} catch (Exception ex) {
							return "GCM Error :" + ex.getMessage();
						}
					}

					@Override
					public void result(ThreadTransanction.ThreadStatus aStatus, String aResult) {
						ThreadTransanction.BAssert.log("GCM " + aResult);
					}
				});

	}
}
