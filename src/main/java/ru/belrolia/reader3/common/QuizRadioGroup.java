/*
 * Vertical list of answer buttons built in code. Each added button carries its item index as a tag
 * and gets the group's click listener, so one listener can tell answers apart through getTag().
 * The listener may be set before or after buttons are added, because setting it also updates
 * existing children. The two button styles differ in typeface, text size and background, and both
 * switch to a dark background and light text when the black-screen mode is on.
 */
package ru.belrolia.reader3.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import dordanex.ReaderApplication;

import ua.com.belrolia.R;

public class QuizRadioGroup extends RadioGroup {

	private final LayoutInflater mInflater;
	private View.OnClickListener mOnButtonClickListener;

	// constructor
	public QuizRadioGroup(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);

		mInflater = LayoutInflater.from(ReaderApplication.Self());
	}

	// set button click event
	public void setOnButtonClickListener(View.OnClickListener aListener) {
		mOnButtonClickListener = aListener;

		// Covers every child view, including any not added through addButton.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setOnClickListener(mOnButtonClickListener);
	}

	// add answer button
	public void addButton(CharSequence aText, int aItemIndex) {
		// create button
		Button button = new Button(getContext());
		button.setTypeface(Loader.GetTypefaceText());
		button.setTextSize(16);
		button.setText(aText);
		// The index is boxed to Integer; the click listener reads it back to know which answer was
		// tapped.
		button.setTag(aItemIndex);
		button.setTextColor(Color.BLACK);
		button.setOnClickListener(mOnButtonClickListener);

		button.setBackgroundResource(R.drawable.quiz_button_answer);
		// When Loader.Self() is null, the light look set above stays.
		if (Loader.Self()!=null && Loader.Self().GetIsBlackScreen()){
			button.setBackgroundResource(R.drawable.quiz_button_answer_black);
			button.setTextColor(getContext().getResources().getColor(
					R.color.text_for_black));
		}
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp.
		params.setMargins(0, 4, 0, 4);

		// add
		addView(button, params);
	}


	/**
	 * Same as addButton but with the other typeface, 19 sp text and the blue gradient backgrounds.
	 */
	public void addButton2(CharSequence aText, int aItemIndex) {
		// create button
		Button button = new Button(getContext());
		button.setTypeface(Loader.GetTypeface());
		button.setTextSize(19);
		button.setText(aText);
		button.setTag(aItemIndex);
		button.setTextColor(Color.BLACK);
		button.setOnClickListener(mOnButtonClickListener);

		button.setBackgroundResource(R.drawable.button_gradient_blue);
		if (Loader.Self()!=null && Loader.Self().GetIsBlackScreen()){
			button.setBackgroundResource(R.drawable.button_gradient_blue_black);
			button.setTextColor(getContext().getResources().getColor(
					R.color.text_for_black));
		}
		RadioGroup.LayoutParams params= new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 4, 0, 4);

		// add
		addView(button, params);
	}

}
