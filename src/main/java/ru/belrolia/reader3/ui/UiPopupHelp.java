/*
 * The layout, inflated into itself, holds two help frames. The constructor hides the second,
 * setState2 swaps them, and handle dismisses the popup passed to setPopup when the back event
 * arrives. Subclasses pass their own layout, frame, button and event ids.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.widget.PopupWindow;

import ru.belrolia.reader3.common.S;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

/**
 * First-run help of the main screen shown in a popup: page 1 (list) until setState2, then page 2
 * (menu). The back key closes the popup.
 */
public class UiPopupHelp extends SettingHelper.BindedRelativeLayout {

	PopupWindow popup;
	final int frame1, frame2, ok;
	final Integer back_event;

	public UiPopupHelp(Context context) {
		this(context, R.layout.ui_popup_help, R.id.frame_popup_help1, R.id.frame_popup_help2,
				R.id.image_popup_help_ok, S.EVENT_MAINPAGES_BACK_POPUP_ON);
	}

	/**
	 * Package-private so a subclass such as UiPopupOne can supply its own ids. back_event must not
	 * be null, because handle calls equals on it.
	 */
	UiPopupHelp(Context context, int layout, int frame1, int frame2, int ok, Integer back_event) {
		super(context);
		this.frame1 = frame1;
		this.frame2 = frame2;
		this.ok = ok;
		this.back_event = back_event;
		inflate(context, layout, this);
		findViewById(frame2).setVisibility(GONE);
	}

	public void setPopup(PopupWindow popup) {
		this.popup = popup;
	}

	public void setOnClickOk(OnClickListener listener) {
		findViewById(ok).setOnClickListener(listener);
	}

	public void setState2() {
		findViewById(frame1).setVisibility(GONE);
		findViewById(frame2).setVisibility(VISIBLE);
	}

	@Override
	public void handle(Integer event, Object param) {
		if (back_event.equals(event) && popup != null)
			popup.dismiss();
	}
}
