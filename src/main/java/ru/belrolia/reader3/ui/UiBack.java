/*
 * Inflates the ui_back layout into this layout when it is built; SetText later changes the label
 * held in its text_name view.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.com.belrolia.R;

/**
 * A back button: an arrow and a label.
 */
public class UiBack extends RelativeLayout
{
	public UiBack(Context context)
	{
		super(context);
		inflate(context, R.layout.ui_back, this);
	}

	public void SetText(String text)
	{
		((TextView)findViewById(R.id.text_name)).setText(text);
	}
}
