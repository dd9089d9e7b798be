/*
 * Shows the settings layout, but finishes immediately, before any layout is set, when
 * Loader.Self() returns null after the base activity is created.
 */
package ru.belrolia.reader3.activity;

import android.os.Bundle;

import dordanex.VovaActivity;

import ru.belrolia.reader3.common.Loader;

import ua.com.belrolia.R;

public class ActivitySettings extends VovaActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		if (Loader.Self() == null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.activity_settings);
		
	}	
}
