/*
 * Wraps a ListView inflated from ui_dialog_list, connecting the caller's adapter and item-click
 * listener in the constructor and painting an opaque black or white background depending on
 * ProjectRelations.isBlackScreen().
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import dordanex.ProjectRelations;

import ua.com.belrolia.R;

public class UiDialogList extends RelativeLayout {
    ListView listView;
    public UiDialogList(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        super(context);
        inflate(context,R.layout.ui_dialog_list,this);
        listView=(ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        if(ProjectRelations.isBlackScreen()){
            setBackgroundColor(0xff000000);
        }else{
            setBackgroundColor(0xffffffff);
        }
    }
}
