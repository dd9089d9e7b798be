package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.IUIMain;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

/**
 * Main screen of phones and portrait tablets: three pages side by side (0 left menu, 1 article
 * list, 2 right panel) that snap into place after a swipe. The side pages leave a strip of the
 * list page in view. It opens on the menu; opening a section moves it to the list.
 */
public class Ui_Pager extends HorizontalScrollView implements IUIMain, SettingHelper.IBinder {

	View[] pages = new View[3];
	int page = 0;
	boolean flung;
	UiBar ui_bar;
	View list;

	public Ui_Pager(Context context) {
		super(context);
		inflate(context, R.layout.main, this);
		setHorizontalScrollBarEnabled(false);
		LinearLayout container = (LinearLayout) findViewById(R.id.frame_maincontainer);
		for (int i = 0; i < 3; i++)
			pages[i] = container.getChildAt(i);
		ui_bar = (UiBar) findViewById(R.id.ui_bar);
		list = findViewById(R.id.listView_main);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int side = Math.min((int) getResources().getDimension(R.dimen.main_middleline),
				w - (int) getResources().getDimension(R.dimen.main_genreheight));
		pages[0].getLayoutParams().width = side;
		pages[1].getLayoutParams().width = w;
		pages[2].getLayoutParams().width = side;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed)
			scrollTo(position(page), 0);
	}

	int position(int p) {
		int x = 0;
		if (p > 0)
			x += pages[0].getMeasuredWidth();
		if (p > 1)
			x += pages[2].getMeasuredWidth();
		return x;
	}

	/** The list takes no touches while the menu page is shown. Before the first layout onLayout scrolls to the page. */
	void select(int p) {
		page = Math.max(0, Math.min(2, p));
		list.setEnabled(page != 0);
		if (getWidth() > 0)
			smoothScrollTo(position(page), 0);
	}

	/** Pages move only by select: a view taking focus does not scroll its page into view. */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	/** A fling turns one page in its direction instead of scrolling freely. */
	@Override
	public void fling(int velocityX) {
		flung = true;
		select(page + (velocityX > 0 ? 1 : -1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int old = page;
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!flung) {
				int nearest = 0;
				for (int p = 1; p < 3; p++)
					if (Math.abs(getScrollX() - position(p)) < Math.abs(getScrollX() - position(nearest)))
						nearest = p;
				select(nearest);
			}
			flung = false;
			if (page == 0 && old != 0)
				FlurryStat.MenuOpenSwipe();
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SettingHelper.Bind(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		SettingHelper.Unbind(this);
		super.onDetachedFromWindow();
	}

	/** The first-run help asks for the previous page when it moves to its second step. */
	@Override
	public void handle(Integer event, Object param) {
		if (S.REQUEST_MAINPAGES_BACK.equals(event))
			selectBack();
	}

	@Override
	public void selectBack() {
		select(page - 1);
	}

	@Override
	public void selectNext() {
		select(page + 1);
	}

	@Override
	public void Refresh() {
		ui_bar.Refresh();
	}

	@Override
	public void SettingChange() {
		requestLayout();
	}

	@Override
	public boolean IsMenuView() {
		return page == 0;
	}

	/** The menu button: opens the menu, or from the menu returns to the list. */
	@Override
	public void Snap() {
		if (page == 0) {
			select(1);
		} else {
			select(0);
			FlurryStat.MenuOpenButton();
		}
	}

	/** Reporter feeds get their own list background, except in the black theme. */
	@Override
	public void SetReporter(boolean rep) {
		int color;
		if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
			color = 0xFF000000;
		else
			color = rep ? getResources().getColor(R.color.main_yourep_back) : 0xFFFFFFFF;
		list.setBackgroundColor(color);
	}

	@Override
	public Integer getSelectedPage() {
		return page;
	}
}
