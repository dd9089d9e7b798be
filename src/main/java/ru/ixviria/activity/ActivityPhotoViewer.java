/*
 * Shows a full-screen, swipeable photo viewer for a DataGallery that a caller first stores with
 * SetCurrentGallery, which onCreate reads back before building the screen. onCreate wires a
 * PhotoViewGallery to an AdapterPhotos and sets up a title bar, a description panel and share,
 * save and copy buttons. Each page shows either a zoomable bitmap or a gif view. A single tap
 * toggles the overlays through Anim, and a double tap toggles zoom. Each selection updates the
 * shared field current, which the buttons use, and resizes the description area once the new text
 * has been measured.
 */
package ru.ixviria.activity;

import swipeback.SwipeBackLayout;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import ru.belrolia.reader3.ui.AltGallery;
import ru.belrolia.reader3.ui.PhotoViewGallery;
import ru.belrolia.reader3.ui.PhotoViewImageZoomable;
import ru.ixviria.comments.ConstComments;
import ru.ixviria.common.Starter;
import dordanex.API8;
import ru.ixviria.main.Q;
import ru.ixviria.main.R;
import dordanex.Vova.Utils;
import dordanex.Vova;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.VovaGifView;

import swipeback.SwipeBackActivity;

public class ActivityPhotoViewer extends SwipeBackActivity{
	
	/**
	 * Holds the image list and the selected index. Two constructors wrap one URL as a single image
	 * with no description, and the third builds the list from parallel URL and description lists.
	 */
	static public class DataGallery{
		public static class DataImage{
			public String url;
			public String description="";
			public boolean is_nodesc=false;
			public boolean is_gif=false;
		}
		public String title="";
		public ArrayList<DataImage> list;
		public int current;
		
		public DataGallery(String url){
			current=0;
			list=new ArrayList<DataImage>();
			DataImage data=new DataImage();
			data.is_nodesc=true;
			data.url=url;
			list.add(data);
		}

		public DataGallery(String url, boolean is_gif){
			current=0;
			list=new ArrayList<DataImage>();
			DataImage data=new DataImage();
			data.is_nodesc=true;
			data.is_gif=is_gif;
			data.url=url;
			list.add(data);
		}
		
		/**
		 * When descr is non-null it is indexed in step with urls, so it needs at least as many
		 * entries or get throws. When it is null, every image is marked is_nodesc. current is not
		 * range-checked here.
		 */
		public DataGallery(int current,ArrayList<String> urls,ArrayList<String> descr){
			int i=0;
			this.current=current;
			list=new ArrayList<DataImage>();
			for (String u: urls){
				DataImage data=new DataImage();
				if (descr!=null)
					data.description=descr.get(i);
				else
					data.is_nodesc=true;
				data.url=u;
				list.add(data);
				i++;
			}
		}
	}
	
	/**
	 * Static handoff slot read by onCreate. If it is still null, the first dereference inside
	 * onCreate's try throws and the activity finishes itself.
	 */
	static DataGallery dataGallery=null;
	
