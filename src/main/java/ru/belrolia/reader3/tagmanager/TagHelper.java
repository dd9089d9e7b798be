/*
 * Declares a persisted string list setting, which TagM uses to report each article's end once.
 */
package ru.belrolia.reader3.tagmanager;

import ru.ixviria.main.SettingHelper;

public class TagHelper  {
    public static Integer SETTING_READED = 819501222;

    public static SettingHelper.SettingArray<String> READED =
            new SettingHelper.SettingArray<String>(SETTING_READED, String.class);

}
