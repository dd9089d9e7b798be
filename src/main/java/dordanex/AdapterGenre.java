/*
 * Turns each AbstractData into a row through the genre's GetItem and tells a PinnedSectionListView
 * which rows stay pinned. count caches the list size, set by the constructor and SetDatas, and
 * getCount caps it at 200. AdapterNull is a fixed one-row adapter that shows an empty view.
 */
package dordanex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;

public class AdapterGenre extends BaseAdapter implements Vova.IClosable, PinnedSectionListView.PinnedSectionListAdapter {

    Context context;
    ArrayList<AbstractData> datas;
    int count;
    AbstractGenre genre;

    public ArrayList<AbstractData> GetDatas()
    {
        return datas;
    }
    public void SetDatas(ArrayList<AbstractData> datas)
    {
        this.datas = datas;
        LenWithoutBanners();
    }

    public AdapterGenre(Context context, AbstractGenre genre, ArrayList<AbstractData> datas)
    {
        super();
        this.context = context;
        this.genre = genre;
        this.datas = datas;
        LenWithoutBanners();
    }
    /**
     * Shows at most 200 rows: a list of 350 items shows 200. count is not updated when datas
     * changes in place, so callers must call SetDatas or LenWithoutBanners afterwards.
     */
    @Override
    public int getCount() {
        return Math.min(count, 200);
    }
    /**
     * Copies the list size into count; it throws if datas is null.
     */
    public void LenWithoutBanners()
    {
        count = datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Returns 0 for every position, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Falls back to an empty View when Close has cleared datas or GetItem throws, so the list
     * never gets a null row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            if (datas != null)
                view = genre.GetItem(context, convertView, datas.get(position));
            else
                view = new View(parent.getContext());
        }catch (Exception e){e.printStackTrace();view = new View(parent.getContext());}
        return view;
    }
    /**
     * After this, getView returns empty views while getCount still reports the old count.
     */
    public void Close()
    {
        context = null;
        datas = null;
    }
    /**
     * A row is pinned when its id starts with "title_". Any failure, such as a cleared list, a
     * null id or a position out of range, gives false.
     */
    public boolean isItemViewTypePinned(int position) {
        boolean is = false;
        try {
            is = datas.get(position).getId().startsWith("title_");
        }catch (Exception e){}
        return is;
    }
    boolean first = true;
    public static class AdapterNull extends BaseAdapter
    {
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = new View(parent.getContext());
            return view;
        }
    }
}
