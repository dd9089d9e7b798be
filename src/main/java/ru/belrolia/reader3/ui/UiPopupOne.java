package ru.belrolia.reader3.ui;

import android.content.Context;

import ru.belrolia.reader3.common.S;

import ua.com.belrolia.R;

/**
 * First-run help of the article screen, the two steps of UiPopupHelp with its own pages.
 */
public class UiPopupOne extends UiPopupHelp {

	public UiPopupOne(Context context) {
		super(context, R.layout.ui_popup_one, R.id.frame_popup_one1, R.id.frame_popup_one2,
				R.id.image_popup_one_ok, S.EVENT_ONE_BACK_POPUP_ON);
	}
}
