/*
 * Overlay panel drawn over an image, iframe or Instagram item, offering like, comment, share, save
 * and copy actions and a rotating preview of comments. A setData overload stores the item and the
 * query type. The image loader's callback.post then does the one-time setup: it captures url and
 * url_parent from the item, samples the bitmap's bottom edge to pick a light or dark theme, and
 * calls Refresh. Refresh reads the DataNode for url_parent from Comments to fill likes and
 * comments, and start/run rotate the comment text every 3 s through a main-looper WeakHandler
 * while the panel is activated. handle re-runs Refresh on node-change events for the same parent,
 * and onScroll fades the panel near the window edges.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;

import ru.ixviria.comments.Comments;
import ru.ixviria.comments.ConstComments;
import ru.ixviria.comments.DataNode;
import ru.ixviria.display.DisplayInfo;
import ru.ixviria.main.A;
import ru.ixviria.main.Q;
import ru.ixviria.main.R;
import ru.ixviria.main.SettingHelper;
import ru.ixviria.main.VovaType;
import ru.ixviria.ui.item.IframeItem;
import ru.ixviria.ui.item.ImageItem;
import ru.ixviria.ui.item.InstagramItem;

import ui.EllipsizingTextView;

public class UiImageComment extends SettingHelper.BindedRelativeLayout implements Runnable{
	
	/**
	 * Static, so it is shared by every panel. When true, Refresh returns at once, post hides the
	 * social views and clears the background, start never schedules rotation, and the icon
	 * animations hide the text instead of sliding it.
	 */
	public static boolean IS_ONLY_IMAGE_OPERATIONS = true;
	
	EllipsizingTextView text;
	TextView text_likes;
	
	ArrayList<DataNode.DataComment> comments;
	ArrayList<DataNode.DataLike> likes;
	DataNode data;
	/**
	 * Local like state. changeLike toggles it before the server request is sent, and the next
	 * Refresh overwrites it with the node's values.
	 */
	int int_likes=0;
	boolean is_like=false;
	String url_parent;
	/**
	 * Placeholder until callback.post copies the real address from the item.
	 */
	String url="url";
	boolean is_start_handle=false;
	/**
	 * 0 means dark background with light icons, 2 means light background with dark icons; setLike
	 * and changeLike pick the like drawables from it.
	 */
	int type=0;
	String q_type;
	/**
	 * Index of the comment currently shown. run wraps it modulo the list size, and a tap on the
	 * text opens the thread at this comment.
	 */
	int int_str=0;
	public boolean is_white_only=false;
	public Integer int_custom_black_background; 
	public Integer int_custom_white_background;
	/**
	 * Makes post do its setup only once; handle sets it back to true when the node changes while
	 * the panel is inactive, so the next post redoes the setup.
	 */
	boolean is_first=true;
	public VovaImageView.ISetImage callback = new VovaImageView.ISetImage() {
		
		@Override
		public void post(Bitmap d) {
			
			// Later calls skip all setup and only fade the panel in.
			if (is_first) {
				is_first=false;
				if (item!=null) {
				    
					// Items are checked in order image, Instagram, iframe, so if several were set
					// the last non-null one decides url and url_parent.
					if (item.getter!=null) url=item.link_cache;
					else url=item.url;
		    
		            url_parent = item.ui_parent.url;		            
	            }
				if (item_instagram!=null)
				{
					url=item_instagram.url;
					url_parent = item_instagram.ui_parent.url;		            
				}
				if (item_iframe!=null)  {
					url=item_iframe.url;
					url_parent = item_iframe.ui_parent.url;
					// Save is disabled for iframes; the save click handler also does nothing when
					// only an iframe is set.
					image_save.setDisabled();
				}
				A.fadein(UiImageComment.this,300);		            						
						            
				int GetGrayWarning = 8;
				int grey_line_int = 150;
				int grey_line_int_white = 220;
				int icount=0;
				int icount_white=0;
				int minGrayCount=2;  		
				if (d!=null) {						
				    //sample pixels along the bottom edge to detect a light background
					int step=d.getWidth()/(GetGrayWarning+1);
					int y = d.getHeight()-5; 
					for(int i=0;i<GetGrayWarning;i++) {
						int pixel = d.getPixel(i*step, y);
						int r = Color.red(pixel); 
						int g = Color.green(pixel);
						int b = Color.blue(pixel); 						     
						// A sample counts as white when all channels exceed 220, otherwise as grey
						// when all exceed 150; the loop stops once either count reaches 2. Only
						// the white count decides the theme below.
						if (r>grey_line_int_white && g>grey_line_int_white && b>grey_line_int_white) {
							icount_white++;
							if (icount_white>=minGrayCount) break;
						}
						else {							
							if ((r>grey_line_int && g>grey_line_int && b>grey_line_int)) {
								icount++;
								if (icount>=minGrayCount) break;
							}
						}
					}   
			   }
						
				// is_white_only forces the light theme even when no bitmap arrived.
				if (is_white_only || (d!=null && icount_white>=minGrayCount)) {	
					
					 if (int_custom_white_background!=null)
						 setBackgroundColor(int_custom_white_background);
					 else
					     setBackgroundColor(0x88ffffff); 
					
					 text.setTextColor(Color.BLACK);
					 text_likes.setTextColor(Color.BLACK);
					
					    type=2; //light background, dark icons
						image_copy.setImageResource(R.drawable.comments_engine_copy_dark);
						image_save.setImageResource(R.drawable.comments_engine_save_dark);
						image_share.setImageResource(R.drawable.comments_engine_share_dark);		
						image_comments.setImageResource(R.drawable.comment_icon_dark);
						image_menu.setImageResource(R.drawable.comments_engine_menu_dark);
				}
				else {
					type=0; //dark background, light icons
					if (int_custom_black_background!=null)
					    setBackgroundColor(int_custom_black_background);
					else
					    setBackgroundColor(0x11000000);
					
					image_copy.setImageResource(R.drawable.comments_engine_copy);
					image_save.setImageResource(R.drawable.comments_engine_save);
					image_share.setImageResource(R.drawable.comments_engine_share);		
					image_comments.setImageResource(R.drawable.comment_icon);
					image_menu.setImageResource(R.drawable.comments_engine_menu);		            						
				}
				
				
		        if (IS_ONLY_IMAGE_OPERATIONS) {
		        	
		        	image_comments.setVisibility(View.GONE);
		        	image_like.setVisibility(View.GONE);
					text_likes.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
		        	// Overrides the theme colour with full transparency, while the themed icon
		        	// drawables stay as chosen.
		        	setBackgroundColor(0);
		        }
		        
		        // Replays the last scroll position now that the panel is set up; adding 1 to both
		        // values makes them differ from the stored ones, so onScroll's change check passes
		        // and the alpha is recomputed.
		        if (last_y_bottom!=last_y_offset) onScroll(last_y_offset+1,last_y_bottom+1);
		        Refresh();
		} else {
			A.fadein(UiImageComment.this,300);	
		}
  
			
		}		
	};
	ImageItem item;
	IframeItem item_iframe;
	InstagramItem item_instagram;	
	
	public UiImageComment(Context context) {
		super(context);
		inflate(context, R.layout.ui_image_social, this);
		text = (EllipsizingTextView) findViewById(R.id.text_image_comment);
		text.setMaxLines(3); 
		// Copies settings from the shared static paints, so all panels use the same text style.
		text.getPaint().set(TxtTitle());
		
		text_likes = (TextView) findViewById(R.id.text_image_likes);
		text_likes.getPaint().set(TxtTitle2());
		
		image_like = (UiImageIcon) findViewById(R.id.image_commen_like);
		
		image_comments = (UiImageIcon) findViewById(R.id.image_commen_comment);
		image_menu = (ImageView) findViewById(R.id.image_commen_menu);
		image_share = (UiImageIcon) findViewById(R.id.image_commen_share);
		
		image_save = (UiImageIcon) findViewById(R.id.image_commen_save);
		image_copy = (UiImageIcon) findViewById(R.id.image_commen_copy);
		frame_icons1 = findViewById(R.id.frame_commen_icons1);
		frame_icons2 = findViewById(R.id.frame_commen_icons2);
		
		image_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Every social action needs a token; without one it asks the engine to
				// authenticate instead. animIcons1 runs either way to return to the first icon
				// set.
				if (ConstComments.ENGINE.token()==null) {
					ConstComments.ENGINE.requestAuth(getContext());
				} else {
				
					if (data==null) return;
				    // Updates the count and icon locally first, then sends the like request for
				    // this parent, type and url.
				    changeLike();
				    Comments.requestAddLike(url_parent,q_type, url);
				}
				animIcons1();
			}
		});
		
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstComments.ENGINE.token()==null) {
					ConstComments.ENGINE.requestAuth(getContext());
				} else {
				
					if (data==null) return;
					if (data.comments==null) return;
					if (data.comments.size()==0) return;
					try
					{
					// Opens the thread at the comment currently shown; the try block absorbs
					// failures from get, such as an index beyond the list.
					DataNode.DataComment dc = comments.get(int_str);
					ConstComments.ENGINE.requestComments(getContext(),url, q_type, url_parent, dc.id);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				animIcons1();
			}
		});
		image_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstComments.ENGINE.token()==null) {
					ConstComments.ENGINE.requestAuth(getContext());
				} else {
				
					if (data==null) return;
					// A null comment id opens the thread without a starting comment.
					ConstComments.ENGINE.requestComments(getContext(),url, q_type, url_parent, null);
				}
				animIcons1();
			}
		});
		image_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animIcons2();
			}
		});
		
		image_share.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Image items use link_cache when a getter exists, otherwise the url captured in
	        	// post; Instagram uses getImageUrl; iframes use their url.
	        	if (item!=null) ConstComments.ENGINE.Share(v.getContext(),item.getter!=null ? item.link_cache : url);
	        	else
	        	if (item_instagram!=null) ConstComments.ENGINE.Share(v.getContext(),item_instagram.getImageUrl());
	        	else
	        	if (item_iframe!=null) ConstComments.ENGINE.Share(v.getContext(),item_iframe.url);
	        	animIcons1();
	        }
	    });


		 image_save.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {        
		        	if (item!=null) ConstComments.ENGINE.Save(v.getContext(),item.getter!=null ? item.link_cache : url);
		        	else
		        	if (item_instagram!=null) ConstComments.ENGINE.Save(v.getContext(),item_instagram.getImageUrl());
		        	else return;
		        	animIcons1();
		        }
		    });
		  image_copy.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	if (item!=null) ConstComments.ENGINE.Copy(v.getContext(),item.getter!=null ? item.link_cache : url);
		        	else
		        	if (item_instagram!=null) ConstComments.ENGINE.Copy(v.getContext(),item_instagram.getImageUrl());
		        	else
		        	if (item_iframe!=null) ConstComments.ENGINE.Copy(v.getContext(),item_iframe.url);
		        	animIcons1();
		        }
		    });
		  
		  // consume clicks on the panel itself
		  setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
			  }
		  });
	}
	
	/**
	 * The overloads only store values; nothing reads them until callback.post runs.
	 */
	public void setData(String q_type, ImageItem item) {
	    this.q_type=q_type;
		this.item=item;
	}
	
	public void setData(String q_type, IframeItem item) {
	    this.q_type=q_type;
		this.item_iframe=item;
	}
	
	public void setData(String q_type, InstagramItem item) {
	    this.q_type=q_type;
		this.item_instagram=item;
	}	
	
	public void Refresh() {		
		// An early return leaves data, comments and likes as they were.
		if (IS_ONLY_IMAGE_OPERATIONS || url_parent==null) return;
				
		data  = Comments.getNode(url_parent);
		if (data!=null) {
			
			// Comments and likes are filtered by query type and by this item's url within the
			// parent's node.
			comments = data.getComments(q_type,url);
			likes = data.getLikes(q_type,url);
			
			int_likes = likes.size(); 
			is_like =  data.isMyLike(q_type,url);
			
			setLike();
	    
			start();
		} else {
			
			// With no node, likes read as zero and data is null, so start clears the text.
			int_likes = 0; 
			is_like =  false;
			setLike();				
			start();
		}
	}
	 
	void start() {
	if (data==null) {
		text.setText("");
		return;
	}
    
	// A single comment is shown directly with no rotation. With several, the current text is kept
	// unless it is empty, in which case the list restarts at the first comment.
	if (comments!=null && comments.size()==1) {
		text.clearAnimation();
		text.setText(comments.get(0).getSmallText());
	}
	else
	{
		if (text.getText().length()==0)
		{	
			int_str=0;
			if (comments!=null && comments.size()>0) 
			    text.setText(comments.get(0).getSmallText());
		}	
	}
			
		// Rotation is scheduled only when the panel is active, not already scheduled, not
		// image-only, and there is more than one comment; is_start_handle prevents double posting.
		if (is_activate && !is_start_handle) if (!IS_ONLY_IMAGE_OPERATIONS && comments != null)
		if (comments.size()>1) {
		  is_start_handle=true;
		  handler.postDelayed(this, 3000);
		}
	}

	
	 @Override
	public void run() {
		// Each tick advances the index modulo the list size, e.g. size 3 gives 0→1→2→0. The text
		// is changed only while the first icon set is shown and not animating. The next tick is
		// posted only while is_activate holds, so close stops the loop at the next tick.
		// Exceptions are swallowed.
		try {
	     is_start_handle= false;	    
	     if (is_activate) {
	    	 if (!is_icons_anim && is_icons1) {
	    		 int_str++;
	    		 int_str %= comments.size();
	    		 DataNode.DataComment dc = comments.get(int_str);
	    		 A.changeText( text, dc.getSmallText());
	    	}
	    	if (!is_start_handle) {
	    		is_start_handle=true;
	    		handler.postDelayed(this, 3000);
	    	}
	     }
		}catch(Exception e){}
	}

	
	static TextPaint tp_title; 
	/**
	 * Created lazily on first use and then shared; 12 scaled units for comment text, and TxtTitle2
	 * uses 10 for the like count.
	 */
	public static TextPaint TxtTitle() {
		if (tp_title==null)
		{
				tp_title = new TextPaint();
				tp_title.setTextSize(Q.getRealSize(12));
				tp_title.setTypeface( VovaType.Get("Roboto-Condensed.ttf") );
				tp_title.setAntiAlias(true);
				tp_title.setShadowLayer(1, 0, 0, Color.BLACK);
				tp_title.setColor(Color.WHITE);
			}
			return tp_title;
	 }	

	static TextPaint tp_title2;
	public static TextPaint TxtTitle2() {
		if (tp_title2==null)
		{
				tp_title2 = new TextPaint();
				tp_title2.setTextSize(Q.getRealSize(10));
				tp_title2.setTypeface( VovaType.Get("Roboto-Condensed.ttf") );
				tp_title2.setAntiAlias(true);
				tp_title2.setShadowLayer(1, 0, 0, Color.BLACK);
				tp_title2.setColor(Color.WHITE);
			}
			return tp_title2;
	 }	

	View frame_icons1;
	View frame_icons2;
    UiImageIcon image_like;
	UiImageIcon image_comments;
	ImageView image_menu;
	UiImageIcon image_share;
	UiImageIcon image_save;
	UiImageIcon image_copy;
	boolean is_icons1=true;
	boolean is_icons_anim=false;
	
	
