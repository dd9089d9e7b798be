/*
 * Holds app-wide integer codes and persistent setting wrappers. The first group of codes are keys
 * handed to the SettingHelper wrappers below, the second are event and request codes, and every
 * value in the class is distinct. Each wrapper is a static field built once at class load from its
 * key, so other code reads and writes settings through these shared instances.
 */
package ru.belrolia.reader3.common;

import java.util.HashMap;

import ru.belrolia.reader3.data.DataFetchedBanner;
import ru.ixviria.main.SettingHelper;

/**
 * Silences the unchecked conversion from the raw SettingSingle constructions assigned to typed
 * fields below.
 */
@SuppressWarnings("unchecked")
public class S {

    // block
    public static final Integer SETTING_QUERIES = 1020;
    public static final Integer SETTING_FIRST = 1021;
    public static final Integer SETTING_FIRST_ONE = 1022;
    public static final Integer SETTING_BANNER_FETCH = 10230;
    public static final Integer SETTING_FULLBAN_LAST = 10243;
    public static final Integer SETTING_FULLBAN_COUNT = 10253;

    public static final Integer SETTING_GEO_LIST_REQUESTS = 1026;
    public static final Integer SETTING_IS_SB_SPLASH = 1027;

    // event
    public static final Integer EVENT_HANDSHAKE_UPDATE = 1030;
    /**
     * Popup codes pair up as 107x on, 108x back-on and 109x off, with last digit 0 for the
     * MAINPAGES variant and 1 for the ONE variant.
     */
    public static final Integer EVENT_HANDSHAKE_APPLY = 1031;
    public static final Integer EVENT_HANDSHAKE_ERROR = 1040;
    public static final Integer EVENT_CHANGE_LANG = 1050;
    public static final Integer EVENT_REFRESH_INTERFACE = 1060;
    public static final Integer EVENT_MAINPAGES_POPUP_ON = 1070;
    public static final Integer EVENT_MAINPAGES_BACK_POPUP_ON = 1080;
    public static final Integer EVENT_MAINPAGES_POPUP_OFF = 1090;
    public static final Integer EVENT_ONE_POPUP_ON = 1071;
    public static final Integer EVENT_ONE_BACK_POPUP_ON = 1081;
    public static final Integer EVENT_ONE_POPUP_OFF = 1091;

    /**
     * Request codes and the later events continue from 2000, clear of the block above.
     */
    public static final Integer REQUEST_MAINPAGES_BACK = 2000;
    public static final Integer REQUEST_ONE_BACK = 2001;

    public static final Integer EVENT_STYLE_PREPARED = 2002;
    public static final Integer EVENT_STYLE_ERROR = 2003;
    public static final Integer EVENT_STYLE_INVALID_TOKEN = 2004;
    public static final Integer EVENT_BANNER_FETCHED = 2005;
    public static final Integer EVENT_BANNER_FETCHED_NULL = 2006;
    public static final Integer EVENT_GEO_REQUEST_SUCCESS = 2007;

    // value saver

    public static SettingHelper.SettingArray<String> QUERIES = new SettingHelper.SettingArray<String>(SETTING_QUERIES, String.class);
    /**
     * Raw constructor: the compiler does not check the second argument's type against Boolean, and
     * the class-level suppression hides the warning.
     */
    public static SettingHelper.SettingSingle<Boolean> FIRST = new SettingHelper.SettingSingle(SETTING_FIRST, true);
    public static SettingHelper.SettingSingle<Boolean> FIRST_ONE = new SettingHelper.SettingSingle(SETTING_FIRST_ONE, true);
    public static SettingHelper.SettingSingle<Boolean> IS_SB_SPLASH = new SettingHelper.SettingSingle(SETTING_IS_SB_SPLASH, false);

    /**
     * Each map field gets its own new HashMap, so the three settings never share a default
     * instance.
     */
    public static SettingHelper.SettingSingle<HashMap<String,DataFetchedBanner>> BANNER_FETCH = new SettingHelper.SettingSingle(SETTING_BANNER_FETCH, new HashMap<String,DataFetchedBanner>());
    public static SettingHelper.SettingSingle<HashMap<String,Long>> FULLBAN_LAST = new SettingHelper.SettingSingle(SETTING_FULLBAN_LAST, new HashMap<String,Long>());
    public static SettingHelper.SettingSingle<HashMap<String,Integer>> FULLBAN_COUNT = new SettingHelper.SettingSingle(SETTING_FULLBAN_COUNT, new HashMap<String,Integer>());

    public static SettingHelper.SettingArray<String> GEO_LIST_REQUESTS = new SettingHelper.SettingArray<String>(SETTING_GEO_LIST_REQUESTS, String.class);

}
