/*
 * Displays the photos of the gallery returned by Loader as a swipeable, zoomable full-screen pager
 * whose title bar and description panel slide in and out on a single tap. AdapterPhotos builds
 * each page and loads its image, recording the last touch point in last_x and last_y and passing
 * single taps to Anim, which flips bool_desc and animates both panels. Selecting a page updates
 * current, the share icon, and the description and source texts, then sizes the description scroll
 * area from measured text heights. The swipe-back gesture from the bottom edge is turned off while
 * the panels are shown or while an image is being scaled or moved.
 */
package ru.belrolia.reader3.activity;

import swipeback.SwipeBackLayout;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import dordanex.API8;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataGallery;
import ru.belrolia.reader3.ui.AltGallery;
import ru.belrolia.reader3.ui.PhotoViewGallery;
import ru.belrolia.reader3.ui.PhotoViewImageZoomable;
import ru.belrolia.reader3.ui.UiBack;
import ru.belrolia.reader3.ui.UiGallery;
import ru.ixviria.main.T;

import swipeback.SwipeBackActivity;

import ua.com.belrolia.R;

public class ActivityPhotoViewer extends SwipeBackActivity {

    /**
     * True while the title and description panels are shown; starts false to match the panels
     * being made invisible at the end of onCreate.
     */
    boolean bool_desc = false;
    RelativeLayout frame_title;
    RelativeLayout frame_text;
    PhotoViewGallery photo_gallery;
    ScrollView scroll_photo;
    /**
     * Position of the last touch-down on an image, used as the anchor point for double-tap
     * zooming.
     */
    float last_x = 0, last_y = 0;
    UiBack ui_back;
    UiGallery ui;
    /**
     * Gallery item of the selected page, or null until the first selection; the share handler
     * checks it for null.
     */
    DataGallery.DataImage current;
    RelativeLayout frame_slider;
    float density;
    /**
     * h_content is the measured height of the description plus source text; sliderHeight is the
     * collapsed height of the description area in pixels.
     */
    int h_content, sliderHeight;

