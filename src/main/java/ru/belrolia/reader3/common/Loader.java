/*
 * Holds the reader app's shared state as one lazily created instance. It works out the device
 * vendor from three stored copies, starts the Vova data layer, and loads a handshake configuration
 * from local storage or from the web. It then turns the handshake's feed groups into registered
 * genres. Start, StartMini and Self all go through StartPrivate, which builds the instance under a
 * lock and runs init. Clean, SetDefault and Close drop the instance, so the next Self call builds
 * a new one in mini mode. Static values such as VENDOR, HANDSHAKE, USEDFLURRY and
 * EXTRAPARAMS_STRING are shared across the process and are rewritten by GetVendor before the
 * handshake loader is created.
 */
package ru.belrolia.reader3.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import dordanex.AbstractData;
import dordanex.AbstractLoader;
import dordanex.ActivityContent;
import dordanex.HttpJob;
import dordanex.ProjectRelations;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataGallery;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.genre.GenreFav;
import ru.belrolia.reader3.genre.GenreMyNews;
import ru.belrolia.reader3.genre.GenreSearch;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.loader.LoaderHandshake;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.ixviria.main.Q;
import ru.ixviria.main.SettingHelper;
import ru.ixviria.ui.Const;

import ua.com.belrolia.R;
import ua.com.belrolia.common.Push;

public class Loader implements Vova.IClosable, Serializable, Externalizable {
    private static final long serialVersionUID = -7801402812312421443L;

    /**
     * The single instance. The private constructor assigns it, and Clean, Close and SetDefault
     * reset it to null. Any null check on it decides whether StartPrivate builds a new loader.
     */
    static Loader self;

    /**
     * Target for the JSON parser in GetVendor. Only country is read, and it stays null when the
     * response has no such field or the parse fails.
     */
    static class DataExtraParams {
        @Vova.XMLExtension.Data
        public String country;
    }

    private static final String DB_NAME = "reader.db";

    /**
     * Not final, because GetVendor replaces it with a vendor-specific handshake URL for two of the
     * vendors.
     */
    public static String HANDSHAKE = "http://mfd.newsreader.example/app/android/handshake.json";
    public static final String HANDSHAKE_BLACKBERRY = "http://mfd.newsreader.example/app/blackberry/handshake.json";
    public static final String HANDSHAKE_FLY = "http://mfd.newsreader.example/app/fly/handshake.json";
    public static String EXTRAPARAMS_URL = "http://mfd.newsreader.example/extraparams.json";
    /**
     * Appended between the version and the language in GetLinkParams. It is either empty or
     * "&country=" plus a code set in GetVendor.
     */
    public static String EXTRAPARAMS_STRING = "";

    public static final boolean IS_NEW_ARTICLE_VIEW = true;

    /**
     * When false, SetHandshake strips geo data from every handshake it stores.
     */
    public static boolean IS_GEO_ENABLED = false;
    /**
     * When true, GetVendor forces VENDOR to null and deletes the vendor from all three places it
     * is stored. It also suppresses the first-sighting Vendors analytics event.
     */
    public static boolean IS_CLEARVENDOR = false;
    public static boolean IS_DEFAULTBANNER = false;
    public static boolean IS_TOP_PHOTO = true;
    public static boolean IS_NOSEARCH = false;
    public static boolean IS_OLD_SHARING = false;

    public static final boolean DEBUG = false;

    /**
     * Can be preset before Start; a preset value wins over the stored copies. When it is still
     * null, GetVendor fills it from the preferences, then the database, then the external file,
     * taking the first non-empty one.
     */
    public static String VENDOR = null;

    //Системные настройки
    public static final String LOCALIZATION = "ru";
    public static final String APP_NAME = "rianua";
    public static final String PLATFORM = "android";
    public static final String SECURITY = "N";

    // Flurry analytics keys
    public static final String REALFLURRY = "FLURRY_API_KEY";
    public static final String REALFLURRY_BLACKBERRY = "FLURRY_API_KEY_BLACKBERRY";
    public static final String REALFLURRY_WEXLER = "FLURRY_API_KEY_WEXLER";
    public static final String REALFLURRY_FLY = "FLURRY_API_KEY_FLY";
    public static final String REALFLURRY_HUAWEI = "FLURRY_API_KEY_HUAWEI";
    public static final String TESTFLURRY = "FLURRY_API_KEY_TEST";
    /**
     * Starts as the default key and may be replaced in GetVendor by the key matching the detected
     * vendor; the first matching vendor check wins.
     */
    public static String USEDFLURRY = REALFLURRY;

    public static final String REPORTER_APPLICATION = "ru.belrolia.yourep";

    /**
     * Passed to Vova.Init or Vova.InitSimple. It is replaced by the current date text only if
     * IsBaseClearOnStart returns true, which it currently never does.
     */
    static String base_version = "21102014";

    /**
     * Lock object for StartPrivate, so two threads cannot both see self as null and each build a
     * loader.
     */
    final static Object o_block = 1;    //for sync Self

    /**
     * True selects the full start: vendor detection, Vova.Init, the country lookup over the
     * network, and an async handshake update. False selects the mini start, which skips all of
     * these.
     */
    public static boolean isHandshakeDownload = true;

    /**
     * Fonts are created from assets on first request and cached here for the life of the process.
     */
    static Typeface typefaceDin;
    static Typeface typefaceText;
    static Typeface typefaceTitle;

    public static final String WEXLER = "WEXLER";
    public static final String HUAWEI = "HUAWEI";
    public static final String BLACKBERRY = "BLACKBERRY";
    public static final String TEST = "TEST";
    public static final String MEIZU = "MEIZU";
    public static final String FLY = "FLY";



    public static final String LINK_SCHEME = "ua.com.belrolia";
    public static final String HANDSHAKE_NAME = "Handshake";
    public static final String SETTINGS_NAME = "Settings";
    public static final String VENDOR_NAME = "Vendor";


    /**
     * Integer key under which FAVORITES keeps the favorite article list.
     */
    static Integer SETTING_FAVORITES = 77122489;
    /**
     * Backing store for favorites, starting from an empty list. GetFavorites, SaveToFavorites and
     * DeleteFromFavorites all go through it, and isSynced is overridden to return false.
     */
    static SettingHelper.SettingSingleSync<ArrayList<DataArticle>> FAVORITES = new SettingHelper.SettingSingleSync<ArrayList<DataArticle>>(
            SETTING_FAVORITES, new ArrayList<DataArticle>()) {
        @Override
        protected boolean isSynced() {
            return false;
        }
    };

    /**
     * Built once at class load from the external storage root. The same path as first_folder, but
     * a different file name is appended.
     */
    static String v_folder = Environment.getExternalStorageDirectory()
            .toString() + "/Android/data/";

