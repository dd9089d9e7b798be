/*
 * Builds the share panel for the article held in ActivityShare.DATA, picking one of two layouts
 * and colour schemes depending on whether the article is a cartoon or an infographic. For "photo"
 * items it asks a URL-shortening service for a short link on a background transaction and puts the
 * result into the comment box. The account area starts hidden. ClearUser shows a progress bar, and
 * the callback's post later fills in the chosen account and sets the ready flag that
 * isPrepareToSend reports.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import dordanex.HttpJob;
import dordanex.ProjectRelations;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityShare;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.googleplus.ISocialUserCallback;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.UiImageViewParalax;

import ua.com.belrolia.R;

import ui.EllipsizingTextView;

public class UiSharing extends RelativeLayout
{

	public UiSharing(Context context)
	{
		super(context);
		
		// data is a field initializer, so it is read from ActivityShare.DATA after super() and
		// before this line. It must already be set when the panel is built.
		boolean is_info = data.IsCartoon() || data.isInfogr();
		
		if(is_info)
			inflate(context, R.layout.ui_sharing_infogr, this);
		else
			inflate(context, R.layout.ui_sharing, this);
		
		// An empty listener makes the panel clickable, so taps on it are consumed here.
		findViewById(R.id.view_sharing).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
            }
		});
		text_name = (TextView)findViewById(R.id.text_share_name);
		text_social = (TextView)findViewById(R.id.text_share_socialnet);
		text_title = (EllipsizingTextView)findViewById(R.id.text_share_title);
		text_title.setMaxLines(4);
		text_link = (TextView)findViewById(R.id.text_share_link);
		frame_account = (RelativeLayout)findViewById(R.id.frame_share_account);
		image_ico = (ImageView)findViewById(R.id.image_share_ico);
		edit_text = (EditText)findViewById(R.id.edit_share_comment);
		progress = (ProgressBar)findViewById(R.id.progress_share);
		image_article = (ImageView)findViewById(R.id.image_share_article);
		image_triangle = (ImageView)findViewById(R.id.image_sharing_triangle);
		image_article_back = (UiImageViewParalax)findViewById(R.id.image_share_article_back);
		
		text_title.setText(data.title);
		// For photo items the link field is cleared and the raw link goes into the editable
		// comment, to be replaced by the shortened form if the request succeeds.
		if(data.id.equals("photo"))
		{
			text_link.setText("");
			edit_text.setText(data.link);
			try
			{
				// Any exception from scheduling is swallowed, which leaves the unshortened link in
				// place.
				ThreadTransanction.execute_http("get small url", new ThreadTransanction.ThreadRunnable< String >()
				{
					@Override
					public void result(ThreadTransanction.ThreadStatus aStatus, String aResult)
					{
						if(null != aResult)
						{
							try
							{
								// The short URL is built from data.description, and the final link
								// is the service reply followed by data.fulltext.
								data.link = aResult + data.fulltext;
								edit_text.setText(data.link);
							}
							catch (Exception e)
							{
			 				}
						}
					}

					@Override
					public String run()
					{
						// URLEncoder.encode is used without a charset, so the platform default
						// encoding applies.
						return HttpJob.runForResult("http://tinyurl.com/api-create.php?url="
								+ URLEncoder.encode(data.description));
					}
				});
			}
			catch (Exception e)
			{
			}
		}
		else
			text_link.setText(data.link);
		text_title.setTypeface(Loader.GetTypefaceText());
		text_link.setTypeface(Loader.GetTypefaceText());
		text_name.setTypeface(Loader.GetTypefaceText());
		text_social.setTypeface(Loader.GetTypefaceText());
		edit_text.setTypeface(Loader.GetTypefaceText());
		// Stays hidden until a callback or SetNoSocial reveals it.
		frame_account.setVisibility(INVISIBLE);
		
		if(is_info)
		{
			if(data.enclosure != null && data.enclosure.size() > 0)
			{
				Vova.ImageHelper.Load(image_article, data.get(ActivityShare.KEY), null, null, R.drawable.placeholder_inprocess);
			}
			else
			{
				image_article.setVisibility(View.GONE);
			}
			
			// Infographic layouts follow the app's black or white theme, while the regular layout
			// at 217 always uses white text on a dark style.
			if (ProjectRelations.isBlackScreen())
			{
				text_name.setTextColor(Color.WHITE);
				text_title.setTextColor(Color.WHITE);
				edit_text.setBackgroundResource(R.drawable.xml_edittext_black);
				edit_text.setTextColor(Color.WHITE);
				frame_account.setBackgroundResource(R.drawable.xml_button_black);
				image_triangle.setImageResource(R.drawable.triangle_black);
			}
			else
			{
				text_name.setTextColor(Color.BLACK);
				edit_text.setBackgroundResource(R.drawable.xml_edittext);
				edit_text.setTextColor(Color.BLACK);
				frame_account.setBackgroundResource(R.drawable.xml_button);
				image_triangle.setImageResource(R.drawable.triangle);
			}
		}
		else
		{
			if(data.enclosure != null && data.enclosure.size() > 0)
			{
				Vova.ImageHelper.Load(image_article, data.get(ActivityShare.KEY), null, null, R.drawable.placeholder_inprocess);
				// Only the regular layout has a parallax backdrop, and it loads the large image
				// variant.
				VovaImageLoader.Load(image_article_back, data.get(DataArticle.getBigKey()), null, false);
			}
			else
			{
				image_article.setVisibility(View.GONE);
			}
			
			text_name.setTextColor(Color.WHITE);
			edit_text.setBackgroundResource(R.drawable.xml_edittext_share);
			edit_text.setTextColor(Color.WHITE);
			text_social.setTextColor(Color.WHITE);
			frame_account.setBackgroundResource(R.drawable.xml_button_black);
			image_triangle.setImageResource(R.drawable.triangle_black);
			text_link.setTextColor(Color.WHITE);
		}
	}
    /**
     * Receives the selected account. A non-null comment is shown as the account name and allows
     * sending. A null comment falls back to the "select account" prompt and blocks sending. Either
     * way the spinner is replaced by the account frame.
     */
    public ISocialUserCallback	callback = new ISocialUserCallback()
    {
        @Override
        public void	post(String comment, Bitmap bitmap)
        {
        	if(comment!=null)
        	{
        		text_name.setText(comment);
				is_prepare = true;
        	}
        	else
        	{
				SetNoSocial();
				is_prepare = false;
        	}
			frame_account.setVisibility(VISIBLE);
			progress.setVisibility(GONE);
			
			// The icon is left hidden when no bitmap arrives, as ClearUser and SetNoSocial leave
			// it.
			if(bitmap!=null)
			{
				image_ico.setImageBitmap(bitmap);
				image_ico.setVisibility(VISIBLE);
			}
        }
    };
	public void	setOnSelectClickListener(View.OnClickListener listener)
	{
		frame_account.setOnClickListener(listener);
	}
	public boolean	isPrepareToSend()
	{
		return is_prepare;
	}
	public void SetNoSocial()
	{
		text_name.setText(R.string.sharing_select_account);
		text_social.setText("...");
		frame_account.setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		image_ico.setVisibility(GONE);
	}
	public void SetSocial(String name)
	{
		text_social.setText(name);
	}
	/**
	 * Puts the panel back into its waiting state before a new account lookup. Sending is blocked
	 * until post is called again.
	 */
	public void	ClearUser()
	{
		is_prepare = false;
		text_social.setText("...");
		progress.setVisibility(VISIBLE);
		frame_account.setVisibility(GONE);
		image_ico.setVisibility(GONE);
	}

	public String	getComment()
	{
		return edit_text.getText().toString();
	}

	boolean is_prepare = false;
	TextView text_name;
	TextView text_social;
	EllipsizingTextView text_title;
	TextView text_link;
	RelativeLayout frame_account;
	ImageView image_ico;
	EditText edit_text;
	ProgressBar progress;
	ImageView image_article;
	ImageView image_triangle;
	UiImageViewParalax image_article_back;

	/**
	 * Captured once per instance, so later changes to ActivityShare.DATA do not affect an existing
	 * panel.
	 */
	DataArticle data = ActivityShare.DATA;
}
