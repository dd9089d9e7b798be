/*
 * Renders one article cell in one of two modes. When the article has a main image, the image frame
 * is shown and the title, date and author are drawn in white. Without one, the text frame is shown
 * with a title, an HTML lead and colors taken from the feed. Set stores the article and the mode
 * in fields, starts the image load, then calls the three style methods in turn. Title styling
 * needs a measured width to count title lines, so it may run later from a posted Runnable that
 * reads the stored article at that time.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.HtmlToSpannedConverter;
import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

import ui.EllipsizingTextView;

public class UiItemArticleRight extends RelativeLayout {
	/**
	 * Title view for image mode, capped at two lines.
	 */
	EllipsizingTextView text;
	/**
	 * Title view for text-only mode; it shares a seven-line budget with lead.
	 */
	EllipsizingTextView text2;
	TextView lead;
	ImageView image;
	ImageView flash;
	TextView date;
	TextView author;
	RelativeLayout frame_image;
	RelativeLayout frame_text;
	/**
	 * Chosen in Set and read by every style method, so Set must assign it before calling them; it
	 * decides between plain white text and feed-styled colors.
	 */
	boolean is_image = false;
	/**
	 * Kept for setStyleTitle_, which may run after Set returns and reads the title and description
	 * from here.
	 */
	DataArticle current_article;
	
	public UiItemArticleRight(Context context) {
		super(context);
		
		inflate(context, R.layout.ui_item_article_right, this);
		
		text = (EllipsizingTextView) findViewById(R.id.text_article_text);
		text.setMaxLines(2);
		text.setTypeface(Loader.GetTypefaceText());
		
		text2 = (EllipsizingTextView) findViewById(R.id.text_article_text2);
		text2.setMaxLines(7);
		text2.setTypeface(Loader.GetTypefaceText());
		
		lead = (TextView) findViewById(R.id.text_article_lead);
		lead.setMaxLines(7);
		lead.setTypeface(Loader.GetTypefaceText());
		
		image = (ImageView) findViewById(R.id.image_article_date);
		flash = (ImageView) findViewById(R.id.image_article_flash);
		
		date = (TextView) findViewById(R.id.text_article_date);
		date.setTypeface(Loader.GetTypefaceText(), Typeface.BOLD);
		
		author = (TextView) findViewById(R.id.text_article_author);
		author.setTypeface(Loader.GetTypefaceText(), Typeface.BOLD);
		
		frame_image = (RelativeLayout) findViewById(R.id.frame_article_image);
		frame_text = (RelativeLayout) findViewById(R.id.frame_article_text);
		
	}
	
	/**
	 * Fills the cell from an article. feed may be null, in which case only theme default colors
	 * are used. Views are cleared and the image hidden first, so content from an earlier Set call
	 * on this view does not remain when the new article lacks it.
	 */
	public void Set(final DataArticle data, final DataHandshake.DataFeed feed) {
		current_article = data;
		image.setTag((int) (Math.random()*1000));
		
		if (data.author != null)
			author.setText(data.author);
		else
			author.setText("");
		date.setText(data.pubDateAdapterString());
		// Flash shows only when priority parses as an integer below 2. For example "1" or "0"
		// shows it, while "2", a non-numeric value such as "abc", or null hides it.
		if (data.priority != null) {
			try {
				int n = Integer.parseInt(data.priority);
				if (n < 2) {
					flash.setVisibility(View.VISIBLE);
				} else {
					flash.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				flash.setVisibility(View.GONE);
			}
		} else {
			flash.setVisibility(View.GONE);
		}

		image.clearAnimation();
		image.setClickable(false);
		Integer old_height = image.getVisibility();

		image.setVisibility(View.GONE);
		text.setText("");
		lead.setText("");
		text2.setText("");
		
		// A main image switches to image mode: the image frame is shown and the text frame is made
		// INVISIBLE rather than GONE, so it still takes up its space in the layout.
		if (data.getMain() != null) {
			frame_image.setVisibility(View.VISIBLE);
			frame_text.setVisibility(View.INVISIBLE);
			is_image = true;
			final DataArticle.DataImageKey key = new DataArticle.DataImageKey(350, 250, 1);
			
			Bitmap cashe = null;

			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (cashe != null) {
                image.setImageBitmap(cashe);
                image.setVisibility(View.VISIBLE);
            } else {
            	final String url_title = data.url_title;
                // The helper loads into image with the in-process placeholder, and the bitmap
                // handed to post is also put into the memory cache under the main image's id.
                Vova.ImageHelper.Load(image, data.get(key), new Vova.ImageHelper.OnBitmapLoaded(){
					public Bitmap post(final ImageView iv, final Bitmap b, boolean is_completed) {
						Vova.ImageHelper.addBitmapToMemoryCache(data.getMain().id, b);
						return b;
					}
					public void onError() {
						
					}
					public void onTry() {
						
					}
                }, null, R.drawable.placeholder_inprocess);
            }
		} else {
			frame_image.setVisibility(View.INVISIBLE);
			frame_text.setVisibility(View.VISIBLE);
			is_image = false;
		}
		// Title styling runs first but may be deferred, while text and background styling run at
		// once and depend only on is_image and feed.
		setStyleTitle(feed);
		setStyleText(feed);
		setStyleBack(feed);
	}
	
	
	/**
	 * Does the actual title and lead styling. It requires text to have been measured, because that
	 * width bounds the StaticLayout used to count title lines.
	 */
	void setStyleTitle_(final DataHandshake.DataFeed feed) {
		boolean is_black = ProjectRelations.isBlackScreen();
		//title
		Integer color_title_on = is_black ? 0xFFdddddd : 0xFF000000;
		Integer color_title_off = is_black ? 0xFFdddddd : 0xFF000000;
		//lead
		Integer color_lead_on = is_black ? 0xFFaaaaaa : 0xFF666666;
		Integer color_lead_off = is_black ? 0xFFaaaaaa : 0xFF666666;

		// Each override needs the whole chain of style objects to be non-null and Style.GetColor
		// to return a color; otherwise the theme default stays.
		if (feed != null && feed.extra_data != null && feed.extra_data.style != null && feed.extra_data.style.cell != null ) {
			if (feed.extra_data.style.cell.normal != null && feed.extra_data.style.cell.normal.title != null && feed.extra_data.style.cell.normal.title.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.normal.title.color);
				if (c != null) {
					color_title_on = c;
					color_title_off = c;
				}
			}
			// Highlight replaces only the pressed color. With both normal and highlight set,
			// pressed uses highlight and the default state uses normal.
			if (feed.extra_data.style.cell.highlight != null && feed.extra_data.style.cell.highlight.title != null && feed.extra_data.style.cell.highlight.title.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.highlight.title.color);
				if (c != null) {
					color_title_on = c;
				}
			}
			if (feed.extra_data.style.cell.normal != null && feed.extra_data.style.cell.normal.lead != null && feed.extra_data.style.cell.normal.lead.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.normal.lead.color);
				if (c != null) {
					color_lead_on = c;
					color_lead_off = c;
				}
			}
			if (feed.extra_data.style.cell.highlight != null && feed.extra_data.style.cell.highlight.lead != null && feed.extra_data.style.cell.highlight.lead.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.highlight.lead.color);
				if (c != null) {
					color_lead_on = c;
				}
			}
			
		}

        // ColorStateList uses the first state set that matches, and the empty set matches
        // everything, so pressed must come before the default.
        int[][] states = new int[][] {
        	    new int[] { android.R.attr.state_pressed}, // pressed
        	    new int[] {}  // default
        };

        int[] colors = new int[] {
        	    color_title_on,
        	    color_title_off
        };

        int[] colors2 = new int[] {
        	    color_lead_on,
        	    color_lead_off
        };
        
        ColorStateList myColorStateList = new ColorStateList(
                states,
                colors
            );

        ColorStateList myColorStateList2 = new ColorStateList(
                states,
                colors2
            );
		// Counts how many lines the title wraps to at the view's content width (measured width
		// minus left and right padding), with no extra line spacing.
		int linecount = 0;
		if (is_image) {
	        linecount = (new StaticLayout(current_article.title, text.getPaint(), text.getMeasuredWidth()-text.getPaddingLeft()-text.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, (float)1.0, (float)0.0, false)).getLineCount();
	        // In image mode the title is white and the lead stays empty, as Set cleared it.
	        text.setTextColor(0xFFffffff);
	        text.setText(current_article.title);
		} else {
	        linecount = (new StaticLayout(current_article.title, text2.getPaint(), text2.getMeasuredWidth()-text2.getPaddingLeft()-text2.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, (float)1.0, (float)0.0, false)).getLineCount();
	        text2.setTextColor(myColorStateList);
	        text2.setText(current_article.title);
	        // the lead fills the lines left over by the title
	        if (linecount < 7) {
	        	// For example, a title wrapping to 3 lines leaves the lead 4 lines. A title of 7
	        	// or more lines skips this block, so the lead keeps the empty text from Set.
	        	lead.setMaxLines(7-linecount);
	        	// The description is parsed as HTML; a null description yields an empty lead.
	        	lead.setText(HtmlToSpannedConverter.Convert((current_article.description != null ? current_article.description : "")));
	        	lead.setTextColor(myColorStateList2);
	        }
		}
	}
	
	/**
	 * When text has no width yet, the work is posted to a Handler bound to the calling thread's
	 * Looper, so it runs on a later turn of that thread's message loop instead of now.
	 */
	void setStyleTitle(final DataHandshake.DataFeed feed) {
		// line counting needs a measured width, so wait for layout if necessary
        if (text.getMeasuredWidth() > 0) {
        	setStyleTitle_(feed);
        } else {
            Handler handler = new Handler();
            handler.post(new Runnable() {
            public void run() {
            	setStyleTitle_(feed);
            }
            });
        }
	}

	/**
	 * Colors the date and author. Date defaults come from theme resources, with a separate
	 * resource on a black screen. Author colors change only when the feed supplies a pubdate
	 * color; they are then derived from it by adding int_step, and otherwise keep their resource
	 * value.
	 */
	void setStyleText(final DataHandshake.DataFeed feed) {
		//date
		Integer color_pub_on = Q.getColor(R.color.date_color);
		Integer color_pub_off = Q.getColor(R.color.date_color);
		Integer color_author_on = Q.getColor(R.color.color_for_author_name);
		Integer color_author_off = Q.getColor(R.color.color_for_author_name);
		Integer int_step = 2236962;
		
		boolean is_black = Loader.Self() != null && Loader.Self().GetIsBlackScreen();
		
		if (is_black) {
			color_pub_on = Q.getColor(R.color.date_color_black);
			color_pub_off = Q.getColor(R.color.date_color_black);
		}

		if (feed != null && feed.extra_data != null && feed.extra_data.style != null && feed.extra_data.style.cell != null ) {
			
			
			if (feed.extra_data.style.cell.normal != null && feed.extra_data.style.cell.normal.pubdate != null && feed.extra_data.style.cell.normal.pubdate.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.normal.pubdate.color);
				if (c != null) {
					color_pub_on = c;
					color_pub_off = c;
					try {
						color_author_on = Math.min(0xFFffffff, color_pub_on + int_step);
					} catch (Exception e) {
						color_author_on = color_pub_on;
					}
					try {
						color_author_off = Math.min(0xFFffffff, color_pub_off + int_step);
					} catch (Exception e) {
						color_author_off = color_pub_off;
					}
				}
			}
			// A highlight pubdate color changes only the pressed date and author colors.
			if (feed.extra_data.style.cell.highlight != null && feed.extra_data.style.cell.highlight.pubdate != null && feed.extra_data.style.cell.highlight.pubdate.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.highlight.pubdate.color);
				if (c != null) {
					color_pub_on = c;
					try {		
						color_author_on = Math.min(0xFFffffff, color_pub_on + int_step);
					} catch (Exception e) {
						color_author_on = color_pub_on;
					}
				}
			}
		}

        int[][] states = new int[][] {
        	    new int[] { android.R.attr.state_pressed}, // pressed
        	    new int[] {}  // default
        };

        int[] colors = new int[] {
        	    color_pub_on,
        	    color_pub_off
        };

        int[] colors2 = new int[] {
        	    color_author_on,
        	    color_author_off
        };
        
        ColorStateList myColorStateList = new ColorStateList(
                states,
                colors
            );

        ColorStateList myColorStateList2 = new ColorStateList(
                states,
                colors2
            );

		// Image mode ignores all of the above and draws date and author in white, to match the
		// white title.
		if (is_image) {
			date.setTextColor(0xFFffffff);
			author.setTextColor(0xFFffffff);
		} else {
			date.setTextColor(myColorStateList);
			author.setTextColor(myColorStateList2);
		}
	}

	
	/**
	 * Sets two backgrounds: a solid color for the image frame and a pressed/default drawable for
	 * the text frame.
	 */
	void setStyleBack(final DataHandshake.DataFeed feed) {
		if (ProjectRelations.isBlackScreen()) {
			// On a black screen the image frame is white only when the feed defines a background
			// color, and black otherwise. Outside a black screen it is white.
			if (feed != null && feed.extra_data != null && feed.extra_data.style != null && feed.extra_data.style.background != null && feed.extra_data.style.background.color != null) {
				frame_image.setBackgroundColor(0xFFffffff);
			} else {
				frame_image.setBackgroundColor(0xFF000000);
			}
		} else {
			frame_image.setBackgroundColor(0xFFFFFFFF);
		}
		
		// The default color has alpha zero, so the text frame is transparent unless the feed's
		// normal background color replaces it. The pressed color depends on the theme unless the
		// feed's highlight color replaces it.
		Integer color1 = 0x00FFFFFF;
		Integer color2 = !ProjectRelations.isBlackScreen() ? 0xFFCADEF0 : 0x55FFFFFF;
		if (feed != null && feed.extra_data != null && feed.extra_data.style != null && feed.extra_data.style.cell != null ) {
			if (feed.extra_data.style.cell.normal != null && feed.extra_data.style.cell.normal.background != null && feed.extra_data.style.cell.normal.background.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.normal.background.color);
				if (c != null) {
					color1 = c;
				}
			}
			if (feed.extra_data.style.cell.highlight != null && feed.extra_data.style.cell.highlight.background != null && feed.extra_data.style.cell.highlight.background.color != null) {
				Integer c = Style.GetColor(feed.extra_data.style.cell.highlight.background.color);
				if (c != null) {
					color2 = c;
				}
			}
		}
		
		final StateListDrawable states = new StateListDrawable(); 
		final ColorDrawable d1 = new ColorDrawable(color1); 
		final ColorDrawable d2 = new ColorDrawable(color2); 
		// StateListDrawable also picks the first matching state, so the pressed drawable is added
		// before the catch-all empty state.
		states.addState(new int[] {android.R.attr.state_pressed}, d2);
		states.addState(new int[] {}, d1);
		frame_text.setBackgroundDrawable(states);
	}
}
