/*
 * Shows the user's favourite articles as a list. The list comes from the Loader's favourites, or
 * is empty when no Loader exists, and is sorted newest first. It is never cached, updated from the
 * network or extended by paging. Each row pairs an article view with a remover button; the button
 * asks for confirmation, deletes the article from favourites and redraws the main list. When there
 * is nothing to show, a two-part styled title and description is returned. The constructor fills
 * in the static feed object `df`, which every instance shares.
 */
package ru.belrolia.reader3.genre;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import dordanex.Q;
import dordanex.ReaderApplication;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.ui.UiFavRemover;

import ua.com.belrolia.R;

import ui.ItemArticleHome;

public class GenreFav extends GenreArticle
{
    public static String NAME = Q.getStr(R.string.favorites);
    /**
     * Static feed object shared by every instance and handed to the base constructor. Each
     * `GenreFav()` call overwrites its title and replaces its category list. Its id is fixed to
     * "favorites".
     */
    static DataHandshake.DataFeed df = new DataHandshake.DataFeed()
    {
        @Override
        public String getId()
        {
            return "favorites";
        }
    };


    @Override
    public String GetName()
    {
        return NAME;
    }


    /**
     * Appends the title, a newline and the description, and gives each text its own text
     * appearance span. `len1`/`len2` mark each span's bounds. For example, with a 10-character
     * title the title span covers 0–10, the newline sits at 10, and the description span starts at
     * 11.
     */
    public SpannedString getSpannedString()
    {
        TextAppearanceSpan mTitleSpan = new TextAppearanceSpan(ReaderApplication.Self(), R.style.Style_Text_Nodata_Title);

        TextAppearanceSpan mDescriptioSpan = new TextAppearanceSpan(ReaderApplication.Self(), R.style.Style_Text_Nodata_Desc);

        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();

        int len1 = 0;
        int len2 = 0;

        mSpannableStringBuilder.clear();
        mSpannableStringBuilder.append(Q.getStr(R.string.favorites_empty));
        len2 = mSpannableStringBuilder.length();
        mSpannableStringBuilder.setSpan(mTitleSpan,
                len1,
                len2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The newline falls outside both spans, because the description span starts only after it.
        mSpannableStringBuilder.append('\n');

        len1 = mSpannableStringBuilder.length();
        mSpannableStringBuilder.append(Q.getStr(R.string.favorites_empty_desc));
        len2 = mSpannableStringBuilder.length();
        mSpannableStringBuilder.setSpan(mDescriptioSpan,
                len1,
                len2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Copies the builder into an immutable `SpannedString`, so the caller cannot change the
        // spans.
        return new SpannedString(mSpannableStringBuilder);
    }

    @Override
    public CharSequence GetNoDataText()
    {
        return getSpannedString();
    }


    /**
     * A null `mName` gives an in-memory database. With external storage mounted, the directory is
     * created and `mExternalPath+mName` is opened with `CREATE_IF_NECESSARY`. The path is joined
     * as-is, so it must end with a separator, as in "/dir/" + "x.db". Otherwise the database is
     * opened in the app-private area. The open database is returned, and the caller must close it.
     */
    public SQLiteDatabase getWritableDatabase(String mExternalPath, String mName)
    {
        SQLiteDatabase mDatabase = null;
        boolean mIsSuccessful = false;
        SQLiteDatabase db = null;
        try
        {
            if (mName == null)
            {
                db = SQLiteDatabase.create(null);
            }
            else
            {
                String state = android.os.Environment.getExternalStorageState();
                if (android.os.Environment.MEDIA_MOUNTED.equals(state))
                {

                    (new File(mExternalPath)).mkdirs();

                    db = SQLiteDatabase.openDatabase(mExternalPath+mName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
                else
                {
                    db = ReaderApplication.Self().openOrCreateDatabase(mName, Context.MODE_PRIVATE, null);
                }
            }
            // Reading the version touches the database, so an unusable file throws here instead of
            // after it has been returned.
            db.getVersion();
            mIsSuccessful = true;
        }


        finally
        {
            if (mIsSuccessful)
            {
                if (mDatabase != null)
                {
                    try
                    {
                        mDatabase.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            else
            {
                // Closes the half-opened database only on the failure path; the exception still
                // propagates to the caller.
                if (db != null)
                {
                    db.close();
                }
            }
        }
        return db;
    }


    /**
     * The null check keeps the list usable before the Loader exists, by returning an empty list.
     */
    @Override
    public ArrayList<DataArticle> GetDatas()
    {
        return (Loader.Self() != null ? Loader.Self().GetFavorites() : new ArrayList<DataArticle>());
    }

    @Override
    public Class getParameterClass()
    {
        return DataArticle.class;
    }

    /**
     * Not saved to the cache, because the data always comes fresh from the Loader's favourites.
     */
    @Override
    protected boolean IsCasheSaving()
    {
        return false;
    }

    /**
     * `df` is passed to the base class before its title and categories are set. The base class
     * therefore holds the same object, which is filled in just after.
     */
    public GenreFav()
    {
        super(df);

        df.title = NAME;
        df.article_categories = new ArrayList<>();
        df.article_categories.add(new DataHandshake.DataArticleCatigory()
        {
            {
                id = "12345678";
            }
        });

        // Table name under which the base class stores this genre's rows.
        SetDBTableName("favorites");
        setTag(null);

    }

    /**
     * Bubble sort done in place with n-1 passes over adjacent pairs. An item moves one step later
     * when its date is before its neighbour's, so the list ends up newest first. Example with
     * dates [1,3,2]: at i=0, 1 is before 3, giving [3,1,2]; at i=1, 1 is before 2, giving [3,2,1].
     * An empty or one-item list skips both loops.
     */
    @Override
    protected ArrayList<DataArticle> Sort(ArrayList<DataArticle> aResult)
    {
        int n = aResult.size ();
        for (int j = 0; j < n - 1; j++) {
            for (int i = 0; i < n - 1; i++) {
                if (aResult.get(i).pubDate ().before(aResult.get(i + 1).pubDate())) {
                    DataArticle cache = aResult.get(i);
                    // Removing at i and re-inserting at i+1 swaps the pair.
                    aResult.remove(i);
                    aResult.add(i + 1, cache);
                }
            }
        }
        return aResult;
    }


    @Override
    public Boolean IsAddPossible()
    {
        return false;
    }

    @Override
    public ArrayList<DataArticle> GetUpdateArray()
    {
        return (Loader.Self() != null ? Loader.Self().GetFavorites() : new ArrayList<DataArticle>());
    }

    @Override
    public Boolean IsUpdatable()
    {
        return false;
    }

    @Override
    public boolean IsUpdateAfterExitContent()
    {
        return true;
    }


    /**
     * `convertView` is ignored, and a new layout is built on each call. The article item gets a
     * right margin of 10 dp so it stays clear of the remover, which is aligned to the parent's
     * right edge.
     */
    @Override
    public View GetItem(Context context, View convertView, final DataArticle data)
    {
        RelativeLayout rl = new RelativeLayout(context);
        ItemArticleHome item = new ItemArticleHome(context);
        item.Set(data);
        rl.addView(item);
        RelativeLayout.LayoutParams lay2 = new RelativeLayout.LayoutParams(item.getLayoutParams());
        // The margin in pixels is truncated, so a density of 1.5 gives 15 px.
        lay2.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        item.setLayoutParams(lay2);
        final UiFavRemover fav_r = new UiFavRemover(context);
        rl.addView(fav_r);
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(fav_r.getLayoutParams());
        lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
        fav_r.setLayoutParams(lay);

        fav_r.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The dialog is attached to the main activity rather than the row's context. "Yes"
                // deletes the article from favourites and reloads the list with `ViewList(false)`;
                // "No" only closes the dialog.
                new AlertDialog.Builder(ActivityMain.Self())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(Q.getStr(R.string.favorites_delete_title))
                        .setMessage(Q.getStr(R.string.favorites_delete_question))
                        .setPositiveButton(Q.getStr(R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Loader.Self().DeleteFromFavorites(v.getContext(), data);

                                        ActivityMain.Self().ViewList(false);
                                    }

                                })
                        .setNegativeButton(Q.getStr(R.string.no), null)
                        .show();

            }
        });

        return rl;
    }





    static class ViewHolder
    {
        TextView text;

        TextView date;

        TextView time;

        ImageView close;

    }

}
