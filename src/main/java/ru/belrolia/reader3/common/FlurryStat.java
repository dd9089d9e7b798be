/*
 * Builds string-keyed parameter maps for user actions and sends each as a named FlurryAgent event,
 * also writing it to BAssert.log. Most events start with putLang for the upper-cased feed
 * language, and many article events add putGroupAndFeed, which reads the current feed and group
 * from HandshakeUtil.Current() when the event is sent. Article opens are timed: StartArticleOpen
 * registers a DataFlurryArticle in the shared static articles list, and StopArticleOpen or
 * CloseArticlesOpen removes it and sends ArticleOpen one second later unless the same article id
 * has been registered again. The Feed* senders swallow exceptions, while several article, menu and
 * setting senders have no try block, so a missing handshake, feed or group reaches the caller.
 */
package ru.belrolia.reader3.common;

import android.os.Handler;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

import dordanex.ThreadTransanction.BAssert;

import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreSettings;

public class FlurryStat
{
    /**
     * One pending ArticleOpen measurement; the string constants are the values callers pass as
     * Method.
     */
    public static class DataFlurryArticle
    {
        public static final String Swipe="Swipe";
        public static final String Feed="Feed";
        public static final String PushInside="PushInside";
        public static final String PushOutside="PushOutside";
        public static final String DeepLinkInside="DeepLinkInside";
        public static final String DeepLinkOutside="DeepLinkOutside";
        public static final String Favorites="Favorites";
        public static final String Search="Search";
        public static final String Related="Related";
        public static final String RightFeed="RightFeed";
        public static final String MyNews="MyNews";
        public static final String Widget="Widget";

        public DataFlurryArticle(String Method, DataArticle data, boolean is_feed)
        {
            this.data=data;
            this.is_feed=is_feed;
            this.Method=Method;
        }
        /**
         * Set when the object is built, so Time counts from the StartArticleOpen call that created
         * it; a duplicate open reuses the older object and keeps its earlier start.
         */
        public Long time_start=System.currentTimeMillis();
        public DataArticle data;
        public String Method;
        /**
         * When true, Feed and Group come from the current handshake at send time; when false both
         * are reported as "NULL".
         */
        boolean is_feed;
        /**
         * Called only from StopArticleOpen's delayed runnable, so putGroupAndFeed sees the feed
         * that is current a second after the stop, not the one current when the article opened.
         */
        public void Send()
        {
            HashMap<String,String> params=new HashMap<String,String>();
            putLang(params);
            params.put("Title",data.title);
            params.put("Method",Method);
            if(is_feed) FlurryStat.putGroupAndFeed(params);
            else {
                params.put("Feed","NULL");
                params.put("Group","NULL");
            }

            // Whole seconds by integer division, and the count includes the 1000 ms send delay: an
            // article stopped 2500 ms after opening is sent at about 3500 ms and reports "3".
            params.put("Time",(System.currentTimeMillis()-time_start)/1000+"" );
            BAssert.log("flurry ArticleOpen "+params);
            FlurryAgent.logEvent("ArticleOpen",params);
        }
    }

    /**
     * Shared list of open measurements; StartArticleOpen keeps at most one entry per data.id, and
     * entries leave it only through StopArticleOpen.
     */
    public static ArrayList<DataFlurryArticle> articles=new ArrayList<DataFlurryArticle>();

    static void putLang(HashMap<String,String>params)
    {
        params.put("Language",Loader.getFeedLang().toUpperCase());
    }

    static String FeedTitle(){
        return HandshakeUtil.Current().GetCurrentFeed().title;
    }

    static String GroupTitle(){
        return HandshakeUtil.Current().GetCurrentFeedGroup().title;
    }

