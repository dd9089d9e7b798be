/*
 * Process-wide mutable settings for the ui classes: placeholder look, drawer colors, link color
 * and click handlers, set before the views that read them are built.
 */
package ru.ixviria.ui;

import android.graphics.Bitmap;

import ru.ixviria.ui.item.TextItem;

@SuppressWarnings("WeakerAccess")
public class Const {

    public static float PLACEHOLDER_PADDING_PERCENT = 0.33f;
    public static boolean IS_DRAW_IMAGE_XFERMODESRC = true;
    public static Bitmap PLACEHOLDER;
    public static Integer COLOR_PLACEHOLDER = 0xffeeeeee;
    public static Integer[] COLORS_DRAWER;
    public static Integer COLOR_URL;
    public static Integer COLORS_DRAWER_BACK = 0xffffffff;
    public static ItemRelated.IClick ON_CLICK_RELATED;
    public static TextItem.IClickUrl ON_CLICK_URL;

}
