package ru.belrolia.reader3.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo viewer's pager. A zoomed PhotoViewImageZoomable keeps the touches for panning by
 * disallowing interception, so this gallery pages only unzoomed pictures.
 */
public class PhotoViewGallery extends AltGallery
{
	public PhotoViewGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