    static String v_file = "r_vendor";

    /**
     * Folder for the first-launch marker file that writeFirst creates and readFirst checks.
     */
    static String first_folder = Environment.getExternalStorageDirectory()
            .toString() + "/Android/data/";

    static String first_file = "r_f";


    /**
     * Callback for handshake changes. init passes null as the old handshake; UpdatedHandshake
     * passes both the old and the new handshake.
     */
    public interface IHandshakeEvent {
        void Updated(DataHandshake new_hs, DataHandshake old_hs);
    }

    /**
     * Listeners notified from init and UpdatedHandshake; the list is not synchronized.
     */
    ArrayList<IHandshakeEvent> h_events = new ArrayList<IHandshakeEvent>();

    double screenDiagonal;

    DataHandshake dataHandshake;
    /**
     * Created in init and kept so other code can trigger reloads through GetHandshakeLoader.
     */
    LoaderHandshake loaderHandshake;

    DataGallery dataGallery;

    GenreFav genre_fav;
    public GenreMyNews genre_mynews;
    GenreSettings genreSettings;

    /**
     * Filled from the favorites genre when ApplyHandshake builds the genres.
     */
    ArrayList<DataArticle> listfav = null;

    /**
     * Cached result of the last package lookup in IsYourepBanner; null until that method first
     * runs.
     */
    Boolean youreppackage;

    /**
     * Reports only the state of the Wi-Fi interface, not whether it is the active network.
     */
    public static boolean IsWifi() {
        ConnectivityManager connManager = (ConnectivityManager) ReaderApplication.Self()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();
    }

    public static boolean IsBaseClearOnStart() {
        return false;
    }

    /**
     * A square display, where height equals width, counts as not portrait.
     */
    public static boolean IsPortrait() {
        DisplayMetrics metrics = ReaderApplication.Self().getResources().getDisplayMetrics();

        return (metrics.heightPixels > metrics.widthPixels);
    }

    public static boolean IsBlackberry() {
        return (VENDOR != null) && VENDOR.equals(BLACKBERRY);
    }

    public static boolean IsWexler() {
        return (VENDOR != null) && VENDOR.equals(WEXLER);
    }

    private static boolean IsFly(){
        return (VENDOR != null) && VENDOR.equals(FLY);
    }

    public static boolean IsHuawei() {
        return (VENDOR != null) && VENDOR.equals(HUAWEI);
    }

