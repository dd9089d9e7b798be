/*
 * A menu button with a label, an icon, a second image view and a full-size background image view
 * inserted behind the inflated layout. SetValues clears every style field, sets the upper-cased
 * label and listener, and loads two looks from Data_Style through Style: fields ending in 1 hold
 * the active look, fields ending in 2 the normal look. No colours, icons or backgrounds are
 * applied until SetSelected or SetUnselected shows one look, reached through touches, clicks,
 * Select, UnSelect or Refresh. is_selection marks a selection from Select that a released touch
 * must not undo, while is_selected records which look is shown, for Refresh.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.Q;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

public class UiGenreButton extends RelativeLayout {
    TextView textView;
    private ImageView imageView;
    private ImageView imageView2;
    Integer ico1;
    Integer ico2;
    Integer ico3;
    Integer ico4;
    View.OnClickListener listener = null;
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
    int shadow_r = (int) (5 * getResources().getDisplayMetrics().density);
    int color = Q.getColor(R.color.foreground_light);
    boolean is_text = true;
    boolean is_selection = false;
    boolean is_selected = false;

    Bitmap b_icon1;
    Bitmap b_icon2;
    ImageView imageView_back;

    public UiGenreButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.ui_genrebutton, this);

        // The background view goes in at index 0 so it is drawn beneath the inflated content and
        // fills the whole button by default.
        imageView_back = new ImageView(getContext());
        addView(imageView_back, 0);
        imageView_back.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp_imageView_back = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView_back.setLayoutParams(lp_imageView_back);


        textView = (TextView) findViewById(R.id.text_uigenrebut);
        imageView = (ImageView) findViewById(R.id.image_uigenrebut);
        imageView2 = (ImageView) findViewById(R.id.image_uigenrebut_text);


        // A typeface failure is only logged, leaving the TextView's default font.
        try {
            textView.setTypeface(Loader.GetTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touch feedback runs only when SetValues received a listener.
                if (listener != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setBackgroundColor(getResources().getColor(R.color.main_highlight_back));
                        SetSelected();
                    } else if (MotionEvent.ACTION_MOVE != motionEvent.getAction()) {
                        setBackgroundColor(0);
                        if (!is_selection) {
                            SetUnselected();
                        }
                    }
                }
                // Returning false lets the view's own click handling continue, so on a tap the UP
                // branch reverts to the normal look and the click handler then applies the active
                // look again.
                return false;
            }
        });

    }


    public void SetValues(int ico1, int ico2, String text, DataHandshake.Data_Style style, final OnClickListener listener) {
        // Every style field is reset first so a reused button keeps nothing from a previous call
        // when the new style omits a value.
        this.ico1 = null;
        this.ico2 = null;
        this.b_icon1 = null;
        this.b_icon2 = null;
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

        is_text = true;
        // HTML markup and entities in the text are resolved and stripped before the label is
        // upper-cased.
        textView.setText(Html.fromHtml(text).toString().toUpperCase());

        this.listener = listener;
        this.ico1 = ico1;
        this.ico2 = ico2;
        if (listener != null) {
            // The click wrapper shows the active look before the caller's listener runs.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetSelected();
                    listener.onClick(view);
                }
            });
            // Clickable buttons let the background view take its image's width instead of filling
            // the button.
            LayoutParams lp_imageView_back = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            imageView_back.setLayoutParams(lp_imageView_back);

        }

        // A null style or menu leaves all look fields null, so both looks fall back to resource
        // icons, the transparent background, the default typeface and resource text colours.
        if (style != null && style.menu != null) {
            if (style.menu.normal != null) {

                if (style.menu.normal.icon != null) {
                    b_icon2 = Style.GetBitmap(style.menu.normal.icon);
                }

                if (style.menu.normal.background != null) {
                    String im = style.menu.normal.background.getImage();

                    // A background image wins over a background colour; the colour is read only
                    // when getImage() returns null, and a colour Style.GetColor cannot resolve
                    // stays null.
                    if (im != null) {
                        back2 = Style.GetBitmap(im);
                    } else {

                        if (style.menu.normal.background.color != null) {
                            Integer c;
                            if ((c = Style.GetColor(style.menu.normal.background.color)) != null) {
                                int_back2 = c;
                            }
                        }
                    }
                }

                if (style.menu.normal.font != null) {

                    if (style.menu.normal.font.family != null) {

                        type2 = Style.GetTypeface(style.menu.normal.font.family);
                    }

                    if (style.menu.normal.font.color != null) {

                        Integer c;
                        if ((c = Style.GetColor(style.menu.normal.font.color)) != null) {
                            int_textcolor2 = c;
                        }
                    }
                    if (style.menu.normal.font.highlight != null) {
                        Integer c;
                        if ((c = Style.GetColor(style.menu.normal.font.highlight)) != null) {
                            int_highlight2 = c;
                        }

                    }

                }

            }
            // The active block mirrors the normal one and fills the fields ending in 1.
            if (style.menu.active != null) {

                if (style.menu.active.icon != null) {
                    b_icon1 = Style.GetBitmap(style.menu.active.icon);
                }
                if (style.menu.active.background != null) {

                    String im = style.menu.active.background.getImage();

                    if (im != null) {
                        back1 = Style.GetBitmap(im);
                    } else {

                        if (style.menu.active.background.color != null) {
                            Integer c;
                            if ((c = Style.GetColor(style.menu.active.background.color)) != null) {
                                int_back1 = c;
                            }
                        }
                    }
                }

                if (style.menu.active.font != null) {

                    if (style.menu.active.font.family != null) {
                        type1 = Style.GetTypeface(style.menu.active.font.family);
                    }

                    if (style.menu.active.font.color != null) {
                        Integer c;
                        if ((c = Style.GetColor(style.menu.active.font.color)) != null) {
                            int_textcolor1 = c;
                        }
                    }

                    if (style.menu.active.font.highlight != null) {
                        Integer c;
                        if ((c = Style.GetColor(style.menu.active.font.highlight)) != null) {
                            int_highlight1 = c;
                        }

                    }

                }

            }
        }

    }


    /**
     * Marks the selection as persistent so a released touch leaves the active look in place.
     */
    public void Select() {
        is_selection = true;
        SetSelected();
    }

    public void UnSelect() {
        is_selection = false;
        SetUnselected();
    }

    private void SetSelected() {
        is_selected = true;
        Resources res = getResources();
        if (is_text) {
            int color = res.getColor(R.color.foreground_light);
            textView.setTextColor(color);
        } else {
            if (ico3 != null) {
                imageView2.setImageResource(ico3);
            }
        }


        // Icon precedence: style bitmap, then the resource id from SetValues, otherwise the icon
        // is cleared.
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
            imageView_back.setImageBitmap(null);
            if (int_back1 != null) {
                imageView_back.setBackgroundColor(int_back1);
            } else {
                // 0xffffff has a zero alpha byte, so the fallback background is fully transparent.
                imageView_back.setBackgroundColor(0xffffff);
            }
        }

        if (type1 != null) {
            textView.setTypeface(type1);
        } else {
            textView.setTypeface(Loader.GetTypeface());
        }

        // This decides the final text colour, replacing the one set at the top of the method; the
        // fallback is the foreground_light colour held in the field.
        if (int_textcolor1 != null) {
            textView.setTextColor(int_textcolor1);
        } else {
            textView.setTextColor(color);
        }
    }

    private void SetUnselected() {
        is_selected = false;
        Resources res = getResources();
        if (is_text) {
            int color = res.getColor(R.color.text_menu_genre);
            textView.setTextColor(color);
        } else {
            if (ico4 != null) {
                imageView2.setImageResource(ico4);
            }
        }

        // Same precedence as SetSelected, using the normal-look fields.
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


        // Final text colour for the normal look, with text_menu_genre as the fallback.
        if (int_textcolor2 != null) {
            textView.setTextColor(int_textcolor2);
        } else {
            textView.setTextColor(res.getColor(R.color.text_menu_genre));
        }
    }

    /**
     * Reapplies whichever look was last shown, e.g. after setTextColor changed the stored colours.
     */
    public void Refresh() {
        if (is_selected) {
            SetSelected();
        } else {
            SetUnselected();
        }
    }

    /**
     * Only stores the colours: they appear on the next SetSelected, SetUnselected or Refresh, and
     * the next SetValues clears them.
     */
    public void setTextColor(int normalColor, int activeColor) {
        this.int_textcolor1 = activeColor;
        this.int_textcolor2 = normalColor;
    }

}
