/*
 * Merges the feeds enabled in one settings group into a single list, with a title row before each
 * feed's articles. `GetUpdateArray` fetches and parses each feed in turn, maps every row to its
 * source feed, and carries read flags over from `listCashe`. It then persists the list and the
 * fetch time through `LIST` and `DATE`. `GetDatas`, `Sort` and `GetData` all read back from
 * `LIST`, so they reflect the last successful fetch. If any one feed fails, the whole update
 * returns null and nothing is stored.
 */
package ru.belrolia.reader3.genre;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import dordanex.AbstractData;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.ixviria.main.Q;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

import ui.ItemArticleHome;
import ui.ItemTextTitle;

public class GenreMyNews extends GenreArticle
{
    static String name;
    /**
     * While true, `IsNeedUpdate` reports true whatever the base class says; `GetUpdateArray`
     * clears it as its first step.
     */
    public boolean is_old_data = false;
    public static String ID = "666";
    /**
     * Maps each article and title row to the feed it came from. The map is replaced as a whole
     * only after every feed has loaded.
     */
    public HashMap<DataArticle, DataHandshake.DataFeed> map_feeds = new HashMap<DataArticle, DataHandshake.DataFeed>();

    /**
     * Setting keys for the stored list and the last fetch time. The two keys must differ so the
     * two values don't overwrite each other.
     */
    Integer SETTING_LIST =  new Integer(98162849);
    Integer SETTING_DATE =  new Integer(98162850);
    SettingHelper.SettingSingleDelayed<ArrayList<DataArticle>> LIST = new SettingHelper.SettingSingleDelayed<ArrayList<DataArticle>>(SETTING_LIST);
    SettingHelper.SettingSingle<Date> DATE = new SettingHelper.SettingSingle<Date>(SETTING_DATE);

    public GenreMyNews()
    {
        super(feed());

        SetDBTableName("articles_myfeed");
        max = 300;
    }


    @Override
    public boolean IsNeedUpdate()
    {
        return is_old_data ? true : super.IsNeedUpdate();
    }

    @Override
    public Date GetLastUpdate()
    {
        return DATE.Get();
    }


    /**
     * Static because it must build the feed inside the `super(...)` argument, before the instance
     * exists.
     */
    private static DataHandshake.DataFeed feed()
    {
        DataHandshake.DataFeed ret = new DataHandshake.DataFeed();
        ret.article_categories = new ArrayList<>();
            ret.article_categories.add(new DataHandshake.DataArticleCatigory(){{
                id = "4000000";
            }});
        ret.id = ID;
        ret.title = Q.getStr(R.string.mynews);
        return ret;
    }

    @Override
    public Boolean IsAddPossible()
    {
        return false;
    }

