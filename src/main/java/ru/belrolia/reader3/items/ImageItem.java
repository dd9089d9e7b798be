/*
 * Shows one image enclosure of an article, with an optional caption, a play badge for media and,
 * when the parent shows a top photo, a gradient strip and a date and author bar. Prepare builds
 * the view tree once from enc and the parent's layout state; GetItem returns that same rel and
 * starts the Picasso load only while the image has no bitmap, sending taps to OnClick(data, enc).
 * onClose drops the views, enc and data, after which GetItem returns GetNull.
 */
package ru.belrolia.reader3.items;

import android.graphics.Typeface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.HtmlToSpannedConverter;
import dordanex.Q;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.ui.UiArticleView;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.VovaImageView;

import ua.com.belrolia.R;

public class ImageItem extends Item
{
	/**
	 * is_inject decides whether enc.description is shown as a caption under the image.
	 */
	public ImageItem(UiArticleView aParent, DataArticle aData, DataArticle.Data_Enclosure aEnc, boolean is_inject)
	{
		super(aParent);
		enc = aEnc;
		data = aData;
		this.is_inject = is_inject;

	}
	boolean is_loaded_image = false;
	VovaImageView image;
	ImageView play;
	RelativeLayout rel;
	RelativeLayout rel_img;
	ImageView ico;
	boolean is_inject;
	DataArticle.Data_Enclosure enc;
	DataArticle data;
	/**
	 * Builds rel, the padded outer frame, holding rel_img, which stacks the image, the ico corner
	 * view and, for media enclosures, a play badge; an optional caption sits below rel_img.
	 * Nothing is built when enc or Loader.Self() is null, and GetItem then returns GetNull.
	 */
	@Override
	public void Prepare()
	{	
		try
		{
			if(enc == null || Loader.Self() == null)
				return;
	
			
			rel = new RelativeLayout(getContext(), null, 0);	

			// On a phone in portrait the item at index 1 of the parent's list gets no padding, and
			// other positions get only vertical padding. On any other device the item gets both
			// the side and vertical offsets.
			if(Loader.IsPhone() && Loader.IsPortrait())
				if(ui_parent.items.indexOf(this) != 1)
					rel.setPadding(0, UiArticleView.getOffsetV(), 0, UiArticleView.getOffsetV());
				else
					rel.setPadding(0, 0, 0, 0);
			else	
				rel.setPadding(UiArticleView.getOffset(), UiArticleView.getOffsetV(), UiArticleView.getOffset(), UiArticleView.getOffsetV());
			
			rel_img = new RelativeLayout(getContext(), null, 0);
			rel.addView(rel_img);
			
			// The image frame is centred only on a non-phone in landscape; otherwise it keeps the
			// layout's default alignment.
			if(!Loader.IsPhone() && !Loader.IsPortrait())
			{
    			android.widget.RelativeLayout.LayoutParams lp_rel_img = UiArticleView.getRelativeImageLP(enc);
    			lp_rel_img.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
    			rel_img.setLayoutParams(lp_rel_img);
			}
			else				
				rel_img.setLayoutParams(UiArticleView.getRelativeImageLP(enc));				
			image = new VovaImageView(getContext());
			new ImageView(getContext(),null,0);

			image.is_filter = true;
			
			image.is_filter_placeholder = true;

			// The id lets the caption's BELOW rule refer to rel_img.
			rel_img.setId(10);
			rel_img.addView(image);
			
			ico = new ImageView(getContext(),null,0);
			rel_img.addView(ico);
			// Sizes are scaled by UiArticleView.den; with den 2.0 the icon is 60 by 60 and sits 20
			// from the top and right edges.
			ico.setLayoutParams(new RelativeLayout.LayoutParams((int)(30*UiArticleView.den),(int)(30*UiArticleView.den))
			{
				{
				rightMargin = (int)(10*UiArticleView.den);
				topMargin = (int)(10*UiArticleView.den);
				addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);}				
			});	
			
			
			// YouTube links get the larger YouTube badge (80 times den); other audio, video and
			// external enclosures get the 55-times-den play badge. Both are centred over the
			// image.
			if(enc.IsAudio() || enc.IsVideo() || enc.IsApplicationExternal())
			{
				if(enc.IsApplicationExternal() && enc.IsYoutube())
				{
					play = new ImageView(getContext(),null,0);
					rel_img.addView(play);
					play.setLayoutParams(new RelativeLayout.LayoutParams((int)(80*UiArticleView.den),(int)(80*UiArticleView.den)){{addRule(RelativeLayout.CENTER_IN_PARENT, 1);}});
					play.setImageResource(R.drawable.youtube);
				}
				else
				{
					play = new ImageView(getContext(),null,0);
					rel_img.addView(play);
					play.setLayoutParams(new RelativeLayout.LayoutParams((int)(55*UiArticleView.den),(int)(55*UiArticleView.den)){{addRule(RelativeLayout.CENTER_IN_PARENT, 1);}});
					play.setImageResource(R.drawable.play);
				}
			}
			
			image.setLayoutParams(UiArticleView.getRelativeImageLP(enc));
			
			
			// The caption is grey, two points smaller than the body font, as wide as
			// UiArticleView.getImgW() and placed under rel_img. It is centred only on a non-phone
			// in landscape and indented by the side offset on a phone in portrait.
			if(is_inject && enc.description != null)
			{
				TextView text = new TextView(getContext(), null, 0);
				text.setTextColor(0xff888888);
				text.setTextSize(UiArticleView.font-2);
				rel.addView(text);
				
				if(!Loader.IsPhone() && !Loader.IsPortrait())
	    			text.setLayoutParams(new RelativeLayout.LayoutParams(UiArticleView.getImgW(),RelativeLayout.LayoutParams.WRAP_CONTENT)
	    			{
						{
							addRule( RelativeLayout.CENTER_HORIZONTAL,1);
							addRule( RelativeLayout.BELOW,rel_img.getId());
						}
	    			});		
				else
	    			text.setLayoutParams(new RelativeLayout.LayoutParams(UiArticleView.getImgW(),RelativeLayout.LayoutParams.WRAP_CONTENT)
	    			{
						{
							addRule( RelativeLayout.BELOW,rel_img.getId());
						}
	    			});
				    			
				text.setText(HtmlToSpannedConverter.Convert(enc.description));
				text.setTypeface(Loader.GetTypefaceText());
				
				if(Loader.IsPhone() && Loader.IsPortrait())
					text.setPadding(UiArticleView.getOffset(), 0, 0, 0);
				
			}
			
			{
				// When the parent shows a top photo, the image frame is made taller by p to fit a
				// theme-coloured gradient strip of height p along its bottom. The item at index 1
				// also gets a bar with the publication date on the left and, if there is one, the
				// author on the right. With p at 40 and an image height of 300, the frame becomes
				// 340, the gradient covers 300 to 340, and the bar, lifted by bottomMargin p, ends
				// at 300.
				if(ui_parent.IsTopPhoto())
				{
					if(ui_parent.items.indexOf(this) == 1)
					{
						int p = (int)Q.getRealSize(20.0F);
		    			RelativeLayout rel2 = new RelativeLayout(getContext(), null, 0);
		    			rel_img.addView(rel2);
		    			
						RelativeLayout.LayoutParams lp = UiArticleView.getRelativeImageLP(enc);
						lp.height += p;
						if(!Loader.IsPhone() && !Loader.IsPortrait())
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
		    			// The same LayoutParams object is given to both rel_img and image, so a
		    			// later change to lp affects both views.
		    			rel_img.setLayoutParams(lp);
		    			image.setLayoutParams(lp);
		    			
		    			
                    	android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)Q.getRealSize(32.0F));
                    	lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                		lp2.bottomMargin = p;
                		rel2.setBackgroundResource(R.color.articlemini_titleback); 
                		rel2.setLayoutParams(lp2);
		    			
		    			
		    			
		    			
		    			View v_grad = new View(getContext(), null, 0);
			    		RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,p);
		    			lp21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		    			v_grad.setLayoutParams(lp21);
		    			if(ui_parent.is_black)
		    				v_grad.setBackgroundResource(R.drawable.xml_gradient_photobottom_black);
		    			else
		    				v_grad.setBackgroundResource(R.drawable.xml_gradient_photobottom_white);

		    			rel_img.addView(v_grad);
		    			
		    			
						TextView textView = new TextView(getContext(), null, 0);
						textView.setTextSize(UiArticleView.font);
						textView.setTextColor(Color.WHITE);
						rel2.addView(textView);
						
						textView.setTypeface(Loader.GetTypefaceText(),Typeface.BOLD);
						
						RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp_text.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						lp_text.leftMargin = (int)Q.getRealSize(10.0F);
						textView.setLayoutParams(lp_text);
						textView.setText(data.pubDateAdapterString());
						
		    			if(data.author != null)
		    			{		        				
		    				TextView textView3 = new TextView(getContext(), null, 0);
		    				textView3.setTypeface(Loader.GetTypefaceText(),Typeface.BOLD);
		    				textView3.setTextSize(UiArticleView.font_date);
		    				textView3.setTextColor(0xffecffbe);
		    				textView3.setText(data.author);
		    				rel2.addView(textView3);  
		    				
		        			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		        			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		        			lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		        			lp1.rightMargin = (int)Q.getRealSize(10.0F);
		        			textView3.setLayoutParams(lp1);
		    			}
					}
					else
					{
						int p = (int)Q.getRealSize(20.0F);
						// Replaces the padding set earlier, keeping only the top offset.
						rel.setPadding(0, UiArticleView.getOffsetV(), 0, 0);
						RelativeLayout.LayoutParams lp = UiArticleView.getRelativeImageLP(enc);
						lp.height += p;
		    			rel_img.setLayoutParams(lp);
		    			image.setLayoutParams(lp);
		    			
		    			
		    			View v_grad = new View(getContext(), null, 0);
			    		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,p);
		    			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		    			v_grad.setLayoutParams(lp2);
		    			if(ui_parent.is_black)
		    				v_grad.setBackgroundResource(R.drawable.xml_gradient_photobottom_black);
		    			else
		    				v_grad.setBackgroundResource(R.drawable.xml_gradient_photobottom_white);

