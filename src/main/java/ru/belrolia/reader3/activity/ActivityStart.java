/*
 * Start-up splash screen: onCreate picks one of four layouts by device type and screen theme, and
 * onResume decides how the app gets to ActivityMain. If IS_NO_WAIT is set and a Loader already
 * exists, it opens ActivityMain at once. Otherwise a "Start App" task restarts the Loader and,
 * when the handshake allows, downloads fullscreen and splash banners. Its result step then opens
 * an Adcamp interstitial, shows a timed fullscreen banner, or opens ActivityMain; with no loader,
 * no handshake or a cancelled status it shows a toast and finishes. The static flags inprocess and
 * IS_NO_WAIT are shared across instances and stop two start sequences from running together.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import dordanex.AnimationHelper;
import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.adcamp.ads.InterstitialBannerActivity;
import ru.belrolia.reader3.banner.BannerImage;
import ru.belrolia.reader3.common.Banner;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.data.DataBanner;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.loader.LoaderBanner;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.AnimationView;

import ua.com.belrolia.R;

public class ActivityStart extends Activity {

	/**
	 * Set in onCreate and cleared in finish, so Self() returns null before creation and after this
	 * screen has finished.
	 */
	static ActivityStart self = null;
	static boolean bool_loaderinit = false;
	public static boolean IsPreparing = true;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static ActivityStart Self() {
		return self;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static guard shared across instances. Start App and FinishHim set it, and onResume starts
	 * nothing while it is true. result clears it, so only the first of the timeout call and the
	 * normal completion gets past the check at the top of result.
	 */
	static Boolean inprocess = false;
	/**
	 * When true, onCreate sets a bare black layout and onResume goes straight to ActivityMain if a
	 * Loader exists. Both paths reset it to false, and the banner branch in result also requires
	 * it to be false.
	 */
	public static boolean IS_NO_WAIT = false;
	/**
	 * Filled by the Start App run step and read later by its result step and the banner timer;
	 * onResume and finish set it back to null.
	 */
	DataBanner banner;
	DataHandshake.Data_Banner data_banner;
	private ImageView image_back;
	ImageView image_banner_close;
	AnimationView ui_image_banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThreadTransanction.BAssert.log("onCreate ActivityStart "+ActivityMain.exit);
		super.onCreate(savedInstanceState);
		TagM.init(this);

		FlurryAgent.setReportLocation(true);
		Crashlytics.start(this);

		// Phones are locked to portrait and every other device to landscape.
		if (Loader.IsPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		self = this;
		try {
            // The black RelativeLayout holds no views, so image_back, ui_image_banner and
            // image_banner_close stay null on this path.
            if (IS_NO_WAIT) {
                RelativeLayout rl = new RelativeLayout(this) {
                    {
                        setBackgroundColor(Color.BLACK);
                    }
                };
                setContentView(rl);
            } else {
                // Four layouts: phone or tablet, crossed with a black or white screen from
                // ProjectRelations.
                setContentView(Loader.IsPhone() ?
                                (ProjectRelations.isBlackScreen() ? R.layout.activity_start_black
                                        : R.layout.activity_start_white)
                                : (ProjectRelations.isBlackScreen() ? R.layout.activity_start_tablet_black
                                : R.layout.activity_start_tablet_white)
                );
                image_back = (ImageView) findViewById(R.id.image_activitystart_back);
                ui_image_banner = (AnimationView) findViewById(R.id.ui_banner_animationview);
                image_banner_close = (ImageView) findViewById(R.id.image_activitystart_banner_close);
                RelativeLayout frame = (RelativeLayout) findViewById(R.id.frame_activitystart_splash);
                // The banner and its close button stay hidden until the result step fades them in.
                ui_image_banner.setVisibility(View.INVISIBLE);
                image_banner_close.setVisibility(View.INVISIBLE);

                // This reads the flag saved by an earlier Start App run, because the current run
                // only happens later, in onResume.
                if (S.IS_SB_SPLASH.Get()) {
                    if (Vova.Utils.IsPhone()) {
                        View.inflate(this, R.layout.ui_splash_sb_phone, frame);
                    } else {
                        View.inflate(this, R.layout.ui_splash_sb_tablet, frame);
                    }
                    FlurryAgent.logEvent("ShowSplashBanner");
                }
            }
        } catch (Exception e) {
            // A failure while building the layout is only printed, and the activity carries on
            // with whatever views were set.
            e.printStackTrace();
        }
	}

	boolean allow_exit = false;

	@Override
	public void finish() {
		// Clearing the flag here keeps the next onResume of a new ActivityStart from finishing at
		// once.
		ActivityMain.exit = false;
		Log.w("exit", "exit = false finish");
		self = null;
		banner = null;
		super.finish();
	}

	/**
	 * Sets inprocess first so onResume won't start the start sequence while the screen is closing.
	 * On BlackBerry it waits one second before finishing, and the result step clears both
	 * ActivityMain.exit and inprocess.
	 */
	private void FinishHim() {
        ThreadTransanction.execute("Finish App", new ThreadTransanction.ThreadRunnable<Object>() {

            @Override
            public Object run() {
                inprocess = true;
                if (Loader.IsBlackberry()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
                ActivityMain.exit = false;
                Log.w("exit", "exit = false FinishHim");
                ActivityStart.this.finish();
                inprocess = false;
            }
        });
    }

	/**
	 * Used when the loader, its handshake or the task status makes it impossible to go on: it
	 * shows the no-connection string, then finishes through FinishHim.
	 */
	private void SetExit() {

		try {
			Toast.makeText(this,
					Q.getStr(R.string.widget_no_connect), Toast.LENGTH_SHORT)
					.show();
			FinishHim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        ThreadTransanction.BAssert.log("onResume ActivityStart "+ActivityMain.exit);
		// Dropping the banner from an earlier resume keeps result from showing a stale image.
		data_banner = null;
		banner = null;

		// When ActivityMain.exit is set, this screen closes instead of starting the app again.
		if (ActivityMain.exit) {
            FinishHim();
            return;
        }

        ThreadTransanction.BAssert.log("******************************************************************");

		// Fast path used when a Loader already exists. ActivityMain opens at once, and five
		// seconds later the handshake loader is asked to update settings on the main looper.
		if (IS_NO_WAIT && Loader.Self() != null) {

            ThreadTransanction.BAssert.log("IS_NO_WAIT && Loader.Self()!=null");

            try {
                Intent i = new Intent(getBaseContext(), ActivityMain.class);
                startActivity(i);
                IS_NO_WAIT = false;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Loader.Self().GetHandshakeLoader().GetUpdateSettingsAsync();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 5000);

            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return;
        }

        // While inprocess is true, another resume in the middle of a start does nothing.
        if (!inprocess) {

            ThreadTransanction.BAssert.log("else IS_NO_WAIT && Loader.Self()!=null");
            inprocess = true;

            ThreadTransanction.execute("Start App", new ThreadTransanction.ThreadRunnable<Object>() {

                // State of this one task: is_click_close records that the user closed the banner,
                // and is_need_handle stays true while the run step is still loading.
                boolean is_click_close = false;
                Boolean is_need_handle = true;

                @Override
                public Object run() {
                    inprocess = true;

                    long mil = System.currentTimeMillis();
                    // The previous Loader is closed before a new one starts.
                    Vova.Close(Loader.Self());
                    Loader.Start();

                    is_need_handle = true;
                    // If loading takes too long, proceed without waiting for it
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (is_need_handle)
                                result(ThreadTransanction.ThreadStatus.OK, null);
                        }
                    }, 6000);


                    // Banners are downloaded only when the handshake has banners on and is not in
                    // Adcamp mode, since Adcamp shows its own interstitial in the result step.
                    if (!HandshakeUtil.Current().isBannerOff() && !HandshakeUtil.Current().isAdcamp()) {
                        try {
                            data_banner = Banner.GetFullscreenBanner();
                            // The fullscreen banner is downloaded only for valid data. If the
                            // download fails, banner stays null and result skips the banner
                            // branch.
                            if (data_banner != null && data_banner.isValid()) {
                                banner = Banner.DownloadSync(data_banner);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            // The saved splash flag decides, on the next onCreate, whether the
                            // splash banner is inflated. Once the splash banner is downloaded, its
                            // event is sent when it has one.
                            DataHandshake.Data_Banner data_splash_banner = Banner.GetSplashscreenBanner();
                            if (data_splash_banner != null && Banner.IsSplash()) {
                                S.IS_SB_SPLASH.Save(true);
                                DataBanner b = Banner.DownloadSync(data_splash_banner);
                                if (b != null && b.mSplashBannerEvent != null) {
                                    LoaderBanner.ActionSendEvent(b, b.mSplashBannerEvent);
                                }
                            } else
                                S.IS_SB_SPLASH.Save(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // Cleared before the pause so the 6 s timer cannot fire after loading has
                    // finished.
                    is_need_handle = false;
                    try {
                        // A quick load still keeps the splash on screen for a while. For example,
                        // a 500 ms load sleeps another 1000 ms, about 1.5 s in total; a 2500 ms
                        // load does not sleep.
                        if (!IS_NO_WAIT
                                && (System.currentTimeMillis() - mil) < 2000)
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    return null;
                }

                @Override
                public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
                    // A second call, from the timer or from the normal completion, stops here
                    // because the first call already cleared inprocess.
                    if (!inprocess) {
                        return;
                    }

                    inprocess = false;
                    if (aStatus != ThreadTransanction.ThreadStatus.CANCEL) {

                        if (Loader.Self() != null && Loader.Self().GetHandshake() != null) {

                            // Adcamp mode: ActivityMain opens first, and the interstitial is
                            // opened after it so it appears on top.
                            if (!HandshakeUtil.Current().isBannerOff() && !IS_NO_WAIT && HandshakeUtil.Current().isAdcamp()) {

                                Intent i = new Intent(getBaseContext(), ActivityMain.class);
                                startActivity(i);

                                DataHandshake.Data_Banner place = HandshakeUtil.Current().getAdcampPlaceStartBanner();
                                ThreadTransanction.BAssert.log(""+place);
                                if (place != null && place.placement != null && place.slot_uri != null) {
                                    // hide_after is read as seconds; "5" gives 5000 ms. A null or
                                    // non-numeric value makes parseInt throw, and dur stays 10000.
                                    int dur = 10000;
                                    try {
                                        dur = Integer.parseInt(place.hide_after) * 1000;
                                    } catch (Exception ex) {
                                    }
                                    Intent ii = new Intent(ActivityStart.this, InterstitialBannerActivity.class);
                                    ii.putExtra("placement_id", place.slot_uri);
                                    ii.putExtra("min_display_duration", dur);
                                    ii.putExtra("max_display_duration", dur);
                                    ii.putExtra("show_close_button", true);
                                    startActivity(ii);
                                }

                            } else if (!HandshakeUtil.Current().isBannerOff() && !IS_NO_WAIT && data_banner != null
                                    && banner != null && banner.mFullImage != null
                                    && banner.mFullImage.bitmap() != null
                                    && Banner.IsFullbannerValid(banner,data_banner) ){
                                // Reached only when the banner image was downloaded and
                                // Banner.IsFullbannerValid accepts it against its handshake data.
                                BannerImage im = banner.mFullImage;
                                if (im != null) {
                                        // An animated banner is shown as a movie, any other as a
                                        // bitmap.
                                        if (im.IsMovie())
                                            ui_image_banner.Set(im.movie());
                                        else
                                            ui_image_banner.Set(im.bitmap());
                                }
                                // Tapping the banner follows its web URL when it has one; the
                                // splash stays as it is.
                                ui_image_banner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (banner.mWebUrl != null)
                                            LoaderBanner.ActionWebUrl(banner,
                                                    v.getContext());
                                    }
                                });

                                AnimationHelper.fadein(ui_image_banner, 300);

                                image_banner_close.setVisibility(View.VISIBLE);
                                // Closing hides the banner and opens ActivityMain, and sets
                                // is_click_close so the timer below won't open it a second time.
                                image_banner_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            is_click_close = true;
                                            ui_image_banner.setVisibility(View.INVISIBLE);
                                            image_banner_close.setVisibility(View.INVISIBLE);
                                            Intent i = new Intent(
                                                    getBaseContext(),
                                                    ActivityMain.class);
                                            startActivity(i);

                                        } catch (Exception e) {
                                        }
                                    }
                                });

                                FlurryAgent.logEvent("ShowFullscreenBanner");


                                // Waits hide_after seconds, or 3 when it is null, then the result
                                // step sends the fullscreen event and, unless the user closed the
                                // banner, opens ActivityMain.
                                ThreadTransanction.execute("fullscreen banner", new ThreadTransanction.ThreadRunnable<Object>() {
                                    @Override
                                    public Object run() {

                                        try {
                                            Integer delay = data_banner.getHideAfter();
                                            if (delay == null)
                                                delay = 3;
                                            Thread.sleep(delay * 1000);
                                        } catch (InterruptedException e) {
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void result(
                                            ThreadTransanction.ThreadStatus aStatus,
                                            Object aResult) {
                                        // banner is null if finish or a new onResume ran while the
                                        // wait was going on, and then nothing is sent or opened.
                                        if (banner != null) {
                                            if (banner.mFullscreenEvent != null)
                                                LoaderBanner.ActionSendEvent(
                                                        banner,
                                                        banner.mFullscreenEvent);
                                            if (!is_click_close) {

                                                // The views are hidden one second later, so the
                                                // banner stays visible while ActivityMain is
                                                // opening.
                                                new Handler()
                                                        .postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            ui_image_banner.setVisibility(View.INVISIBLE);
                                                                            image_banner_close.setVisibility(View.INVISIBLE);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                },
                                                                1000);
                                                Intent i = new Intent(
                                                        getBaseContext(),
                                                        ActivityMain.class);
                                                startActivity(i);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Banners are off, IS_NO_WAIT is set, or no valid banner was
                                // downloaded: ActivityMain opens directly.
                                Intent i = new Intent(getBaseContext(), ActivityMain.class);
                                startActivity(i);
                            }
                        } else SetExit();
                    } else SetExit();

                    // Reset after every outcome of the result step, so the next launch waits for
                    // the full start sequence.
                    IS_NO_WAIT = false;
                }

            });
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user can't leave the splash with it; other keys get the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
