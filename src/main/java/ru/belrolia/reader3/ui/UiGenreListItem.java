/*
 * Draws one menu row: a full-size background image, an icon, a label of at most two ellipsized
 * lines, and a thin divider along the bottom. It keeps two style sets. Fields ending in 1 hold the
 * active (selected) look and fields ending in 2 hold the normal look. SetIcon and SetText fill
 * those fields. SetSelected and SetUnSelected read them when called and repaint, so style data
 * must be set before either call to show. A touch shows the active look at once and reverts 100 ms
 * after the gesture ends, unless the row is checked.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.ProjectRelations;
import dordanex.Q;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

public class UiGenreListItem extends RelativeLayout
{
	Bitmap icon1;
	Bitmap icon2;
	Bitmap back1;
	Bitmap back2;
	Integer int_back1;
	Integer int_back2;
	Integer int_icon1;
	Integer int_icon2;
	Typeface type1;
	Typeface type2;
	Integer int_textcolor1;
	Integer int_textcolor2;
	Integer int_highlight1;
	Integer int_highlight2;
	
	String str_textstyle1;
	String str_textstyle2;

	final Resources res = getResources();
	
	TextView textView;
	ImageView imageView_back;
	View line;
	ImageView imageView;

	/**
	 * Returns false, so the view's own touch handling and any click listener still receive the
	 * event.
	 */
	final OnTouchListener listener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			// On press, the active look is shown through the private setSelected, which leaves
			// checked unchanged, so a press alone does not mark the row.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				UiGenreListItem.this.setSelected();
			}
			else if (MotionEvent.ACTION_MOVE != event.getAction())
			{
				// Up, cancel and every other non-move action schedule the revert 100 ms later on a
				// Handler bound to the calling thread's looper. A move action schedules nothing.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							// A row made checked by SetSelected keeps its active look. The row
							// background is reset to transparent in both cases.
							if (!UiGenreListItem.this.checked)
								UiGenreListItem.this.SetUnSelected();
					        UiGenreListItem.this.setBackgroundColor(Color.TRANSPARENT);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				},100);
			}
			return false;
		}
	};



	boolean checked = false;
	float textsize;
	/**
	 * Five density-independent pixels converted to pixels, for example 10 at density 2.
	 */
	int shadow_r = (int)(5 * getResources().getDisplayMetrics().density);


	public UiGenreListItem(Context context)
	{
		super(context);
		icon1 = null;
		icon2 = null;
		back1 = null;
		back2 = null;
		int_back1 = null;
		int_back2 = null;
		int_icon1 = null;
		int_icon2 = null;
		type1 = null;
		type2 = null;
		int_textcolor1 = null;
		int_textcolor2 = null;
		int_highlight1 = null;
		int_highlight2 = null;
		text = "";
		id = "";

		imageView_back = new ImageView(getContext());
		addView(imageView_back);

		imageView_back.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams lp_imageView_back = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView_back.setLayoutParams(lp_imageView_back);


    	textView = new TextView(getContext());
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
    	addView(textView);


        textView.setGravity(Gravity.CENTER_VERTICAL);
        // addView must come first, because it gives the child the default params that are copied
        // here into RelativeLayout params that accept rules.
        LayoutParams lp = new LayoutParams(textView.getLayoutParams());
		lp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Left padding is the main_margingrid dimension, top padding is 2 dp and right padding is
		// 5 dp, each converted to pixels.
		textView.setPadding((int)getResources().getDimension(R.dimen.main_margingrid), (int)(2 * getResources().getDisplayMetrics().density) , (int)(5 * getResources().getDisplayMetrics().density) , 0);


		textView.setLayoutParams(lp);
		
        
       	line = new View(getContext());
       	line.setId(123456);
       	line.setBackgroundColor(0x55888888);
       	addView(line);
       	LayoutParams lp1 = new LayoutParams(line.getLayoutParams());
		lp1.height = (int) Q.getRealSize(1);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		lp1.leftMargin = (int)Q.getRealSize(45);
		
		line.setLayoutParams(lp1);
		
		

        // Normal text color until a style or SetText supplies one.
        int color = res.getColor(R.color.foreground_light);
		textView.setTextColor(color);
       
       	imageView = new ImageView(getContext());
        addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LayoutParams lp2 = new LayoutParams(imageView.getLayoutParams());
		
        lp2.width = (int)(res.getDimension(R.dimen.main_ico_size));
        lp2.leftMargin = (int) (res.getDimension(R.dimen.main_ico_offset));
        // Square icon whose side is the main_ico_size dimension, centred vertically.
        lp2.height = lp2.width;
		lp2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		imageView.setLayoutParams(lp2);		
       
        // getDimension returns pixels, while setTextSize(float) expects sp, so the value is
        // divided by scaledDensity; for example 24 px at 1.5 gives 16 sp.
        textsize = getResources().getDimension(R.dimen.main_genretextsize) / res.getDisplayMetrics().scaledDensity;
        textView.setTextSize(textsize);                                
		textView.setTypeface(Loader.GetTypeface());

        
		setOnTouchListener(listener);		
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	
	public void ClearLine()
	{
		removeView(line); 
	}
	
	public boolean IsSelected()
	{
		return checked;
	}
	
	/**
	 * Paints the active style set without changing checked. Each part falls back in turn when its
	 * preferred value is missing.
	 */
	private void setSelected()
	{
        int color = res.getColor(R.color.foreground_light);		

        // Icon priority: style bitmap first, then resource id, then no image.
        if(icon1 != null)
        	imageView.setImageBitmap(icon1);
        else if(int_icon1 != null)
        	imageView.setImageResource(int_icon1);
        else
        	imageView.setImageBitmap(null);


        // A background bitmap wins over a colour. The image is cleared first so an earlier bitmap
        // does not hide the colour.
        if(back1 != null)
        	imageView_back.setImageBitmap(back1);
        else
        {
        	imageView_back.setImageBitmap(null);
        	if(int_back1 != null)
        		imageView_back.setBackgroundColor(int_back1 );
        	else
        		imageView_back.setBackgroundColor(Color.TRANSPARENT);
        }
                	
        

        if(type1 != null)
        	textView.setTypeface(type1);	
        else
        	textView.setTypeface(Loader.GetTypeface());

        
        
         
        
        // Without a configured active colour, foreground_light is used.
        if(int_textcolor1 != null)
        	textView.setTextColor(int_textcolor1);
        else
        	textView.setTextColor(color);
  
	}
	
	public void SetSelected()
	{		
		checked = true;
		setSelected();
	}

    /**
     * Clears checked and paints the normal style set, falling back to the text_menu colour for
     * text.
     */
    public void SetUnSelected()
    {
    	checked = false;
        int color = res.getColor(R.color.text_menu);
        
        if(icon2 != null)
        	imageView.setImageBitmap(icon2);
        else if(int_icon2 != null)
         	imageView.setImageResource(int_icon2);
        else
         	imageView.setImageBitmap(null);
        
        if(back2 != null)
        	imageView_back.setImageBitmap(back2);
        else
        {
        	imageView_back.setImageBitmap(null);
        	if(int_back2 != null)
        		imageView_back.setBackgroundColor(int_back2 );
        	else
        		imageView_back.setBackgroundColor(0xffffff);
        }       
        


        if(type2 != null)
        	textView.setTypeface(type2);	
        else
        	textView.setTypeface(Loader.GetTypeface());

        
         
        
        if(int_textcolor2 != null)
        	textView.setTextColor(int_textcolor2);
        else
        	textView.setTextColor(color);
	

    }

    String text;
    String id;
    /**
     * Stores the id and label, then replaces both text colours with a pair chosen by screen mode.
     * Any font colours that SetIcon loaded earlier are overwritten. The new colours only appear at
     * the next select or unselect.
     */
    public void SetText(String id, String text)
    {
       	this.text = text;
       	this.id = id;
        textView.setText(text);
       	if (ProjectRelations.isBlackScreen())
       	{
       		// The first argument is the normal colour and the second is the active colour (see
       		// setTextColor).
       		setTextColor(0xFFB9C2C8, 0xFFFFFFFF);		
       	}
       	else
       	{
       		setTextColor(0xFF3F3F3F, 0xFFFE5438);		
       	}
        

    }

    /**
     * ico1 is the active icon and ico2 the normal one. Style bitmaps from the other SetIcon take
     * precedence over both.
     */
    public void SetIcon(int ico1, int ico2)
    {
    	int_icon1 = ico1;
    	int_icon2 = ico2;
    }
    
    public String GetText()
    {
       	return this.text;
    }
    public String GetId()
    {
       	return this.id;
    }

    /**
     * Walks style.menu: the normal branch fills the fields ending in 2 and the active branch fills
     * those ending in 1. Fields are only ever assigned, never cleared, so entries missing from a
     * later call keep their earlier values.
     */
    public void SetIcon(DataHandshake.Data_Extra extra_data)
    {
    	String im;
    	Integer c;
    	if( extra_data.style != null && extra_data.style.menu != null)
        {
     		if( extra_data.style.menu.normal != null)
     		{
     			if( extra_data.style.menu.normal.background != null)
     			{
         			// The colour is read only when getImage returns null, so a background image
         			// always excludes the colour.
         			im = extra_data.style.menu.normal.background.getImage();
     				if(im != null)
     				{
     					back2 = Style.GetBitmap(im);
     				}
     				else if(extra_data.style.menu.normal.background.color != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.normal.background.color);
     					// A null result from Style.GetColor leaves the previous colour in place.
     					// The same rule applies to every colour below.
     					if(c != null )
     						int_back2 = c;
     				}     				
     			}
     			if( extra_data.style.menu.normal.font != null)
     			{
     				if( extra_data.style.menu.normal.font.family != null)
     				{
     					type2 = Style.GetTypeface(extra_data.style.menu.normal.font.family);
     				}
     				if( extra_data.style.menu.normal.font.color != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.normal.font.color);
     					if(c != null )
     						int_textcolor2 = c;
     				} 
     				if( extra_data.style.menu.normal.font.highlight != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.normal.font.highlight);
     					if(c != null )
     						int_highlight2 = c;
     				} 
     			}
     			if( extra_data.style.menu.normal.icon != null)
     			{
     				icon2 = Style.GetBitmap(extra_data.style.menu.normal.icon);
     			}
     		}
     		if( extra_data.style.menu.active != null)
     		{
     			if( extra_data.style.menu.active.background != null)
     			{
         			im = extra_data.style.menu.active.background.getImage();
     				if(im != null)
     				{
     					back1 = Style.GetBitmap(im) ;
     				}
     				else if(extra_data.style.menu.active.background.color != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.active.background.color);
     					if(c != null )
     						int_back1 = c;
     				}     				
     			}
     			if( extra_data.style.menu.active.font != null)
     			{
     				if( extra_data.style.menu.active.font.family != null)
     				{
     					type1 = Style.GetTypeface(extra_data.style.menu.active.font.family);
     				}
     				if( extra_data.style.menu.active.font.color != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.active.font.color);
     					if(c != null )
     						int_textcolor1 = c;
     				} 
     				if( extra_data.style.menu.active.font.highlight != null)
     				{
     					c = Style.GetColor(extra_data.style.menu.active.font.highlight);
     					if(c != null )
     						int_highlight1 = c;
     				} 
     			}
     			if( extra_data.style.menu.active.icon != null)
     			{
     				icon1 = Style.GetBitmap(extra_data.style.menu.active.icon);
     			}
     		}
        }
    }


	/**
	 * Parameter order is (normal, active): textColor2 feeds the unselected look and textColor1 the
	 * selected one.
	 */
	private void setTextColor(final int textColor2, final int textColor1) 
	{
           	int_textcolor1 = textColor1;
           	int_textcolor2 = textColor2;
	}
	

}
