/*
 * Posts the static DATA article with the user's comment to the social provider whose code came in
 * the PARAM_SOCIAL extra. The screen shows the signed-in user or a no-account state. Tapping the
 * account view logs out and starts a fresh authorization. The post button sends on a
 * ThreadTransanction worker, and a successful result logs statistics and closes the screen. DATA
 * must be set before the activity starts.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dordanex.ThreadTransanction;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.googleplus.ISocialAuthorizeEvent;
import ru.belrolia.reader3.googleplus.ISocialProvider;
import ru.belrolia.reader3.social.Social;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiSharing;

import ua.com.belrolia.R;

/**
 * Posts DATA with the user's comment to the provider whose code is in the PARAM_SOCIAL extra.
 * Tapping the account signs out and in again.
 */
public class ActivityShare extends Activity {

	/**
	 * Static hand-off set by the caller before the screen starts; without it the screen closes at
	 * once.
	 */
	public static DataArticle DATA;
	public static String PARAM_SOCIAL = "PARAM_SOCIAL";
	public static DataArticle.DataImageKey KEY = new DataArticle.DataImageKey(200, 200, 1);

	ISocialProvider social;
	UiSharing ui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int code = getIntent().getIntExtra(PARAM_SOCIAL, 0);
		// A missing extra reads as 0. If several providers share a code, the last one in the list
		// wins.
		for (ISocialProvider p : Social.getProviders())
			if (p.getCode() == code)
				social = p;
		if (social == null || DATA == null) {
			finish();
			return;
		}
		social.onLoad(this);
		ui = new UiSharing(this);
		setContentView(ui);
		ui.SetSocial(social.getName());
		// An authorized provider fills the user view through ui.callback; otherwise the view shows
		// no account until the user picks one.
		if (social.isAuthorized(this))
			social.getUser(this, ui.callback);
		else
			ui.SetNoSocial();

		ui.setOnSelectClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out first forces authorize to ask for an account again. The callback
				// then reloads the name and user into the cleared view.
				social.logout(ActivityShare.this);
				ui.ClearUser();
				social.authorize(ActivityShare.this, new ISocialAuthorizeEvent() {
					@Override
					public void post() {
						ui.SetSocial(social.getName());
						social.getUser(ActivityShare.this, ui.callback);
					}
				});
			}
		});

		findViewById(R.id.image_share_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Posting needs a selected account in the view.
				if (!ui.isPrepareToSend()) {
					Toast.makeText(ActivityShare.this, R.string.sharing_select_account, Toast.LENGTH_SHORT).show();
					return;
				}
				// The button stays disabled until result() runs, so repeated taps cannot send the
				// same post twice.
				v.setEnabled(false);
				final String comment = ui.getComment();
				ThreadTransanction.execute_http("social post", new ThreadTransanction.ThreadRunnable<Boolean>() {
					@Override
					public Boolean run() {
						return social.post(ActivityShare.this, DATA, comment);
					}

					@Override
					public void result(ThreadTransanction.ThreadStatus aStatus, Boolean ok) {
						v.setEnabled(true);
						// A null result counts as a failure, just like false.
						if (ok == null || !ok) {
							Toast.makeText(ActivityShare.this, R.string.sharing_post_error, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(ActivityShare.this, R.string.sharing_post_success, Toast.LENGTH_SHORT).show();
						FlurryStat.ArticleShare(DATA, social.getChannel());
						TagM.EventShare(social.getName());
						finish();
					}
				});
			}
		});
	}
}
