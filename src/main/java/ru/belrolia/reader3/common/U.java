/*
 * Provides two small UI helpers: loading an asset bitmap from a "res:" string, and showing one of
 * two full-screen, two-step help popups. Each popup appears only when the device language is
 * Russian. The first OK tap advances the popup and posts a back request; the second tap saves a
 * false flag and dismisses it. Each popup posts events when shown and when dismissed.
 */
package ru.belrolia.reader3.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import dordanex.Vova;

import ru.belrolia.reader3.ui.UiPopupHelp;
import ru.belrolia.reader3.ui.UiPopupOne;
import ru.ixviria.main.SettingHelper;

public class U {
	/**
	 * Loads the image afresh on every call, unlike Style, which caches it. Input without "res:"
	 * gives null.
	 */
	public static Bitmap GetBitmapFromRes(String aImage){
		Bitmap result = null;
		try {
			if(aImage != null && aImage.contains("res:")){
				result = Vova.ImageHelper.GetAssetsImage("images/"+aImage.substring(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void Popup(final Context context, final View aParent){
	    try {
			String c = context.getResources().getConfiguration().locale.getLanguage();
			// Any other language skips the popup entirely, and no events are posted.
			if(c.equals("ru")){
				final UiPopupHelp ui = new UiPopupHelp(context);
				final PopupWindow popup = new PopupWindow(ui, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ui.setPopup(popup);
				// Semi-transparent black backdrop (alpha 0x55) behind the help content.
				popup.setBackgroundDrawable(new ColorDrawable(0x55000000));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						SettingHelper.Event(S.EVENT_MAINPAGES_POPUP_OFF, null);
					}
				});
				ui.setOnClickOk(new View.OnClickListener() {
					// Per-listener state, so each popup instance starts again at its first step.
					boolean is_first = true;
					
					@Override
					public void onClick(View arg0) {
						if(is_first){
							ui.setState2();
							SettingHelper.Event(S.REQUEST_MAINPAGES_BACK, null);
							is_first = false;
						} else {
							// Saving false here is what marks this help as seen.
							S.FIRST.Save(false);
							try {
								popup.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				SettingHelper.Event(S.EVENT_MAINPAGES_POPUP_ON, null);
				// A negative y offset of the parent's measured height lifts the popup to the
				// parent's top edge instead of below it.
				popup.showAsDropDown(aParent, 0, -aParent.getMeasuredHeight());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same two-step flow as Popup, but with UiPopupOne, the ONE events and S.FIRST_ONE.
	 */
	public static void PopupOne(final Context context, final View aParent){
	    try {
			String c = context.getResources().getConfiguration().locale.getLanguage();
			if(c.equals("ru")){
				final UiPopupOne ui = new UiPopupOne(context);
				final PopupWindow popup = new PopupWindow(ui, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ui.setPopup(popup);
				popup.setBackgroundDrawable(new ColorDrawable(0x55000000));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						SettingHelper.Event(S.EVENT_ONE_POPUP_OFF, null);
					}
				});
				ui.setOnClickOk(new View.OnClickListener() {
					boolean is_first = true;
					
					@Override
					public void onClick(View arg0) {
						if(is_first){
							ui.setState2();
							SettingHelper.Event(S.REQUEST_ONE_BACK, null);
							is_first = false;
						} else {
							S.FIRST_ONE.Save(false);
							try {
								popup.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				SettingHelper.Event(S.EVENT_ONE_POPUP_ON, null);
				popup.showAsDropDown(aParent, 0, -aParent.getMeasuredHeight());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