    /**
     * Any failure, such as no current genre after SetDefault cleared it, yields false instead of
     * an exception.
     */
    public static boolean IsSearch() {
        boolean res;
        try {
            res = Vova.GenresData.GetCurrentGenre().GetId()
                    .equals("Search");
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * A view whose context is not an Activity fails the cast inside the try, so the result stays
     * false.
     */
    public static boolean IsMainActivity(View v) {
        boolean res = false;
        try {
            Activity a = (Activity) v.getContext();
            res = (a instanceof ActivityMain);
        } catch (Exception e) {
        }

        return res;
    }

    public static String getFeedLang() {
        return LOCALIZATION;
    }

    /**
     * For example, version name "3.0" with no country set gives "sw=3.0&lang=ru". With a country,
     * "&country=xx" comes before the language.
     */
    public static String GetLinkParams() {
        String lang = "&lang=" + getFeedLang();
        return "sw=" + GetApplicationVersion() + EXTRAPARAMS_STRING + lang;
    }

    public GenreFav GetFavoriteGenre() {
        return genre_fav;
    }

    public static String GetDeviceName() {
        return Build.DEVICE;
    }

    public static String GetDeviceId() {
        return Build.ID;
    }

    public static String GetApplicationVersion() {
        return getAppVersionName();
    }

    /**
     * Returns the empty string if the package lookup throws, so link parameters then carry "sw="
     * with no version.
     */
    public static String getAppVersionName() {
        String appVersionName = "";
        String currentPackage = ReaderApplication.Self().getPackageName();

        try {
            PackageInfo info = ReaderApplication.Self().getPackageManager()
                    .getPackageInfo(currentPackage, 0);
            appVersionName = info.versionName;
        } catch (Exception e) {
        }

        return appVersionName;
    }

    /**
     * Resolves VENDOR and keeps it identical in three places: SharedPreferences, the Vova database
     * table named by VENDOR_NAME, and a file on external storage. The reason is that any one copy
     * may be lost. Afterwards it may fetch or restore a country code for one vendor, and finally
     * it selects the analytics key and handshake URL for the vendor.
     */
    private void GetVendor() {
        try {
            // An empty result means the marker file is missing, so the first-launch tag event
            // fires once and the marker is written to stop it repeating.
            String r = readFirst();
            if (r.equals("")) {
                TagM.EventFirstLaunch();
                writeFirst();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            String vendor_pref = "";
            String vendor_pref2 = "";
            String vendor_pref3 = "";

            SharedPreferences settings = ReaderApplication.Self().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            vendor_pref = settings.getString(VENDOR_NAME, "");

            // An empty string comes back when external storage is not mounted or the file cannot
            // be read.
            vendor_pref3 = readStringAsFile();

            // This helper is opened before Vova.Init runs in init, and it is closed after the
            // write-back steps below.
            Vova.DbOpenHelper db = new Vova.DbOpenHelper(ReaderApplication.Self(), false);
            HashMap<String, AbstractLoader.DBValue> data = db.GetData(VENDOR_NAME, VENDOR_NAME);
            if (data != null) {
                try {
                    vendor_pref2 = data.get(VENDOR_NAME).value;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Logs the Vendors event only for a preset vendor that no store has recorded yet,
            // which is effectively the first run on such a build.
            if ((Loader.VENDOR != null)
                    && vendor_pref.equals("")
                    && vendor_pref2.equals("")
                    && vendor_pref3.equals("")
                    && !IS_CLEARVENDOR) {
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put(VENDOR_NAME, Loader.VENDOR);
                FlurryAgent.logEvent("Vendors", params2);
            }

            // The preset VENDOR takes priority. Otherwise the order is preferences, then database,
            // then file. For example, with the preferences empty, the database holding X and the
            // file empty, VENDOR becomes X.
            if (Loader.VENDOR == null) {
                if (!vendor_pref.equals("")) {
                    Loader.VENDOR = vendor_pref;
                } else if (!vendor_pref2.equals("")) {
                    Loader.VENDOR = vendor_pref2;
                } else if (!vendor_pref3.equals("")) {
                    Loader.VENDOR = vendor_pref3;
                }
            }

            if (IS_CLEARVENDOR) {
                Loader.VENDOR = null;
            }

            // Each store is rewritten only if it differs from the result. In the example above,
            // the preferences and the file get X and the database is left alone.
            if (Loader.VENDOR != null) {
                ThreadTransanction.BAssert.log("I'm " + Loader.VENDOR);

                if (!vendor_pref.equals(Loader.VENDOR)) {
                    SharedPreferences.Editor set_editor = settings.edit();
                    set_editor.putString(VENDOR_NAME, Loader.VENDOR);
                    set_editor.commit();
                }

                if (!vendor_pref2.equals(Loader.VENDOR)) {
                    HashMap<String, AbstractLoader.DBValue> update = new HashMap<String, AbstractLoader.DBValue>();
                    update.put("id", new AbstractLoader.DBValue("varchar(10)", VENDOR_NAME));
                    update.put(VENDOR_NAME, new AbstractLoader.DBValue("varchar(100)",
                            Loader.VENDOR));
                    db.SaveData(update, VENDOR_NAME);
                }

                if (!vendor_pref3.equals(Loader.VENDOR)) {
                    writeStringAsFile(Loader.VENDOR);
                }
            } else {
                // With no vendor, all three stores are cleared, each in its own try so that one
                // failure does not stop the others.
                try {
                    SharedPreferences.Editor set_editor = settings.edit();
                    set_editor.remove(VENDOR_NAME);
                    set_editor.commit();
                } catch (Exception e) {
                }

                try {
                    db.DeleteAllData(VENDOR_NAME);
                } catch (Exception e) {
                }

                try {
                    File file = new File(v_folder + v_file);
                    file.delete();
                } catch (Exception e) {
                }
            }

            db.close();

            // Country handling applies only to the vendor matched by IsHuawei. The full start asks
            // the network for a code; the mini start only restores the stored one.
            if (IsHuawei()) {
                if (isHandshakeDownload) {
                    DataExtraParams dep = new DataExtraParams();

                    // r is true only when the parse succeeded. It decides below whether a missing
                    // remote answer keeps the stored code.
                    boolean r = Vova.XMLExtension.VovaJSONparser.Parse(dep, EXTRAPARAMS_URL);

                    String new_code = "";
                    String old_code = "";

                    if (dep.country != null) {
                        new_code = dep.country;
                        EXTRAPARAMS_STRING = "&country=" + dep.country;
                    }

                    // The database was closed above, so a fresh helper is opened for each read or
                    // write here.
                    db = new Vova.DbOpenHelper(ReaderApplication.Self(), false);
                    try {
                        data = db.GetData("country", "country");
                    } catch (Exception e) {
                        data = null;
                    }

                    db.close();

                    if (data != null) {
                        try {
                            old_code = data.get("country").value;
                        } catch (Exception e) {
                        }

                        // A failed fetch falls back to the stored code, so nothing below changes.
                        if (!r)
                            new_code = old_code;

                        // A new country invalidates the base_version table, so cached data tied to
                        // the old country is dropped. For example, stored aa and fetched bb
                        // deletes base_version, then saves bb.
                        if (!old_code.equals(new_code)) {
                            db = new Vova.DbOpenHelper(ReaderApplication.Self(),
                                    false);
                            db.DeleteAllData("base_version");
                            db.close();
                        }
                    } else {
                        // The sentinel cannot equal any parsed code, even an empty one, so the
                        // first run always saves a country row.
                        old_code = "$$$";
                    }

                    if (!old_code.equals(new_code)) {
                        db = new Vova.DbOpenHelper(ReaderApplication.Self(), false);
                        HashMap<String, AbstractLoader.DBValue> update = new HashMap<String, AbstractLoader.DBValue>();
                        update.put("id", new AbstractLoader.DBValue("varchar(50)", "country"));
                        update.put("country",
                                new AbstractLoader.DBValue("varchar(20)", new_code));
                        db.SaveData(update, "country");
                        db.close();
                    }
                } else {
                    // Mini start: no network call. A non-empty stored code is reused for
                    // EXTRAPARAMS_STRING.
                    Vova.DbOpenHelper db2 = new Vova.DbOpenHelper(ReaderApplication
                            .Self(), false);
                    data = db2.GetData("country", "country");
                    db2.close();
                    String old_code = "";
                    if (data != null) {
                        try {
                            old_code = data.get("country").value;
                        } catch (Exception e) {
                        }

                        if (!old_code.equals(""))
                            EXTRAPARAMS_STRING = "&country=" + old_code;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the outer catch, so the analytics key and handshake URL are chosen even
        // if reading the stores failed. VENDOR still holds whatever was set before the failure.
        if (IsHuawei()) {
            USEDFLURRY = REALFLURRY_HUAWEI;
        } else if (IsBlackberry()) {
            USEDFLURRY = REALFLURRY_BLACKBERRY;
            HANDSHAKE = HANDSHAKE_BLACKBERRY;
        } else if (IsWexler()) {
            USEDFLURRY = REALFLURRY_WEXLER;
        } else if (IsFly()) {
            USEDFLURRY = REALFLURRY_FLY;
            HANDSHAKE = HANDSHAKE_FLY;
        }
    }

    /**
     * If an instance already exists, only the flag changes; init does not run again.
     */
    public static void Start() {
        isHandshakeDownload = true;
        StartPrivate();
    }

    /**
     * The constructor stores the new instance in self before init, so a Self call reached from
     * inside init returns this instance instead of starting another one.
     */
    private static void StartPrivate() {
        synchronized (o_block) {
            if (self == null) {
                // the private constructor stores the instance in self
                new Loader(1);
                self.init();
            }
        }
    }

    /**
     * Same as Start, but init skips vendor detection and network work.
     */
    public static void StartMini() {
        isHandshakeDownload = false;
        StartPrivate();
    }

    /**
     * Only drops the reference; the next Self call rebuilds the loader in mini mode.
     */
    public static void Clean() {
        self = null;
    }

    public static Date GetDate(String date) {
        return Vova.DateUtil.GetDate(date);
    }

    /**
     * Externalizable needs a public no-argument constructor. This constructor does not touch self,
     * unlike the private one.
     */
    public Loader() { // not private for Serializable
    }

    /**
     * Runs once per instance, in this order: vendor and storage setup, then the handshake (local
     * copy first, web copy only if the local one is invalid), then genre building, then style
     * preparation, then the optional background update, and finally the placeholder color.
     */
    void init() {
        ThreadTransanction.BAssert.log("Loader init");
        Vova.setLoging(false);

        if (IsBaseClearOnStart()) {
            base_version = new Date().toString();
        }

        // GetVendor must run before LoaderHandshake is created, because it can replace HANDSHAKE.
        if (isHandshakeDownload) {
            GetVendor();
            Vova.Init(DB_NAME, base_version);
        } else {
            Vova.InitSimple(DB_NAME, base_version);
        }

        loaderHandshake = new LoaderHandshake();

        dataHandshake = loaderHandshake.GetLocalSettings();

        // The web fetch here is synchronous. On a cold start with no valid local copy, init does
        // not return until the request finishes.
        if (!loaderHandshake.IsValid(dataHandshake)) {
            dataHandshake = loaderHandshake.GetSettingsFromWeb();
            if (loaderHandshake.IsValid(dataHandshake)) {
                SetHandshake(dataHandshake);
            } else {
                ThreadTransanction.BAssert.log("handshake null!");
            }
        } else {
            SetHandshake(dataHandshake);
        }

        // An invalid handshake skips genre building entirely, leaving only the placeholder color
        // to be set.
        if (loaderHandshake.IsValid(dataHandshake)) {
            // initialize
            ApplyHandshake();

            // When styles are not ready yet, listeners are told only after Style.Prepare reports
            // success or error. When styles are already valid, no notification is sent from init.
            if (!Style.IsValid()) {
                // The binder removes itself on the first prepared or error event, so it fires at
                // most once. It reads dataHandshake at that moment, and ApplyHandshake may have
                // set it to null by then.
                SettingHelper.IBinder binder = new SettingHelper.IBinder() {
                    @Override
                    public void handle(Integer event_id, Object param) {
                        if ((event_id == S.EVENT_STYLE_ERROR)
                                || (event_id == S.EVENT_STYLE_PREPARED)) {
                            // prepared or error
                            SettingHelper.Unbind(this);

                            try {
                                for (IHandshakeEvent hevent : h_events) {
                                    hevent.Updated(dataHandshake, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            WidgetProvider.UpdateService.Update();
                        }
                    }
                };

                // Binding happens before Prepare, so an event raised during Prepare is not missed.
                SettingHelper.Bind(binder);
                Style.Prepare();
            }

            // Only in the full start. The mini start relies on whatever handshake it already has.
            if (isHandshakeDownload) {
                loaderHandshake.GetUpdateSettingsAsync();
            }
        }
        // Set on every init, and also in ChangeValue when the matching theme setting changes, so
        // both code paths choose between the same two colors.
        if (ProjectRelations.isBlackScreen()) {
            Const.COLOR_PLACEHOLDER = 0xFF111111;
        } else {
            Const.COLOR_PLACEHOLDER = 0xFFF3F3F3;
        }
    }

    /**
     * The int parameter only separates this constructor from the public one used by serialization.
     */
    private Loader(int privatae) {
        self = this;
    }

    /**
     * Rebuilds the whole genre registry from dataHandshake. It can run on a background thread (see
     * UpdatedHandshake), which is why the apply event is posted to the main looper.
     */
    private void ApplyHandshake() {
        Vova.GenresData.ClearList();

        GenreSettings.UpdateNames();

        genreSettings = new GenreSettings(1);

        // An empty update array from the settings is treated as unusable. The database is wiped in
        // the background, the handshake is dropped, and the app is reset if the main activity is
        // showing.
        if (genreSettings.GetUpdateArray().size() == 0) {
            ThreadTransanction.execute("clear base",
                    new ThreadTransanction.ThreadRunnable<Object>() {
                        @Override
                        public Object run() {
                            Vova.DbOpenHelper db = new Vova.DbOpenHelper(ReaderApplication.Self(), false);
                            db.clear();

                            return null;
                        }

                        @Override
                        public void result(ThreadTransanction.ThreadStatus aStatus,
                                           Object aResult) {
                            if (ActivityMain.Self() != null) {
                                SetDefault();
                            }
                        }
                    });

            // Set to null right away, while the wipe is still running, so GetHandshake returns
            // null from here on.
            dataHandshake = null;
        } else {
            // build genres from the handshake feed groups
            if (dataHandshake.feed_groups != null) {
                // Groups are registered in handshake order. SetHandshake has already made a home
                // group the first one when possible.
                for (DataHandshake.DataFeedGroup feed_group : dataHandshake.feed_groups) {
                    // A home group becomes the single GenreMyNews entry, and its feeds are not
                    // registered one by one.
                    if (feed_group.isHome()) {
                        genre_mynews = new GenreMyNews();
                        Vova.GenresData.Add(GenreMyNews.NAME(), genre_mynews);
                    } else {
                        if (feed_group.feeds != null) {
                            for (DataHandshake.DataFeed feed : feed_group.feeds) {
                                // External feeds get no genre. The others are keyed by feed title,
                                // so two feeds with the same title share a key.
                                if (!feed.isExternal()) {
                                    String key = feed.title;
                                    Vova.GenresData.Add(key, new GenreArticle(feed));
                                }
                            }
                        }
                    }
                }
            }

            // Favorites, settings and search are added after the feed genres, in that order, and
            // the favorites list is loaded before settings.
            genre_fav = new GenreFav();
            Vova.GenresData.Add(GenreFav.NAME, genre_fav);

            // load list fav
            listfav = GetFavoriteGenre().GetDatas();

            Vova.GenresData.Add(GenreSettings.NAME, genreSettings);

            Vova.GenresData.Add("Search", new GenreSearch());

            ThreadTransanction.BAssert.log("genres loaded!");

            // Posted to the main looper so settings listeners run on the UI thread, whichever
            // thread called ApplyHandshake.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SettingHelper.Event(S.EVENT_HANDSHAKE_APPLY);
                }
            });
        }
    }

    public void RegHandshakeEvent(IHandshakeEvent event) {
        h_events.add(event);
    }

    /**
     * Removing a listener that was never registered just leaves the list unchanged.
     */
    public void UnregHandshakeEvent(IHandshakeEvent event) {
        try {
            h_events.remove(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the handshake only when sources or feed groups differ. A side that is null on
     * either handshake counts as changed. For example, equal sources and equal groups skip the
     * rebuild and only raise EVENT_HANDSHAKE_UPDATE with a null parameter.
     */
    public void UpdatedHandshake(final DataHandshake old_ds,
                                 final DataHandshake new_ds) {
        try {
            boolean dataChanged = true;
            boolean groupsChanged = true;

            if ((new_ds.sources != null) && (old_ds.sources != null)) {
                dataChanged = !new_ds.sources.equals(old_ds.sources);
            }

            if ((new_ds.feed_groups != null) && (old_ds.feed_groups != null)) {
                groupsChanged = !new_ds.feed_groups.equals(old_ds.feed_groups);
            }

            if ((groupsChanged) || (dataChanged)) {
                // ApplyHandshake runs off the UI thread. Listeners and widgets are updated in
                // result, after it finishes.
                ThreadTransanction.execute(
                        "update interface from handshake",
                        new ThreadTransanction.ThreadRunnable<Object>() {
                            @Override
                            public Object run() {
                                Loader.this.ApplyHandshake();
                                return null;
                            }

                            @Override
                            public void result(
                                    ThreadTransanction.ThreadStatus aStatus,
                                    Object aResult) {
                                // With styles ready, listeners hear about the change at once.
                                // Otherwise a one-shot binder waits for Style.Prepare, just as in
                                // init.
                                if (Style.IsValid()) {
                                    try {
                                        for (IHandshakeEvent hevent : h_events) {
                                            hevent.Updated(new_ds, old_ds);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    SettingHelper.Event(S.EVENT_HANDSHAKE_UPDATE);
                                    WidgetProvider.UpdateService.Update();
                                } else {
                                    SettingHelper.IBinder binder = new SettingHelper.IBinder() {
                                        @Override
                                        public void handle(Integer event_id,
                                                           Object param) {
                                            if ((event_id == S.EVENT_STYLE_ERROR)
                                                    || (event_id == S.EVENT_STYLE_PREPARED)) {
                                                SettingHelper.Unbind(this);

                                                try {
                                                    for (IHandshakeEvent hevent : h_events) {
                                                        hevent.Updated(new_ds,
                                                                old_ds);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                SettingHelper.Event(S.EVENT_HANDSHAKE_UPDATE);
                                                WidgetProvider.UpdateService.Update();
                                            }
                                        }
                                    };

                                    SettingHelper.Bind(binder);
                                    Style.Prepare();
                                }
                            }
                        });
            } else {
                SettingHelper.Event(S.EVENT_HANDSHAKE_UPDATE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A caller that reaches this before Start gets a mini-mode loader, which has no vendor
     * detection and no async handshake update.
     */
    public static Loader Self() {
        if (self == null)
            StartMini();

        return self;
    }

    /**
     * The diagonal in inches is the pixel diagonal divided by densityDpi. For example, 800x1280 at
     * 213 dpi gives about 1509.4 / 213 ≈ 7.09, which falls in the 5 to 7.5 range.
     */
    public static boolean IsMiniTablet() {
        DisplayMetrics metrics = ReaderApplication.Self().getResources()
                .getDisplayMetrics();

        double w2 = Math.pow(metrics.widthPixels, 2);
        double h2 = Math.pow(metrics.heightPixels, 2);

        double inches = (Math.pow(w2 + h2, 0.5)) / metrics.densityDpi;

        return (inches >= 5) && (inches < 7.5);
    }

    /**
     * Uses the same diagonal as IsMiniTablet, and anything under 5 inches is a phone. For example,
     * 1080x1920 at 480 dpi gives about 2202.9 / 480 ≈ 4.59, so it is a phone.
     */
    public static boolean IsPhone() {
        DisplayMetrics metrics = ReaderApplication.Self().getResources()
                .getDisplayMetrics();

        double w2 = Math.pow(metrics.widthPixels, 2);
        double h2 = Math.pow(metrics.heightPixels, 2);

        double inches = (Math.pow(w2 + h2, 0.5)) / metrics.densityDpi;

        return !(inches >= 5);
    }

    /**
     * Created lazily without a lock. Two first calls racing each other may each create a Typeface,
     * and the last one assigned is kept.
     */
    public static Typeface GetTypeface() {
        if (typefaceDin == null) {
            typefaceDin = Typeface.createFromAsset(ReaderApplication.Self()
                    .getAssets(), "fonts/DINCondensed.ttf");
        }

        return typefaceDin;
    }

    public static Typeface GetTypefaceText() {
        if (typefaceText == null) {
            typefaceText = Typeface.createFromAsset(ReaderApplication.Self()
                    .getAssets(), "fonts/RobotoRegular.ttf");
        }

        return typefaceText;
    }

    public static Typeface GetTypefaceTitle() {
        if (typefaceTitle == null) {

            typefaceTitle = Typeface.createFromAsset(ReaderApplication.Self()
                    .getAssets(), "fonts/Roboto-Condensed.ttf");
        }

        return typefaceTitle;
    }

    /**
     * Parses the string SDK field, returning -1 when it is not a number.
     */
    public static int getOsVersion() {
        int v;

        try {
            v = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            v = -1;
        }

        return v;
    }

    /**
     * Each if block checks one setting or group independently, so one change can trigger several
     * blocks, for example a reset and an analytics event. Every call ends by broadcasting
     * EVENT_SETTING_CHANGED with the setting, even when no block matched.
     */
    public void ChangeValue(DataSettingGroup group, DataSettingGroup.DataSetting setting) {
        // This id is the theme toggle. It recolors the placeholder with the same rule as init,
        // then restyles whichever activities are open.
        if ((setting != null)
                && setting.id.equals("\u0427\u0435\u0440\u043d\u0430\u044f \u0442\u0435\u043c\u0430"))
        {
            if (ProjectRelations.isBlackScreen()) {
                Const.COLOR_PLACEHOLDER = 0xFF111111;
            } else {
                Const.COLOR_PLACEHOLDER = 0xFFF3F3F3;
            }
            if (ActivityMain.Self() != null) {
                ActivityMain.Self().ResetStyle();
            }
            if ((ActivityContent.Self() != null) && (ActivityContent.Self().GetContent() != null)) {
                ActivityContent.Self().GetContent().Refresh();
            }
        }

        if ((setting != null)
                && setting.id.equals("\u0421\u043a\u0440\u044b\u0432\u0430\u0442\u044c \u0432\u0435\u0440\u0445\u043d\u044e\u044e \u043f\u0430\u043d\u0435\u043b\u044c")) {
            if ((ActivityContent.Self() != null) && (ActivityContent.Self().GetContent() != null)) {
                 ActivityContent.Self().GetContent().Refresh();
            }
        }

        // A change in this group re-registers push in the background and logs the new notification
        // type. Type 0 is logged as Disable.
        if ((group != null) && (group.id.equals("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f_"))) {
            Push.RegisterBackground();

            int NotificationType = GenreSettings.GetNotification();
            if (NotificationType == 0) {
                FlurryStat.SettingChange("SettingsNotificationChange", "Disable");
            } else {
                FlurryStat.SettingChange("SettingsNotificationChange", NotificationType+"");
            }
        }

        // For the news group the list is reset and the boolean value is logged. A setting that is
        // not a boolean lands in the catch and logs nothing.
        if (group != null && group.getId().equals(GenreSettings.ID_NEWS)) {
            if (ActivityMain.Self() != null) {
                ActivityMain.Self().ResetNewsList();
            }

            try {
                boolean flag = setting.getBoolean();
                String feedName = setting.id;

                if (flag) {
                    FlurryStat.SettingChangeWithFeed("SettingsCategoryEnable", feedName);
                } else {
                    FlurryStat.SettingChangeWithFeed("SettingsCategoryDisable", feedName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null setting and the two ids that the blocks further down log on their own are skipped
        // here. Every other setting in this group is logged as a per-feed boolean.
        if ((group != null) && (group.getId().equals(GenreSettings.ID_DOWNLOAD))) {
            if (setting == null) {

            } else if (setting.id.equals("\u041f\u043e\u043b\u043d\u043e\u044d\u043a\u0440\u0430\u043d\u043d\u044b\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f")
                    || setting.id.equals("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0442\u0430\u0442\u0435\u0439 \u0432 \u0440\u0443\u0431\u0440\u0438\u043a\u0435")) {

            } else {
                try {
                    boolean flag = setting.getBoolean();
                    String feedName = setting.id;

                    if (flag) {
                        FlurryStat.SettingChangeWithFeed("SettingsUpdateAllFeedEnable", feedName);
                    } else {
                        FlurryStat.SettingChangeWithFeed("SettingsUpdateAllFeedDisable", feedName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // In this group a null setting means the order of entries changed. The count setting is
        // logged as a string, and the rest as per-feed booleans.
        if ((group != null) && group.getId().equals("\u041c\u043e\u0438 \u043d\u043e\u0432\u043e\u0441\u0442\u0438")) {
            if (setting != null) {
                if (setting.id.equals("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0442\u0430\u0442\u0435\u0439")) {
                    FlurryStat.SettingChange("SettingsMyNewsCountChange", setting.getString());
                } else {
                    try {
                        boolean flag = setting.getBoolean();
                        String feedName = setting.id;

                        if (flag) {
                            FlurryStat.SettingChangeWithFeed("SettingsMyNewsCategoryEnable", feedName);
                        } else {
                            FlurryStat.SettingChangeWithFeed("SettingsMyNewsCategoryDisable", feedName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                FlurryStat.SettingsMyNewsReorder();
            }

            // The my-news genre is marked stale only when the main activity exists to reload it.
            if (ActivityMain.Self() != null) {
                ActivityMain.Self().ResetNewsList();
                genre_mynews.is_old_data = true;
            }
        }

        if ((setting != null)
                && setting.id.equals("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u0440\u0438 \u0432\u0445\u043e\u0434\u0435 \u0432 \u0440\u0443\u0431\u0440\u0438\u043a\u0443")) {
            FlurryStat.SettingChange("SettingsAutoupdateCategoryChange", setting.getFlurryOnOff());
        }

        if ((setting != null) && setting.id.equals("\u041f\u043e\u043b\u043d\u043e\u044d\u043a\u0440\u0430\u043d\u043d\u044b\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f")) {
            FlurryStat.SettingChange("SettingsUpdateAllFullScreenChange", setting.getFlurryOnOff());
        }

        if ((setting != null) && setting.id.equals("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0442\u0430\u0442\u0435\u0439 \u0432 \u0440\u0443\u0431\u0440\u0438\u043a\u0435")) {
            FlurryStat.SettingChange("SettingsUpdateAllCountChange", setting.getString());
        }

        // A value matching none of the known sizes is logged as VeryLarge.
        if ((setting != null) && setting.id.equals("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430")) {
            String fontSize = setting.getString();
            if (fontSize.equals(GenreSettings.VERY_SMALL_FONT)) {
                FlurryStat.SettingChange("SettingsFontSizeChange", "VerySmall");
            } else if (fontSize.equals(GenreSettings.SMALL_FONT)) {
                FlurryStat.SettingChange("SettingsFontSizeChange", "Small");
            } else if (fontSize.equals(GenreSettings.MEDIUM_FONT)) {
                FlurryStat.SettingChange("SettingsFontSizeChange", "Medium");
            } else if (fontSize.equals(GenreSettings.LARGE_FONT)) {
                FlurryStat.SettingChange("SettingsFontSizeChange", "Large");
            } else {
                FlurryStat.SettingChange("SettingsFontSizeChange", "VeryLarge");
            }
        }


        // Image and video quality log Medium for any value that is neither LOW nor HIGH.
        if ((setting != null)
                && setting.id
                .equals("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0439")) {
            String quality = setting.getString();
            if (quality.equals(GenreSettings.LOW)) {
                FlurryStat.SettingChange("SettingsPhotoQualityChange", "Low");
            } else if (quality.equals(GenreSettings.HIGH)) {
                FlurryStat.SettingChange("SettingsPhotoQualityChange", "High");
            } else {
                FlurryStat.SettingChange("SettingsPhotoQualityChange", "Medium");
            }
        }

        if ((setting != null)
                && setting.id
                .equals("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e")) {
            String quality = setting.getString();
            if (quality.equals(GenreSettings.LOW)) {
                FlurryStat.SettingChange("SettingsVideoQualityChange", "Low");
            } else if (quality.equals(GenreSettings.HIGH)) {
                FlurryStat.SettingChange("SettingsVideoQualityChange", "High");
            } else {
                FlurryStat.SettingChange("SettingsVideoQualityChange", "Medium");
            }
        }
        SettingHelper.Event(GenreSettings.EVENT_SETTING_CHANGED, setting);
    }

    public DataGallery GetCurrentGallery() {
        return dataGallery;
    }

    public void SetCurrentGallery(DataGallery dataGallery) {
        this.dataGallery = dataGallery;
    }

    public DataHandshake GetHandshake() {
        return dataHandshake;
    }

    /**
     * Creates a named settings genre on demand, so the settings readers below work even before
     * ApplyHandshake has run.
     */
    public GenreSettings GetSettings() {
        if (genreSettings == null) {
            genreSettings = new GenreSettings(1);
            genreSettings.SetName(GenreSettings.NAME);
        }
        return genreSettings;
    }

    /**
     * Adjusts the handshake in place before storing it: it can force the first banner on, strip
     * geo data, and make sure the first feed group is the home group.
     */
    public void SetHandshake(DataHandshake data) {
        this.dataHandshake = data;

        // Without banners, or with an empty banner list, the exception is printed and the
        // handshake is stored unchanged.
        if (IS_DEFAULTBANNER) {
            try {
                this.dataHandshake.banners.get(0).is_enabled = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!IS_GEO_ENABLED) {
            dataHandshake.removeGeo();
        }

        // If the first group is not the home group, a synthetic one is put in front. It has one
        // feed with GenreMyNews.ID, a fixed category id and a localized title. Missing or empty
        // feed_groups end in the catch and nothing is inserted.
        try {
            if (!data.feed_groups.get(0).title.equals(GenreMyNews.NAME())){
                DataHandshake.DataFeedGroup dfg = new DataHandshake.DataFeedGroup();
                dfg.title = GenreMyNews.NAME();
                dfg.feeds = new ArrayList<DataHandshake.DataFeed>();
                DataHandshake.DataFeed feed = new DataHandshake.DataFeed();
                feed.article_categories = new ArrayList<DataHandshake.DataArticleCatigory>();
                feed.article_categories.add(new DataHandshake.DataArticleCatigory() {
                    {
                        id = "4000000";
                    }
                });
                feed.id = GenreMyNews.ID;
                feed.title = Q.getStr(R.string.mynews);
                dfg.feeds.add(feed);
                data.feed_groups.add(0, dfg);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the vendor check for IsBlackberry fails, the current genre is a reporter feed
     * according to the handshake, and the reporter package is not installed. Any exception, such
     * as no handshake or no current genre, gives false.
     */
    public boolean IsYourepBanner() {
        boolean b;
        try {
            // The package lookup throws when the package is missing, and that sets youreppackage
            // to false.
            ReaderApplication.Self().getPackageManager().getPackageInfo(REPORTER_APPLICATION, PackageManager.GET_META_DATA);
            youreppackage = true;
        } catch (Exception e) {
            try {
                youreppackage = false;
            } catch (Exception exc) {
            }
        }
        try {
            b = ((Loader.Self() != null)
                    && !Loader.IsBlackberry()
                    && Loader.Self().GetHandshake().IsYouReporterFeed(Vova.GenresData.GetCurrentGenre().GetId())
                    && !youreppackage);
        } catch (Exception exc) {
            b = false;
        }
        return b;
    }

    public String getNumberUpdatedArticles() {
        return GenreSettings.AUTO;
    }

    /**
     * Writes the font size into the general settings group and saves it. A missing setting is
     * printed and ignored.
     */
    public void setFontSizeArticles(String size) {
        try {
            GetSettings().GetValue("\u041e\u0431\u0449\u0438\u0435",
                    "\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430").SetValue(size);
            GetSettings().Save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored size label to a text size, with phones one or more steps smaller. For
     * example, MEDIUM_FONT gives 17 on a phone and 18 otherwise. An unknown label or a read error
     * keeps 14.
     */
    public Integer getFontSizeArticles() {
        Integer sizeText = 14;

        try {
            String fontSize = (GetSettings().GetValue("\u041e\u0431\u0449\u0438\u0435",
                    "\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430").GetValue().toString());

            if (fontSize.equals(GenreSettings.VERY_SMALL_FONT)) {
                sizeText = Loader.IsPhone() ? 13 : 14;
            } else if (fontSize.equals(GenreSettings.SMALL_FONT)) {
                sizeText = Loader.IsPhone() ? 15 : 16;
            } else if (fontSize.equals(GenreSettings.MEDIUM_FONT)) {
                sizeText = Loader.IsPhone() ? 17 : 18;
            } else if (fontSize.equals(GenreSettings.LARGE_FONT)) {
                sizeText = Loader.IsPhone() ? 19 : 20;
            } else if (fontSize.equals(GenreSettings.VERY_LARGE_FONT)) {
                sizeText = Loader.IsPhone() ? 21 : 24;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizeText;
    }

    public String GetBannerClickUrl() {
        return dataHandshake.banner_click_url();
    }

    public String GetBannerSlot() {
        return dataHandshake.banner_slot_url();
    }

    /**
     * Boolean.parseBoolean gives false for anything other than "true", and a read error also gives
     * false.
     */
    public boolean IsHidePanel() {
        boolean res;

        try {
            res = Boolean
                    .parseBoolean(GetSettings()
                            .GetValue("\u041e\u0431\u0449\u0438\u0435",
                                    "\u0421\u043a\u0440\u044b\u0432\u0430\u0442\u044c \u0432\u0435\u0440\u0445\u043d\u044e\u044e \u043f\u0430\u043d\u0435\u043b\u044c").GetValue()
                            .toString());
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    public boolean IsAnimated() {
        return true;
    }

    /**
     * Images are hidden only when image quality is set to NO_DOWNLOAD. Read errors keep them
     * visible.
     */
    public boolean IsArticleImgVisible() {
        boolean res = true;

        try {
            String tmp = GetSettings().
                    GetValue("\u041c\u0443\u043b\u044c\u0442\u0438\u043c\u0435\u0434\u0438\u0430",
                            "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0439").GetValue().toString();

            if (tmp.equals(GenreSettings.NO_DOWNLOAD)) {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same parsing as IsHidePanel. An error is silently swallowed and returns false.
     */
    public boolean IsExitValid() {
        boolean res = false;
        try {
            res = Boolean
                    .parseBoolean(GetSettings()
                            .GetValue("\u041e\u0431\u0449\u0438\u0435",
                                    "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0432\u044b\u0445\u043e\u0434\u0430 \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f")
                            .GetValue().toString());
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Falls back to MEDIUM when the setting cannot be read. GetImageResolution does the same for
     * image quality.
     */
    public String GetVideoResolution() {
        String res;

        try {
            res = GetSettings().GetValue("\u041c\u0443\u043b\u044c\u0442\u0438\u043c\u0435\u0434\u0438\u0430",
                    "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e")
                    .GetValue().toString();
        } catch (Exception e) {
            res = GenreSettings.MEDIUM;
        }

        return res;
    }

    public String GetImageResolution() {
        String res;

        try {
            res = GetSettings().GetValue("\u041c\u0443\u043b\u044c\u0442\u0438\u043c\u0435\u0434\u0438\u0430",
                    "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0439").GetValue()
                    .toString();
        } catch (Exception e) {
            res = GenreSettings.MEDIUM;
        }

        return res;
    }

    public boolean GetIsBlackScreen() {
        return ProjectRelations.isBlackScreen();
    }

    /**
     * Two random longs are joined as decimal text, so the length varies and a minus sign can
     * appear in the middle, for example "-12" followed by "34" gives "-1234".
     */
    public static String GetRandomId() {
        Random rand = new Random();

        return "" + rand.nextLong() + rand.nextLong();
    }

    /**
     * Reads the whole asset into memory through 4 KB buffers and decodes it. An IOException
     * returns null, and BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap GetAssetsImage(String bitmapname) {
        Bitmap bitmap = null;
        byte[] mContent;
        try {
            BufferedInputStream mStreamIn = new BufferedInputStream(ReaderApplication
                    .Self().getAssets().open(bitmapname), 4096); // 4k buffer
            ByteArrayOutputStream mByteTemp = new ByteArrayOutputStream();
            BufferedOutputStream mStreamOut = new BufferedOutputStream(
                    mByteTemp, 4096); // 4k buffer
            HttpJob.IoUtils.copy(mStreamIn, mStreamOut);
            mStreamOut.flush();
            mContent = mByteTemp.toByteArray();
            mStreamOut.close();
            mByteTemp.close();
            mStreamIn.close();
            bitmap = BitmapFactory.decodeByteArray(mContent, 0, mContent.length);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Appends without checking for an existing entry; ContainFavorite does that check by id. The
     * list is saved right after the analytics calls.
     */
    public void SaveToFavorites(Context context, DataArticle currentData) {
        GetFavorites().add(currentData);

        FlurryStat.ArticleAddToFavorites(currentData.title);

        TagM.EventFavourite();

        FAVORITES.Save();
    }

    public boolean ContainFavorite(DataArticle currentData) {
        ArrayList<DataArticle> d = GetFavorites();

        for (DataArticle a : d) {
            if (a.id.equals(currentData.id))
                return true;
        }

        return false;
    }

    /**
     * Never returns null, but when the store has no list the caller gets a new empty list that is
     * not kept.
     */
    public ArrayList<DataArticle> GetFavorites() {
        ArrayList<DataArticle> l = FAVORITES.Get();

        if (l == null) {
            l = new ArrayList<DataArticle>();
        }

        return l;
    }

    /**
     * Removes only the first entry with a matching id, then saves. The removal analytics event is
     * logged even when no entry matched.
     */
    public void DeleteFromFavorites(Context context, DataArticle currentData) {
        ArrayList<DataArticle> d = GetFavorites();

        for (AbstractData a : d) {
            if (a.getId().equals(currentData.getId())) {
                GetFavorites().remove(a);
                break;
            }
        }

        FAVORITES.Save();

        FlurryStat.ArticleRemoveFromFavorites(currentData.title);
    }

    /**
     * Resets the app to defaults. A background task wipes the database apart from the tables named
     * in the dump, while the UI thread clears images, the current genre and settings, drops the
     * singleton and closes both activities.
     */
    public void SetDefault() {
        GenreArticle.IsFullupdating = false;

        ThreadTransanction.execute("clear db", new ThreadTransanction.ThreadRunnable<Object>() {
            @Override
            public Object run() {
                // The tables named here, including handshake, base_version, country, widget and
                // the vendor table, are added to the dump before db.clear(), and dump.save() runs
                // only after it, so these steps must keep this order.
                Vova.DB.DBDump dump = new Vova.DB.DBDump();
                dump.add("handshake");
                dump.add("base_version");
                dump.add("country");
                dump.add("widget");
                dump.add(Loader.VENDOR_NAME);

                Vova.DbOpenHelper db = new Vova.DbOpenHelper(ReaderApplication.Self(), false);
                db.clear();

                dump.save();

                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {
                // resume services
                WidgetProvider.IsUpdateActivityMain = false;
                // Runs once the wipe is done, so the widget update sees the cleared database.
                WidgetProvider.Update();
            }
        });

        Vova.ImageHelper.ClearAll();

        Vova.GenresData.SetCurrentGenre(null);

        GetSettings().SetDefault();

        // After this, Self() builds a new mini-mode loader on its next call.
        Clean();

        // Either activity may not exist, so each finish call is wrapped on its own.
        try {
            ActivityContent.Self().finish();
        } catch (Exception e) {
        }

        try {
            ActivityMain.Self().finish();
        } catch (Exception e) {
        }
    }

    /**
     * Closes both activities through Vova, drops the singleton, then shuts down Vova itself.
     */
    @Override
    public void Close() {
        Vova.Close(ActivityContent.Self());
        Vova.Close(ActivityMain.Self());

        self = null;

        Vova.Close();
    }

    /**
     * Writes a fixed marker only when external storage is mounted. Any IOException is swallowed,
     * so the first-launch event can fire again on the next start.
     */
    public static void writeFirst() {
        String fileContents = "213";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                new File(first_folder).mkdir();
                File file = new File(first_folder + first_file);
                if (file != null) {
                    file.createNewFile();
                    Writer output = new BufferedWriter(new FileWriter(file),
                            1024);
                    output.write(fileContents);
                    output.close();
                }
            } catch (IOException e1) {
            }
        }
    }

    /**
     * When storage is not mounted, it returns the same marker that writeFirst writes, so the
     * launch is treated as not the first. A missing file throws an IOException and returns the
     * empty string.
     */
    public static String readFirst() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return "213";
        } else {
            String result = "";
            BufferedReader in = null;
            try {
                File file = new File(first_folder + first_file);
                in = new BufferedReader(new FileReader(file));
                result += in.readLine();
                return result;
            } catch (IOException e) {
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * mkdir creates only the last folder level. The value is written as a single line and the
     * writer is closed even when the write fails.
     */
    public static void writeStringAsFile(String fileContents) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                new File(v_folder).mkdir();
                File file = new File(v_folder + v_file);
                if (file != null) {
                    file.createNewFile();
                    Writer output = new BufferedWriter(new FileWriter(file),
                            1024);
                    try {
                        output.write(fileContents);
                    } finally {
                        output.close();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns only the first line of the vendor file. An unmounted card or a missing file gives
     * the empty string, which GetVendor treats as no stored vendor.
     */
    public static String readStringAsFile() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return "";
        } else {
            String result = "";
            BufferedReader in = null;
            try {
                File file = new File(v_folder + v_file);
                in = new BufferedReader(new FileReader(file));
                result += in.readLine();
                return result;
            } catch (IOException e) {
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Calls Self(), which can start a mini-mode loader. A null genre or handshake gives false.
     */
    public static boolean IsCurrentReporter() {
        boolean b = false;
        try {
            if ((Vova.GenresData.GetCurrentGenre() != null)
                    && (Self().GetHandshake() != null)
                    && Self().GetHandshake().IsYouReporterFeed(Vova.GenresData.GetCurrentGenre().GetId())) {
                b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;

    }

    public LoaderHandshake GetHandshakeLoader() {
        return loaderHandshake;
    }

    /**
     * Shortcut that may start the loader through Self() and can return null if no valid handshake
     * was applied.
     */
    public static DataHandshake Handshake() {
        return Self().GetHandshake();
    }

    /**
     * Writes no state, and readExternal reads none, so a deserialized Loader holds only its field
     * initializer values.
     */
    @Override
    public void writeExternal(ObjectOutput arg0) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput arg0) throws IOException,
            ClassNotFoundException {
    }

}
