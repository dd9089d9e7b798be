/*
 * Shows an Instagram post preview: a user name, an avatar, the post image and a play icon for
 * videos. SetSync uses a cached page or starts a VovaFiles download. The download-end event
 * reaches handle(), and SetContent reads the file on a background thread and then parses it and
 * fills the views. Parsing pulls fields from the JSON assigned to window._sharedData. url_article
 * doubles as a pending marker: it is set while waiting and nulled once parsed. Images load only
 * while active: Refresh sets that state, and onClose clears it and frees the bitmaps.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixviria.common.Starter;
import ru.ixviria.main.FileDownloader;
import ru.ixviria.main.R;
import ru.ixviria.main.SettingHelper;
import dordanex.ThreadTransanction;
import ru.ixviria.main.VovaFiles;
import ru.ixviria.ui.item.Item;

public class UiInstagram extends RelativeLayout implements SettingHelper.IBinder {

	public UiInstagram(Context context, Item item) {
		super(context);
		this.item = item;
		inflate(getContext(), R.layout.item_instagram_copy, this);
		image_user = (VovaImageView) findViewById(R.id.image_instagram_user);
		image = (VovaImageView) findViewById(R.id.image_instagram);
		text_name = (TextView) findViewById(R.id.text_instagram_user);
		image_play = (ImageView) findViewById(R.id.image_instagram_play);

		// Registers for download events delivered to handle(); unbound on detach, bound again on attach.
		SettingHelper.Bind(this);
	}

	boolean is_first = true;
	int w, h;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only while is_first holds does the normal measure run and record w and h; otherwise the
		// recorded size is reused.
		if (is_first) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			w = getMeasuredWidth();
			h = getMeasuredHeight();
		} else {
			setMeasuredDimension(w, h);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered again after a detach; unbinding first keeps a single registration.
		SettingHelper.Unbind(this);
		SettingHelper.Bind(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SettingHelper.Unbind(this);
	}

	Item item;
	VovaImageView image_user;
	public VovaImageView image;
	String url_article;
	String url_avatar;
	public String url_image;
	String url_video;
	String user_name;
	TextView text_name;
	ImageView image_play;
	boolean is_video = false;
	boolean is_active = false;

	public void SetSync(String url) {
		// The view stays non-clickable until a download error installs the retry listener.
		setClickable(false);

		url_article = url;
		// A cached page is parsed right away. SetContentSync nulls url_article, so handle() then
		// ignores download events.
		if (VovaFiles.IsDownloaded(url_article)) {
			String html = VovaFiles.Get(url_article);
			SetContentSync(html);
			SetUi();

		} else {
			VovaFiles.Download(url_article);
		}
	}

	private void SetContentSync(String content) {

		// Clearing url_article marks the post as parsed for handle(), Refresh and the result check
		// in SetContent.
		url_article = null;

		// Group 1 is the JSON text. The lazy match ends at the first </script>, and without DOTALL
		// the JSON must sit on one line.
		String PATTERN = "<script type=\"text/javascript\">window._sharedData = (.*?)</script>";
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(content);

		if (matcher.find()) {
			try {
				JSONObject o = new JSONObject(matcher.group(1));
				// Each field has its own try, so a missing key leaves only that field unset.
				try {
					user_name = o.getJSONObject("entry_data").getJSONArray("Embed").getJSONObject(0).getJSONObject("media").getJSONObject("owner")
							.getString("username");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					url_avatar = o.getJSONObject("entry_data").getJSONArray("Embed").getJSONObject(0).getJSONObject("media").getJSONObject("owner")
							.getString("profile_pic_url");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					url_image = o.getJSONObject("entry_data").getJSONArray("Embed").getJSONObject(0).getJSONObject("media").getString("display_src");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					is_video = o.getJSONObject("entry_data").getJSONArray("Embed").getJSONObject(0).getJSONObject("media").getBoolean("is_video");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (is_video)
						url_video = o.getJSONObject("entry_data").getJSONArray("Embed").getJSONObject(0).getJSONObject("media").getString("video_url");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onView() {
		// Loads only while active. The post image gets the listener built by SetUi, so tapping it
		// opens the viewer.
		if (is_active) {
			if (url_avatar != null)
				item.LoadImage(image_user, url_avatar, null, false);
			if (url_image != null) {
				item.LoadImage(image, url_image, listener, false);
			}
		}
	}

	public void Refresh() {
		is_active = true;
		// If the post is not parsed yet, the download starts again and its end event continues
		// through handle().
		if (url_article != null) {
			VovaFiles.Download(url_article);
		}
		onView();
	}

	@Override
	public void handle(Integer event, Object param) {

		// Events are ignored once parsed, and only those for this post's URL are handled.
		if (url_article != null) {
			if (VovaFiles.EVENT_DOWNLOAD_END().equals(event)) {
				FileDownloader.DataDownload d = (FileDownloader.DataDownload) param;
				if (d.url.equals(url_article))
					SetContent();
			} else if (VovaFiles.EVENT_DOWNLOAD_ERROR().equals(event)) {
				FileDownloader.DataDownload d = (FileDownloader.DataDownload) param;
				if (d.url.equals(url_article)) {
					// After an error, tapping retries the download. Setting a click listener makes
					// the view clickable again, and the click turns that off.
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (url_article != null) {
								VovaFiles.Download(url_article);
								setClickable(false);
							}
						}
					});
				}
			}
		}
	}

	View.OnClickListener listener = null;

	private void SetContent() {

		// run() reads the file, then result() parses it and fills the views. SetUi() runs before
		// onView() so the click listener exists when the image loads.
		final String url = url_article;
		ThreadTransanction.execute_http("instagram content", new ThreadTransanction.ThreadRunnable<Object>() {
			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
				// The result is parsed only if url_article still equals the URL captured when the
				// task started. SetUi and onView run either way.
				if (aResult != null && url != null && url.equals(url_article))
					SetContentSync((String) aResult);
				SetUi();
				onView();
			}

			@Override
			public Object run() {

				// Runs off the UI thread and only reads the stored page text.
				if (url != null) {
					return VovaFiles.Get(url);

				}
				return null;
			}
		});
	}

	public void onClose() {
		is_active = false;
		// Frees loaded bitmaps; a later Refresh reloads them through onView.
		if (url_image != null) {
			if (this.image.bitmap != null)
				this.image.Clear();
		}

		if (url_avatar != null) {
			if (this.image_user.bitmap != null)
				this.image_user.Clear();
		}
	}

	protected void SetUi() {
		if (user_name != null) {
			text_name.setText(user_name);
			// Nulled after use, so later SetUi calls leave the text as it is.
			user_name = null;
		}

		if (url_image != null) {
			// The listener keeps these URLs as they were when SetUi ran, but reads is_video when
			// clicked.
			final String image_url = url_image;
			final String video_url = url_video;
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (is_video && video_url != null) {
						Starter.VideoView(getContext(), video_url);
					} else {
						Starter.ImageView(getContext(), image_url);
					}
				}
			};

			// The play icon shows only for a video that has a URL.
			if (is_video && url_video != null) {
				image_play.setVisibility(VISIBLE);
			} else {
				image_play.setVisibility(INVISIBLE);
			}
		}

	}
}