    @Override
    public void finish() {
        // Exceptions from destroy are swallowed, which also covers finish being called from
        // onCreate before photo_gallery is assigned when no gallery is loaded.
        try {
            photo_gallery.destroy();
        } catch (Exception ex) {}
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Toggles the overlay panels; each call reverses the previous one, so bool_desc must stay in
     * step with the panels' actual visibility.
     */
    void Anim() {

        try {

            bool_desc = !bool_desc;
            // With API 14 or later, passes !bool_desc to API8.setLowProfile, so the flag is true
            // whenever the panels are hidden.
            if (Loader.getOsVersion() >= 14)
                API8.setLowProfile(photo_gallery, !bool_desc);

            int dur = 400;
            // The text panel slides by its own height from below and the title by its height from
            // above; for a 200 px text panel the show animation runs from y=200 to 0.
            int val = frame_text.getMeasuredHeight();
            int val2 = -frame_title.getMeasuredHeight();

            if (bool_desc) {
                TranslateAnimation anim = new TranslateAnimation(0f, 0f, val, 0f);
                // Fill-before holds the text panel at its start offset before the first frame, so
                // it does not flash at its final position.
                anim.setFillEnabled(true);
                anim.setFillBefore(true);
                anim.setDuration(dur);
                frame_text.setVisibility(View.VISIBLE);
                frame_text.startAnimation(anim);
                TranslateAnimation anim2 = new TranslateAnimation(0f, 0f, val2, 0f);
                anim2.setDuration(dur);
                frame_title.setVisibility(View.VISIBLE);
                frame_title.startAnimation(anim2);

                // Swipe-back stays off while the panels are shown, so drags over the description
                // do not close the screen.
                setDisabledBackLayout();

            } else {
                // The hide animations make the panels invisible only in onAnimationEnd, so they
                // stay visible while sliding out.
                TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, val);
                anim.setDuration(dur);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frame_text.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                frame_text.startAnimation(anim);
                TranslateAnimation anim2 = new TranslateAnimation(0f, 0f, 0f, val2);
                anim2.setDuration(dur);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frame_title.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                frame_title.startAnimation(anim2);

                setEnabledBackLayout();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setFullBackLayout() {
        // Called in onCreate and on every page selection, so any other edge size is reset whenever
        // the page changes.
        getSwipeBackLayout().setEdgeSize((int) Q.getH());
    }

    public void setSmallBackLayout() {
        getSwipeBackLayout().setEdgeSize((int) Q.getRealSize(150));
    }

    public void setDisabledBackLayout() {
        getSwipeBackLayout().setEnableGesture(false);
    }

    public void setEnabledBackLayout() {
        getSwipeBackLayout().setEnableGesture(true);
    }

    ImageView social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate; a null gallery makes the activity finish right after the
        // base class is created, before any layout is set.
        final DataGallery gallery = Loader.Self().GetCurrentGallery();

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (gallery == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photo);
        density = getResources().getDisplayMetrics().density;
        // Collapsed description height is 80 dp on phones and 100 dp otherwise; with density 2 a
        // phone gets 160 px.
        sliderHeight = (int) ((Loader.IsPhone() ? 80 : 100) * density);
        // Swipe-back tracks only the bottom edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
        setFullBackLayout();
        photo_gallery = (PhotoViewGallery) findViewById(R.id.photo_content);
        frame_title = (RelativeLayout) findViewById(R.id.frame_photo_title);
        frame_text = (RelativeLayout) findViewById(R.id.frame_photo_text);
        frame_slider = (RelativeLayout) findViewById(R.id.frame_photo_text_slider);

        scroll_photo = (ScrollView) findViewById(R.id.scroll_photo);

        ui_back = new UiBack(this);
        ui_back.SetText(Q.getStr(R.string.back).toUpperCase());
        ui_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        frame_title.addView(ui_back);

        social = (ImageView) findViewById(R.id.icon_photosocial);

        social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only items with an enclosure; the icon is also hidden for items without
                // one.
                if (current != null && current.enclosure != null) {
                    DataArticle a = new DataArticle();
                    DataArticle.Data_Enclosure enc = current.enclosure;
                    a.title = gallery.data.title;
                    a.enclosure = new ArrayList<DataArticle.Data_Enclosure>();
                    a.enclosure.add(enc);
                    a.id = "photo";
                    // The shared image URL comes from a 450 by 450 image key with q set to 75.
                    String url = DataArticle.get(new DataArticle.DataImageKey(450, 450, 0, true) {
                        {
                            q = 75;
                        }
                    }, enc);
                    String fulltext = (enc.description == null ? "" : "\n\n" + Html.fromHtml(enc.description)) +
                            ((enc.source == null && enc.copyright == null) ? "" : "\n\n" + (enc.source == null || enc.source.equals("") ? "" : "© " + enc.source + ". ") +
                            (enc.copyright == null ? "" : enc.copyright));
                    // link carries the URL followed by the text, description only the URL, and
                    // fulltext only the text.
                    a.link = url + (fulltext);
                    a.description = url;
                    a.fulltext = fulltext;
                    Starter.DialogShareActivity(view.getContext(), a);
                }
            }
        });

        final TextView text = (TextView) findViewById(R.id.text_photo);
        title = (TextView) findViewById(R.id.text_photo_title);
        final ImageView view = (ImageView) findViewById(R.id.image_photo_top1);

        source = (TextView) findViewById(R.id.text_photo_source);
        // Source text is drawn two points smaller than the article font size.
        source.setTextSize(Loader.Self().getFontSizeArticles() - 2);
        text.setTextSize(Loader.Self().getFontSizeArticles());
        // The adapter constructor also stores title and text into the activity's fields.
        photo_gallery.setAdapter(new AdapterPhotos(title, text, gallery));

        title.setText(gallery.title);

