/*
 * Serves one handshake feed as a list of articles: it builds the row views, fetches new and older
 * articles as JSON, keeps only articles of the feed's categories, sorts them newest first and
 * persists a paging cursor (update, head, tail, has_more, date) in a per-genre row of
 * update_table. GetDatas restores that cursor, getUrl turns it into a gethead request,
 * GetUpdateArray parses the reply and rewrites the cursor, SetCorrect filters the batch and
 * mirrors it into the other article genres, and Sort trims the merged list; GetAddUpdate pages
 * from the tail. Static state is shared by every instance: the pending read list readed_a, the
 * date span, and the counters and queue of the full update that UpdateAll starts and
 * UpdateAllCallback advances genre by genre, ending with image downloads on worker threads drawn
 * from one shared queue.
 */
package ru.belrolia.reader3.genre;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import dordanex.AbstractGenre;
import dordanex.AbstractLoader;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.content.ContentArticle;
import ru.belrolia.reader3.content.ContentQuiz;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.ui.UiItemArticle;
import ru.belrolia.reader3.ui.UiItemArticleRight;
import ru.ixviria.main.ImageHelper;
import ru.ixviria.main.VovaImageLoader;

import ua.com.belrolia.R;

import ui.ItemArticleHome;
import ui.ItemArticleUA;

public class GenreArticle extends AbstractGenre<DataArticle> implements Vova.IClosable {
    public static ArrayList<String> loaded_article = new ArrayList<String>();
    public static ArrayList<String> loaded_relative_articles = new ArrayList<String>();

    /**
     * Builds a row for multimedia feeds. A non-null feed that HandshakeUtil.IsRight accepts gets a
     * UiItemArticleRight bound with both article and feed; every other case gets an ItemArticleUA
     * bound with the article alone. A recycled convertView is reused only when its class matches.
     */
    public static View GetArticleItem(DataHandshake.DataFeed feed, Context context, View convertView, DataArticle data) {
        RelativeLayout view;
        if (feed != null && HandshakeUtil.IsRight(feed)) {
            UiItemArticleRight view1;
            if(convertView == null) {
                view1 = new UiItemArticleRight(context);

            } else if(convertView instanceof UiItemArticleRight) {
                try {
                    view1 = (UiItemArticleRight) convertView;
                }
                catch (Exception e) {

                    view1 = new UiItemArticleRight(context);
                }
            }
            else {
                // A recycled view of another class is not replaced here: the method returns null
                // and the caller has to handle it.
                return null;
            }
            view1.Set(data, feed);
            view = view1;

        }
        else {
            ItemArticleUA view2;
            if(convertView == null) {
                view2 = new ItemArticleUA(context);

            } else {
                // A recycled view of another class fails the cast with ClassCastException, which
                // is caught so a fresh ItemArticleUA is built instead.
                try {
                    view2 = (ItemArticleUA) convertView;
                }
                catch (Exception e) {

                    view2 = new ItemArticleUA(context);
                }
            }
            view2.Set(data);
            view = view2;
        }
        return view;
    }

