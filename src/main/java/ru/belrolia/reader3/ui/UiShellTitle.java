/*
 * Title bar that inflates an icon and a text label and applies the app's heading typeface to the
 * text.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belrolia.reader3.common.Loader;

import ua.com.belrolia.R;

public class UiShellTitle extends RelativeLayout
{
	public UiShellTitle(Context context)
	{
        super(context); 
        inflate(context, R.layout.ui_shelltitle, this);
		text = (TextView)findViewById(R.id.text_shelltitle);
		image = (ImageView)findViewById(R.id.image_shelltitle);
		text.setTypeface(Loader.GetTypeface());
	}
	private TextView text;
	private ImageView image;
	
	/**
	 * ico is unboxed to an int resource id, so it must not be null.
	 */
	public void	Set(Integer ico, String title)
	{
		image.setImageResource(ico);
		text.setText(title);
	}
	
	public void	SetShadow()
	{
		// Adds a one-pixel black shadow offset one pixel right and down.
		text.setShadowLayer(1, 1, 1, Color.BLACK);
	}
}
