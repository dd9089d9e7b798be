/*
 * Draws a bitmap centred in a rectangle. When crop is true it is scaled to fill the rectangle and
 * clipped; otherwise it is scaled to fit inside.
 */
package dordanex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class VovaCanvas
{
	public static void DrawImage(Canvas c, Bitmap b, Rect rect, Boolean crop)
	{
		Rect rectSrc = new Rect(0, 0, b.getWidth(), b.getHeight());

		float kw = (float)(rect.right - rect.left) / (rectSrc.right - rectSrc.left);
		float kh = (float)(rect.bottom - rect.top) / (rectSrc.bottom - rectSrc.top);

		boolean is_hor;
		float k;

		// For example, a 200x100 bitmap in a 100x100 rect gives kw 0.5 and kh 1. Crop uses k 1 and
		// a 200x100 target reaching 50 past each side. Fit uses k 0.5 and a 100x50 target 25 down.
		is_hor = kw > kh;
		k = Math.max(kw, kh);
		if(!crop)
		{
			is_hor = kw < kh;
			k = Math.min(kw, kh);
		}

		float w = (rectSrc.right - rectSrc.left) * k;
		float h = (rectSrc.bottom - rectSrc.top) * k;

		float r_x = is_hor ? 0f : (rect.right - rect.left - w) / 2f;
		float r_y = is_hor ? (rect.bottom - rect.top - h) / 2f : 0f;

		Rect r = new Rect((int)(rect.left + r_x), (int)(rect.top + r_y), (int)(rect.right - r_x), (int)(rect.bottom - r_y));

		c.save();
		c.clipRect(rect);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);

		c.drawBitmap(b, rectSrc, r, p);
		c.restore();
	}
}
