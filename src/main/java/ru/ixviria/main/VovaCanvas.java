/*
 * Lays out text as Android StaticLayouts cut to a maximum line count with a trailing ellipsis, and
 * draws bitmaps onto a Canvas scaled to fill or fit a target rectangle. The three trim methods
 * share one algorithm: lay out everything, cut at the end of the last allowed line, append the
 * ellipsis, then drop words from the end until the layout fits. The DrawImage overloads chain from
 * the short forms down to the nine-argument one, which computes no geometry and only draws a
 * prepared source-to-destination mapping. The drawing methods configure and reuse one static
 * Paint, so any setting a call does not set itself carries over from the previous call.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class VovaCanvas {
    
    /**
     * Appended after the cut text; its width counts when testing whether the trimmed text still
     * fits.
     */
    private static final CharSequence ELLIPSIS = "...";

    @SuppressWarnings("deprecation")
    static ColorMatrix colorMatrix;
    /**
     * One Paint shared by all drawing calls; each call overwrites only some of its alpha, xfermode
     * and filtering settings.
     */
    static Paint paint = new Paint();
    /**
     * Captures the xfermode a fresh Paint starts with, so drawing can return to normal blending
     * after SRC was used.
     */
    static Xfermode mode = paint.getXfermode();
    /**
     * SRC replaces destination pixels, alpha included, instead of blending over them.
     */
    static Xfermode mode_xfer = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    public static Interpolator interpolator_accelerate = new AccelerateInterpolator();
    public static Interpolator interpolator_accelerate_decelerate = new AccelerateDecelerateInterpolator();
    
    public static StaticLayout createWorkingLayout(CharSequence workingText, TextPaint tp, int w) {
        // Uses normal alignment, a line spacing multiplier of 1 plus 1 extra pixel per line, and
        // no font padding; w is the wrap width in pixels, and every trimming step builds a fresh
        // layout here.
        return new StaticLayout(workingText, tp, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
    }
    
    public static StaticLayout trimText(Spanned fullstring, int aMaxLines,
            TextPaint tp, Integer w) {
        StaticLayout textLayout = null;
        
        CharSequence workingText = fullstring;
        // A limit of -1 means no line limit, so the text is laid out whole.
        if (aMaxLines != -1) {
            // Create a layout that contains the entire text.
            textLayout = createWorkingLayout(workingText, tp, w);
            // Example: with aMaxLines 2 and text wrapping to 4 lines, the cut keeps characters up
            // to getLineEnd(1), the end of the second line.
            if (textLayout.getLineCount() > aMaxLines) {
                // Cut the text at the end of the last allowed line.
                workingText = fullstring.subSequence(0,
                        textLayout.getLineEnd(aMaxLines - 1/* lineEndIndex */));
                // If the cut text is all spaces, the loop shrinks it to empty and charAt(-1)
                // throws; the catch keeps that empty text, so only the ellipsis is laid out.
                try {
                    // Try to remove trailing white spaces.
                    while (workingText.charAt(workingText.length() - 1) == (int)' ') {
                        workingText = workingText.subSequence(0, workingText.length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appending the ellipsis can push the last line past the width and wrap it, which
                // is why the fit is tested again below.
                textLayout = createWorkingLayout(
                        new SpannedString(new SpannableStringBuilder(workingText).append(ELLIPSIS)),
                        tp, w);
                // Trim the last word at a space until the text fits.
                while (textLayout.getLineCount() > aMaxLines) {
                    String str = workingText.toString();
                    int lastSpace = str.lastIndexOf((int) ' ');
                    // A final word with no space before it cannot be cut further, so the
                    // still-overflowing layout is returned as is.
                    if (lastSpace == -1) {
                        return textLayout;
                    }
                    // Drops the final word together with the space before it, since the end index
                    // excludes lastSpace.
                    workingText = workingText.subSequence(0, lastSpace);
                    textLayout = createWorkingLayout(
                            new SpannedString(new SpannableStringBuilder(workingText).append(ELLIPSIS)),
                            tp, w);
                }
            }
        } else {
            textLayout = createWorkingLayout(workingText, tp, w);
        }
        return textLayout;
    }

    /**
     * Same steps as the Spanned overload, applied to any CharSequence.
     */
    public static StaticLayout trimChars(CharSequence fullstring, int aMaxLines,
            TextPaint tp, Integer w) {
        StaticLayout textLayout = null;
        CharSequence workingText = fullstring;
        
        if (aMaxLines != -1) {
            // Create a layout that contains the entire text.
            textLayout = createWorkingLayout(workingText, tp, w);
            if (textLayout.getLineCount() > aMaxLines) {
                // Cut the text at the end of the last allowed line.
                workingText = fullstring.subSequence(0,
                        textLayout.getLineEnd(aMaxLines - 1/* lineEndIndex */));
                try {
                    // Try to remove trailing white spaces.
                    while (workingText.charAt(workingText.length() - 1) == (int)' ') {
                        workingText = workingText.subSequence(0, workingText.length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                textLayout = createWorkingLayout(
                        new SpannedString(new SpannableStringBuilder(workingText).append(ELLIPSIS)),
                        tp, w);
                // Trim the last word at a space until the text fits.
                while (textLayout.getLineCount() > aMaxLines) {
                    String str = workingText.toString();
                    int lastSpace = str.lastIndexOf((int)' ');
                    if (lastSpace == -1) {
                        return textLayout;
                    }
                    workingText = workingText.subSequence(0, lastSpace);
                    textLayout = createWorkingLayout(
                            new SpannedString(new SpannableStringBuilder(workingText).append(ELLIPSIS)),
                            tp, w);
                }
            }
        } else {
            textLayout = createWorkingLayout(workingText, tp, w);
        }
        return textLayout;
    }

    public static StaticLayout trimText(String fullstring, int aMaxLines,
            TextPaint tp, Integer w) {
        StaticLayout textLayout = null;
        String workingText = fullstring;
        if (aMaxLines != -1) {
            // Create a layout that contains the entire text.
            textLayout = createWorkingLayout(workingText, tp, w);
            if (textLayout.getLineCount() > aMaxLines) {
                // Cut the text at the end of the last allowed line.
                workingText = fullstring.substring(0,
                        textLayout.getLineEnd(aMaxLines - 1/* lineEndIndex */)).trim();
                textLayout = createWorkingLayout(workingText + ELLIPSIS, tp, w);
                // Trim the last word at a space until the text fits.
                while (textLayout.getLineCount() > aMaxLines) {
                    int lastSpace = workingText.lastIndexOf((int) ' ');
                    if (lastSpace == -1) {
                        return textLayout;
                    }
                    workingText = workingText.substring(0, lastSpace);
                    textLayout = createWorkingLayout(workingText + ELLIPSIS, tp, w);
                }
            }
        } else {
            textLayout = createWorkingLayout(workingText, tp, w);
        }
        return textLayout;
    }
    
    /**
     * Always draws with filtering and anti-aliasing at full opacity and normal blending, while
     * filter here chooses cropping when true or fitting when false in getRect.
     */
    public static Rect DrawImage(Canvas canvas, Bitmap image, Rect screenRect, Boolean filter) {
        return DrawImage(canvas, image, screenRect, filter, true, 255, false);
    }

    // Scales rectSrc into screenRect, centred: fills it when cropping, otherwise fits inside it.
    private static Rect getRect(Rect rectSrc, Rect screenRect, Boolean filter) {
        Rect result = null;
        
        // Example with a 200x100 screen at the origin and a 100x100 source: kw 2, kh 1. Cropping
        // takes k 2, giving 200x200, x 0, y -50 and the rect (0,-50,200,150), overhanging top and
        // bottom; fitting takes k 1, giving 100x100, x 50, y 0 and (50,0,150,100).
        float kw = (screenRect.right - screenRect.left) / (float)(rectSrc.right - rectSrc.left);
        float kh = (screenRect.bottom - screenRect.top) / (float)(rectSrc.bottom - rectSrc.top);
        // When cropping, the larger factor wins; is_hor then means the width is matched exactly
        // and the height overflows, centred by y.
        boolean is_hor = (kw > kh) ? true : false;
        float k = is_hor ? kw : kh;
        if (!filter) {
            // Fitting takes the smaller factor instead, so the other axis is matched and the image
            // is letterboxed.
            is_hor = (kw < kh) ? true : false;
            k = is_hor ? kw : kh;
        }
        
        float w = (rectSrc.right - rectSrc.left) * k;
        float h = (rectSrc.bottom - rectSrc.top) * k;

        // When kw equals kh, is_hor is false and x works out to 0, so the result equals
        // screenRect.
        float x = (is_hor) ? 0 : (screenRect.right - screenRect.left - w) / 2;
        float y = (is_hor) ? (screenRect.bottom - screenRect.top - h) / 2 : 0;

        result = new Rect((int)(screenRect.left + x), (int)(screenRect.top + y),
                (int)(screenRect.right - x), (int)(screenRect.bottom - y));
        return result;
    }
    
    public static void DrawImage(Canvas canvas, Bitmap image, Rect screenRect, Rect rectF, Rect rectSrc, Boolean filter, int alpha, boolean is_xfer_src) {
        DrawImage(canvas, image, screenRect, rectF, rectSrc, filter, alpha, is_xfer_src, 1);
    }

    public static void DrawImage(Canvas canvas, Bitmap image, Rect screenRect, Rect rectF, Rect rectSrc, Boolean filter, int alpha, boolean is_xfer_src, float saturation) {
        
        // Null or recycled bitmaps are skipped without drawing, since drawing a recycled bitmap
        // throws.
        if ((image == null) || image.isRecycled()) return;
        // Pairs with restore below, which undoes the clip added here.
        canvas.save();
        
        // Clips to screenRect only when it lies inside the current clip, so a cropped rectF that
        // overhangs screenRect is cut at its edges; otherwise the existing clip alone bounds the
        // drawing.
        boolean is_equ = canvas.getClipBounds().contains(screenRect);
        if (is_equ) {
            canvas.clipRect(screenRect);
        }
        paint.setColor(0xFFFFFF);
        
        // SRC is used only at alpha 255, because it overwrites destination pixels instead of
        // blending, which would lose a partial alpha.
        if (is_xfer_src && (alpha == 255)) {
            paint.setXfermode(mode_xfer);
        } else {
            paint.setXfermode(mode);
        }
        paint.setDither(true);
        // Anti-aliasing and bitmap filtering follow filter, and alpha from 0 to 255 sets the
        // draw's opacity.
        paint.setAntiAlias(filter);
        paint.setFilterBitmap(filter);
        paint.setAlpha(alpha);
        
        // Scales the rectSrc part of the bitmap onto rectF.
        canvas.drawBitmap(image, rectSrc, rectF, paint);
        
        canvas.restore();
    }
    
    
    public static Rect DrawImage(Canvas canvas, Bitmap image, Rect screenRect, Boolean filter, Boolean show_immediate, int alpha, boolean is_xfer_src) {
        return DrawImage(canvas, image, screenRect, filter, show_immediate, alpha, is_xfer_src, 1);
    }
    
    public static Rect DrawImage(Canvas canvas, Bitmap image, Rect screenRect, Boolean filter, Boolean show_immediate, int alpha, boolean is_xfer_src, float saturation) {
        Rect rectF = null;
        if (image != null) {
            Rect rectSrc = new Rect(0, 0, image.getWidth(), image.getHeight());
            rectF = getRect(rectSrc, screenRect, filter);
            
            // show_immediate goes in as this call's filter argument, so it controls smoothing,
            // while filter already chose crop or fit above.
            DrawImage(canvas, image, screenRect, rectF, rectSrc, show_immediate, alpha, is_xfer_src, saturation);
        }
        // Null only when image is null; a recycled bitmap still yields a rect although nothing is
        // drawn.
        return rectF;
    }

    public static void DrawImageXY(Canvas canvas, Bitmap image, Rect screenRect, boolean filter) {
        DrawImageXY(canvas, image, screenRect, filter, 255);
    }

    public static void DrawImageXY(Canvas canvas, Bitmap image, Rect screenRect, boolean filter, int alpha) {
        
        canvas.save();
        Rect rectSrc = new Rect(0, 0, image.getWidth(), image.getHeight());
        // Ignores screenRect: the whole bitmap is stretched over the canvas's current clip bounds
        // without keeping its aspect ratio.
        Rect rectFinally = canvas.getClipBounds();
        
        paint.setAlpha(alpha);
        
        // Filtering is only switched on here, so with filter false the paint keeps the filtering,
        // xfermode and anti-aliasing left by the previous call.
        if (filter) {
            paint.setFilterBitmap(true);
        }
        canvas.drawBitmap(image, rectSrc, rectFinally, paint);
        
        canvas.restore();
    }
}