    /**
     * Builds a row in one of two ways. On phones a UiItemArticle is reused or created and bound
     * directly. Otherwise the article_article layout is inflated once per row, its child views are
     * kept in a ViewHolder2 stored as the view's tag, and every bind resets sizes, date, read
     * marker, priority flash, title and the main image from the article.
     */
    public static View GetArticleItem2(Context context, View convertView, DataArticle data) {
        if (Loader.IsPhone()) {
            UiItemArticle item;
            if(convertView == null) {
                item = new UiItemArticle(context);
                convertView = item;

            } else {
                // On phones convertView is cast without a check, so the adapter must recycle only
                // UiItemArticle rows into this path.
                item = (UiItemArticle) convertView;
                convertView = item;
            }

            item.Set(data);

        }
        else {
            ViewHolder2 holder2;
            if(convertView == null) {
                convertView = GetInflater(context).inflate(R.layout.article_article, null);
                holder2 = new ViewHolder2();
                holder2.text = (TextView) convertView.findViewById(R.id.text_article_text);

                holder2.text.setTypeface(Loader.GetTypefaceText());
                holder2.image = (ImageView) convertView.findViewById(R.id.image_article_date);
                holder2.ico = (ImageView) convertView.findViewById(R.id.image_article_icon);
                holder2.flash = (ImageView) convertView.findViewById(R.id.image_article_flash);
                holder2.date = (TextView) convertView.findViewById(R.id.text_article_date);
                holder2.date.setTypeface(Loader.GetTypefaceText(), Typeface.BOLD);
                holder2.read = (RelativeLayout) convertView.findViewById(R.id.frame_article_readon);
                holder2.author = (TextView) convertView.findViewById(R.id.text_article_author);
                holder2.author.setTypeface(Loader.GetTypefaceText(), Typeface.BOLD);
                holder2.rect = (RelativeLayout) convertView.findViewById(R.id.frame_article_date_text);
                convertView.setTag(holder2);

            } else {
                // Recycled rows carry the holder set as tag at inflation, so convertView has to
                // come from this same inflation path.
                holder2 = (ViewHolder2) convertView.getTag();
            }
            Resources res = context.getResources();
            float scale = res.getDisplayMetrics().density;
            int margin_article_readon = (int) context.getResources().getDimension(R.dimen.main_margin_article_readon);
            int margin_article_height = (int) context.getResources().getDimension(R.dimen.main_margin_article_height);
            holder2.id = (int) (Math.random() * 1000.0);
            holder2.image.setTag(Integer.valueOf(((int) (Math.random() * 1000.0))));
            // A null author clears the field so a recycled row does not keep the previous
            // article's author.
            if (data.author != null) {
                String author = data.author;
                holder2.author.setText(author);
            } else {
                holder2.author.setText("");
            }
            if (!Loader.IsPhone()) {
                // Each bind creates a new TextView for the date, styled with the static mDateSpan,
                // and hides the holder's own date view.
                TextView time = new TextView(context);
                try {
                    // Drops the rect child at index 5 before a new time view is appended further
                    // down; when no such child exists the exception is swallowed.
                    holder2.rect.removeViewAt(5);
                } catch (Exception e) {
                }

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                holder2.date.setVisibility(View.GONE);
                ssb.append(data.pubDateAdapterString());
                int l = ssb.length();
                // mDateSpan is assigned in the constructor, so at least one GenreArticle must have
                // been created before a tablet row is bound.
                ssb.setSpan(mDateSpan, 0, l, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                time.setText(new SpannedString(ssb));

                // With aspect ratio 2/3 the image width is height / (2/3), i.e. 1.5 times the
                // height: a 100px row height gives a 150x100 image box, the same two sizes used
                // for the image key below.
                double aspectRatio = ((double) 2 / 3);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder2.image.getLayoutParams());
                lp.width = (int) (margin_article_height / aspectRatio);
                lp.height = margin_article_height;
                holder2.image.setLayoutParams(lp);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(holder2.rect.getLayoutParams());
                lp2.height = margin_article_height;
                lp2.leftMargin = margin_article_readon;
                holder2.rect.setLayoutParams(lp2);
                holder2.text.setMaxLines(4);
                holder2.rect.addView(time);
                holder2.text.setPadding(0, 0, 0, 10);
                RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(holder2.text.getLayoutParams());
                // The title is vertically centred and placed right of the image, with 10dp left
                // and 15dp right margins turned into pixels through the display density (density
                // 2.0 gives 20px and 30px).
                lp4.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                lp4.addRule(RelativeLayout.RIGHT_OF, R.id.image_article_date);
                lp4.leftMargin = (int) (10 * scale);
                lp4.rightMargin = (int) (15 * scale);
                holder2.text.setLayoutParams(lp4);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(time.getLayoutParams());

                // The time sits at the bottom, left-aligned with the title, 5dp above the bottom
                // edge.
                lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                lp3.addRule(RelativeLayout.ALIGN_LEFT, R.id.text_article_text);
                lp3.bottomMargin = (int) (5 * scale);
                time.setLayoutParams(lp3);

                RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(holder2.author.getLayoutParams());
                // The author is pinned to the bottom-right corner with 5dp right and bottom
                // padding.
                lp31.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                lp31.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                holder2.author.setLayoutParams(lp31);
                holder2.author.setPadding(0, 0, (int) (5 * scale), (int) (5 * scale));
                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(holder2.ico.getLayoutParams());
                int full_size = (int) context.getResources().getDimension(R.dimen.main_margin_article_height);
                // Worked example for the icon placement: with full_size 100px the image box is
                // 150px wide; a 40px icon then gets leftMargin (150-40)/2 = 55 and topMargin
                // (100-40)/2 = 30.
                int margin_article_imgheight = (int) (full_size * 1.5);
                int margin_article_icoheight = (int) context.getResources().getDimension(R.dimen.main_margin_article_icoheight);

                // center the type icon over the image
                lp5.leftMargin = (margin_article_imgheight - margin_article_icoheight) / 2;
                lp5.topMargin = (full_size - margin_article_icoheight) / 2;

                holder2.ico.setLayoutParams(lp5);
            }
            holder2.date.setText(data.pubDateAdapterString());
            boolean bb;
            // The date colour follows the black-screen theme; a missing Loader counts as the light
            // theme.
            if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
                bb = true;
            } else {
                bb = false;
            }
            if (bb) {
                holder2.date.setTextColor(ReaderApplication.Self().getResources().getColor(R.color.date_color_black));
            } else {
                holder2.date.setTextColor(ReaderApplication.Self().getResources().getColor(R.color.date_color));
            }
            // read holds "1" for a read article; any other value is shown as unread. Both colours
            // come from ActivityMain.Self(), so the activity must exist while rows are bound.
            if (data.read.equals("1")) {
                holder2.read.setBackgroundColor(ActivityMain.Self().getReadColor());
            } else {
                holder2.read.setBackgroundColor(ActivityMain.Self().getNoReadColor());
            }
            // The flash marker shows only for a numeric priority below 2: "0" or "1" show it, "2"
            // hides it, and a null or non-numeric value such as "x" also hides it.
            if (data.priority != null) {
                try {
                    int priority = Integer.parseInt(data.priority);
                    if (priority < 2) {
                        holder2.flash.setVisibility(View.VISIBLE);
                    } else {
                        holder2.flash.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    holder2.flash.setVisibility(View.INVISIBLE);
                }
            } else {
                holder2.flash.setVisibility(View.INVISIBLE);
            }
            // Image and type icon start hidden and unclickable on every bind, so a recycled row
            // does not keep the previous article's picture; the cache path below shows both again,
            // and the loader callback shows the icon.
            holder2.image.clearAnimation();

            holder2.image.setClickable(false);
            holder2.image.setVisibility(View.GONE);
            holder2.ico.setVisibility(View.GONE);

            // On OS versions above 8 the article supplies its own spanned title; older versions
            // get the plain title coloured for the current theme (texttitle_for_black on a black
            // screen, black otherwise).
            if (Loader.getOsVersion() > 8) {
                holder2.text.setText(data.getSpannedString());
            } else {
                holder2.text.setText(data.title);
                boolean b;
                if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
                    b = true;
                } else {
                    b = false;
                }
                if (b) {
                    holder2.text.setTextColor(context.getResources().getColor(R.color.texttitle_for_black));
                } else {

                    holder2.text.setTextColor(Color.BLACK);
                }
            }
            DataArticle.DataImageKey key;
            // Articles without a main image keep the image and icon hidden.
            if (data.getMain() != null) {
                if (Loader.IsPhone()) {


                    int margin_article_imgheight = (int) context.getResources().getDimension(R.dimen.main_margin_article_imgheight);

                    key = new DataArticle.DataImageKey(margin_article_imgheight, margin_article_imgheight, 1);
                } else {
                    // The key is built from the row height and 1.5 times it, the same two sizes
                    // given to the image box above.
                    int full_size = (int) context.getResources().getDimension(R.dimen.main_margin_article_height);
                    int margin_article_imgheight = (int) (full_size * 1.5);
                    key = new DataArticle.DataImageKey(margin_article_imgheight, full_size, 1);
                }
                final ViewHolder2 holder1 = holder2;
                // Shows the type badge: audio, photo, infographics, video and cartoon each map to
                // their drawable, and any other type hides the icon again.
                Runnable run_ico = new Runnable() {
                    @Override
                    public void run() {
                        holder1.ico.setVisibility(View.VISIBLE);
                        if (data.type.equals("audio")) {
                            holder1.ico.setImageResource(R.drawable.music_att);
                        } else if (data.type.equals("photo")) {
                            holder1.ico.setImageResource(R.drawable.photo_att);
                        } else if (data.type.equals("infographics")) {
                            holder1.ico.setImageResource(R.drawable.infogr_att);
                        } else if (data.type.equals("video")) {
                            holder1.ico.setImageResource(R.drawable.video_att);
                        } else if (data.type.equals("cartoon")) {
                            holder1.ico.setImageResource(R.drawable.karik_att);
                        } else {
                            holder1.ico.setVisibility(View.GONE);
                        }
                    }
                };
                // The memory cache is keyed by the main image id. On a hit the bitmap and badge
                // are shown at once; on a miss the loader fills the view asynchronously with
                // placeholder_inprocess meanwhile, and its post callback stores the bitmap under
                // the same id so later binds hit the cache.
                Bitmap cashe = Vova.ImageHelper.getBitmapFromMemCache(data.getMain().id);
                holder2.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (cashe != null) {
                    holder2.image.setImageBitmap(cashe);
                    holder2.image.setVisibility(View.VISIBLE);
                    run_ico.run();
                } else {
                    String url_title = data.url_title;
                    Vova.ImageHelper.Load(holder2.image, data.get(key), new Vova.ImageHelper.OnBitmapLoaded() {
                        @Override
                        public Bitmap post(ImageView image, Bitmap bit, boolean is_vertical) {
                            Vova.ImageHelper.addBitmapToMemoryCache(data.getMain().id, bit);
                            // The badge is skipped for vertical images.
                            if (!is_vertical) {
                                run_ico.run();
                            }
                            return bit;
                        }

                        @Override
                        public void onTry() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, null, R.drawable.placeholder_inprocess);
                }
            }
        }
        return convertView;
    }

