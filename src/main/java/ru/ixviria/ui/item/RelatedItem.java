/*
 * Lays out related-article cards in rows inside one RelativeLayout. Add puts each card into the
 * current horizontal row and starts a new row once the row holds GetMaxSize cards. Card images
 * load only while the item is active: GetItem loads every card, Add loads a new card at once if
 * already active, and onClose closes them all.
 */
package ru.ixviria.ui.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ru.ixviria.main.Q;
import dordanex.Vova.Utils;
import ru.ixviria.ui.ItemRelated;
import ru.ixviria.uiarticle.UiArticleView;

public class RelatedItem extends Item {
	int current_length = 0;
	int lines = 1;
	boolean is_active = false;
	ArrayList<ItemRelated> list = new ArrayList<ItemRelated>();
	
	public RelatedItem(UiArticleView aUi) {
		super(aUi);
		frame = new RelativeLayout(getContext());
	}

	@Override
	public View GetItem(View aView) {
		is_active = true;
		for (ItemRelated item : list) {
			item.LoadImage(this);
		}
		return frame;
	}

	@Override
	public void Prepare() {
		
		
	}
	RelativeLayout frame;
	LinearLayout rel;
	@Override
	public void onClose() {
		is_active = false;
		clearTasks();
		for (ItemRelated item : list) {
			item.Close();
		}

	}
	boolean is_destroy = false;
	@Override
	public void destroy() {
		// Set before the base destroy so that any later Add is ignored.
		is_destroy = true;
		super.destroy();
	}
	public void Add(String aTitle, String aImg, String aUrl){
		if (!is_destroy){
			if (rel ==null){
				// Start a new row; each row is placed below the previous one by id
				rel = new LinearLayout(getContext());
				int vr = (int)Q.getRealSize(20);
				int tab = (int)Q.getRealSize(10);
				rel.setPadding(tab, vr
						, tab, 0);
				// Rows get ids 1, 2, 3…, and each row after the first is placed BELOW the id one
				// less. For example, on a phone the third Add opens row 2, with id 2, below row 1.
				rel.setId(lines);
				rel.setBaselineAligned(false);
				rel.setOrientation(LinearLayout.HORIZONTAL);
				
				frame.addView(rel);
				rel.setLayoutParams(new RelativeLayout.LayoutParams(UiArticleView.getImgW(), RelativeLayout.LayoutParams.WRAP_CONTENT){
	
					{
						addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						if (lines!=1){
							addRule(RelativeLayout.BELOW, lines-1);
						}
						
						
					}
				});
				lines++;
				current_length = 0;
			}
			// A 10-unit spacer goes between cards. Each card has zero width and weight 1, so the
			// cards share the row equally.
			if (rel.getChildCount()>0){
				View v = new View(getContext());
				rel.addView(v);
				v.setLayoutParams(new LinearLayout.LayoutParams((int)Q.getRealSize(10), LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			ItemRelated ui = new ItemRelated(getContext());
			ui.Set(aTitle, aImg, aUrl);
			rel.addView(ui);
			list.add(ui);
			if (is_active){
				ui.LoadImage(this);
			}
			
			ui.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			current_length++;
			// Dropping rel makes the next Add open a fresh row; a partly filled last row keeps its
			// cards at the shared width.
			if (current_length == GetMaxSize()){
				rel = null;
			}
		}
		
		
	}
	public static int GetMaxSize(){
		return (Utils.IsPhone()?2:4);
	}

}
