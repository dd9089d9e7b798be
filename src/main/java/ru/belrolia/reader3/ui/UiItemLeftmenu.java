/*
 * Draws one left-menu row that holds two appearances, selected (fields ending in 1) and unselected
 * (fields ending in 2), each with an icon, background, typeface and text color. SetValues fills
 * them from a feed group's menu style, and SetHome fills them from built-in home icons. Both clear
 * every appearance field first and end by showing the unselected look. SetSelected and
 * SetUnselected then switch the views between the stored appearances, falling back to defaults for
 * anything unset, while updateColors sets the row background from the theme and color_back.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.ProjectRelations;
import dordanex.Q;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

public class UiItemLeftmenu extends RelativeLayout {
	ImageView imageView;
	TextView textView;
	ImageView imageView_back;
	View line;
	RelativeLayout frame;
	public String id;
	Integer ico1;
	Integer ico2;
	public Integer color_back = null;
	Bitmap b_icon1;
	Bitmap b_icon2;
	Bitmap back1 = null;
	Bitmap back2 = null;
	Integer int_back1 = null;
	Integer int_back2 = null;
	Typeface type1 = null;
	Typeface type2 = null;
	Integer int_textcolor1 = null;
	Integer int_textcolor2 = null;
	Integer int_highlight1 = null;
	Integer int_highlight2 = null;
	
	
	/**
	 * Five density-independent pixels converted to pixels; at a density of 2.0 this is 10.
	 */
	int shadow_r = (int)(5.0f * this.getResources().getDisplayMetrics().density);;
	
	int color = Q.getColor(R.color.foreground_light);
	/**
	 * Backs isSelected, so the row reports the flag set by SetSelected and SetUnselected rather
	 * than the View's own selected state.
	 */
	boolean is_selected = false; 
	
	@Override
	public boolean isSelected() {
		return is_selected;
	}
	
	public UiItemLeftmenu(Context context) {
		super(context);
		inflate(context, R.layout.ui_item_leftmenu_title, this);
		
		imageView = (ImageView) findViewById(R.id.image_item_leftmenu_title);
		
		textView = (TextView) findViewById(R.id.text_item_leftmenu_title);
		
		imageView_back = (ImageView) findViewById(R.id.image_item_leftmenu_title_background);
		frame = (RelativeLayout) findViewById(R.id.frame_item_leftmenu_title);
		line = findViewById(R.id.view_item_leftmenu_line);
		// Runs before any color_back is set, so outside a black screen the row starts with the
		// 0xffefefef fallback.
		updateColors();
	}
	
	/**
	 * The group title becomes id. name is shown after Html.fromHtml strips its markup, then
	 * uppercased, so "News &amp; Sport" displays as "NEWS & SPORT". style may be null, which
	 * leaves all style-derived fields null.
	 */
	public void SetValues(String name, DataHandshake.DataFeedGroup group, DataHandshake.Data_Style style) {
		id = group.title;
		ico1 = null;
		ico2 = null;
		b_icon1 = null;
		b_icon2 = null;
		back1 = null;
		back2 = null;
		type1 = null;
		type2 = null;
		int_back1 = null;
		int_back2 = null;
		int_highlight1 = null;
		int_highlight2 = null;
		int_textcolor1 = null;
		int_textcolor2 = null;
		textView.setText(Html.fromHtml(name).toString().toUpperCase());
		
		if (style != null && style.menu != null) {
			if (style.menu.normal != null) {
				if (style.menu.normal.icon != null) {
					String image_path = style.menu.normal.icon;
					b_icon2 = Style.GetBitmap(image_path);
				}
				if (style.menu.normal.background != null) {
					// A background image takes precedence; the color is read only when getImage
					// returns null.
					String im = style.menu.normal.background.getImage();
					if (im != null) {
						back2 = Style.GetBitmap(im);
					} else if (style.menu.normal.background.color != null) {
						Integer c = Style.GetColor(style.menu.normal.background.color);
						if (c != null) {
							int_back2 = c;
						}
					}
				}
				if (style.menu.normal.font != null) {
					if (style.menu.normal.font.family != null) {
						type2 = Style.GetTypeface(style.menu.normal.font.family);
					}
					if (style.menu.normal.font.color != null) {
						Integer c = Style.GetColor(style.menu.normal.font.color);
						if (c != null) {
							int_textcolor2 = c;
						}
					}
					if (style.menu.normal.font.highlight != null) {
						Integer c = Style.GetColor(style.menu.normal.font.highlight);
						if (c != null) {
							int_highlight2 = c;
						}
					}
				}
			}
			// The active block fills the selected-look fields, in the same way the normal block
			// fills the unselected ones.
			if (style.menu.active != null) {
				if (style.menu.active.icon != null) {
					String image_path = style.menu.active.icon;
					b_icon1 = Style.GetBitmap(image_path);
				}
				if (style.menu.active.background != null) {
					String im = style.menu.active.background.getImage();
					if (im != null) {
						back1 = Style.GetBitmap(im);
					} else if (style.menu.active.background.color != null) {
						Integer c = Style.GetColor(style.menu.active.background.color);
						if (c != null) {
							int_back1 = c;
						}
					}
				}
				if (style.menu.active.font != null) {
					if (style.menu.active.font.family != null) {
						type1 = Style.GetTypeface(style.menu.active.font.family);
					}
					if (style.menu.active.font.color != null) {
						Integer c = Style.GetColor(style.menu.active.font.color);
						if (c != null) {
							int_textcolor1 = c;
						}
					}
					if (style.menu.active.font.highlight != null) {
						Integer c = Style.GetColor(style.menu.active.font.highlight);
						if (c != null) {
							int_highlight1 = c;
						}
					}
				}
			}
		}

		// These theme colors are set after the style is read, so they replace any font colors
		// taken from it.
		if (ProjectRelations.isBlackScreen()) {
			setTextColor(0xffeeeeee, 0xFFffffff);
		} else {
			setTextColor(0xff3f3f3f, 0xFFFE5438);
		}
		updateColors();

		// A newly configured row starts in the unselected look.
		SetUnselected();
	}
	/**
	 * Applies the selected look. The icon prefers a bitmap, then a resource, then none. The
	 * background prefers a bitmap, then a color, then 0xffffff, whose alpha is zero. Typeface and
	 * text color fall back to Loader's default and the foreground_light resource.
	 */
	public void SetSelected() {
		Resources res = getResources();
		is_selected = true;
		int color = res.getColor(R.color.foreground_light);
		if (b_icon1 != null) {
			imageView.setImageBitmap(b_icon1);
		} else if (ico1 != null) {
			imageView.setImageResource(ico1);
		} else {
			imageView.setImageBitmap(null);
		}
		if (back1 != null) {
			imageView_back.setImageBitmap(back1);
		} else {
			// Clearing the image bitmap lets the background color show through.
			imageView_back.setImageBitmap(null);
			if (int_back1 != null) {
				imageView_back.setBackgroundColor(int_back1);
			} else {
				imageView_back.setBackgroundColor(0xffffff);
				
			}
		}
		if (type1 != null) {
			textView.setTypeface(type1);
		} else {
			textView.setTypeface(Loader.GetTypeface());
		}
		if (int_textcolor1 != null) {
			textView.setTextColor(int_textcolor1);
		} else {
			textView.setTextColor(color);
		}
	}
	
	/**
	 * Mirror of SetSelected using the unselected fields, with the text color falling back to the
	 * text_menu_genre resource.
	 */
	public void SetUnselected() {
		Resources res = getResources();
		is_selected = false;
		int color = res.getColor(R.color.text_menu_genre);
		if (b_icon2 != null) {
			imageView.setImageBitmap(b_icon2);
		} else if (ico2 != null) {
			imageView.setImageResource(ico2);
		} else {
			imageView.setImageBitmap(null);
		}
		if (back2 != null) {
			imageView_back.setImageBitmap(back2);
		} else {
			imageView_back.setImageBitmap(null);
			if (int_back2 != null) {
				imageView_back.setBackgroundColor(int_back2);
			} else {
				imageView_back.setBackgroundColor(0xffffff);
			}
		}
		if (type2 != null) {
			textView.setTypeface(type2);
		} else {
			textView.setTypeface(Loader.GetTypeface());
		}
		
		if (int_textcolor2 != null) {
			textView.setTextColor(int_textcolor2);
		} else {
			textView.setTextColor(color);
		}
	}
	
	public String getText() {
		return textView.getText().toString();
	}
	
	/**
	 * Turns the row into the home entry. id comes from the mynews string and the divider line is
	 * removed from the frame. color_back is set to white, which updateColors uses unless the
	 * screen is black.
	 */
	public void SetHome() {
		id = Q.getStr(R.string.mynews);
		color_back = 0xFFffffff;
		frame.removeView(line);
		ico1 = null;
		ico2 = null;
		b_icon1 = null;
		b_icon2 = null;
		back1 = null;
		back2 = null;
		type1 = null;
		type2 = null;
		int_back1 = null;
		int_back2 = null;
		int_highlight1 = null;
		int_highlight2 = null;
		int_textcolor1 = null;
		int_textcolor2 = null;

		textView.setText(id.toUpperCase());		
		// Home icons are decoded from drawables: home for unselected, home_on for selected.
		b_icon2 = BitmapFactory.decodeResource(getResources(), R.drawable.home);
		b_icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.home_on);

		if (ProjectRelations.isBlackScreen()) {
			setTextColor(0xffb9c2c8, 0xFFffffff);
		} else {
			setTextColor(0xff3f3f3f, 0xFFFE5438);
		}
		updateColors();
		SetUnselected();
	}
	/**
	 * Arguments come in normal-then-selected order but are stored with selected in int_textcolor1
	 * and normal in int_textcolor2.
	 */
	private void setTextColor(int normal, int selected) {
		int_textcolor1 = selected;
		int_textcolor2 = normal;
	}
	/**
	 * A black screen takes precedence, then color_back, then the 0xffefefef fallback.
	 */
	private void updateColors() {
		if (ProjectRelations.isBlackScreen()) {
			setBackgroundColor(0xff111111);
		} else if (color_back != null) {
			setBackgroundColor(color_back);
		} else {
			setBackgroundColor(0xffefefef);
		}
	}
		
}