		    			rel_img.addView(v_grad);	
		    			

					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts the image load only while image.bitmap is null, so repeated calls do not reload an
	 * image that is already loaded; the URL comes from data.getBodyImg(enc), and a tap calls
	 * OnClick(data, enc). Returns the rel built in Prepare, or GetNull when Prepare built nothing
	 * or onClose has run.
	 */
	@Override
	public View GetItem(View aViewCache)
	{
		try
		{
			if(rel == null || image == null || ico == null || enc == null || Loader.Self() == null)
				return GetNull();
			

				
			if(image.bitmap == null)
				VovaImageLoader.LoadPicasso(image,data.getBodyImg(enc), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OnClick(data, enc);
						
					}
				},false);
			
			setFocusFalse(image);					
			return rel;
		}catch(Exception e){e.printStackTrace();}
			
		return GetNull();
	}


    /**
     * Tags the image and makes it unclickable before dropping the view references. enc and data
     * are cleared even when image was already null, so GetItem returns GetNull afterwards.
     */
    @Override
	public void onClose()
	{
		try
		{
			if(image != null)
			{
				image.setTag(-220);
				image.setClickable(false);
				image = null;
				rel = null;
				ico = null;
				play = null;
			}
			enc = null; 
			data = null;
		}catch(Exception e){e.printStackTrace();}
	}

}
