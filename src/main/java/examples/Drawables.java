/*
 * Creates a rectangle ShapeDrawable that paints only a black 1-pixel outline with no fill, sized
 * to the bounds it is given.
 */
package examples;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class Drawables {

    public static Drawable createDrawable() {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(Color.BLACK); 
        shape.getPaint().setStyle(Paint.Style.STROKE); 
        shape.getPaint().setStrokeWidth(1); 
        return shape;
    }
}