    /**
     * Reports the first three checked "check"-type settings of one settings group, in list order,
     * as Feed1, Feed2 and Feed3, each as "GroupTitle::FeedTitle"; unchecked or other-typed
     * settings are skipped.
     */
    static void putMyNewsFeeds(HashMap<String,String> params)
    {
        // The group is found by a fixed name and must exist, since its settings list is read on
        // the next line with no null check.
        DataSettingGroup group=GenreSettings.Self().GetGroup("\u041c\u043e\u0438 \u043d\u043e\u0432\u043e\u0441\u0442\u0438");
        ArrayList<DataSettingGroup.DataSetting> sets=group.settings;
        ArrayList<DataSettingGroup.DataSetting> sets_checked=new ArrayList<>();
        for(DataSettingGroup.DataSetting set:sets)
        {
            if(set.type.equals("check"))
            {
                if(set.getBoolean())
                    sets_checked.add(set);
            }
        }

        // Every slot is always filled: with two checked settings Feed3 becomes "NULL::NULL", and a
        // slot whose feed or group lookup returns null gets the same value.
        if(sets_checked.size()>0)
        {
            DataSettingGroup.DataSetting set=sets_checked.get(0);
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetFeed(set.id);
            DataHandshake.DataFeedGroup f_g=HandshakeUtil.Current().GetFeedGroup(feed);

            if(feed!=null&&f_g!=null)
            {
                params.put("Feed1",f_g.title+"::"+feed.title);
            } else {
                params.put("Feed1","NULL::NULL");
            }
        } else {
            params.put("Feed1","NULL::NULL");
        }

        if(sets_checked.size()>1)
        {
            DataSettingGroup.DataSetting set=sets_checked.get(1);
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetFeed(set.id);
            DataHandshake.DataFeedGroup f_g=HandshakeUtil.Current().GetFeedGroup(feed);

            if(feed!=null&&f_g!=null)
            {
                params.put("Feed2",f_g.title+"::"+feed.title);
            } else {
                params.put("Feed2","NULL::NULL");
            }
        } else {
            params.put("Feed2","NULL::NULL");
        }

        if(sets_checked.size()>2)
        {
            DataSettingGroup.DataSetting set=sets_checked.get(2);
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetFeed(set.id);
            DataHandshake.DataFeedGroup f_g=HandshakeUtil.Current().GetFeedGroup(feed);

            if(feed!=null&&f_g!=null)
            {
                params.put("Feed3",f_g.title+"::"+feed.title);
            } else {
                params.put("Feed3","NULL::NULL");
            }
        } else {
            params.put("Feed3","NULL::NULL");
        }
    }

    /**
     * A My News feed reports Feed "MyNews" and Group "NULL"; any other feed reports Feed as
     * "Group::Feed", for example group "Sport" and feed "Football" give "Sport::Football", and
     * Group as the group title alone.
     */
    static void putGroupAndFeed(HashMap<String,String> params)
    {
        boolean is_my_news=HandshakeUtil.Current().GetCurrentFeed().isMyNews();

        if(is_my_news) {
            params.put("Feed","MyNews");
            params.put("Group","NULL");
        }else {
            params.put("Feed",GroupTitle()+"::"+FeedTitle());
            params.put("Group",GroupTitle() );
        }

    }

