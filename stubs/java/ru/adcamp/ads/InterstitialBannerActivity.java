// Stand-in for the Adcamp ads SDK (ru.adcamp.ads): an interstitial that has no ad, so it closes at once.
package ru.adcamp.ads;

import android.app.Activity;
import android.os.Bundle;

public class InterstitialBannerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
