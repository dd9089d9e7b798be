/*
 * Static entry points for showing a photo dialog, opening links and sharing articles. The share
 * paths pass data in two ways: ActivityShare gets the article through its static DATA field set
 * just before launch, while the browser-based share gets its entry and link as intent extras.
 * DialogShareActivity and DialogShare build near-identical chooser dialogs with a hand-made
 * adapter; a tap routes to Share, ShareToOtherApps or ShareInBrowser and then dismisses the
 * dialog. Most helpers catch and print any exception instead of passing it on, so a failed launch
 * shows nothing to the user.
 */
package ru.belrolia.reader3.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.ReaderApplication;

import ru.belrolia.reader3.activity.ActivityShare;
import ru.belrolia.reader3.activity.ActivitySharingWebview;
import ru.belrolia.reader3.activity.ActivitySharingWebview.DataSocial;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.googleplus.ISocialAuthorizeEvent;
import ru.belrolia.reader3.googleplus.ISocialProvider;
import ru.belrolia.reader3.googleplus.ISocialUserCallback;
import ru.belrolia.reader3.social.Social;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiDialogPhoto;

import ua.com.belrolia.R;

public class Starter {

	/**
	 * Requires context to be a FragmentActivity; any other context throws ClassCastException,
	 * which is not caught here.
	 */
	public static void StartImageView(Context context,Bitmap bitmap){			
		UiDialogPhoto ui = UiDialogPhoto.newInstance(bitmap);
		FragmentManager fm =  ((FragmentActivity) context).getSupportFragmentManager();
		ui.show(fm, "fragment_dialog_photo");
	}

	public static void StartImageView(Context context,Drawable bitmap){			
		UiDialogPhoto ui = UiDialogPhoto.newInstance(bitmap);
		FragmentManager fm =  ((FragmentActivity) context).getSupportFragmentManager();
		ui.show(fm, "fragment_dialog_photo");
	}
	
