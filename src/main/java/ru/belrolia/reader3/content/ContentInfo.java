/*
 * Builds the about screen by inflating a fixed layout, filling its title, text and version views
 * from string resources, and appending the device's ANDROID_ID to the text. Colours follow the
 * loader's black-screen flag, and non-phone devices get a larger common text size. The top bar's
 * button finishes the whole content activity.
 */
package ru.belrolia.reader3.content;

import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.ActivityContent;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.ui.UiBarContent;

import ua.com.belrolia.R;

public class ContentInfo extends RelativeLayout {
    private UiBarContent ui_barcontent;

	public ContentInfo(Context context){
		super(context);

		inflate(context, R.layout.content_info, this);

		// The secure ANDROID_ID is read through the application's content resolver, not the passed
		// context, and is shown after the info text with one space between them.
		String android_id = Settings.Secure.getString(ReaderApplication.Self().getContentResolver(), Settings.Secure.ANDROID_ID);

        if(Loader.Self().IsHidePanel())findViewById(R.id.frame_contentmenu).setVisibility(GONE);

        TextView textView_infotitle = (TextView)findViewById(R.id.textView_infotitle);
        TextView textView_infoversion = (TextView)findViewById(R.id.textView_infoversion);
        TextView textView_infotext = (TextView)findViewById(R.id.textView_infotext);

		textView_infotitle.setText(Html.fromHtml(Q.getStr(R.string.infotitle)));
		textView_infotext.setText(Html.fromHtml(Q.getStr(R.string.infotext) + " "+ android_id));
		textView_infoversion.setText(Q.getStr(R.string.infoversion) + " "+ Loader.GetApplicationVersion());
		
		if(Loader.Self()!=null && Loader.Self().GetIsBlackScreen()){
			setBackgroundColor(0xFF000000);
			textView_infotitle.setTextColor(getResources().getColor(R.color.texttitle_for_black));
			textView_infotext.setTextColor(getResources().getColor(R.color.text_for_black));
			textView_infoversion.setTextColor(getResources().getColor(R.color.text_for_black));
		} else {
			setBackgroundColor(0xFFffffff);
		}
		
		// On non-phone devices all three views get one size: getRealSize(18) divided by
		// getScale(), truncated to int. For example, a quotient of 27.6 gives size 27.
		if(!Vova.Utils.IsPhone()){
			int text_size = (int)(Q.getRealSize(18) / Q.getScale());
			
			textView_infotitle.setTextSize(text_size);
			textView_infotext.setTextSize(text_size);
			textView_infoversion.setTextSize(text_size);
		}
		
        // The bar button closes the content activity, not just this view. The bar label is the
        // about group constant in upper case.
        ui_barcontent = (UiBarContent)findViewById(R.id.ui_barcontent);
        ui_barcontent.SetOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityContent.Self().finish();
            }
        });
        ui_barcontent.SetText(GenreSettings.GROUP_ABOUT.toUpperCase());
	}
}
