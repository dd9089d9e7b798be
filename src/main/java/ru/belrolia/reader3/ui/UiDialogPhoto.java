package ru.belrolia.reader3.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ua.com.belrolia.R;

/**
 * Shows one picture full screen, zoomable by pinch; a tap closes it.
 */
public class UiDialogPhoto extends DialogFragment
{
	Drawable drawable;

	public static UiDialogPhoto newInstance(Bitmap bitmap)
	{
		return newInstance(new BitmapDrawable(bitmap));
	}

	public static UiDialogPhoto newInstance(Drawable drawable)
	{
		UiDialogPhoto ui = new UiDialogPhoto();
		ui.drawable = drawable;
		return ui;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The picture lives only in this instance: it is kept through a rotation, and a dialog
		// restored without it closes.
		setRetainInstance(true);
		if (drawable == null)
			dismiss();
	}

	@Override
	public void onDestroyView()
	{
		// The old window's dismiss would otherwise close the kept dialog once it is shown again.
		if (getDialog() != null)
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.ui_photo_touch, container, false);
		ImageView image = (ImageView)v.findViewById(R.id.image_photoview);
		image.setImageDrawable(drawable);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		return v;
	}
}