    /**
     * Start time of the current image-download run, set by the first worker and read only for the
     * duration logged when the last one ends.
     */
    static long current_time;

    static class ViewHolder {
        TextView time;
        TextView date;

        TextView text;
    }

    /**
     * Target of VovaJSONparser.Parse, whose annotated fields are filled from the response.
     * has_more_items arrives as the string "true" or "false", updated_ut becomes the update
     * cursor, and the code reads the first article's pub_date as head and the last one's as tail.
     */
    public static class Getter {
        @Vova.XMLExtension.Data
        public String has_more_items;
        @Vova.XMLExtension.Data
        public String updated_ut;

        @Vova.XMLExtension.DataList
        public ArrayList<DataArticle> articles;
    }

    private Resources res;
    /**
     * Paging cursor persisted in update_table: update is the server's updated_ut from the last
     * head fetch, head and tail are the pub_date strings of the newest and oldest known articles,
     * and has_more is "true" or "false". A null update means no cursor yet, which makes the next
     * fetch a full one.
     */
    String update;
    /**
     * Local time of the last successful update; null also tells GetDatas to reload the cursor from
     * the database.
     */
    Date date;
    String head;
    String tail;
    String has_more = "false";
    String name;

    /**
     * Saves the articles marked read since the last flush and drops the list, so the next read
     * starts a new batch.
     */
    @Override
    public void OnExitContent() {
        if (readed_a != null) {
            SaveDatas(readed_a);
            readed_a = null;
        }
    }

    /**
     * View references of a tablet row, kept in the row's tag so recycling skips findViewById; rect
     * is the container that receives the per-bind time view.
     */
    static class ViewHolder2 {
        ImageView image;
        ImageView ico;
        TextView text;
        RelativeLayout read;
        TextView date;
        TextView author;
        int id;
        RelativeLayout rect;
        ImageView flash;
    }

    /**
     * Records the article in the pending read list (no duplicates by equals) and copies its read
     * flag to every cached article with the same id in every GenreArticle, so the same story shows
     * as read in each feed that lists it.
     */
    public static void UpdateReadonArticle(DataArticle data) {
        try{
            if (readed_a == null) {
                readed_a = new ArrayList<DataArticle>();
            }
            if(!readed_a.contains(data)) {
                readed_a.add(data);
            }
            // propagate the read state to the same article in every article genre
            for (AbstractGenre genre : Vova.GenresData.List()) {
                if (genre instanceof GenreArticle) {
                    try {
                        String id = data.getId();
                        // A genre whose listCashe is null throws inside this try; the catch skips
                        // that genre and the loop goes on with the next.
                        ArrayList<DataArticle> datas = ((GenreArticle) genre).listCashe;


                        for (DataArticle d : datas) {
                            if (d.id.equals(id)) {
                                d.read = data.read;
                            }
                        }

                    } catch (Exception e) {

                    }
                }

            }

        } catch(Exception e) {e.printStackTrace();}


    }

