/*
 * Inflates the ui_icon layout into itself and keeps its image_icon view, so Set can show a
 * drawable resource by id.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ua.com.belrolia.R;

public class UiIcon extends RelativeLayout
{

	ImageView image;
	public UiIcon(Context context)
    {
        super(context);
        this.inflate(context, R.layout.ui_icon, this);
        image = (ImageView) findViewById(R.id.image_icon);
    }
	public void Set(Integer id_icon)
	{
		// The Integer is unboxed here.
		image.setImageResource(id_icon);
	}


}
