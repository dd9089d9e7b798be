/*
 * A bottom banner strip that starts hidden, fades in when a banner image or stub is ready, and can
 * fade out after a delay taken from the handshake. refresh drives it. When IsYourepBanner is set,
 * it shows the bundled asset image for 10 seconds. Otherwise it takes the bottom banner from
 * Banner, resets loading when the slot key changes, shows the image once the shared banner is
 * ready, and otherwise polls itself every second through refreshRunnable. startHandler shows the
 * strip and schedules a hide that only the latest token may carry out. A click opens a store page,
 * the banner's own action, or ActivityBanner.
 */
package dordanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.Timer;

import ru.belrolia.reader3.activity.ActivityBanner;
import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.Banner;
import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.loader.LoaderBanner;
import ru.belrolia.reader3.ui.AnimationView;

import ua.com.belrolia.R;

public class BannerLayout extends RelativeLayout {
    public BannerLayout(Context context) {
        super(context);
        init();
    }
    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Clears the shared banner and starts hidden, with is_vis false so the first vis() call really
     * shows the strip.
     */
    public void init() {
        Vova.Banner.SetBanner(null);
        inflate(getContext(), R.layout.article_banner, this);
        setVisibility(GONE);
        is_vis = false;
        setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                try {
                    if (Loader.Self().IsYourepBanner()) {
                        FlurryStat.AdriverBannerSmallClick((Loader.IsMainActivity(v)) ? "Feed" : "Article");
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse("market://details?id=ru.belrolia.yourep"));
                        ActivityMain.Self().startActivity(viewIntent);
                    } else if (LoaderBanner.hasContent()) {
                        FlurryStat.AdriverBannerSmallClick((Loader.IsMainActivity(v)) ? "Feed" : "Article");
                        if (LoaderBanner.getLargeImage() == null) {
                            if (LoaderBanner.getWebUrl() != null)
                                LoaderBanner.ActionWebUrl(BannerLayout.this.getContext());
                            else if (LoaderBanner.getVideoUrl() != null)
                                LoaderBanner.ActionVideo(BannerLayout.this.getContext());
                            else if (LoaderBanner.getEmail() != null)
                                LoaderBanner.ActionEmail(BannerLayout.this.getContext());
                            else if (LoaderBanner.getMapsRef() != null)
                                LoaderBanner.ActionMap(BannerLayout.this.getContext());
                            else if (LoaderBanner.getPhoneNumber() != null)
                                LoaderBanner.ActionCall(BannerLayout.this.getContext());
                            else if (LoaderBanner.getSmsNumber() != null)
                                LoaderBanner.ActionSms(BannerLayout.this.getContext());
                        } else {
                            Intent intent = new Intent(ReaderApplication.Self(), ActivityBanner.class);
                            intent.putExtra("Location", (Loader.IsMainActivity(v)) ? "Feed" : "Article");
                            BannerLayout.this.getContext().startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    boolean is_vis = true;
    DataHandshake.Data_Banner data_banner_last;
    /**
     * Does nothing while is_vis is true. Otherwise it sets the background for dark or light mode,
     * reports the small banner view, and fades in over 500 ms. For a stub it only marks the strip
     * visible and leaves it hidden.
     */
    private void vis() {
        try {
            if (!is_vis) {
                if (ProjectRelations.isBlackScreen())
                    findViewById(R.id.frame_banner).setBackgroundColor(0xff222222);
                else
                    findViewById(R.id.frame_banner).setBackgroundColor(0xAAD8D8D8);
                if (LoaderBanner.data() != null)
                    LoaderBanner.ActionSendEvent(LoaderBanner.data().mSmallBannerView);
                if (!LoaderBanner.is_stub()) {
                    clearAnimation();
                    final AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(500);
                    setVisibility(VISIBLE);
                    is_vis = true;
                    startAnimation(anim);
                }
                else
                {
                    ThreadTransanction.BAssert.log("banner_job is_stub");
                    is_vis = true;
                }
            }
        }catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Setting token to -1 cancels any pending hide from startHandler, since the runnable's token
     * no longer matches. is_vis turns false at the end of the fade, or at once when nothing is
     * visible.
     */
    private void unvis() {
        try {
            token = -1;
            if (!LoaderBanner.is_stub()) {
                clearAnimation();
                final AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        BannerLayout.this.setVisibility(GONE);
                        is_vis = false;
                    }
                });
                if (getVisibility() == VISIBLE) {
                    startAnimation(anim);
                } else
                    is_vis = false;
            }
            else
                is_vis = false;
        }catch (Exception e) {e.printStackTrace();}
    }
    int token = 0;// identifies the latest scheduled hide
    /**
     * Set after the first download attempt, so refresh starts at most one download until Refresh
     * clears it.
     */
    boolean is_error = false;
    Timer timer;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ensures that one pass of refresh posts at most one poll.
     */
    boolean is_poll_posted = false;
    /**
     * Time is in seconds, so 15 schedules the hide after 15000 ms. Zero leaves the banner shown
     * until something else hides it. The new random token replaces the old one, so an earlier
     * scheduled hide finds a mismatch and does nothing.
     */
    void startHandler(final Integer time) {
        try {
            vis();
            token = (int) (Math.random() * 10000);
            final int token_current = token;
            if (time != 0) {
                FlurryStat.AdriverBannerSmallShow((Loader.IsMainActivity(BannerLayout.this)) ? "Feed" : "Article", time);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (token == token_current) {
                            ThreadTransanction.BAssert.log("banner_job hide");
                            Vova.Banner.SetBanner(null);
                            unvis();
                        }
                    }
                }, time * 1000);
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Public entry point that clears is_error, so a new download may start.
     */
    public void Refresh(){
        is_error = false;
        refresh();
    }
    /**
     * Static, so the asset image is loaded once and shared by all instances.
     */
    static Bitmap rep_banner;
    private void refresh()
    {
        try {
            ThreadTransanction.BAssert.log("banner_job refresh()");
            // Reset at the start of each pass, so every run of refreshRunnable may post the next
            // poll.
            is_poll_posted = false;
            AnimationView animview = (AnimationView)findViewById(R.id.ui_banner_animationview);
            // Cancels any pending hide before the banner is chosen again.
            token = -1;
            try {
                if (Loader.Self().IsYourepBanner()) {
                    ThreadTransanction.BAssert.log("banner_job IsYourepBanner");
                    startHandler(10);
                    if (rep_banner == null)
                        rep_banner = Loader.GetAssetsImage("reporter_banner_in_rian.png");
                    animview.Set(rep_banner);
                    return;
                }
            } catch (Exception e) { }
            DataHandshake.Data_Banner d_b = Banner.GetBottomBanner();
            if (d_b != null) {
                ThreadTransanction.BAssert.log("banner_job slot "+d_b.slot_uri);
                // When the slot key differs from the last one, the cached banner and download
                // state are cleared and the strip fades out, so the next pass loads the new slot.
                if (data_banner_last != null && !d_b.getKey().equals(data_banner_last.getKey())) {
                    ThreadTransanction.BAssert.log("banner_job slot refresh");
                    Vova.Banner.SetBanner(null);
                    LoaderBanner.self().IsDownloading = false;
                    LoaderBanner.self().mData = null;
                    unvis();
                }
                data_banner_last = d_b;
            }
            if (Vova.GenresData.GetCurrentGenre() != null && Vova.GenresData.GetCurrentGenre().IsBannerViewer()) {

                if (Vova.Banner.GetBanner() != null || LoaderBanner.is_stub()) {

                    ThreadTransanction.BAssert.log("banner_job setImageBitmap "+LoaderBanner.is_stub());
                    if (!LoaderBanner.is_stub())
                    {
                        // The small image is shown as an animation when it is a movie, and as a
                        // still bitmap otherwise.
                        if (Vova.Banner.GetBanner().mSmallImage.IsMovie()) {
                            animview.Set(Vova.Banner.GetBanner().mSmallImage.movie());
                        } else {
                            animview.Set(Vova.Banner.GetBanner().mSmallImage.bitmap());
                        }
                    }

                    Integer time;
                    // A missing or unparsable banner_hide value becomes 0, which means no
                    // automatic hide.
                    try {
                        time = Integer.parseInt(Loader.Self().GetHandshake().banner_hide());
                    } catch (Exception e) {
                        time = 0;
                    }
                    startHandler(time);
                } else {
                    // Only one download is started. Later passes only log until Refresh resets
                    // is_error.
                    if (!LoaderBanner.self().IsDownloading) {
                        if (!is_error) {
                            ThreadTransanction.BAssert.log("banner_job startDownload");
                            LoaderBanner.self().Refresh();
                        } else {
                            ThreadTransanction.BAssert.log("banner_job error");
                        }
                        is_error = true;
                    }
                }
            }
            else if (Vova.GenresData.GetCurrentGenre() == null || !Vova.GenresData.GetCurrentGenre().IsBannerViewer()){
                setVisibility(View.GONE);
                is_vis = false;
            }

            // Keeps polling every second while no banner exists. A poll continues after an error
            // only while a download is still running, and only when the current genre shows
            // banners.
            if (Vova.Banner.GetBanner() == null && !LoaderBanner.is_stub()) {
                boolean genre_banner = false;
                try {
                    genre_banner = Vova.GenresData.GetCurrentGenre().IsBannerViewer();
                }catch (Exception e){}
                if (!is_poll_posted  && (!is_error || LoaderBanner.self().IsDownloading) && genre_banner) {
                    ThreadTransanction.BAssert.log("banner_job handler");
                    handler.postDelayed(refreshRunnable, 1000);
                }
                is_poll_posted = true;
            }
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Replacing the field stops later posts from calling refresh. A poll already queued still
     * holds the old runnable and runs one more refresh, whose own post then does nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            refreshRunnable = new Runnable(){public void run() {}};
        }catch (Exception e){}
        super.onDetachedFromWindow();
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

}
