/*
 * Shows the close image from ui_favdelete, using the white cancel drawable when
 * ProjectRelations.isBlackScreen() is true and the regular one otherwise; the choice is made once,
 * in the constructor.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dordanex.ProjectRelations;

import ua.com.belrolia.R;

public class UiFavRemover extends RelativeLayout {
    ImageView image;

    public UiFavRemover(Context context) {
        super(context);
        inflate(context, R.layout.ui_favdelete,this);
        image=(ImageView)findViewById(R.id.image_close);
        if(ProjectRelations.isBlackScreen()){
            image.setImageResource(R.drawable.pull_refresh_cancel_white);
        }else{
            image.setImageResource(R.drawable.pull_refresh_cancel);
        }
    }


}
