/*
 * Adds a blank vertical gap whose minimum height is h_dp converted by Q.getRealSize.
 */
package ru.ixviria.ui.item;

import android.view.View;
import android.widget.RelativeLayout;

import ru.ixviria.main.Q;
import ru.ixviria.uiarticle.UiArticleView;

public class SpaceItem extends Item {
	int h_dp;
	public SpaceItem(UiArticleView aUi, int aH_dp) {
		super(aUi);
		h_dp = aH_dp;
	}
	@Override
	public View GetItem(View aView) {
		return rel;
	}
	@Override
	public void onClose() {
	}
	
	RelativeLayout rel;
	@Override
	public void Prepare() {
		rel = new RelativeLayout(getContext());
		rel.setMinimumHeight((int)Q.getRealSize(h_dp));
		
	}

}
