/*
 * Measures text with Android StaticLayout: the unwrapped width, the height at a 10000 px layout
 * width, and an offset for vertical centering.
 */
package dordanex;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class VovaTextUtils {
	public static float getW(CharSequence cs,TextPaint p){
		StaticLayout l = new StaticLayout(cs,p,10000,Layout.Alignment.ALIGN_NORMAL,1,0,false);
		return StaticLayout.getDesiredWidth(cs, p);		
	}
	
	public static float getH(CharSequence cs,TextPaint p){
		// Lays out at width 10000 with spacing multiplier 1 and no extra, so ordinary text does
		// not wrap and the height counts explicit line breaks.
		StaticLayout l = new StaticLayout(cs,p,10000,Layout.Alignment.ALIGN_NORMAL,1,0,false);
		return l.getHeight();		
	}
	
	/**
	 * Takes the midpoint of text_size and h, then subtracts Q.getRealSize(2f); for example 20 and
	 * 40 give 30 minus that amount.
	 */
	public static float getCenterH(float text_size,float h){
		return (text_size + h)/2 - Q.getRealSize(2f);
	}
}
