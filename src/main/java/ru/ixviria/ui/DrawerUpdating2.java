/*
 * Draws the pull-to-refresh indicator as a strip along the top edge. While pulling, a bar in the
 * first color eases toward a width proportional to pos out of UiListView.int_steps_update, and the
 * color state is reset. While updating, a bar of the next color widens from the center over a full
 * strip of the last color, then becomes the new background color. Each call invalidates the view
 * to keep animating.
 */
package ru.ixviria.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import ru.ixviria.main.Q;

public class DrawerUpdating2 implements UiListView.IDrawerUpdating {

    Integer[] colors = Const.COLORS_DRAWER;
    Integer color_last = Const.COLORS_DRAWER[0];

    Integer int_color = 1;
    Integer int_color_progress = 0;
    Integer int_color_progress_step = 5;
    Integer w_last = 0;

    void colorStep () {
        color_last  = colors[int_color];
        int_color = int_color+1;
        if (int_color >= colors.length) {
            int_color = 0;
        }
    }

    @Override
    public void drawUpdating(View v, Canvas canvas) {

        canvas.drawColor(Const.COLORS_DRAWER_BACK);

        Paint p = new Paint();
        int w = canvas.getWidth();
        // With a 1000-pixel canvas and progress 40, the new bar is 400 wide, from x 300 to 700;
        // progress rises 5 per frame, so each color takes 20 frames.
        int w2 = ((w)*(int_color_progress))/100;
        int x2 = (canvas.getWidth() - w2)/2;

        p.setColor(color_last);
        canvas.drawRect(0, 0, w, Q.getRealSize(4),p);

        p.setColor(colors[int_color]);
        canvas.drawRect(x2, 0, x2+w2, Q.getRealSize(4),p);

        int_color_progress = int_color_progress+int_color_progress_step;
        if (int_color_progress >= 100) {
            int_color_progress = 0;
            colorStep();
        }

        v.invalidate();
    }

    @Override
    public void drawPulling(View v, int pos, Canvas canvas) {

        canvas.drawColor(Const.COLORS_DRAWER_BACK);

        if ((pos == 0) && (!(((pos == 0) && (w_last>0)))))
            return;

        Paint p = new Paint();
        p.setColor(colors[0]);

        int w = (canvas.getWidth()*pos)/ UiListView.int_steps_update;
        // Moves halfway per frame: from 0 toward 600 the width goes 300, 450, 525 and so on,
        // snapping to the target once within 2 pixels.
        if (Math.abs(w - w_last)>2) {
            w_last = w_last+(w-w_last)/2;
        } else {
            w_last = w;
        }
        w = w_last;

        int x2 = (canvas.getWidth() - w)/2;
        canvas.drawRect(x2, 0, x2+w, Q.getRealSize(4), p);

        int_color = 1;
        int_color_progress = 0;
        color_last = colors[0];

        v.invalidate();
    }
}
