/*
 * Paints a thin strip at the top of a list canvas during pull-to-refresh. drawPulling grows a bar
 * in the first drawer color from the center in step with the pull and resets the color cycle.
 * drawUpdating then sweeps each next color outward over the previous one, looping through
 * Const.COLORS_DRAWER. Both call invalidate on the view, so drawing repeats every frame.
 */
package ru.ixviria.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import ru.ixviria.main.Q;

public class DrawerUpdating implements UiListView.IDrawerUpdating {

    /**
     * Read once at construction, so Const.COLORS_DRAWER must be set first; the first updating
     * frame reads index 1, so it needs at least two colors.
     */
    Integer[] colors = Const.COLORS_DRAWER;
    Integer color_last = Const.COLORS_DRAWER[0];

    Integer int_color = 1;
    Integer int_color_progress = 0;
    Integer int_color_progress_step = 5;
    Integer w_last = 0;

    void colorStep() {
        color_last = colors[int_color];
        int_color = int_color + 1;
        if (int_color >= colors.length) {
            int_color = 0;
        }
    }

    @Override
    public void drawUpdating(View parent, Canvas canvas) {

        canvas.drawColor(Const.COLORS_DRAWER_BACK);

        Paint p = new Paint();
        int w = canvas.getWidth();
        int w2 = (w * int_color_progress) / 100;
        int x2 = (canvas.getWidth() - w2) / 2;

        p.setColor(color_last);
        canvas.drawRect(0, 0, w, Q.getRealSize(4), p);

        p.setColor(colors[int_color]);
        canvas.drawRect(x2, 0, x2 + w2, Q.getRealSize(4), p);

        int_color_progress = int_color_progress + int_color_progress_step;
        if (int_color_progress >= 100) {
            int_color_progress = 0;
            colorStep();
        }

        parent.invalidate();
    }

    @Override
    public void drawPulling(View parent, int progress, Canvas canvas) {

        canvas.drawColor(Const.COLORS_DRAWER_BACK);

        // This reduces to progress 0 with no width left, so a released pull still animates the bar
        // shrinking to zero before drawing stops.
        if ((progress == 0) && (!(((progress == 0) && (w_last > 0))))) {
            return;
        }

        Paint p = new Paint();
        p.setColor(colors[0]);

        int w = (canvas.getWidth() * progress) / UiListView.int_steps_update;
        if (Math.abs(w - w_last) > 2) {
            w_last = w_last + (w - w_last) / 2;
        } else {
            w_last = w;
        }
        w = w_last;

        int x2 = (canvas.getWidth() - w) / 2;
        canvas.drawRect(x2, 0, x2 + w, Q.getRealSize(4), p);

        int_color = 1;
        int_color_progress = 0;
        color_last = colors[0];

        parent.invalidate();
    }
}
