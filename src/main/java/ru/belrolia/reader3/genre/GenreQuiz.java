/*
 * Lists quiz items from one handshake feed. The list URL asks for 50 items in the feed's
 * categories. Items are sorted newest first, marked read when opened and saved again when the
 * content screen closes. On update, read flags are copied from the cached list to matching new
 * items. Rows are drawn by `GenreArticle.GetArticleItem`.
 */
package ru.belrolia.reader3.genre;

import android.content.Context;
import android.content.res.Resources;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dordanex.AbstractGenre;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.content.ContentQuiz;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataQuiz;

import ua.com.belrolia.R;

public class GenreQuiz extends AbstractGenre<DataQuiz>{

    private static final String CS_URL = "articles";

	private String link;

    private TextAppearanceSpan mDateSpan;
    private Resources res;
    private int size;
    private int read_size;
    private float den;

	private String name;

	@Override
    public CharSequence GetNoDataText()
    {
        return Q.getStr(R.string.feedempty);
    }

    /**
     * Saves the current item so a read flag set while it was open is kept. Any failure, including
     * a current item that is not a `DataQuiz`, is swallowed.
     */
    @Override
    public void OnExitContent()
    {
        try
        {
            DataQuiz data = (DataQuiz) Vova.GenresData.GetCurrentData();
            SaveData(data);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The same in-place bubble sort as the article genres: an earlier item with an older date
     * moves one step later on each pass, leaving the newest first.
     */
    @Override
    protected ArrayList<DataQuiz> Sort(ArrayList<DataQuiz> aResult)
    {
        for (int j = 0; j < aResult.size() - 1; j++)
        {
            for (int i = 0; i < aResult.size() - 1; i++)
            {
                if (aResult.get(i).pubDate().before(aResult.get(i + 1).pubDate()))
                {
                    DataQuiz cache = aResult.get(i);
                    aResult.remove(i);
                    aResult.add(i + 1, cache);
                }
            }
        }
        return aResult;
    }
	
	/**
	 * Builds the list URL from the feed's categories with a fixed limit of 50, and a separate link
	 * from the feed id. It reads the display density and two list dimensions from the app
	 * resources.
	 */
	public  GenreQuiz(DataHandshake.DataFeed data)
    {
        super("quiz", Loader.Self().GetHandshake().feedurl() + "?limit=50&" +data.getCategories(), CS_URL, data.getTags(),false);
		name = data.title;
		SetName(data.title);
        SetId(data.getId());

        link = Loader.Self().GetHandshake().feedurl() + "?sectionid=" + data.getId();
        res = ReaderApplication.Self().getResources();

        den = (float) res.getDisplayMetrics ().density;
        read_size = (int) res.getDimension(R.dimen.main_margin_article_readon);
        size = (int) res.getDimension(R.dimen.main_margin_article_height);
        mDateSpan = new TextAppearanceSpan(ReaderApplication.Self(), R.style.ArticleListDateTextAppearance);

    }

    @Override
    protected View GetContent(Context context, DataQuiz data)
    {
        // Marks the item read as soon as its content view is created; `OnExitContent` then saves
        // it.
        data.read = "1";
        return new ContentQuiz(context);
    }

    @Override
    public void SetCorrect(ArrayList<DataQuiz> l_new, ArrayList<DataQuiz> l_cache)
    {
        // If either list is missing, nothing is copied.
        if (l_new == null || l_cache == null) return;

        // For each new item, copies the read flag from the cached item with the same id, so read
        // state survives a refresh.
        for (DataArticle article : l_new)
        {
            DataArticle a_cache = Vova.GenresData.GetDataFromArray(l_cache, article.getId());
            if (a_cache != null) article.read = a_cache.read;
        }
        Vova.GenresData.GetMinusArrays(l_cache, l_new);
    }

    @Override
    public Boolean IsUpdatable()
    {
        return true;
    }

    @Override
	public Boolean IsBannerViewer() {
		return false;
	}
	
	@Override
	public Class getParameterClass() {
		return DataQuiz.class;
	}

	@Override
	public View GetItem(Context context, View view, DataQuiz data){
		return GenreArticle.GetArticleItem(null, context, view, data);
	}

	@Override
	public Boolean IsAddPossible() 
	{	
		return false;
	}
	
	@Override
	protected ArrayList<DataQuiz> GetAddUpdate(int count) 
	{
		// Paging request. For example, with `count` 20 and N articles per update, it appends
		// "&limit=N&offset=20" to `getUrl()`.
		return GetUpdateArray(getUrl() + "&limit=" + 	Loader.Self().getNumberUpdatedArticles() + "&offset=" + count);
	}
	/*
	 * Builds a String from the bytes before the first zero byte
	 */
	static String GetString(byte[] bytes)
    {
		// Example: bytes {65,66,0,67} give a length of 2 and the string "AB". With no zero byte,
		// the whole array is used. Bytes are decoded with the platform default charset.
		byte del = 0x0;
		int len = 0;
        for (byte b : bytes)
        {
            if (b == del) break;
            len++;
        }
        
        byte[] res = new byte[len];
        int i = 0;
        for (byte b : bytes)
        {
            if (b == del) break;
            res[i] = b;
            i++;
        }
		return new String(res);
	}

    static class ViewHolder2
    {
        int id;
        TextView text;
        ImageView image;
        TextView info;
        TextView date;

        RelativeLayout read;

        RelativeLayout rect;
    }

	
}
