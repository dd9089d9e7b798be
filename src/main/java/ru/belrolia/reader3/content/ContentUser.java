/*
 * Shows a user agreement HTML page from the app assets in a WebView. The layout is inflated and
 * the WebView filled in onAttachedToWindow rather than in the constructor. The bar button finishes
 * the content activity.
 */
package ru.belrolia.reader3.content;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.IOException;

import dordanex.ActivityContent;
import dordanex.HttpJob;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.ui.UiBarContent;

import ua.com.belrolia.R;

public class ContentUser extends RelativeLayout {

    public ContentUser(Context context) {
        super(context);
    }
    private UiBarContent ui_barcontent;
    private boolean first=true;
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	if(first){
    		first = false;
    		
    	}

		inflate(getContext(), R.layout.content_user, this);

		// The menu bar is hidden when the loader hides panels or when the device is not a phone.
		if(Loader.Self().IsHidePanel() || !Loader.IsPhone())findViewById(R.id.frame_contentmenu).setVisibility(GONE);

		final WebView web = (WebView)findViewById(R.id.webview_user);
        ui_barcontent = (UiBarContent)findViewById(R.id.ui_barcontent);
        ui_barcontent.SetOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityContent.Self().finish();
				
			}
		});
		ui_barcontent.SetText(GenreSettings.GROUP_USER.toUpperCase());

		WebSettings s = web.getSettings();
		s.setTextSize(WebSettings.TextSize.NORMAL);

		// The default font size is 14 on phones and 18 elsewhere, with normal text zoom.
		if (Vova.Utils.IsPhone())
			s.setDefaultFontSize(14);
		else
			s.setDefaultFontSize(18);

		try {
			String file = "user-agreement-ru.html";
			
			String eulaText = HttpJob.StringUtils
					.inputStreamToString(ActivityContent.Self().getAssets()
							.open(file));

			// In black-screen mode the body tag is rewritten with inline dark colours and a
			// heading colour. This works only if the asset contains a literal <body> tag.
			if(Loader.Self()!=null && Loader.Self().GetIsBlackScreen()){
				setBackgroundColor(0xFF000000);
				web.setBackgroundColor(Color.BLACK);
				eulaText = eulaText.replace("<body>", "<style type=\"text/css\">h1 {color:#eeeeee}</style><body style='color:#dddddd;background-color:black;'>");
			} else {
				setBackgroundColor(0xFFffffff);
			}
			// The page is loaded as UTF-8 HTML with a null base URL. An IOException while reading
			// the asset is ignored, and nothing is loaded.
			web.loadDataWithBaseURL(null, eulaText, "text/html", "UTF-8",
					null);
		} catch (IOException e) {
		}
		
	}
}
