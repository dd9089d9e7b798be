package ru.belrolia.reader3.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;

import ru.belrolia.reader3.common.Loader;

public class TagM {
  public static class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    /**
     * Utility class; don't instantiate.
     */
    private ContainerHolderSingleton() {}

    public static ContainerHolder getContainerHolder() {
      return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder c) {
      containerHolder = c;
    }
  }

  public static void init(Context self) {
  }

  public static DataLayer DataLayer() {
    return TagManager.getInstance(ReaderApplication.Self())
        .getDataLayer();
  }

  // name_and_pairs[0] is the event name, followed by key/value pairs
  public static void Event(String... name_and_pairs) {
    // name_and_pairs[0] is read before the try, so a call with no arguments throws to the caller. The log
    // shows the event name and, if present, the first value.
    ThreadTransanction.BAssert.log("gaevent " + name_and_pairs[0] + (name_and_pairs.length > 2 ? (" " + name_and_pairs[2]) : ""));
    try {
      DataLayer dl = DataLayer();
      HashMap<String, Object> params = new HashMap<String, Object>();

      // Pairs start at index 1, and a trailing key without a value is dropped. Example: ("e", "k",
      // "v", "x") pushes {k=v} under event e.
      for (int ii = 1; ii + 1 < name_and_pairs.length; ii += 2)
        params.put(name_and_pairs[ii], name_and_pairs[ii + 1]);

      dl.pushEvent(name_and_pairs[0], params);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void EventSearch(String query) {
    Event("Search", "query", query);
  }

  public static void EventFavourite() {
    //{event(articleFavourite,articleStarred,starredOK)}
    Event("articleFavourite", "articleStarred", "starredOK");

  }

  public static void EventShare(String s) {
    //{event(articleShare, shareTarget, target)}
    Event("articleShare", "shareTarget", s);
  }

  public static void EventArticleEnd(String s) {
    //{event(articleEnd, tillTheEnd, articleendOk}, один раз на статью
    if (s == null) return;
    // Sends articleEnd once per id: the id is added to READED and saved after the push. A null id
    // sends nothing.
    if (TagHelper.READED.Get().contains(s)) return;
    Event("articleEnd", "tillTheEnd", "articleendOk");
    TagHelper.READED.Get().add(s);
    TagHelper.READED.Save();
  }

  public static void EventFirstLaunch() {
    //{event(firstLaunch, firstLaunchDate, FD}
    //- FD - текущая дата в формате YYYYMMDD
    SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
    // Nothing here limits this to one call. The date is eight digits (year, month, day) in the
    // default time zone.
    Event("firstLaunch", "firstLaunchDate", dt.format(new java.util.Date()));
  }

  public static void EventVideoPlayer() {
    // Старт воспроизведения ролика в плеере
    //{event(videoPlayer, videoStart, videostartOK)}
    Event("videoPlayer", "videoStart", "videostartOK");
  }
  public static void EventVideoPlayerEnd() {
    // Стоп воспроизведения ролика в плеере
    //{event(videoPlayer, videoEnd, videoendOK}

    Event("videoPlayer", "videoEnd", "videoendOK");
  }

  public static void EventViktorinaRating(String comment, String value) {
    //{event(viktorinaRating, rating, comment / value)}

    Event("viktorinaRating", "rating", comment + " / " + value);
  }

  public static void EventOpenScreen(String n) {
    //{event(openScreen, screenName, n, appLanguage, язык ленты}

    Event("openScreen", "screenName", n, "appLanguage", Loader.getFeedLang());
  }
}