    /**
     * Any failure, such as no app for the link's scheme, is printed and swallowed.
     */
    public static void OpenWeb(Context context,String link){
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        	context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void Share(Context context,DataArticle data) {
    	// The article travels through the static ActivityShare.DATA, not the intent, and each call
    	// overwrites it.
    	ActivityShare.DATA = data;
    	Intent intent = new Intent(context, ActivityShare.class);
    	context.startActivity(intent);
    }
    
    public static void Share(Context context,DataArticle data,ISocialProvider social) {
    	ActivityShare.DATA = data;
    	Intent intent = new Intent(context, ActivityShare.class);
    	// Only the provider's numeric code goes into the intent, under ActivityShare.PARAM_SOCIAL.
    	intent.putExtra(ActivityShare.PARAM_SOCIAL, social.getCode());
    	context.startActivity(intent);
    }

    public static void ShareInBrowser(Context context,DataSocial social,String url) {
    	try {
    		Intent intent = new Intent(context, ActivitySharingWebview.class);
        	// The receiving activity has to read these same literal keys.
        	intent.putExtra("PARAM_SOCIAL", social);
        	intent.putExtra("PARAM_LINK", url);
        	context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void DialogShareActivity(final Context context,final DataArticle article) {
    	try {
			final ArrayList<ISocialProvider> list = new ArrayList<ISocialProvider>();
			// Copies the providers, so the extra entry below is appended to this list only, not to
			// Social's.
			list.addAll(Social.getProviders());
			// Stub provider for the system share sheet. It only supplies a name, an icon, a
			// channel and code 666, which onClick checks to send the article to ShareToOtherApps
			// instead of Share.
			list.add(new ISocialProvider() {
				
				@Override
				public boolean post(Context context, DataArticle data, String description) {
					return false;
				}
				
				@Override
				public void onLoad(Context context) {
				}
				
				@Override
				public void logout(Context context) {
				}
				
				@Override
				public boolean isAuthorized(Context context) {
					return false;
				}
				
				@Override
				public void getUser(Context context,ISocialUserCallback callback) {
				}
				
				@Override
				public String getName() {
					return Q.getStr(R.string.share_to_other_apps);
				}
				
				@Override
				public int getIcon() {
					return R.drawable.share_sharepopup;
				}
				
				@Override
				public int getCode() {
					return 666;
				}
				
				@Override
				public void authorize(Context context,ISocialAuthorizeEvent handler) {
				}
				
				@Override
				public String getChannel() {
					return "Other";
				}
			});
			
			final boolean is_black = ProjectRelations.isBlackScreen();
			// The dark or light dialog theme is picked once, when the dialog is built.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,is_black?R.style.AlertDialogCustom_black:R.style.AlertDialogCustom));
			builder.setTitle("");
			
			BaseAdapter adapter = new BaseAdapter() {
				
				@Override
			    public long getItemId(int position) {
			        return 0;
			    }
				
				@Override
			    public Object getItem(int position) {
			        return null;
			    }
				
				@Override
				public int getCount() {
					return list.size();
				}
				
				// Builds a fresh row on every call and ignores convertView. The text fills the row
				// with 60 dp left padding, leaving room for a 40 dp icon at a 10 dp margin,
				// centred vertically; at density 2 that is 120 px padding, an 80 px icon and a 20
				// px margin.
				@Override
		        public View getView(int position, View convertView, ViewGroup parent) {		
					float den = ReaderApplication.Self().getResources().getDisplayMetrics().density;
					RelativeLayout rel = new RelativeLayout(parent.getContext());
					ImageView image = new ImageView(parent.getContext());
					image.setImageResource(list.get(position).getIcon());
					TextView textView = new TextView(parent.getContext());
					rel.addView(textView);
					textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
					textView.setText(list.get(position).getName());
					textView.setTextSize(18);
					textView.setPadding(
							(int)(60F * den), 
							(int)(15F * den), 
							0, 
							(int)(15F * den));
					
					if (is_black){
						textView.setBackgroundResource(R.drawable.button_highlight_black);
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setBackgroundResource(R.drawable.button_highlight_white);
						textView.setTextColor(Color.BLACK);
					}
					// Added after the text view, so the icon draws over the text's background.
					rel.addView(image);
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							(int)(40F * den), 
							(int)(40F * den)) {
						{
							setMargins(
									(int)(10F * den), 0, 0, 0);
							addRule(RelativeLayout.CENTER_VERTICAL);
						}
					});
					return rel;
		        }
				
			};
			
			// Item 0 starts checked. The click index follows list order, and the stub, appended
			// last, is recognised by its code rather than its position.
			builder.setSingleChoiceItems(adapter, 0,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (list.get(item).getCode() == 666 ) {
						ShareToOtherApps(context, article);
					}else {
						Share(context, article, list.get(item));
					}
					// Runs after the share launch, so a failing dismiss cannot stop the share.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}).setCancelable(true);
	
			AlertDialog alert = builder.create();
		    alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void ShareToOtherApps(Context context,DataArticle article) {
    	try {
			// Plain-text share: the subject is the title, and the body is the title, a blank line,
			// then the link.
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, article.title);
			// Uri.decode turns percent escapes back into characters, so title "A" and link "x%20y"
			// give the body "A\n\nx y".
			String str = Uri.decode(article.title + "\n\n" + article.link);
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
			sendIntent.setType("text/plain");
			// Both analytics calls run before startActivity, so they are recorded even if the
			// launch then throws.
			FlurryStat.ArticleShare(article, "Other");
			TagM.EventShare("\u041f\u0440\u043e\u0447\u0435\u0435");
		    context.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
   public static void DialogShare(final Context context,final String url) {
    	try {
			// Copies LIST_SOCIAL, so its contents at this moment fix the dialog's rows.
			final ArrayList<DataSocial> list = new ArrayList<DataSocial>();
			list.addAll(ActivitySharingWebview.LIST_SOCIAL);
			
			final boolean is_black = ProjectRelations.isBlackScreen();
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,is_black?R.style.AlertDialogCustom_black:R.style.AlertDialogCustom));
			builder.setTitle("");
			
			BaseAdapter adapter = new BaseAdapter() {
				
				@Override
			    public long getItemId(int position) {
			        return 0;
			    }
				
				@Override
			    public Object getItem(int position) {
			        return null;
			    }
				
				@Override
				public int getCount() {
					return list.size();
				}
				
				// Same row layout as in DialogShareActivity, built from the entry's icon and name
				// fields.
				@Override
		        public View getView(int position, View convertView, ViewGroup parent) {		
					DataSocial social = list.get(position);
					float den = ReaderApplication.Self().getResources().getDisplayMetrics().density;
					RelativeLayout rel = new RelativeLayout(parent.getContext());
					ImageView image = new ImageView(parent.getContext());
					image.setImageResource(list.get(position).icon);
					TextView textView = new TextView(parent.getContext());
					rel.addView(textView);
					textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
					textView.setText(list.get(position).name);
					textView.setTextSize(18);
					textView.setPadding(
							(int)(60F * den), 
							(int)(15F * den), 
							0, 
							(int)(15F * den));
					if (is_black){
						textView.setBackgroundResource(R.drawable.button_highlight_black);
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setBackgroundResource(R.drawable.button_highlight_white);
						textView.setTextColor(Color.BLACK);
					}
					rel.addView(image);
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							(int)(40F * den), 
							(int)(40F * den)) {
						{
							setMargins(
									(int)(10F * den), 0, 0, 0);
							addRule(RelativeLayout.CENTER_VERTICAL);
						}
					});
					return rel;
		        }
				
			};
			
			builder.setSingleChoiceItems(adapter, 0,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Hands the tapped entry and the URL to the webview share; ShareInBrowser
					// catches its own launch errors.
					Starter.ShareInBrowser(context, list.get(item), url);
								
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}).setCancelable(true);
			
			
			AlertDialog alert = builder.create();
		    alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
