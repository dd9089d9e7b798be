/*
 * Draws a title background filled black or white according to ProjectRelations.isBlackScreen, with
 * a line along the bottom edge in dark grey on black or light grey on white. The two paints are
 * static, created on the first draw with a stroke width from Q.getRealSize(1), and shared by all
 * instances. Alpha and colour filter calls are ignored.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import dordanex.ProjectRelations;

import ru.ixviria.main.Q;

public class TitleDrawable extends Drawable{

    @Override
    public void setAlpha(int alpha) {
        
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        
    }

    @Override
    public int getOpacity() {
        return 0;
    }
    
    static Paint linePaint;
    static Paint blackLinePaint;
    
    void init()
    {
        if(linePaint == null)
        {
            linePaint = new Paint();
            linePaint.setColor(Color.LTGRAY);
            linePaint.setStrokeWidth(Q.getRealSize(1));
            blackLinePaint = new Paint();
            blackLinePaint.setColor(0xFF333333);
            blackLinePaint.setStrokeWidth(Q.getRealSize(1));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        init();
        if(ProjectRelations.isBlackScreen())
        {
            canvas.drawColor(Color.BLACK);
        }else
        {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), ProjectRelations.isBlackScreen() ? blackLinePaint : linePaint);
    }

}