	@Override
	public void finish()
	{
		// photo_gallery is null if onCreate failed before looking it up, so the exception is
		// swallowed and super.finish still runs.
		try {
			photo_gallery.destroy();
		} catch (Exception e) {
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * True while the title and description overlays are shown; Anim flips it before choosing a
	 * direction.
	 */
	boolean bool_desc=false;
	RelativeLayout frame_text,frame_title,frame_slider;
	PhotoViewGallery photo_gallery;
	ScrollView scroll_photo;
	
	/**
	 * defaultHeight is the collapsed description height in pixels. h_content is the measured
	 * text-plus-source height, set by the delayed layout pass and used as a drag limit.
	 */
	int defaultHeight,h_content;
	ImageView social,save,copy;
	float density;
	/**
	 * Toggles the overlays by sliding the text panel in from below by its own height and the title
	 * in from above. On hide, each view becomes INVISIBLE only in onAnimationEnd, so it stays
	 * visible while sliding. For a 200 px text panel, showing animates its offset from 200 to 0.
	 */
	void Anim() {
		try {
			bool_desc=!bool_desc;

			// On version 14 and up, low profile is switched on when the overlays hide and off when
			// they show.
			if (Utils.getOsVersion()>=14){
				API8.setLowProfile(photo_gallery,!bool_desc);
			}
			int dur=400;
			final int val=frame_text.getMeasuredHeight(),val2=-frame_title.getMeasuredHeight();

			if (bool_desc){
				TranslateAnimation anim = new TranslateAnimation(0, 0, val, 0);
				anim.setFillEnabled(true);
				// Fill-before applies the start offset at once, so the panel does not flash in its
				// final place before sliding.
				anim.setFillBefore(true);
				anim.setDuration(dur);
				frame_text.setVisibility(View.VISIBLE);
				frame_text.startAnimation(anim);
				
				anim= new TranslateAnimation(0, 0, val2, 0);
				anim.setDuration(dur);
				frame_title.setVisibility(View.VISIBLE);
				frame_title.startAnimation(anim);
			}
			
			else{
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, val);
				anim.setDuration(dur);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						frame_text.setVisibility(View.INVISIBLE);
					}
				});
				frame_text.startAnimation(anim);

				anim=new TranslateAnimation(0, 0, 0, val2);
				anim.setDuration(dur);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						frame_title.setVisibility(View.INVISIBLE);
					}
				});
				frame_title.startAnimation(anim);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Supplies one page per DataImage; the constructor also stores the title and text views on the
	 * enclosing activity. After Close drops the gallery, getCount and getView would fail.
	 */
	public final class AdapterPhotos extends BaseAdapter implements Vova.IClosable {

		private DataGallery gallery;

		public AdapterPhotos(TextView title,TextView text,DataGallery gallery) {
			ActivityPhotoViewer.this.title=title;
			ActivityPhotoViewer.this.text=text;
			this.gallery = gallery;
		}

		@Override
		public long getItemId( final int v ) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public Object getItem( final int arg0 ) {
			return gallery.list.get(arg0);
		}

		@Override
		public int getCount() {
			return gallery.list.size();
		}

		@Override
		public View getView( final int position, final View convertView,
				final ViewGroup parent ) {
			View group = convertView;
			if ( group == null ) {
				group = (RelativeLayout) View.inflate(parent.getContext(),
						R.layout.ui_photo, null);
			}
			try {
				DataGallery.DataImage data=gallery.list.get(position);
				
				final ProgressBar progress=(ProgressBar) group
						.findViewById(R.id.progress_photoview);
				progress.setVisibility(View.GONE);
				PhotoViewImageZoomable photo = (PhotoViewImageZoomable) group.findViewById(R.id.image_photoview);
				VovaGifView gif = (VovaGifView) group.findViewById(R.id.image_photoview_gif);
				
				// A recycled page still holds its previous image and tag, so they are cleared
				// before the new load.
				photo.setImageBitmap(null);
				photo.setTag(-1);
				gif.Clear();
				
				// Gif pages only toggle the overlays on click; they have no zoom handling.
				if (data.is_gif){
					gif.setVisibility(View.VISIBLE);
					photo.setVisibility(View.INVISIBLE);
					VovaImageLoader.Load(gif, data.url, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Anim();
						}
					}, false);
				}
				else{
					gif.setVisibility(View.INVISIBLE);
					photo.setVisibility(View.VISIBLE);
					// Records the down point as the centre for double-tap zoom. Swipe-back is
					// disabled on down, then re-enabled unless the photo is scaling or moving
					// vertically, so panning a zoomed photo does not close the screen. Returning
					// false leaves the event to the photo itself.
					photo.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent ev) {
							if (ev.getAction()==MotionEvent.ACTION_DOWN){
								last_x=ev.getX();last_y=ev.getY();
								setDisabledBackLayout();
							}
							if (!((PhotoViewImageZoomable)v).is_scaling && !((PhotoViewImageZoomable)v).is_movingY)
								setEnabledBackLayout();
							else
								setDisabledBackLayout();
							return false;
						}
					});
					VovaImageLoader.LoadImageView(photo, gallery.list.get(position).url, new View.OnClickListener() {
						// Per-page click state, kept on this listener instance.
						long last_click=0;
						boolean is_max=true;
						boolean is_click_preparing=false;
						
						@Override
						public void onClick(final View v) {
							// a second click within 300 ms is a double tap: toggle the zoom
							if ((System.currentTimeMillis()-last_click)<300){
								is_click_preparing=false;
								try {
									// A scale of exactly 1 means unzoomed, so it zooms in around
									// the last touch point; otherwise it zooms back out.
									if (((PhotoViewImageZoomable)v).getScale()==1){
										((PhotoViewImageZoomable)v).zoomMaxAnim(last_x,last_y);
									}
									else{
										((PhotoViewImageZoomable)v).zoomMinAnim(last_x,last_y);
									}
									is_max=!is_max;
								} catch (Exception e) {
								}
							}
							else{
								// A first tap schedules Anim 300 ms later. A second tap inside
								// that window clears is_click_preparing, so only the zoom toggles.
								// Example: taps at 0 and 200 ms give zoom only; taps at 0 and 400
								// ms toggle the overlays at 300 ms and schedule another toggle for
								// 700 ms.
								is_click_preparing=true;
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (is_click_preparing)
											Anim();
									}
								}, 300);
							}
							last_click=System.currentTimeMillis();
						}
					}, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return group;
		}

		@Override
		public void Close() {
			gallery = null;
		}
	}
	
	/**
	 * Image most recently selected. The share, save and copy buttons do nothing until a selection
	 * has set it.
	 */
	DataGallery.DataImage current;
	private TextView title,text,source;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The gallery is read before super.onCreate, and requestWindowFeature must come before
		// setContentView.
		final DataGallery gallery=GetCurrentGallery();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			density = getResources().getDisplayMetrics().density;
			// For example, a phone at density 2 gets a 160 px collapsed height.
			defaultHeight=(int) ((Utils.IsPhone()?80:100)*density);

			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.activity_photo);
			
			// track the bottom edge
			getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
			
			setFullBackLayout();
			
			photo_gallery=(PhotoViewGallery) findViewById(R.id.photo_content);
			
			findViewById(R.id.frame_shell_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						ActivityPhotoViewer.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			frame_title=(RelativeLayout) findViewById(R.id.frame_photo_title);
			frame_text= (RelativeLayout) findViewById(R.id.frame_photo_text);
			frame_slider=(RelativeLayout) findViewById(R.id.frame_photo_text_slider);
			scroll_photo=(ScrollView) findViewById(R.id.scroll_photo);

			social=(ImageView) findViewById(R.id.icon_photosocial);
			save=(ImageView) findViewById(R.id.icon_photosave);
			copy=(ImageView) findViewById(R.id.icon_photocopy);
			social.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (current!=null && current.url!=null)
						Starter.ShareToOtherApps(ActivityPhotoViewer.this, current.url);
				}
			});
			
			// save and copy are null-checked because the layout may lack them; social is used
			// without a check.
			if (save!=null)
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (current!=null && current.url!=null)
						ConstComments.ENGINE.Save(ActivityPhotoViewer.this,current.url);
				}
			});
			
			if (copy!=null)
			copy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (current!=null && current.url!=null)
						ConstComments.ENGINE.Copy(ActivityPhotoViewer.this,current.url);
				}
			});
			
			title=(TextView) findViewById(R.id.text_photo_title);
			text=(TextView) findViewById(R.id.text_photo);
			source=(TextView) findViewById(R.id.text_photo_source);
		
			// The source text is two points smaller than the body, for example 15 against 17 on a
			// phone.
			source.setTextSize((Utils.IsPhone()?17:18)-2);
			text.setTextSize(Utils.IsPhone()?17:18);

			photo_gallery.setAdapter(new AdapterPhotos(title,text,gallery));
			title.setText(gallery.title);
			photo_gallery.setEventsListener(new AltGallery.EventsListener() {
				
				@Override
				public void onViewSelected(AdapterView<?> aParent,
						View view, final int position) {
					try {
							// Writes the position back into the shared DataGallery, so that object
							// carries the last viewed index.
							gallery.current=position;
							current=gallery.list.get(position);
							social.setVisibility(View.VISIBLE);
							text.setText(current.description!=null?current.description:"");
							source.setText("");
						
						// Resets zoom on every child, so pages swiped away are not left zoomed; a
						// child that fails the cast or lookup is skipped by the inner catch.
						for (int i=0; i<photo_gallery.getChildCount();i++){
							try {
								PhotoViewImageZoomable p=(PhotoViewImageZoomable) photo_gallery.getChildAt(i).findViewById(R.id.image_photoview);
								p.zoomMin();
							} catch (Exception e1) {
								
							}
						}
						
						// dragging the slider resizes the description area
						frame_slider.setOnTouchListener(new View.OnTouchListener() {

							float cur=0;
							float hh=defaultHeight,hhh=defaultHeight;
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction()==MotionEvent.ACTION_DOWN){
									cur=event.getRawY();
									hh=scroll_photo.getLayoutParams().height;
								}
								if (event.getAction()==MotionEvent.ACTION_MOVE){
									
									float cur2=event.getRawY();
									
									int hhh=(int) (hh-(cur2-cur));
									
									int max=(int) (getResources().getDisplayMetrics().heightPixels*3.f/4.f);
									if (max>h_content)
										max=h_content;
									int h=defaultHeight>h_content?h_content:defaultHeight;
									if (hhh<h)
										hhh=h;
									if (hhh>max)
										hhh=max;
									
									scroll_photo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,hhh){
										{
											addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
										}
									});
								}
								return true;
							}
						});
						
						// Both stay hidden until the delayed pass has measured the new text.
						frame_slider.setVisibility(View.INVISIBLE);
						scroll_photo.setVisibility(View.INVISIBLE);
						
						// Runs 100 ms later so the text set above has been measured. Content
						// taller than 1.7 × defaultHeight shows the slider and collapses the area
						// to defaultHeight; otherwise the area fits the content without a slider.
						// With defaultHeight 160 the threshold is 272: content of 300 gives a 160
						// px area with a slider, and content of 200 gives 200 px with none.
						new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							try {
								h_content=text.getMeasuredHeight()+source.getMeasuredHeight();
									
								int h=getResources().getDisplayMetrics().heightPixels*3/4;
								
								if (h_content>1.7*(defaultHeight)){
									frame_slider.setVisibility(View.VISIBLE);
									scroll_photo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,defaultHeight){
										{
											addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
										}
									});
								}
								else{
									frame_slider.setVisibility(View.INVISIBLE);
									scroll_photo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,h_content){
										{
											addRule(RelativeLayout.BELOW, R.id.frame_photo_text_slider);
										}
									});
								}
								
								// An image with no description never shows the scroll area, and
								// its slider stays hidden.
								if (!current.is_nodesc)
									scroll_photo.setVisibility(View.VISIBLE);
								else{
									frame_slider.setVisibility(View.INVISIBLE);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								// Gives the slider clamp a usable limit when measuring fails.
								h_content=defaultHeight;
							}
						}
						
						}, 100);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onUp() {
				}
				
				@Override
				public void onDown() {
				}
			});
			
			// The overlays start hidden to match bool_desc being false, so the first tap shows
			// them.
			frame_text.setVisibility(View.INVISIBLE);
			frame_title.setVisibility(View.INVISIBLE);

			// Opens at the gallery's stored index.
			photo_gallery.setSelection(gallery.current);
			
			if (Utils.getOsVersion()>=14){
				API8.setLowProfile(photo_gallery,true);
			}
			
		} catch (Exception e) {
			// Any setup failure closes the viewer.
			finish();
		}
	}
	
	float last_x=0,last_y=0;
	
	public static DataGallery GetCurrentGallery() {
		return dataGallery;
	}
	
	/**
	 * Must be called before the activity is started, since onCreate reads this slot.
	 */
	public static void SetCurrentGallery(DataGallery gallery) {
		dataGallery=gallery;
	}
	
	public void setFullBackLayout() {
		getSwipeBackLayout().setEdgeSize((int) Q.getH());
	}

	public void setSmallBackLayout() {
		getSwipeBackLayout().setEdgeSize((int) Q.getRealSize(150));
	}
	
	/**
	 * Called from the photo touch listener to block or allow the swipe-back gesture while a photo
	 * is being manipulated.
	 */
	public void setDisabledBackLayout() {
		getSwipeBackLayout().setEnableGesture(false);
	}
	
	public void setEnabledBackLayout() {
		getSwipeBackLayout().setEnableGesture(true);
	}
}