    /**
     * MenuOpenSwipe and MenuOpenButton send the same MenuOpen event and differ only in the Method
     * value.
     */
    public static void MenuOpenSwipe()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        params.put("Method","Swipe");
        BAssert.log("flurry MenuOpenSwipe "+params);
        FlurryAgent.logEvent("MenuOpen",params);
    }

    public static void MenuOpenButton()
    {

        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        params.put("Method","Button");
        BAssert.log("flurry MenuOpenButton "+params);
        FlurryAgent.logEvent("MenuOpen",params);
    }
    public static void UpdateAll()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        BAssert.log("flurry UpdateAll "+params);
        FlurryAgent.logEvent("UpdateAll",params);
    }

    /**
     * FeedOpen, FeedUpdate and FeedLoadMore describe the current feed; any exception, such as a
     * missing handshake, drops the event silently.
     */
    public static void FeedOpen(){
        try{
            HashMap<String,String> params=new HashMap<String,String>();
            putGroupAndFeed(params);
            putLang(params);
            BAssert.log("flurry FeedOpen "+params);
            FlurryAgent.logEvent("FeedOpen",params);
        }catch(Exception e)
        {

        }
    }

    public static void FeedUpdate(){
        try{
            HashMap<String,String> params=new HashMap<String,String>();
            putGroupAndFeed(params);
            putLang(params);
            BAssert.log("flurry FeedUpdate "+params);
            FlurryAgent.logEvent("FeedUpdate",params);
        }catch(Exception e)
        {

        }
    }

    public static void FeedLoadMore(){
        try{
            HashMap<String,String> params=new HashMap<String,String>();
            putGroupAndFeed(params);
            putLang(params);
            BAssert.log("flurry FeedLoadMore "+params);
            FlurryAgent.logEvent("FeedLoadMore",params);
        }catch(Exception e)
        {

        }
    }

    /**
     * The Right variants describe the handshake's GetRight feed instead of the current one, and
     * report Feed as the bare feed title without the "Group::" prefix, while using the same event
     * names as the current-feed variants.
     */
    public static void FeedOpenRight(){
        try
        {
            HashMap<String,String> params=new HashMap<String,String>();
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetRight();
            putLang(params);
            params.put("Feed",feed.title);
            params.put("Group",HandshakeUtil.Current().GetFeedGroup(feed).title);
            BAssert.log("flurry FeedOpen "+params);
            FlurryAgent.logEvent("FeedOpen",params);
        }catch(Exception e)
        {

        }
    }

    public static void FeedUpdateRight(){
        try
        {
            HashMap<String,String> params=new HashMap<String,String>();
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetRight();
            putLang(params);
            params.put("Feed",feed.title);
            params.put("Group",HandshakeUtil.Current().GetFeedGroup(feed).title);
            BAssert.log("flurry FeedUpdate "+params);
            FlurryAgent.logEvent("FeedUpdate",params);
        }catch(Exception e)
        {

        }
    }

    public static void FeedLoadMoreRight(){
        try
        {
            HashMap<String,String> params=new HashMap<String,String>();
            DataHandshake.DataFeed feed=HandshakeUtil.Current().GetRight();
            putLang(params);
            params.put("Feed",feed.title);
            params.put("Group",HandshakeUtil.Current().GetFeedGroup(feed).title);
            BAssert.log("flurry FeedLoadMore "+params);
            FlurryAgent.logEvent("FeedLoadMore",params);
        }catch(Exception e)
        {

        }
    }

    /**
     * Ends because StopArticleOpen removes the head entry synchronously each time; each removed
     * entry gets its own delayed send.
     */
    public static void CloseArticlesOpen(){
        while(articles.size()>0)
        {
            StopArticleOpen(articles.get(0));
        }
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, and the send runs on that thread after 1000 ms.
     */
    public static void StopArticleOpen(final DataFlurryArticle flurry){
        if(flurry==null) return;
        // Send after a delay unless the same article was reopened meanwhile
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            try{

                    // A match means StartArticleOpen registered a new object for this id during
                    // the delay; that newer entry has its own time_start, so the time spent before
                    // the reopen is never reported.
                    for(int i=0;i<articles.size();i++)
                        if(articles.get(i).data.id.equals(flurry.data.id))
                            return;

                    flurry.Send();

            }catch (Exception e){
                e.printStackTrace();
            }
            }
        }, 1000);
        // Removal happens at once, before the delayed send, which is what lets a reopen inside the
        // second show up as a new entry and lets CloseArticlesOpen's loop advance.
        articles.remove(flurry);

    }

    /**
     * If the id is already open, the new object is discarded and the existing one returned, so the
     * first open's Method, is_feed and start time are kept; callers must pass the returned object
     * to StopArticleOpen, because the list removes by equals and no equals override is declared
     * here.
     */
    public static DataFlurryArticle StartArticleOpen(String Method, DataArticle article, boolean is_feed){
        DataFlurryArticle df=new DataFlurryArticle(Method,article, is_feed);

        for(int i=0;i<articles.size();i++)
            if(articles.get(i).data.id.equals(df.data.id))
                return articles.get(i);

        articles.add(df);

        return df;
    }

    /**
     * Title carries the id_banner argument rather than an article title; failures are printed and
     * the event is dropped.
     */
    public static void ArticleHTTPLinkOpenInternalBrowser(String id_banner,String url)
    {
        try{
            HashMap<String,String> params=new HashMap<String,String>();
            putLang(params);
            params.put("Title", id_banner);
            params.put("URL", url);
            BAssert.log("flurry ArticleHTTPLinkOpenInternalBrowser " + params);
            FlurryAgent.logEvent("ArticleHTTPLinkOpenInternalBrowser", params);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void ArticleHTTPLinkOpenExternalBrowser(String id_banner,String url)
    {
        try{
            HashMap<String,String> params=new HashMap<String,String>();
            putLang(params);
            params.put("Title", id_banner);
            params.put("URL", url);
            BAssert.log("flurry ArticleHTTPLinkOpenExternalBrowser " + params);
            FlurryAgent.logEvent("ArticleHTTPLinkOpenExternalBrowser", params);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * ArticlePhotoOpen, ArticlePlayVideo and ArticleAddToFavorites always add the current feed and
     * group and have no try block.
     */
    public static void ArticlePhotoOpen(String title)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",title);
        putLang(params);
        putGroupAndFeed(params);
        BAssert.log("flurry ArticlePhotoOpen "+params);
        FlurryAgent.logEvent("ArticlePhotoOpen",params);
    }

    public static void ArticlePlayVideo(String title)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",title);
        putLang(params);
        putGroupAndFeed(params);
        BAssert.log("flurry ArticlePlayVideo "+params);
        FlurryAgent.logEvent("ArticlePlayVideo",params);
    }

    public static void ArticleAddToFavorites(String title)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",title);
        putLang(params);
        putGroupAndFeed(params);
        BAssert.log("flurry ArticleAddToFavorites "+params);
        FlurryAgent.logEvent("ArticleAddToFavorites",params);
    }

    public static void ArticleShare(DataArticle article,String channel)
    {
        // Articles whose id is "photo" are sent as ArticleSharePhoto instead, and the method
        // returns without sending ArticleShare.
        if(article.id.equals("photo"))
        {
            ArticleSharePhoto(article, channel);
            return;
        }
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",article.title);
        params.put("Channel",channel);
        putLang(params);
        putGroupAndFeed(params);
        BAssert.log("flurry ArticleShare "+params);
        FlurryAgent.logEvent("ArticleShare",params);
    }

    public static void ArticleSharePhoto(final DataArticle article,final String channel)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",article.title);
        // Requires a non-empty enclosure list; only the first enclosure's id is reported.
        params.put("EnclosureId",article.enclosure.get(0).id);
        params.put("Channel",channel);
        putLang(params);
        putGroupAndFeed(params);

        BAssert.log("flurry ArticleSharePhoto "+params);
        FlurryAgent.logEvent("ArticleSharePhoto",params);
    }

    public static void SearchOpen()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        BAssert.log("flurry SearchOpen "+params);
        FlurryAgent.logEvent("SearchOpen",params);
    }

    public static void Search(String Query)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Query",Query);
        putLang(params);
        BAssert.log("flurry Search "+params);
        FlurryAgent.logEvent("Search",params);
    }

    public static void FavoritesOpen()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        BAssert.log("flurry FavoritesOpen "+params);
        FlurryAgent.logEvent("FavoritesOpen",params);
    }

    public static void SettingsOpen()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        BAssert.log("flurry SettingsOpen "+params);
        FlurryAgent.logEvent("SettingsOpen",params);
    }

    /**
     * Unlike ArticleAddToFavorites, sends only title and language, with no feed or group.
     */
    public static void ArticleRemoveFromFavorites(String title)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Title",title);
        putLang(params);
        BAssert.log("flurry ArticleRemoveFromFavorites "+params);
        FlurryAgent.logEvent("ArticleRemoveFromFavorites",params);
    }

    /**
     * The setting argument is used as the event name itself, with Value as the only extra
     * parameter besides language.
     */
    public static void SettingChange(String setting,String Value)
    {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Value",Value);
        putLang(params);
        BAssert.log("flurry "+setting+" "+params);
        FlurryAgent.logEvent(setting,params);
    }

    public static void SettingChange(String setting) {
        HashMap<String, String> params = new HashMap<String, String>();
        putLang(params);
        BAssert.log("flurry " + setting + " " + params);
        FlurryAgent.logEvent(setting, params);
    }

    /**
     * Sends language plus Feed1 to Feed3 from putMyNewsFeeds.
     */
    public static void SettingsMyNewsReorder()
    {
        HashMap<String,String> params=new HashMap<String,String>();
        putLang(params);
        putMyNewsFeeds(params);

        BAssert.log("flurry SettingsMyNewsReorder "+params);
        FlurryAgent.logEvent("SettingsMyNewsReorder",params);
    }

    /**
     * Looks the feed up by id instead of using the current one, giving Feed the same "Group::Feed"
     * form as putGroupAndFeed; a failed lookup is not caught here.
     */
    public static void SettingChangeWithFeed(String setting,String feedId)
    {

        HashMap<String,String> params=new HashMap<String,String>();

        DataHandshake.DataFeed feed=HandshakeUtil.Current().GetFeed(feedId);
        DataHandshake.DataFeedGroup groups=HandshakeUtil.Current().GetFeedGroup(feed);

        putLang(params);

        params.put("Feed",groups.title+"::"+feed.title);
        params.put("Group",groups.title);


        BAssert.log("flurry "+setting+" "+params);
        FlurryAgent.logEvent(setting,params);
    }

    /**
     * A null or empty point sends nothing; language is added directly with the same value putLang
     * would give, and a null time is reported as the text "null" by string concatenation.
     */
    public static void AdriverBannerSmallShow(String point, Integer time){
        if(point==null) return;
        if(point.equals("")) return;
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Location", point);
        params.put("Time", ""+time);
        params.put("Language", Loader.getFeedLang().toUpperCase());
        BAssert.log("flurry AdriverBannerSmallShow " + params);
        FlurryAgent.logEvent("AdriverBannerSmallShow", params);
    }

    public static void AdriverBannerSmallClick(String point){
        if(point==null) return;
        if(point.equals("")) return;
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Location", point);
        params.put("Language", Loader.getFeedLang().toUpperCase());
        BAssert.log("flurry AdriverBannerSmallClick " + params);
        FlurryAgent.logEvent("AdriverBannerSmallClick", params);
    }

    public static void AdriverBannerBigShow(String point, Integer time){
        if(point==null) return;
        if(point.equals("")) return;
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("Location", point);
        params.put("Time", ""+time);
        params.put("Language", Loader.getFeedLang().toUpperCase());
        BAssert.log("flurry AdriverBannerBigShow " + params);
        FlurryAgent.logEvent("AdriverBannerBigShow", params);
    }

    public static void AdriverBannerBigClick(String point){
        if(point==null) return;
        if(point.equals("")) return;
        HashMap<String,String> params=new HashMap<String,String>();
        // Unlike the other three banner events, the point is stored under Action instead of
        // Location.
        params.put("Action", point);
        params.put("Language", Loader.getFeedLang().toUpperCase());
        BAssert.log("flurry AdriverBannerBigClick " + params);
        FlurryAgent.logEvent("AdriverBannerBigClick", params);
    }
}
