// Stand-in for the twotoasters RecyclerView preview (com.twotoasters.android.support.v7.widget): a plain view group.
package com.twotoasters.android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RecyclerView extends FrameLayout {
	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
