// Stand-in for the Adcamp ads SDK (ru.adcamp.ads): an empty banner that never has an ad.
package ru.adcamp.ads;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {
	public interface BannerAdViewListener {
		void onLoadingStarted(BannerAdView banner);

		void onLoadingFailed(BannerAdView banner, String error);

		void onBannerDisplayed(BannerAdView banner);

		void onBannerClicked(BannerAdView banner, String clickUri);
	}

	private BannerAdViewListener listener;

	public BannerAdView(Context context) {
		super(context);
	}

	public void setPlacementId(String placementId) {
	}

	public void setBannerAdViewListener(BannerAdViewListener listener) {
		this.listener = listener;
	}

	public void showAd() {
		if (listener != null)
			listener.onLoadingFailed(this, "no ad");
	}
}