    /**
     * Articles whose read state changed and still need saving; shared by all instances, created
     * lazily and set back to null after OnExitContent saves it.
     */
    static ArrayList<DataArticle> readed_a = null;

    @Override
    public Class getParameterClass() {
        return DataArticle.class;
    }

    private DataHandshake.DataFeed feed;

    /**
     * The main feed behaves differently elsewhere: getUrl sends no gethead parameters, SetCorrect
     * clears the old list, Sort drops articles older than seven days, and IsAddPossible refuses
     * paging once the list has items.
     */
    public boolean isMain() {
        return feed != null && feed.isMain();
    }

    public DataHandshake.DataFeed getFeed() {
        return feed;
    }

    /**
     * The endpoint is the handshake feed URL plus the feed's categories as query string; getUrl
     * later appends extra parameters and the cursor. The last super argument is true for every
     * feed but the main one. Loader.Self() must be non-null here, and the static mDateSpan is
     * rebuilt by each construction.
     */
    public GenreArticle(DataHandshake.DataFeed feed) {
        super("articles", Loader.Self().GetHandshake().feedurl() + "?" + feed.getCategories(), "articles", feed.getTags(), !feed.isMain());
        this.feed = feed;
        name = feed.title;
        this.SetName(feed.title);
        this.SetId(feed.getId());
        res = ReaderApplication.Self().getResources();
        mDateSpan = new TextAppearanceSpan(ReaderApplication.Self(), R.style.ArticleListDateTextAppearance);

    }

    /**
     * Drops the cursor along with the cached list, so the next getUrl sends no gethead parameters
     * and the next GetDatas looks the cursor up in the database again.
     */
    @Override
    public void ClearCache() {
        date = null;
        update = null;
        head = null;
        tail = null;
        has_more = "false";


        super.ClearCache();
    }

    @Override
    protected boolean IsCasheSaving() {
        return true;
    }

    @Override
    public boolean IsOversave() {
        return false;
    }

    /**
     * Set during the single retry of GetUpdateArray so a second failure returns null instead of
     * recursing again.
     */
    boolean is_trying = false;

    @Override
    public Date GetLastUpdate() {
        return date;
    }

    /**
     * While date is null, the cursor is restored from the row keyed by table name, genre id and
     * "update"; each of the five keys must be present or the lookup throws. Once date is set,
     * later calls skip the database.
     */
    @Override
    public ArrayList<DataArticle> GetDatas() {
        if (date == null) {
            HashMap<String, AbstractLoader.DBValue> map = GetDataMap(GetDBTableName() + GetId() + "update", "update_table");
            if (map != null) {
                update = map.get("updated").value;
                head = map.get("head").value;
                tail = map.get("tail").value;
                has_more = map.get("has_more").value;
                date = Vova.DateUtil.GetDate(map.get("real_date").value);
                ThreadTransanction.BAssert.log("last update " + update);
            }
        }
        return super.GetDatas();
    }

    public boolean IsGenresData(DataArticle data) {
        return true;
    }

