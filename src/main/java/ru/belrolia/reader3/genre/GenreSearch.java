package ru.belrolia.reader3.genre;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import dordanex.Q;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

/**
 * Search results: the articles source asked with q=SEARCH_QUERY. Fetched anew on every load,
 * nothing is kept in the database; an empty query gives an empty list.
 */
public class GenreSearch extends GenreArticle
{
    public static String SEARCH_QUERY = "";

    public GenreSearch()
    {
        super(feed());
    }

    private static DataHandshake.DataFeed feed()
    {
        DataHandshake.DataFeed ret = new DataHandshake.DataFeed();
        ret.id = "Search";
        ret.title = Q.getStr(R.string.search_name);
        return ret;
    }

    @Override
    public String GetName()
    {
        return Q.getStr(R.string.search_name);
    }

    @Override
    public String getUrl()
    {
        try {
            return Loader.Self().GetHandshake().feedurl() + "?q=" + URLEncoder.encode(SEARCH_QUERY, "utf-8") + Loader.EXTRAPARAMS_STRING;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected ArrayList<DataArticle> GetUpdateArray()
    {
        return SEARCH_QUERY.trim().length() == 0 ? null : super.GetUpdateArray();
    }

    /**
     * Kept in the server's order. GenreArticle's date sort would also cut items older than the
     * last one returned.
     */
    @Override
    protected ArrayList<DataArticle> Sort(ArrayList<DataArticle> aResult)
    {
        return aResult;
    }

    @Override
    public CharSequence GetNoDataText()
    {
        return Q.getStr(SEARCH_QUERY.trim().length() == 0 ? R.string.search_state_start : R.string.search_state_noresult);
    }

    @Override
    public Boolean IsUpdatable()
    {
        return false;
    }

    @Override
    public Boolean IsAddPossible()
    {
        return false;
    }
}