/**
 * Icon slot widths in scaled pixels, used for the slide offsets and right margins below.
 */
int size50 = (int) Q.getRealSize(50);
int size25 = (int) Q.getRealSize(25);
	
	/**
	 * Switches to the second icon set. frame_icons1 slides left by two and a half slots, then its
	 * animation is cleared and its right margin is set to three slots, so the resting layout
	 * matches the slid position. is_icons_anim blocks overlapping toggles until onEnd.
	 */
	void animIcons2() {
		if (!is_icons1) return;
		if (is_icons_anim) return;
		is_icons_anim=true;
		A.to_left_and_vis(image_menu,300,-size50,true);
        A.toleft(frame_icons1, 300, -(size50+size50+size25), new A.IEvent() {
			@Override
			public void onEnd() {
				frame_icons1.clearAnimation();
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) frame_icons1.getLayoutParams();
				lp.rightMargin = size50+size50+size50;
				frame_icons1.setLayoutParams(lp);
				
				is_icons1=false;	
				is_icons_anim=false;
			}
		});
        A.to_left_and_vis(frame_icons2,300,size50+size50+size50,false);
        if (!IS_ONLY_IMAGE_OPERATIONS)
             A.to_left_and_vis(text, 300,-1000,true);
        else
        	 text.setVisibility(View.GONE);
	}
	
	/**
	 * Reverse of animIcons2, restoring the right margin to size25. It is called after every action
	 * and on each scroll change.
	 */
	public void animIcons1() {
		if (is_icons1) return;
		if (is_icons_anim) return;
		is_icons_anim=true;
		A.to_left_and_vis(image_menu,300,-size50,false);
        A.toleft(frame_icons1, 300, size50+size50+size25, new A.IEvent() {
			@Override
			public void onEnd() {
				frame_icons1.clearAnimation();
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) frame_icons1.getLayoutParams();
				lp.rightMargin = size25;
				frame_icons1.setLayoutParams(lp);
				
				is_icons1=true;	
				is_icons_anim=false;
			}
		});
        A.to_left_and_vis(frame_icons2,300,size50+size50+size50,true);
        if (!IS_ONLY_IMAGE_OPERATIONS)
             A.to_left_and_vis(text, 300,-1000,false);
        else
        	text.setVisibility(View.GONE);
	}
	
	
	boolean is_activate = false;
	/**
	 * Posts run on the main looper through a WeakHandler.
	 */
	WeakHandler handler = new WeakHandler(Looper.getMainLooper());
	
	public void activate() {
		if (!is_activate) {
			is_activate=true;
			start();			
		}		
	}
	
	/**
	 * Only clears the flag; a pending run sees it and does not reschedule.
	 */
	public void close() {
		if (is_activate) 
		{
			is_activate=false;
		}	
		 
	}

	public void setLike() {
		if (is_like) {
			if (type ==2) 
			    image_like.setImageResource(R.drawable.like_icon_dark_on);				    
			else 
			    image_like.setImageResource(R.drawable.like_icon_on);			
		}
		else
		{
			if (type ==2)
    		    image_like.setImageResource(R.drawable.like_icon_dark);
			else
    		    image_like.setImageResource(R.drawable.like_icon);		    			
		}
	    
		text_likes.setText(getLikesText());
	}
	
	public String getLikesText() {
		// Worked values: 0 gives "", 42 gives "42", 999 gives "999", and 1500 gives ">1k" by
		// integer division.
		return int_likes == 0 ? "" : int_likes > 999 ? ">"+int_likes/1000+"k" : ""+int_likes;
	}
	
	public void changeLike() {		
	    if (data==null) return;
		// The count changes before the flag flips, and the drawable is chosen from the new is_like
		// and the current type.
		if (is_like) int_likes--;
		else int_likes++;
		A.changeText(text_likes, getLikesText());			   
		is_like=!is_like;
		changeImage(image_like, is_like ? type ==2 ? R.drawable.like_icon_dark_on : R.drawable.like_icon_on : type ==2 ? R.drawable.like_icon_dark : R.drawable.like_icon);
	}
	
	public static void changeImage(final UiImageIcon image ,final Integer id_ico) {
		changeImage( image , id_ico, 150,30,null,null);
	}
	
	/**
	 * Two phases: the icon moves out by r, the drawable is swapped and event_change fires, then it
	 * moves back by -r and event_post fires.
	 */
	public static void changeImage(final UiImageIcon image ,final Integer id_icon, final int dur,final int r, final A.IEvent event_change,final A.IEvent event_post) {
		A.fromy_and_vis(image, dur, r, true, new A.IEvent() {
			
			@Override
			public void onEnd() {
				image.setImageResource(id_icon);	
				if (event_change!=null) event_change.onEnd();
			    A.fromy_and_vis(image, dur, -r,false, event_post);			
			}
		});		
	}
	
	public int last_y_offset=0;
	public int last_y_bottom=0;
	public float last_alpha=-1;

	int fadeTop = (int) Q.getRealSize(100);
	int d_min = (int) Q.getRealSize(45);
	int d_bottom = (int) Q.getRealSize(50);
	int d_bottom_min = 0;
	
	public void onScroll( int y_offset,int y_bottom) {
		// The last values are stored even when the panel is hidden, so post can replay them later.
		if (last_y_offset!=y_offset || last_y_bottom!=y_bottom ) {
		   last_y_offset=y_offset;
		   last_y_bottom=y_bottom;
	   if (getVisibility()==VISIBLE) {
		   // Bottom fade applies when WINDOW_BOTTOM is positive and y_bottom is below 50 units:
		   // alpha is y_bottom/50, floored at 0.5, so 20 gives 0.4 and then 0.5. Otherwise the top
		   // fade applies below 100 units: alpha is (y_offset-45)/55, so 72.5 gives 0.5 and
		   // anything under 45 gives 0, floored to 0.2.
		   y_offset += getTop();
		   float alpha=1;	   
		   if (DisplayInfo.WINDOW_BOTTOM.intValue()>0 && y_bottom < d_bottom )
	       {
			   alpha=y_bottom >=d_bottom_min ? (float)(y_bottom-d_bottom_min)/(float)(d_bottom-d_bottom_min) : 0;
			   if (alpha<0.5f) alpha=0.5f;
	       } else if (y_offset< fadeTop ) {	    	   
    	   alpha=y_offset >=d_min ? (float)(y_offset-d_min)/(float)(fadeTop-d_min) : 0;
    	   if (alpha<0.2f) alpha=0.2f;
	      }
		if (last_alpha!=alpha) {
	      last_alpha=alpha;
	     // setAlpha is called only when the value changes, and any scroll change collapses the
	     // panel back to the first icon set.
	     setAlpha(alpha);
        }
	      animIcons1();
	   }
		}
	}

	@Override
	public void handle(Integer event, Object data) {
	     // Reacts only to node-change events whose data equals this panel's parent url.
	     if (url_parent==null) return;
		 if (event.equals(Comments.EVENT_CHANGE_NODE) && url_parent.equals(data)) {
				if (is_activate) Refresh();
			    else is_first=true;
		 }
		
	}

}
