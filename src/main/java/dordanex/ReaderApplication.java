/*
 * Application subclass that sets up shared state at start and reacts to language changes. onCreate
 * sets flags on shared helpers, the process-wide HTTP user agent, the banner and ad manager, and
 * the shared placeholder bitmap. onConfigurationChanged compares the current language with the one
 * stored in the SETTINGS preferences. When none is stored or it differs, it stores the new
 * language, refreshes the localized genre names, reloads the loader settings on the single
 * background thread of ThreadTransanction, and finishes the current content activity.
 */
package dordanex;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import ru.adcamp.ads.AdsManager;
import ru.belrolia.reader3.common.Banner;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreFav;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.ixviria.main.ImageHelp;
import ru.ixviria.main.VovaBanana;
import ru.ixviria.ui.Const;

import ua.com.belrolia.R;

public class ReaderApplication extends ru.ixviria.main.ReaderApplication {

    static String SETTINGS = "SETTINGS";
    static String LOCALE_NAME = "LOCALE";


    public static boolean IS_LOCALE_UPDATE = false;

    String app = "YOUR_ADCAMP_APP_ID";
    String secret = "YOUR_ADCAMP_SECRET";

    @Override
    public void onCreate()
    {
        super.onCreate();
        VovaBanana.VERSION = 1;


        // The http.agent system property is the default User-Agent of HttpURLConnection requests
        // for the whole process.
        System.setProperty("http.agent", Vova.Utils.getUserAgent());
        ImageHelp.IS_NEED_VALIDALL = false;

		Banner.init();

		AdsManager.getInstance().initialize(this, app, secret, true, 4);


        // Decoded once at start-up and shared through Const.PLACEHOLDER.
        Const.PLACEHOLDER = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_ria);

    }
    static boolean STARTED = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {

            // Set on every configuration change, before the language check, so it is also true
            // after a change that leaves the language alone, such as a rotation.
            IS_LOCALE_UPDATE = true;
            // The language compared is taken from the base context's resources; the language in
            // newConfig is only logged.
            String newLang = getBaseContext().getResources().getConfiguration().locale.getLanguage();
            ThreadTransanction.BAssert.log("onConfigurationChanged app " + newConfig.locale.getLanguage());
            SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
 
            String lang = settings.getString(LOCALE_NAME, null);
            // True when no language is stored or the stored one differs from newLang; stored "ru"
            // with new "uk" gives true, stored "ru" with new "ru" gives false.
            if (lang != null ? ((lang == null || lang.equals(newLang)) ? false : true ): true) {
 
                // Stores the language first: the next change is compared with it, and UpdateNames
                // reads it for the language of the section settings.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(LOCALE_NAME, newLang);
                editor.commit();

                GenreFav.NAME = Q.getStr(R.string.favorites);
                GenreSettings.UpdateNames();
                // The reload runs on the one low-priority thread behind execute(name, runnable),
                // and result() is empty, so nothing runs on the UI thread afterwards.
                ThreadTransanction.execute("locate changed", new ThreadTransanction.ThreadRunnable<Object>() {
                    @Override
                    public void result(ThreadTransanction.ThreadStatus aStatus, Object aR) {
 
                    }

                    @Override
                    public Object run() {
                        Loader.Self().GetSettings().Reload();
                        return null;
                    }
                });
                // With no content activity open, only the names and settings are updated.
                if (ActivityContent.Self() != null) ActivityContent.Self().finish();
            }
        } catch (Exception ex) {
            // A failure is only printed; STARTED and the superclass call below still run.
            ex.printStackTrace();
        }
        // Set after every configuration change, whether or not the language changed or an
        // exception was caught.
        STARTED = true;
        super.onConfigurationChanged(newConfig);
    }
}
