/*
 * Loads one image for an ImageView as a ThreadTransanction task and shows it only if the view's
 * Integer tag still equals i, the id it was started for. run decides whether to fetch. result
 * installs the bitmap with a fade or, on failure, a tap-to-retry placeholder that re-executes this
 * same object with allow_download set.
 */
package dordanex;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import ua.com.belrolia.R;

class ImageHelperThreadRunnable implements ThreadTransanction.ThreadRunnable<Bitmap>
{
	private final ImageView imageView;
	private final Vova.ImageHelper.OnBitmapLoaded event;
	private final int i;
	private final View.OnClickListener listener;
	private final String uri;
	private final Integer placeholder;
	private final boolean is_black;
	/**
	 * Set by the retry tap, so run fetches even when automatic image download is off.
	 */
	boolean allow_download;

	ImageHelperThreadRunnable(ImageView a_imageView, Vova.ImageHelper.OnBitmapLoaded a_event, int a_i, View.OnClickListener a_listener, String a_uri, Integer a_placeholder, boolean a_is_black)
	{
		imageView = a_imageView;
		event = a_event;
		i = a_i;
		listener = a_listener;
		uri = a_uri;
		placeholder = a_placeholder;
		is_black = a_is_black;

		allow_download = false;
	}

	@Override
	public void result(ThreadTransanction.ThreadStatus aStatus, Bitmap aResult)
	{
		// A missing tag, a non-Integer tag or a null view falls back to Integer.MAX_VALUE, which
		// matches no i except MAX_VALUE itself.
		Integer tag = Integer.MAX_VALUE;
		try
		{
			tag = (Integer)imageView.getTag();
		}
		catch(Exception ignored)
		{
		}

		if(tag == null)
		{
			tag = Integer.MAX_VALUE;
		}

		if(event != null && imageView != null && aResult != null)
		{
			// The hook may replace the bitmap. The third argument is true when the view's tag has
			// moved on to another id.
			aResult = event.post(imageView, aResult, i != tag);
		}

		if(imageView != null && aResult != null && i == tag)
		{
			// setOnClickListener makes the view clickable again, so it stays unclickable only when
			// no listener was given.
			imageView.setClickable(false);

			imageView.setImageBitmap(aResult);
			if(listener != null)
			{
				imageView.setOnClickListener(listener);
			}
			imageView.setBackgroundColor(0);

			if(Vova.Utils.getOsVersion() > 10)
			{
				imageView.clearAnimation();
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				imageView.startAnimation(anim);
			}
		}
		else if(imageView != null && i == tag)
		{
			if(event != null)
			{
				event.onError();
			}

			imageView.setImageResource(R.drawable.placeholder);
			// tapping the placeholder forces a retry of the download
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(event != null)
					{
						event.onTry();
					}
					allow_download = true;
					if(placeholder != null)
					{
						if(is_black)
						{
							imageView.setBackgroundColor(imageView.getResources().getColor(R.color.bar_for_black));
						}
						else
						{
							imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.placeholder));
						}
						imageView.setImageResource(placeholder);
					}
					ThreadTransanction.execute_http("Get image " + uri, ImageHelperThreadRunnable.this);
				}
			});
		}
	}

	@Override
	public Bitmap run()
	{
		Bitmap out = null;

		Integer tag = Integer.MAX_VALUE;
		try
		{
			tag = (Integer)imageView.getTag();
		}
		catch(Exception ignored)
		{
		}

		if(tag == null)
		{
			tag = Integer.MAX_VALUE;
		}

		if(i == tag)
		{
			// Fetches when automatic download is on, when it is off but IsExist reports the uri,
			// or after a retry tap.
			if(!Vova.ImageHelper.isDownloadImage() && Vova.ImageHelper.IsExist(uri) || Vova.ImageHelper.isDownloadImage() || allow_download)
			{
				out = Vova.ImageHelper.LoadImage(uri);
			}
		}

		return out;
	}
}