        photo_gallery.setEventsListener(new AltGallery.EventsListener() {
            @Override
            public void onViewSelected(AdapterView<?> aParent, View view, int aPosition) {
                try {
                    setFullBackLayout();
                    // Writes the position back to the gallery, so the setSelection call at the end
                    // of onCreate reopens on this photo.
                    gallery.current = aPosition;
                    current = gallery.list.get(aPosition);

                    if (current.enclosure == null)
                        social.setVisibility(View.INVISIBLE);
                    else
                        social.setVisibility(View.VISIBLE);

                    text.setText(current.description != null ? current.description : "");

                    // Logs a photo-open statistic only for galleries with a non-empty title.
                    if (gallery != null && !gallery.title.equals(""))
                        FlurryStat.ArticlePhotoOpen(gallery.title);

                    if (current.enclosure != null) {
                        DataArticle.Data_Enclosure enc = current.enclosure;
                        // Builds the same credit line as the share text but without leading blank
                        // lines; it is blanked when the description already equals it, so it is
                        // not shown twice.
                        String fulltext = (enc.source == null && enc.copyright == null) ? "" :
                                (enc.source == null || enc.source.equals("") ? "" : "© " + enc.source + ". ") +
                                        (enc.copyright == null ? "" : enc.copyright);
                        if (current.description != null && current.description.equals(fulltext))
                            source.setText("");
                        else
                            source.setText(fulltext);
                    } else
                        source.setText("");

                    // Resets every page currently attached to the gallery to its minimum zoom;
                    // pages lacking the zoomable image are skipped by the swallowed exception.
                    for (int i = 0; i < photo_gallery.getChildCount(); ++i) {
                        try {
                            View v = photo_gallery.getChildAt(i);
                            ((PhotoViewImageZoomable) v.findViewById(R.id.image_photoview)).zoomMin();
                        } catch (Exception ex) {
                        }
                    }

                    // Dragging the slider resizes the description area between its minimal and maximal height
                    frame_slider.setOnTouchListener(new View.OnTouchListener() {
                        // start_height is re-read on every touch down, so each drag starts from the current
                        // height.
                        float cur, h = sliderHeight, start_height = sliderHeight;

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                cur = motionEvent.getRawY();
                                // The starting height is re-read from the scroll view, so
                                // consecutive drags continue from where the last one ended.
                                start_height = scroll_photo.getLayoutParams().height;
                            }
                            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                float cur_new = motionEvent.getRawY();
                                // Dragging up lowers rawY and grows the area: starting at 160 px
                                // and moving 100 px up gives 260 px.
                                int new_height = (int) (start_height - (cur_new - cur));
                                // Height is clamped between min(sliderHeight, h_content) and
                                // min(three quarters of the screen height, h_content); with a 1920
                                // px screen and 600 px of text the range is 160 to 600 px.
                                int max = (int) (getResources().getDisplayMetrics().heightPixels * 3f / 4f);
                                max = max > h_content ? h_content : max;
                                new_height = new_height < (sliderHeight > h_content ? h_content : sliderHeight) ? (sliderHeight > h_content ? h_content : sliderHeight) : new_height;
                                new_height = new_height > max ? max : new_height;
                                // Each resize builds new layout params that keep the scroll area
                                // below the slider frame.
                                scroll_photo
                                        .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, new_height) {
                                            {
                                                addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
                                            }
                                        });
                            }
                            // Consumes every touch, so the slider drag does not reach the views
                            // underneath.
                            return true;
                        }
                    });
                    // Both stay hidden until the delayed measurement below has sized them for the
                    // new text.
                    frame_slider.setVisibility(View.INVISIBLE);
                    scroll_photo.setVisibility(View.INVISIBLE);
                    // Waits 100 ms so the text views are laid out with the new text before their
                    // measured heights are read.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                h_content = text.getMeasuredHeight() + source.getMeasuredHeight();
                                int max = getResources().getDisplayMetrics().heightPixels;
                                max = max * 3 / 4;
                                // The slider is offered only when the text is taller than 1.7
                                // collapsed heights (272 px for a 160 px slider); shorter text is
                                // shown at its full height with no slider.
                                if (h_content > 1.7 * sliderHeight) {
                                    frame_slider.setVisibility(View.VISIBLE);
                                    scroll_photo
                                            .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sliderHeight) {
                                                {
                                                    addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
                                                }
                                            });
                                }
                                else {
                                    frame_slider.setVisibility(View.INVISIBLE);
                                    scroll_photo
                                            .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h_content) {
                                                {
                                                    addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
                                                }
                                            });
                                }
                                // Items marked is_nodesc keep the scroll area hidden and the
                                // slider off.
                                if (!current.is_nodesc)
                                    scroll_photo.setVisibility(View.VISIBLE);
                                else
                                    frame_slider.setVisibility(View.INVISIBLE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // On failure h_content falls back to sliderHeight, which pins the
                                // drag range to that single height.
                                h_content = sliderHeight;
                            }
                        }
                    }, 100);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onUp() {
                T.show("onUp");
            }

            @Override
            public void onDown() {
                T.show("onDown");
            }
        });

        // Panels start hidden, matching bool_desc being false, so the first single tap's Anim
        // shows them.
        frame_text.setVisibility(View.INVISIBLE);
        frame_title.setVisibility(View.INVISIBLE);


        photo_gallery.setSelection(gallery.current);

        if (Loader.getOsVersion() >= 14)
            API8.setLowProfile(photo_gallery, true);


    }

    private TextView source;

    private TextView title;
    private TextView text;

    /**
     * Pager adapter over gallery.list; after Close drops the gallery, getItem and getCount can no
     * longer be used.
     */
    public final class AdapterPhotos extends BaseAdapter implements Vova.IClosable {
        private DataGallery gallery;

        public AdapterPhotos(TextView title, TextView text, DataGallery g) {
            ActivityPhotoViewer.this.title = title;
            ActivityPhotoViewer.this.text = text;
            gallery = g;
        }

        @Override
        public View getView(int aPosition, View aConvertView,
                            ViewGroup aParent) {
            // A recycled page is reused as is; only a null convert view inflates a fresh ui_photo
            // layout.
            RelativeLayout view = (RelativeLayout) aConvertView;
            if (aConvertView == null) {
                view = (RelativeLayout) View.inflate(aParent.getContext(), R.layout.ui_photo, null);
            }

            try {

                final PhotoViewImageZoomable cimg = (PhotoViewImageZoomable) view.findViewById(R.id.image_photoview);
                // A new touch listener replaces the old one on each bind.
                cimg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent ev) {
                        // Touch-down records the zoom anchor and disables swipe-back; later events
                        // re-enable it only when the image is neither scaling nor moving
                        // vertically and the panels are hidden.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            last_x = ev.getX();
                            last_y = ev.getY();
                            setDisabledBackLayout();
                        }
                        if (cimg.is_scaling || cimg.is_movingY)
                            setDisabledBackLayout();
                        else {
                            if (!bool_desc)
                                setEnabledBackLayout();
                        }
                        // Returning false lets the zoomable image handle the touch itself.
                        return false;
                    }
                });
                // Clears the recycled image so the previous photo is not shown while the new one
                // loads.
                cimg.setImageBitmap(null);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_photoview);
                progressBar.setVisibility(View.VISIBLE);
                Vova.ImageHelper.Load(cimg, gallery.list.get(aPosition).url, new Vova.ImageHelper.OnBitmapLoaded() {
                    @Override
                    public Bitmap post(ImageView i, Bitmap b, boolean from_disk) {

                        // Hides the bar through post so the change runs on the UI thread; the
                        // bitmap is returned unchanged.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        return b;
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTry() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }, new View.OnClickListener() {
                    long last_click = 0;
                    boolean is_max = true;
                    boolean is_click_preparing = false;

                    // Double tap toggles zoom; a single tap toggles the description after a short delay
                    @Override
                    public void onClick(View clicked) {
                        // Two clicks within 300 ms count as a double tap: the pending single tap
                        // is cancelled, and the image zooms to maximum at the last touch point if
                        // its scale is exactly 1, otherwise back to minimum.
                        if (System.currentTimeMillis() - last_click < 300) {
                            is_click_preparing = false;
                            try {
                                if (((PhotoViewImageZoomable) clicked).getScale() == 1f)
                                    ((PhotoViewImageZoomable) clicked).zoomMaxAnim(last_x, last_y);
                                else
                                    ((PhotoViewImageZoomable) clicked).zoomMinAnim(last_x, last_y);
                                is_max = !is_max;
                            } catch (Exception ex) {
                            }
                        } else {
                            // A single tap toggles the panels only if no second click clears the
                            // flag within 300 ms; clicks at 0 and 200 ms zoom without toggling.
                            is_click_preparing = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (is_click_preparing) {
                                        Anim();
                                    }
                                }
                            }, 300);
                        }
                        // The time is stamped after both branches, so a third quick click pairs
                        // with the second.
                        last_click = System.currentTimeMillis();
                    }
                }, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }

        @Override
        public long getItemId(int aPosition) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public Object getItem(int aPosition) {
            return gallery.list.get(aPosition);
        }

        @Override
        public int getCount() {
            return gallery.list.size();
        }

        @Override
        public void Close() {
            gallery = null;
        }
    }
}
