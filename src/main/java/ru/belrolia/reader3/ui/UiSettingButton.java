/*
 * Compound button that inflates an icon layout and switches between a highlighted background with
 * the pressed icon and a transparent background with the normal icon as the user touches it. The
 * touch listener only changes the look, and the click handler passed to SetValues does the work.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ua.com.belrolia.R;

public class UiSettingButton extends RelativeLayout
{
	public UiSettingButton(Context context, AttributeSet attrs)
	{
        super(context, attrs); 
        inflate(context, R.layout.ui_settingbutton, this);
		imageView = (ImageView) findViewById(R.id.image_uisetting);
		
		setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				// ACTION_DOWN highlights. Any later action other than ACTION_MOVE restores the
				// normal look, so both a release and a cancelled gesture end unhighlighted, while
				// dragging keeps the highlight.
				if(action== MotionEvent.ACTION_DOWN)
				{
					SetSelected();
				}
				else
				if(MotionEvent.ACTION_MOVE != event.getAction())
				{
					SetUnselected();
				}
				// Returning false leaves the touch unconsumed, so the listener set through
				// SetValues still receives the click.
				return false;
			}
		});
		// Field initializers run before this body, so icon2 already holds its default here.
		SetUnselected();
	};
	/**
	 * icon1 is the pressed icon and icon2 is the normal icon. SetSelected and SetUnselected read
	 * them.
	 */
	int icon1 = R.drawable.settings_small_on;
	int icon2 = R.drawable.settings_small;
	private ImageView imageView;
	public void	SetValues(View.OnClickListener handler)
	{
		setOnClickListener(handler);
	}
	public void	SetValues(int ico1, int ico2, View.OnClickListener handler)
	{
		icon1 = ico1;
		icon2 = ico2;
		setOnClickListener(handler);
		// Shows the new normal icon at once instead of waiting for the next touch.
		SetUnselected();
	}
	public void SetSelected()
	{
		setBackgroundColor(getResources().getColor( R.color.main_highlight_back));
		imageView.setImageResource(icon1);
	}
	public void SetUnselected()
	{
		setBackgroundColor(0);
		imageView.setImageResource(icon2);
	}
}
