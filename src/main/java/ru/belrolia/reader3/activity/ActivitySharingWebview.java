/*
 * Opens a WebView on the share page of a social network for the link in the PARAM_LINK extra. The
 * network comes from a DataSocial in the PARAM_SOCIAL extra, and the address is built as
 * base()/social/{network}/share?link={encoded link}. LIST_SOCIAL offers one DataSocial for each
 * Social.PROVIDERS entry, for callers to choose from.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.belrolia.reader3.social.Social;

/**
 * Shows the network's share page for PARAM_LINK: the stand-in at {base}/social/{network}/share?link=.
 */
public class ActivitySharingWebview extends Activity {

	/**
	 * A Serializable copy of a provider's icon, name and network, so it can travel as an intent
	 * extra.
	 */
	public static class DataSocial implements Serializable {

		public int icon;
		public String name;
		String network;

		DataSocial(Social.Provider provider) {
			icon = provider.getIcon();
			name = provider.getName();
			network = provider.network;
		}
	}

	public static Collection<DataSocial> LIST_SOCIAL = new ArrayList<DataSocial>();

	static {
		for (Social.Provider p : Social.PROVIDERS)
			LIST_SOCIAL.add(new DataSocial(p));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		DataSocial social = (DataSocial) getIntent().getSerializableExtra("PARAM_SOCIAL");
		// Uri.encode escapes the link's own ?, & and = characters, so the whole link stays the
		// single link parameter.
		web.loadUrl(Social.base() + "/social/" + social.network + "/share?link=" + Uri.encode(getIntent().getStringExtra("PARAM_LINK")));
	}
}
