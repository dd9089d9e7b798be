/*
 * Shows a non-cancelable dialog naming a feed's region, with no and yes buttons. newInstance
 * stores the feed in the fragment arguments, and onCreateView reads it back, fills the three
 * labels in upper case with the Loader typeface, and wires the buttons. Both buttons close the
 * dialog, and only yes then hands the feed to Geo.SetVisibleFeed.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dordanex.Q;

import ru.belrolia.reader3.common.Geo;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

public class UiDialogGeo extends DialogFragment {
    /**
     * Argument key under which newInstance stores the serialized feed and onCreateView reads it
     * back.
     */
    public static String FEED = "feed";
    Context context;
    DataHandshake.DataFeed feed;

    public static UiDialogGeo newInstance(DataHandshake.DataFeed f){
        UiDialogGeo ui = new UiDialogGeo();
        // Back presses and outside touches do not close the dialog, so it ends only through one of
        // the two buttons.
        ui.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FEED, f);
        ui.setArguments(bundle);
        return ui;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    context = getActivity();
        // The feed is taken from the arguments bundle, which the fragment keeps across
        // re-creation; its title must be non-null for the upper-casing below.
        feed=(DataHandshake.DataFeed) getArguments().getSerializable(FEED);
        View view=inflater.inflate(R.layout.ui_dialog_geo, container);
        TextView text_region=(TextView)view.findViewById(R.id.text_dialog_geo_region);
        text_region.setTypeface(Loader.GetTypeface());
        text_region.setText(feed.title.toUpperCase());
        TextView text_no=(TextView)view.findViewById(R.id.text_dialog_geo_no);
        text_no.setTypeface(Loader.GetTypeface());
        text_no.setText(Q.getStr(R.string.no).toUpperCase());
        TextView text_yes=(TextView)view.findViewById(R.id.text_dialog_geo_yes);
        text_yes.setTypeface(Loader.GetTypeface());
        text_yes.setText(Q.getStr(R.string.yes).toUpperCase());
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
                	UiDialogGeo.this.dismiss();
            	}catch (Exception e){
            		e.printStackTrace();
            	}
            }
        });
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A failing dismiss is only logged, so the feed is still passed on below.
            	try{
                	UiDialogGeo.this.dismiss();
            	}catch (Exception e){
            		e.printStackTrace();
            	}
                Geo.SetVisibleFeed(feed);
            }
        });
    	

        	// ColorDrawable(0) is fully transparent, so only the inflated layout's own drawing
        	// shows behind the labels.
        	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    		// Runs before the view is returned, because requestFeature has to precede the dialog's
    		// content being set.
    		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
        return view;
    }

}
