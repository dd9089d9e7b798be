/*
 * Screen frame that inflates a layout with a top bar area, a content area and a horizontal icon
 * row. It puts a UiShellTitle in the top bar and paints the background black or white by theme.
 * Callers swap the content view through setContent, add a top decoration with SetTopNormal or
 * SetTopBlack, and append icons with addIcon.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dordanex.ProjectRelations;
import dordanex.Q;

import ua.com.belrolia.R;

public class UiShell extends RelativeLayout
{
	public UiShell(Context context)
	{
        super(context); 
        inflate(context, R.layout.ui_shell, this);
		frame_top = (RelativeLayout)findViewById(R.id.frame_shell_top);
		frame_content = (RelativeLayout)findViewById(R.id.frame_shell_content);
		linear = (LinearLayout)findViewById(R.id.linear_shell);
        
		title = new UiShellTitle(context);
		frame_top.addView(title);
		
		if (ProjectRelations.isBlackScreen())
			setBackgroundColor(Color.BLACK);
		else
			setBackgroundColor(Color.WHITE);
	}
	RelativeLayout	frame_top;
	RelativeLayout	frame_content;
	LinearLayout	linear;
	UiShellTitle	title;
	
	public	UiShellTitle	getTitle()
	{
		return title;
	}
	public	void	setContent(View view)
	{
		setContent(view, true);
	}
	/**
	 * Each call replaces whatever the content frame held before. When for_top is false the frame
	 * is also stretched to fill this view, replacing the layout parameters it was inflated with.
	 */
	public	void	setContent(View view, boolean for_top)
	{
		if(for_top)
		{
			frame_content.removeAllViews();
			frame_content.addView(view);
		}
		else
		{
			frame_content.removeAllViews();
			frame_content.addView(view);
			frame_content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	boolean	bool_first = true;
	int	w = 0;
	/**
	 * Records the width whenever it changes between layout passes, for example a 480 wide pass
	 * followed by a 800 wide one sets w to 800.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if(r - l != w)
		{
			w = r - l;
			bool_first = false;
		}
		super.onLayout(changed, l, t, r, b);
	}
	public void SetTopBlack()
	{
		frame_top.setBackgroundColor(Q.getColor(R.color.photo_textbackcolor_title));
		ImageView img = new ImageView(getContext());
		// Index 0 puts the image behind the title already in the frame. Each call adds another
		// image.
		frame_top.addView(img, 0);
        img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        img.setScaleType(ImageView.ScaleType.FIT_START);
        img.setImageResource(R.drawable.fullscr_egg);
	}
	public void SetTopNormal()
	{
		// The black theme always gets the dark decoration. Otherwise a UiBar is inserted beneath
		// the title in the same way.
		if (ProjectRelations.isBlackScreen())
			SetTopBlack();
		else
		{
			UiBar uiBar = new UiBar(getContext());
			frame_top.addView(uiBar, 0);
	        uiBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Icons are appended in call order to the row, and the returned view lets the caller attach a
	 * listener.
	 */
	public UiIcon addIcon(int ico)
	{
		UiIcon icon = new UiIcon(getContext());
		icon.Set(ico);
		linear.addView(icon);
		return icon;
	}
}