    /**
     * Filters a fresh batch against this feed and merges it with the rest of the app. l_new is cut
     * down to articles in the feed's categories, and the removed ones go through DeleteDataList
     * and then SaveDatas; read flags of cached copies carry over to the whole batch; the batch is
     * pushed into other article genres; last the old list is cleared for the main feed or passed
     * with l_new to GetMinusArrays otherwise. Nothing happens if either list is null.
     */
    @Override
    public void SetCorrect(ArrayList<DataArticle> l_new, ArrayList<DataArticle> l_cache) {
        if (l_new != null && l_cache != null) {


            try{
                int n = l_new.size();
                final ArrayList<DataArticle> old = new ArrayList<DataArticle>();
                ArrayList<DataArticle> new_full = new ArrayList<DataArticle>();
                // keep only articles that belong to one of this feed's categories
                for (int i = 0; i < n; i++) {
                    DataArticle data = l_new.get(i);
                    new_full.add(data);
                    if (data.categories != null) {
                        boolean exist = false;
                        for (String cat : data.categories) {
                            if (feed != null) {
                                for (DataHandshake.DataArticleCatigory cat2 : feed.article_categories) {
                                    if (cat2.id.equals(cat)) {
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                            if (exist) {
                                break;
                            }
                        }
                        // Removing at i shifts the next article into slot i, so i and n step back:
                        // removing index 3 of 10 leaves 9 items and the loop checks the new index
                        // 3 next.
                        if (!exist) {
                            l_new.remove(i);
                            i--;
                            n--;
                            old.add(data);

                        }
                    } else {
                        // Articles with no categories are always dropped.
                        l_new.remove(i);
                        i--;
                        n--;
                        old.add(data);
                    }
                }
                if (old.size() != 0) {
                    DeleteDataList(old);
                    SaveDatas(old);
                }
                if (Loader.Self() != null && Loader.Self().IsArticleImgVisible() && Loader.IsWifi() && Loader.getOsVersion() > Build.VERSION_CODES.FROYO) {
                    Download_all_titles(l_new);
                }
                // new_full still holds every fetched article, including the dropped ones, so they
                // too take over the read state of a cached copy with the same id.
                for (DataArticle d : new_full) {
                    DataArticle d2 = Vova.GenresData.GetDataFromArray(l_cache, d.getId());
                    if (d2 != null) {
                        d.read = d2.read;
                    }
                }
                // run() has nothing to do; all the work is in result().
                ThreadTransanction.execute_http("sync new articles", new ThreadTransanction.ThreadRunnable<Object>() {
                    @Override
                    public Object run() {
                        return null;
                    }

                    // The other genres' lists back their adapters, so they change here, on the UI
                    // thread.
                    @Override
                    public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
                        // For each fetched article and each other article genre, a cached copy
                        // with the same id is replaced in place, keeping its position; otherwise,
                        // if the article's categories meet that genre's feed categories, it is
                        // appended and the genre is marked for re-sorting. Genres whose listCashe
                        // is null are skipped in the append branch.
                        ArrayList<GenreArticle> genres_refresh = new ArrayList<GenreArticle>();
                        for (DataArticle d : new_full) {
                            for (AbstractGenre genre : Vova.GenresData.List()) {
                                if (genre instanceof GenreArticle && genre != GenreArticle.this) {
                                    DataArticle dub = Vova.GenresData.GetDataFromArray(((GenreArticle) genre).listCashe, d.getId());
                                    if (dub != null) {
                                        int index = ((GenreArticle) genre).listCashe.indexOf(dub);
                                        ((GenreArticle) genre).listCashe.remove(index);
                                        ((GenreArticle) genre).listCashe.add(index, d);
                                    } else if (((GenreArticle) genre).listCashe != null && d.categories != null) {

                                        DataHandshake.DataFeed f = ((GenreArticle) genre).feed;
                                        feed_categories: for (DataHandshake.DataArticleCatigory cat : f.article_categories) {
                                            for (String cat2 : d.categories) {
                                                if (cat.id.equals(cat2)) {

                                                    if (!genres_refresh.contains(genre)) {
                                                        genres_refresh.add((GenreArticle) genre);
                                                    }
                                                    ((GenreArticle) genre).listCashe.add(d);
                                                    // The labelled break stops after the first match, so
                                                    // an article is appended at most once per genre even
                                                    // when several categories match.
                                                    break feed_categories;
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        }
                        // Genres that got appended articles are re-sorted and their cashe_adapter
                        // dropped so their lists are rebuilt; genres that only had items replaced
                        // keep order and adapter.
                        for (GenreArticle genre : genres_refresh) {
                            genre.listCashe = genre.Sort(genre.listCashe);
                            genre.cashe_adapter = null;
                        }
                    }
                });
                // For the main feed the old list is emptied, so the fresh batch replaces it
                // entirely.
                if (isMain()) {
                    l_cache.clear();

                } else {
                    Vova.GenresData.GetMinusArrays(l_cache, l_new);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Fetches and parses a head update from uri, then rewrites and saves the cursor. On top of an
     * existing cursor, a server has_more of "true" clears the cache, and the reply is then handled
     * as a first load, taking has_more from the server and tail from the last article. Returns the
     * articles, an empty list when has_more came without articles, or null on a parse failure or a
     * second failure in the cursor block.
     */
    @Override
    public ArrayList<DataArticle> GetUpdateArray(String uri) {
        ArrayList<DataArticle> ret = null;
        try{
            ThreadTransanction.BAssert.log(uri);
            Getter getter = new Getter();
            boolean is_success = Vova.XMLExtension.VovaJSONparser.Parse(getter, uri);
            if (is_success) {
                //succes
                if (getter.has_more_items == null && getter.articles != null) {
                    getter.has_more_items = "false";
                }
                if (getter.has_more_items != null) {
                    try {
                        //add items
                        if (update != null && getter.has_more_items.equals("true")) {
                            ClearCache();
                        }
                        if (update == null) {
                            has_more = getter.has_more_items;
                        }
                        String real_tail = tail;
                        String real_has_more = has_more;

                        // An empty batch leaves update, head and tail untouched, yet date is still
                        // refreshed and the row saved.
                        if (getter.articles != null && getter.articles.size() != 0) {
                            if (update == null) {
                                tail = getter.articles.get(getter.articles.size() - 1).pub_date;
                            }
                            real_tail = tail;
                            // When IsDeleteOld() holds and more than 50 articles are cached, the
                            // saved row gets the 50th cached article's pub_date as tail and
                            // has_more "true" while the in-memory tail stays as is: with 80
                            // cached, the stored tail is the date of listCashe.get(49).
                            int max = 50;

                            if (update != null && IsDeleteOld() && listCashe.size() > max) {

                                real_tail = listCashe.get(max - 1).pub_date;

                                real_has_more = "true";
                            }
                            update = getter.updated_ut;
                            head = getter.articles.get(0).pub_date;

                        }
                        date = new Date();
                        HashMap<String, AbstractLoader.DBValue> map = new HashMap<String, AbstractLoader.DBValue>();
                        map.put("id", new AbstractLoader.DBValue("varchar(50)", GetDBTableName() + GetId() + "update"));
                        map.put("updated", new AbstractLoader.DBValue("varchar(20)", update));
                        map.put("has_more", new AbstractLoader.DBValue("varchar(20)", real_has_more));
                        map.put("real_date", new AbstractLoader.DBValue("varchar(20)", Vova.DateUtil.GetString(date)));
                        map.put("tail", new AbstractLoader.DBValue("varchar(20)", real_tail));
                        map.put("head", new AbstractLoader.DBValue("varchar(20)", head));
                        SaveData(map, "update_table");


                    } catch (Exception e) {
                        // The first failure deletes the stored cursor row, clears the cache and
                        // retries the whole request once; if that retry fails too, is_trying is
                        // reset and null is returned.
                        e.printStackTrace();
                        if (is_trying) {
                            is_trying = false;
                            return null;
                        }
                        // reset the stored update state and retry once
                        Vova.DB.DeleteData(GetDBTableName() + GetId() + "update", "update_table");
                        ClearCache();
                        is_trying = true;
                        return GetUpdateArray(uri);
                    }
                }
                //return items
                is_trying = false;
                // has_more without articles means a valid empty page; with neither, articles is
                // null and so is the return value.
                return getter.has_more_items != null && getter.articles == null ? new ArrayList<>() : getter.articles;
            } else {
                return null;

            }
        } catch (Exception e) {
            // Any other exception is logged and yields null, also resetting the retry flag.
            ThreadTransanction.BAssert.log(e.getMessage() == null ? "error" : e.getMessage());
            ret = null;
            is_trying = false;

        }
        return ret;


    }

    /**
     * Builds the update URL. A cursor left over with an empty list is discarded first, so the
     * request becomes a full load. Non-main feeds with a cursor add mode=gethead with since, head
     * and tail URL-encoded as UTF-8; the extra parameters follow the base URL in every case.
     */
    @Override
    public String getUrl() {
        String up = "";
        if (update != null && listCashe != null && listCashe.size() == 0) {
            ClearCache();
        }
        if (update != null && !isMain()) {
            try {
                up = "&mode=gethead&since=" + URLEncoder.encode(update, "utf-8") + "&head=" + URLEncoder.encode(head, "utf-8") + "&tail=" + URLEncoder.encode(tail, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return new StringBuilder(String.valueOf(super.getUrl()))
                .append(Loader.EXTRAPARAMS_STRING)
                .append(up).toString();

    }

    /**
     * Hard cap on a sorted list; IsAddPossible stops paging when the list holds exactly this many.
     */
    static final int MAX = 200;


    /**
     * Sorts the list in place while holding its monitor: entries without pub_date are removed, the
     * rest are ordered newest first, cut to MAX, then trimmed to the tail date and, for the main
     * feed, to the last seven days, with tail moved to the last remaining article. Errors are
     * printed and leave the list as far as it got.
     */
    @Override
    protected ArrayList<DataArticle> Sort(ArrayList<DataArticle> aResult) {

        synchronized (aResult) {
            int n = aResult.size();
            for (int i = 0; i < n; i++) {
                try {
                    if (aResult.get(i).pub_date == null) {
                        aResult.remove(i);
                        i--;
                        n--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // bubble sort, newest first
            for (int i = 0; i < n - 1; i++) {
                // Each inner step moves an item one slot toward the end when it is older than its
                // neighbour, so n-1 passes of n-1 comparisons do O(n²) work; 200 articles take
                // about 40,000 comparisons.
                for (int j = 0; j < n - 1; j++) {
                    try {
                        if (aResult.get(j).pubDate().before(aResult.get(j + 1).pubDate())) {
                            DataArticle cashe = aResult.get(j);
                            aResult.remove(j);
                            aResult.add(j + 1, cashe);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Items past MAX are dropped from index MAX onward: 230 sorted articles lose their 30
            // oldest.
            while (aResult.size() > MAX) {
                aResult.remove(MAX);
            }
            n = aResult.size();
            try {
                Date tail_date;
                // Articles older than the cursor tail are dropped and tail becomes the pub_date of
                // the new last article; an empty list makes that get throw, and the catch leaves
                // tail as it was and skips the main-feed step.
                if (tail != null) {
                    tail_date = Vova.DateUtil.GetDate(tail);

                    if (tail_date != null) {
                        for (int i = 0; i < n; i++) {
                            DataArticle cashe = aResult.get(i);
                            if (cashe.pubDate().before(tail_date)) {
                                aResult.remove(i);
                                i--;
                                n--;
                            }
                        }
                        tail = aResult.get(n - 1).pub_date;
                    }
                }
                // Main feed: articles older than seven days before now are dropped the same way,
                // so a story from ten days ago disappears on the next sort.
                if (isMain()) {
                    tail_date = Vova.DateUtil.MinusDays(7);
                    for (int i = 0; i < n; i++) {
                        DataArticle cashe = aResult.get(i);
                        if (cashe.pubDate().before(tail_date)) {
                            aResult.remove(i);
                            i--;
                            n--;
                        }
                    }
                    tail = aResult.get(n - 1).pub_date;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aResult;

    }

    /**
     * Returns the detail view. A quiz marks the current article read, starts a fresh pending read
     * list holding just it in place of the current one, and shows ContentQuiz; any other article
     * opens ContentArticle with this genre, the article and the whole list.
     */
    @Override
    public View GetContent(Context context, DataArticle data) {
        View result;
        if (data.IsQuiz()) {
            ((DataArticle) Vova.GenresData.GetCurrentData()).read = "1";

            readed_a = new ArrayList<DataArticle>();
            readed_a.add((DataArticle) Vova.GenresData.GetCurrentData());

            result = new ContentQuiz(context);
        } else {
            result = new ContentArticle(context, GenreArticle.this, data, GetArray());
        }

        return result;
    }

    /**
     * Multimedia feeds use GetArticleItem; all others get an ItemArticleHome, reused when
     * convertView is one and otherwise created, since a failed cast is caught.
     */
    @Override
    public View GetItem(Context context, View convertView, DataArticle data) {
        if(HandshakeUtil.isSIDMultimedia(feed)) {
            return GetArticleItem(feed, context, convertView, data);
        }
        View view;
        if(convertView == null) {
            ItemArticleHome item = new ItemArticleHome(context);
            view = item;

        } else {
            try {
                ItemArticleHome item = (ItemArticleHome) convertView;
                view = item;
            }
            catch (Exception e) {
                ItemArticleHome item = new ItemArticleHome(context);
                view = item;
            }


        }

        ((ItemArticleHome)view).Set(data);
        return view;
    }

    @Override
    public CharSequence GetNoDataText() {
        return Q.getStr(R.string.feedempty);
    }

    public void SaveCurrent() {
    }

    /**
     * Paging is allowed only when the list is not a non-empty main feed, the server last said
     * has_more "true", and the list is absent or not exactly MAX long: a non-main feed with
     * has_more "true" pages at 150 items but not at 200.
     */
    @Override
    public Boolean IsAddPossible() {
        return !((listCashe != null && listCashe.size() != 0) && isMain()) && has_more.equals("true") &&
                (listCashe == null || listCashe.size() != MAX);
    }

    /**
     * Fetches the next older page with mode=gettail. limit is the user's number of updated
     * articles, or "10" when that setting is AUTO; tail must have been set by an earlier fetch
     * since it is URL-encoded; till is added only when the update cursor exists. has_more and tail
     * are taken from the reply, and the return value follows GetUpdateArray: empty list, articles,
     * or null.
     */
    @Override
    protected ArrayList<DataArticle> GetAddUpdate(int availableCount) {
        ArrayList<DataArticle> ret = null;
        try {

            String strUpdate = update != null ? "&till="+update : "";
            String url = new StringBuilder(String.valueOf(super.getUrl()))
                    .append("&mode=")
                    .append("gettail")
                    .append("&limit=")
                    .append(Loader.Self().getNumberUpdatedArticles().equals(GenreSettings.AUTO) ? "10" : Loader.Self().getNumberUpdatedArticles())
                    .append("&tail=")
                    .append(URLEncoder.encode(tail, "utf-8"))
                    .append(strUpdate)
                    .toString();
            ThreadTransanction.BAssert.log(url);
            Getter getter = new Getter();
            boolean is_success = Vova.XMLExtension.VovaJSONparser.Parse(getter, url);
            if (is_success) {
                //succes
                if (getter.has_more_items != null) {

                    has_more = getter.has_more_items;
                    if (getter.articles != null && getter.articles.size() != 0) {
                        tail = getter.articles.get(getter.articles.size() - 1).pub_date;

                    }

                }
                //return items
                ret = getter.has_more_items != null && getter.articles == null ? new ArrayList<DataArticle>() : getter.articles;


            } else {
                ret = null;

            }
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage() == null ? "error" : e.getMessage());
            ret = null;

        }
        return ret;
    }

    @Override
    public Boolean IsUpdatable() {
        return true;
    }

    @Override
    public Boolean IsBannerViewer() {
        return true;
    }


    static TextAppearanceSpan mDateSpan;

    @Override
    public void Close() {
    }

    /**
     * Five minutes: 5 × 60 × 1000 = 300,000 ms.
     */
    @Override
    protected Long GetUpdateTimeInterval() {
        return 5 * 60 * 1000L;
    }
    /**
     * One step of the full update, posted on the main looper; UpdateAllCallback posts it again
     * after each genre.
     */
    static Runnable update_all_run;

    /**
     * num_updateall_current counts finished genres of the full update; num_updateall_genrecount is
     * how many were selected.
     */
    static int num_updateall_current = 0;
    static int num_updateall_genrecount = 0;


    /**
     * Whether workers also load big images, taken from the full-images setting.
     */
    static boolean bool_updateall_dowloadbigimage = false;
    /**
     * True from the start of a full update until CompleteFullUpdate, or until a worker finds no
     * Loader and stops the run.
     */
    public static boolean IsFullupdating = false;

    /**
     * Image download workers: threadcount is the number running, datacount feeds the progress
     * formula, downloadcount caps how many articles per genre are queued, and
     * list_downloadimages_data is the shared queue guarded by the class lock.
     */
    static int num_downloadimages_threadcount = 0;
    static int num_downloadimages_datacount = 0;
    static int num_downloadimages_downloadcount = 0;
    static int num_downloadtitles_threadcount = 0;
    static ArrayList<DataArticle> list_downloadimages_data = new ArrayList<DataArticle>();
    static ArrayList<DataArticle> list_downloadtitles_data = new ArrayList<DataArticle>();

    /**
     * Starts a full update unless one is running or no Loader exists. It reads the per-genre
     * article count and the full-image flag, returning early if either setting is missing,
     * collects the names of checked genre checkboxes, resets the counters and posts
     * UpdateAllRunnable on the main looper. A non-numeric article count makes parseInt throw
     * NumberFormatException; any value other than "true" (case ignored) turns the big-image flag
     * off.
     */
    public static void UpdateAll() {
        if (Loader.Self() == null || IsFullupdating) {
            return;

        }
        FlurryStat.UpdateAll();
        final ArrayList<String> genrelist = new ArrayList<String>();
        DataSettingGroup.DataSetting article_count = Loader.Self().GetSettings().GetValue(GenreSettings.ID_DOWNLOAD, "Количество статей в рубрике");
        if (article_count == null) {
            return;
        }
        DataSettingGroup.DataSetting full_images = Loader.Self().GetSettings().GetValue(GenreSettings.ID_DOWNLOAD, "Полноэкранные изображения");
        if (full_images == null) {
            return;
        }
        bool_updateall_dowloadbigimage = Boolean.parseBoolean(full_images.value.toString());
        num_downloadimages_downloadcount = Integer.parseInt(article_count.value.toString());

        // the first two settings of the group are not genre checkboxes
        ArrayList<DataSettingGroup.DataSetting> list_settings = Loader.Self().GetSettings().GetGroup(GenreSettings.ID_DOWNLOAD).settings;
        for (int i = 2; i < list_settings.size(); i++) {
            DataSettingGroup.DataSetting set = list_settings.get(i);
            if (set.type.equals("checkbox")) {
                if (set.getBoolean()) {
                    genrelist.add(set.nam);
                }
            }
        }
        num_updateall_genrecount = genrelist.size();
        // With no genre checked nothing starts and IsFullupdating stays false.
        if (num_updateall_genrecount != 0) {
            num_updateall_current = 0;
            num_downloadimages_datacount = 0;
            IsFullupdating = true;
            Handler handler = new Handler(Looper.getMainLooper());
            update_all_run = new UpdateAllRunnable(genrelist, handler);
            handler.post(update_all_run);
        }

    }

    /**
     * Progress in percent: the genre phase fills 0–20%, the image phase 20–100%. With 2 of 5
     * genres done: 2/5 × 0.2 × 100 = 8, and before any genre finishes the value is at least 1.
     * After all genres, with 25 of 100 images left: (0.2 + 0.8 × 0.75) × 100 = 80, capped at 100.
     */
    public static float GetUpdateAllProgress() {
        if (num_updateall_current >= num_updateall_genrecount) {
            return (float) Math.min((0.2f + 0.8f * (1 - ((float) list_downloadimages_data.size()) / num_downloadimages_datacount)) * 100, 100);
        }
        float delta = ((float) num_updateall_current) / num_updateall_genrecount * 0.2f * 100;

        return Math.max(delta, 1);
    }

    /**
     * Ends a full update and stores its completion time.
     */
    static void CompleteFullUpdate() {
        IsFullupdating = false;
        SaveDateOfFullupdate(new Date());
    }

    /**
     * Stores the date in fullupdate_table under the fixed id "update"; GetDateOfFullupdate reads
     * the same row.
     */
    public static void SaveDateOfFullupdate(Date date) {
        HashMap<String, AbstractLoader.DBValue> map = new HashMap<>();
        map.put("id", new AbstractLoader.DBValue("varchar(50)", "update"));
        map.put("date", new AbstractLoader.DBValue("varchar(20)", Vova.DateUtil.GetString(date)));
        Vova.DB.SaveData(ReaderApplication.Self(), map, "fullupdate_table");
    }

    /**
     * Null when no row exists yet.
     */
    public static Date GetDateOfFullupdate() {
        HashMap<String, AbstractLoader.DBValue> map = Vova.DB.GetDataMap(ReaderApplication.Self(), "update", "fullupdate_table");
        if(map!=null) {
            return Vova.DateUtil.GetDate(map.get("date").value);
        }
        return null;
    }
    /**
     * Queues this genre's first num_downloadimages_downloadcount articles (all of them if fewer)
     * under the class lock, then starts another worker while fewer than 15 are counted. Workers
     * share the queue: each pops articles one at a time under the lock and loads the title image,
     * the body image of every enclosure and, if the flag is set, the big images; a failing article
     * is logged and skipped.
     */
    final void Download_all_images() {
        synchronized (GenreArticle.class) {
            if (GetArray() != null && GetArray().size() > num_downloadimages_downloadcount) {

                list_downloadimages_data.addAll(GetArray().subList(0, num_downloadimages_downloadcount));
            } else if (GetArray() != null) {
                list_downloadimages_data.addAll(GetArray());
            }
        }

        if (num_downloadimages_threadcount < 15) {
            ThreadTransanction.execute(new Runnable() {
                @Override
                public void run() {

                    // A cancelled run (no Loader or flag cleared) resets the queue and worker
                    // count before doing anything.
                    if (Loader.Self() == null || !IsFullupdating) {
                        IsFullupdating = false;
                        list_downloadimages_data = new ArrayList<DataArticle>();
                        num_downloadimages_threadcount = 0;

                        return;
                    }
                    synchronized (GenreArticle.class) {
                        // The first worker of a run records the start time.
                        if (num_downloadimages_threadcount == 0) {
                            current_time = System.currentTimeMillis();
                        }
                        num_downloadimages_threadcount++;
                    }
                    while (list_downloadimages_data.size() != 0) {
                        if (Loader.Self() == null || !IsFullupdating) {
                            IsFullupdating = false;
                            num_downloadimages_threadcount = 0;
                            list_downloadimages_data = new ArrayList<DataArticle>();

                            break;
                        }
                        DataArticle a;
                        synchronized (GenreArticle.class) {
                            // The size is checked again under the lock, since another worker may
                            // have taken the last item after the loop test.
                            if (list_downloadimages_data.size() == 0) {
                                break;
                            }
                            a = list_downloadimages_data.remove(0);
                        }
                        try {
                            if(a.isTitleImg()) {
                                VovaImageLoader.LoadPicassoBackgroundSync(a.getTitleImg());
                            }
                            for(DataArticle.Data_Enclosure enc : a.enclosure) {
                                VovaImageLoader.LoadPicassoBackgroundSync(a.getBodyImg(enc));

                            }
                            if(bool_updateall_dowloadbigimage) {
                                for(DataArticle.Data_Enclosure enc : a.enclosure) {
                                    ImageHelper.LoadImageIfNeed(a.getBigImg(enc));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ThreadTransanction.BAssert.log("" + list_downloadimages_data.size());
                    }
                    // When the last worker ends and every selected genre has been processed, the
                    // run is logged with its duration and the full update is completed; a worker
                    // ending earlier leaves that to the others.
                    synchronized (GenreArticle.class) {
                        num_downloadimages_threadcount--;
                        if (num_downloadimages_threadcount == 0 && num_updateall_current >= num_updateall_genrecount) {

                            ThreadTransanction.BAssert.log("Download stop (" + ((((double) (System.currentTimeMillis() - current_time)) / 1000) + "sec)"));
                            CompleteFullUpdate();
                        }
                    }
                }
            });

        }
    }

    public void Download_all_titles(final ArrayList<DataArticle> list) {
    }

}