    /**
     * For every handshake feed group, finds the setting groups with the given id. For each setting
     * whose value parses as "true" (ignoring case), it adds the first feed in that group with a
     * matching id. The result follows feed-group order, then setting order. A feed id present in
     * several groups is added once per group. If the settings are not loaded, the list is empty.
     * On any exception, the list built so far is returned.
     */
    public ArrayList<DataHandshake.DataFeed> getFeeds()
    {
        final ArrayList<DataHandshake.DataFeed> ls = new ArrayList<>();
        try
        {
            ArrayList<DataSettingGroup> datas = new ArrayList<>();
            if (Loader.Self().GetSettings().IsLoaded()) datas = Loader.Self().GetSettings().GetUpdateArray();

            for (DataHandshake.DataFeedGroup dfg : Loader.Self().GetHandshake().feed_groups)
                for (DataSettingGroup ds : datas)
                    if (ds.getId().equals("\u041c\u043e\u0438 \u043d\u043e\u0432\u043e\u0441\u0442\u0438"))
                    {
                        for (DataSettingGroup.DataSetting s : ds.settings)
                        {
                            if (Boolean.parseBoolean(s.GetValue().toString()))
                                for (DataHandshake.DataFeed df : dfg.feeds)
                                    if (df.getId().equals(s.id))
                                    {
                                        ls.add(df);
                                        break;
                                    }
                        }
                    }

            return ls;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Joins each feed's categories with "&". For example, categories "a=1" and "b=2" give
     * feedurl?a=1&b=2 followed by the extra parameters. It also stores the URL without those
     * parameters in `url`.
     */
    @Override
    public String getUrl()
    {
        String end = "";
        ArrayList<DataHandshake.DataFeed> feeds = getFeeds();
        for (DataHandshake.DataFeed df : feeds)
        {
            end += df.getCategories();
            if (feeds.indexOf(df) != feeds.size() - 1) end += "&";
        }

        url = Loader.Self().GetHandshake().feedurl() + "?" + end;
        return url + Loader.EXTRAPARAMS_STRING;
    }

    @Override
    public ArrayList<AbstractData.Tag> getTag()
    {
        return null;
    }


    /**
     * Title rows, recognised by their "title_" id prefix, always get a new `ItemTextTitle`.
     * Article rows reuse `convertView` when it is an `ItemArticleHome`; otherwise the failed cast
     * is caught and a new item is made.
     */
    @Override
    public View GetItem(Context context, View convertView, DataArticle data)
    {
        if (data.id.startsWith("title_"))
        {
            return new ItemTextTitle(context, data.title);
        }

        ItemArticleHome target;
        if (convertView == null)
        {
            target = new ItemArticleHome(context);
        }
        else
        {
            try
            {
                target = (ItemArticleHome) convertView;
            } catch (Exception ex)
            {
                target = new ItemArticleHome(context);
            }
        }

        target.Set(data);
        return target;
    }

    /**
     * Per-feed URL. It appends a limit read from the settings group that `getFeeds` also uses.
     */
    public String getUrl(DataHandshake.DataFeed df)
    {
        return Loader.Self().GetHandshake().feedurl() + "?" + df.getCategories() + "&limit=" + Loader.Self().GetSettings().GetValue("\u041c\u043e\u0438 \u043d\u043e\u0432\u043e\u0441\u0442\u0438", "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0442\u0430\u0442\u0435\u0439").value;
    }

    @Override
    public ArrayList<DataArticle> GetUpdateArray(String sync_url_adr)
    {
        is_old_data = false;
        ArrayList<DataArticle> output = new ArrayList<>();

        final ArrayList<DataHandshake.DataFeed> ls = getFeeds();
        int count = 0;

        HashMap<DataArticle, DataHandshake.DataFeed> map = new HashMap<DataArticle, DataHandshake.DataFeed>();

        for (DataHandshake.DataFeed df : ls)
        {
            final Getter sv = new Getter();
            String ret = getUrl(df);

            ThreadTransanction.BAssert.log(ret);

            boolean res = Vova.XMLExtension.VovaJSONparser.Parse(sv, ret);

            if (res && sv.articles != null)
            {
                ThreadTransanction.BAssert.log("success");

                // Synthetic row that heads each feed's articles. The ids run "title_0", "title_1"
                // and so on, which `GetItem` detects by the prefix.
                DataArticle title__ = new DataArticle();
                title__.id = "title_"+(count++);
                title__.title = df.title;
                title__.pub_date = "1410353400.000000";
                output.add(title__);
                map.put(title__, df);

                output.addAll(sv.articles);

                for (DataArticle da : sv.articles) map.put(da, df);
            }
            else
            {
                ThreadTransanction.BAssert.log("fail!!!");
                // Aborts on the first failing feed. `LIST`, `DATE` and `map_feeds` keep their
                // previous values.
                output = null;
                return output;
            }
        }

        // Copies the read flag from any cached article with the same id. An exception on one
        // article is swallowed, so the other articles are still merged.
        if (listCashe != null)
        {
            for (DataArticle article : output)
            {
                try
                {
                    for (DataArticle ac : listCashe)
                    {
                        if (ac.id.equals(article.id)) article.read = ac.read;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        // Written only after every feed has succeeded, so the map, the list and the date always
        // describe the same fetch.
        map_feeds = map;

        LIST.Save(output);

        DATE.Save(new Date());

        return output;
    }

    /**
     * Ignores `aResult` and returns the stored list, whose per-feed order and title rows were set
     * when it was fetched.
     */
    @Override
    protected ArrayList<DataArticle> Sort(ArrayList<DataArticle> aResult)
    {
        return LIST.Get();
    }

    @Override
    public ArrayList<DataArticle> GetDatas()
    {
        return LIST.Get();
    }

    @Override
    public DataArticle GetData(String id)
    {
        return Vova.GenresData.GetDataFromArray(LIST.Get(), id);
    }

    /**
     * Both save methods write `LIST`'s current contents; the arguments are not passed on.
     */
    @Override
    protected void SaveDatas(ArrayList<DataArticle> list)
    {
        LIST.Save();
    }

    @Override
    public void SaveData(DataArticle data)
    {
        LIST.Save();
    }

    /**
     * Left empty; read flags are already merged inside `GetUpdateArray`.
     */
    @Override
    public void SetCorrect(ArrayList<DataArticle> l_new, ArrayList<DataArticle> l_cache)
    {
    }

    /**
     * Caches the name on first call and returns the same string afterwards.
     */
    public static String NAME()
    {
        if (name == null) name = Q.getStr(R.string.mynews);
        return name;
    }
}
