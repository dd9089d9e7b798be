/*
 * Hosts a single advertising banner child and decides, on each Refresh, whether to reuse it or
 * build a new one. Depending on the handshake, that child is either an adcamp BannerAdView or a
 * BannerLayout. The BannerAdView fades in when its listener reports it displayed, and r_adcamp
 * then hides it after a duration taken from the handshake. Calling Refresh again while it is
 * visible only restarts that countdown.
 */
package ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dordanex.AnimationHelper;
import dordanex.BannerLayout;
import dordanex.Q;

import ru.adcamp.ads.BannerAdView;
import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

public class UiBanner extends RelativeLayout {

    public UiBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared hide timer; Refresh supplies its target view and duration when it builds a
     * BannerAdView.
     */
    Runn r_adcamp = new Runn();
    BannerLayout bannerAdriver;
    BannerAdView bannerView;

    /** Fades the banner out after {@code duration} ms unless it was run again meanwhile. */
    public static class Runn implements Runnable {
        public BannerAdView bannerView;
        public Integer token;
        public int duration = 10000;

        @Override
        public void run() {
            // Each run takes a fresh token, and the delayed check fades out only if no later run
            // has replaced it, so an earlier pending check is skipped once run is called again.
            token = (int) (Math.random() * 10000);
            final Integer _t = token;
            // new Handler() binds to the calling thread's Looper, so run must be called on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (bannerView != null && token == _t) {
                        AnimationHelper.fadeout(bannerView, 500);
                    }
                }
            }, duration);

        }
    }

    ;

    public void Refresh() {
        // When the handshake turns banners off, any existing child is left as it is.
        if (HandshakeUtil.Current().isBannerOff()) {
            return;
        } else {
            final View old;
            if (getChildCount() > 0) {
                old = getChildAt(0);
            } else {
                old = null;
            }
            // A visible ad banner is kept and its hide countdown restarted, which pushes the fade
            // back by the full duration.
            if (old instanceof BannerAdView && old.getVisibility() == VISIBLE) {
                r_adcamp.run();
                return;
            }
            // A visible BannerLayout is kept and refreshed in place.
            if (old instanceof BannerLayout && bannerAdriver != null && old.getVisibility() == VISIBLE) {
                bannerAdriver.Refresh();
                return;
            }
            // Anything else, including a hidden banner, is discarded and rebuilt from scratch.
            bannerAdriver = null;
            bannerView = null;
            removeAllViews();
            setVisibility(VISIBLE);
            if (HandshakeUtil.Current().isAdcamp()) {
                DataHandshake.Data_Banner bannerInfo = null;
                // The main activity uses its own placement; other screens use the generic small
                // banner.
                if (getContext() instanceof ActivityMain)
                    bannerInfo = HandshakeUtil.Current().getAdcampPlaceSmallMainBanner();
                else
                    bannerInfo = HandshakeUtil.Current().getAdcampPlaceSmallBanner();

                // Without a slot URI no banner is added, leaving this layout empty but visible.
                if (bannerInfo == null || bannerInfo.slot_uri == null) {
                    return;
                }
                int dur = 10000;
                try {
                    // hide_after is in seconds: "15" gives 15000 ms, and a missing or non-numeric
                    // value keeps 10000.
                    dur = Integer.parseInt(bannerInfo.hide_after) * 1000;
                } catch (Exception e) {

                }
                bannerView = new BannerAdView(getContext());
                bannerView.setPlacementId(bannerInfo.slot_uri);
                addView(bannerView);
                RelativeLayout.LayoutParams p_b = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) Q.getDim(R.dimen.main_genreheight));
                bannerView.setLayoutParams(p_b);
                // showAd is posted to the message queue, so it runs after Refresh returns, when
                // the view is attached, sized and has its listener.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.showAd();
                    }
                });
                r_adcamp.bannerView = bannerView;
                r_adcamp.duration = dur;
                bannerView.setBannerAdViewListener(listener);
            } else {
                // Non-adcamp path: a BannerLayout that loads its own content through its Refresh.
                bannerAdriver = new BannerLayout(getContext());
                addView(bannerAdriver);
                RelativeLayout.LayoutParams p_b = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) Q.getDim(R.dimen.main_genreheight));
                bannerAdriver.setLayoutParams(p_b);
                bannerAdriver.Refresh();
            }
        }
    }

    /**
     * Only the display event acts: it fades the banner in over 500 ms and starts the hide
     * countdown.
     */
    BannerAdView.BannerAdViewListener listener = new BannerAdView.BannerAdViewListener() {

        @Override
        public void onLoadingStarted(BannerAdView banner) {
        }

        @Override
        public void onLoadingFailed(BannerAdView banner, String error) {
        }

        @Override
        public void onBannerDisplayed(BannerAdView banner) {
            if (bannerView != null) {
                AnimationHelper.fadein(bannerView, 500);
            }
            r_adcamp.run();
        }

        @Override
        public void onBannerClicked(BannerAdView banner, String clickUri) {
        }
    };
}
