/*
 * Shows the large picture of the banner that LoaderBanner currently holds, and one button for each
 * action the banner carries. Each button hands its action back to LoaderBanner. On finish it logs
 * how many seconds the screen was open and where it was opened from. Without a loaded banner or
 * its large image, the screen closes before anything is shown or logged.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.data.DataBanner;
import ru.belrolia.reader3.loader.LoaderBanner;
import ru.belrolia.reader3.ui.AnimationView;

import ua.com.belrolia.R;

/**
 * Full view of the current banner, opened from the bottom strip: the large image and one button
 * per action the banner carries. Extra "Location" ("Feed" or "Article") tells where it was opened.
 */
public class ActivityBanner extends Activity implements View.OnClickListener {

	String location;
	long start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBanner data = LoaderBanner.data();
		// Leaving here keeps location null, so finish() logs no show for a screen that was never
		// displayed.
		if (data == null || data.mLargeImage == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_banner);
		location = getIntent().getStringExtra("Location");
		// Start of the visible time that finish() turns into whole seconds.
		start = System.currentTimeMillis();

		AnimationView image = (AnimationView) findViewById(R.id.ui_banner_animationview);
		if (data.mLargeImage.IsMovie())
			image.Set(data.mLargeImage.movie());
		else
			image.Set(data.mLargeImage.bitmap());
		// Reports the big-banner view as soon as the picture is set, before any button is tapped.
		LoaderBanner.ActionSendEvent(data.mBigBannerView);

		button(R.id.text_banner_web, data.mWebUrl, data.mButtonWeb);
		button(R.id.text_banner_call, data.mPhoneNumber, data.mButtonPhone);
		button(R.id.text_banner_sms, data.mSmsNumber, data.mButtonSms);
		button(R.id.text_banner_email, data.mEmail, data.mButtonEmail);
		button(R.id.text_banner_maps, data.mMapref, data.mButtonMap);
		button(R.id.text_banner_audio, data.mVideoUrl, data.mButtonVideo);
	}

	/** Shows the button only when the banner has the action. */
	void button(int id, String value, String label) {
		TextView button = (TextView) findViewById(id);
		// A null value means the banner lacks that action, so its button takes no space. Otherwise
		// the banner's own label is used and this activity handles the tap.
		if (value == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(label);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The click is logged with the button's visible label before the action runs.
		FlurryStat.AdriverBannerBigClick(((TextView) v).getText().toString());
		switch (v.getId()) {
		case R.id.text_banner_web:
			LoaderBanner.ActionWebUrl(this);
			break;
		case R.id.text_banner_call:
			LoaderBanner.ActionCall(this);
			break;
		case R.id.text_banner_sms:
			LoaderBanner.ActionSms(this);
			break;
		case R.id.text_banner_email:
			LoaderBanner.ActionEmail(this);
			break;
		case R.id.text_banner_maps:
			LoaderBanner.ActionMap(this);
			break;
		case R.id.text_banner_audio:
			LoaderBanner.ActionVideo(this);
			break;
		}
	}

	@Override
	public void finish() {
		// location is also null when the intent had no Location extra. The duration is integer
		// seconds, so 2500 ms logs as 2.
		if (location != null)
			FlurryStat.AdriverBannerBigShow(location, (int) ((System.currentTimeMillis() - start) / 1000));
		super.finish();
	}
}
