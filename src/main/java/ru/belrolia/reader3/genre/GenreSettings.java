/*
 * Builds, caches, persists and renders the app's settings screen as a tree of groups, each holding
 * DataSetting rows. GetUpdateArray is the core: it reads the stored tree from LIST, lays out a
 * fixed group order, and fills each group by merging stored values with defaults and with the feed
 * list from the handshake. The merged tree is cached in listarch and written back through Save.
 * Save also runs when the screen is left. Static helpers such as IsBlack and GetNotification read
 * single values through the shared Self instance. UpdateNames must run before building so that
 * labels, selector option strings and the per-language group ids are current.
 */
package ru.belrolia.reader3.genre;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drawables.TitleDrawable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;

import dordanex.AbstractGenre;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.content.ContentInfo;
import ru.belrolia.reader3.content.ContentSettings;
import ru.belrolia.reader3.content.ContentUser;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataHandshake.DataFeed;
import ru.belrolia.reader3.data.DataHandshake.DataFeedGroup;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.data.DataSettingGroup.DataSetting;
import ru.belrolia.reader3.data.DataSettingGroup.DataSetting.IBoolean;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

public class GenreSettings extends AbstractGenre<DataSettingGroup> implements Vova.IClosable, Serializable, Externalizable
 {    
	/**
	 * Returns the instance registered by the int constructor. When none exists yet, it builds one
	 * through that constructor, which stores itself in Self.
	 */
	public static GenreSettings Self()
	{
		return Self == null ? Self==null?new GenreSettings(1):Self:Self;
	}
	
    private static final long serialVersionUID = -4280436652343981545L;
	
    /**
     * Set only by the int constructor. The no-arg constructor, which Externalizable
     * deserialization also uses, leaves it untouched.
     */
    static GenreSettings Self;
    public static String NAME = Q.getStr(R.string.settings);
    
    static String STRING_SHARED_PREFERENCES = "SETTINGS";
    static String STRING_SHARED_LANGUAGE= "LOCALE";
    
    static String GROUP_NET = "Общие";
    static String GROUP_NEWS = "Рубрики";
    static String GROUP_MEDIA = "Мультимедиа";
    static String GROUP_MY_NEWS = "Мои новости";
    static String GROUP_DOWNLOAD = "Функция \"Обновить всё\"";
    public static String GROUP_USER = "Соглашение";
    public static String GROUP_ABOUT = "О программе";
    static String GROUP_DEFAULT = "Сброс настроек";

    public static String ID_NEWS = "Рубрики";
    public static String ID_DOWNLOAD = "Функция \"Обновить всё\"";
    public static final String ID_MY_NEWS = "Мои новости";
    public static final String ID_MY_NEWS_COUNT = "Количество статей";
    public static final String ID_ABOUT = "О программе";
    public static final String ID_DEFAULT = "Сброс настроек";
    public static final String ID_USER = "Соглашение";
    public static final String ID_NOTIFICATIONS = "Уведомления_";
    public static final String ID_NOTIFICATIONS_FLASH = "Молния";
    public static final String SETTING_NOTIFICATIONS_FLASH = "Срочные новости";
    public static final String ID_DOWNLOAD_BIGPICTURE = "Полноэкранные изображения";
    public static final String ID_DOWNLOAD_COUNT = "Количество статей в рубрике";
    public static final String ID_UPDATE_ON_FEED_OPEN = "Обновление при входе в рубрику";
    public static final String ID_HIDE_CONTENTPANEL = "Скрывать верхнюю панель";
    public static final String ID_FONT = "Размер шрифта";
    public static final String ID_BLACKSCREEN = "Черная тема";
    public static final String ID_VALIDATIONEXIT = "Подтверждение выхода из приложения";
    public static final String ID_MEDIA = "Мультимедиа";
    public static final String ID_VIDEORES = "Качество видео";
    public static final String ID_IMAGERES = "Качество изображений";
    public static final String ID_NET = "Общие";
    
    public static final Integer EVENT_SETTING_CHANGED = Integer.valueOf(91343);
    
    static final String ID_REGION = "Регион";
    
    static final String ID_NEWS_ = "Рубрики__";
    static final String ID_DOWNLOAD_ = "Функция \"Обновить всё\"";
    
    static final String UPD_30m = "30 минут";
    static final String UPD_1h = "1 час";
    static final String UPD_2h = "2 часа";
    static final String UPD_3h = "3 часа";
    
	//settings
    static String SETTING_VIDEORES = "Качество видео";
    static String SETTING_IMAGERES = "Качество изображений";
    static String SETTING_HIDE_CONTENTPANEL = "Скрывать верхнюю панель";
    static String SETTING_UPDATE_ON_FEED_OPEN = "Обновление при входе в рубрику";
    static String SETTING_DOWNLOAD_FEEDS = "Задать скачиваемые рубрики";
    static String SETTING_DOWNLOAD_COUNT = "Количество статей в рубрике";
    static String SETTING_MYNEWS_COUNT = "Кол-во статей в рубрике";
    static String SETTING_DOWNLOAD_BIGPICTURE = "Полноэкранные изображения";
    static String SETTING_FONT = "Размер шрифта";
    static String SETTING_BLACKSCREEN = "Черная тема";
    static String SETTING_NOTIFICATIONS = "Уведомления";
    static String SETTING_VALIDATIONEXIT = "Подтверждение выхода из приложения";
    
    public static String LOW = "Низкое";
    public static String MEDIUM = "Среднее";
    public static String HIGH = "Высокое";
    
    public static String ru_2 = Q.getStr(R.string.russian);
    public static String en = Q.getStr(R.string.english);
    public static String fr = Q.getStr(R.string.french);
    public static String es = Q.getStr(R.string.spanish);
    public static String de = Q.getStr(R.string.german);
    
    public static String VERY_SMALL_FONT = "Среднее";
    public static String SMALL_FONT = "Среднее";
    public static String MEDIUM_FONT = "Среднее";
    public static String LARGE_FONT = "Высокое";
    public static String VERY_LARGE_FONT = "Высокое";
    
    public static String NOTIFY_OFF = "Выключено";
    public static String NOTIFY_FLASH = "Срочно";
    public static String NOTIFY_DEFAULT = "Важно";
    
    public static String AUTO = "Автоматически";
    public static String NO_DOWNLOAD = "Не скачивать";
    
    @Override
	public Class getParameterClass()
	{
    	return DataSettingGroup.class; 	
	}
	   
	@Override
	public String GetName() 
	{
		return NAME;
	}
    
    /**
     * Replaces the literal defaults with values read through Q.getStr. Selector option labels
     * (LOW, MEDIUM, HIGH, the font sizes, NO_DOWNLOAD) become part of the stored type strings. A
     * selector saved under other labels therefore fails Valid during the next build and is reset
     * to its default.
     */
    public static void UpdateNames()
    {
    	NAME = Q.getStr(R.string.settings);
    	GROUP_NET = Q.getStr(R.string.group_net);
    	GROUP_NEWS = Q.getStr(R.string.group_news);
    	GROUP_MEDIA = Q.getStr(R.string.group_media);
    	GROUP_DOWNLOAD = Q.getStr(R.string.group_download);
    	GROUP_USER = Q.getStr(R.string.group_user);
    	GROUP_ABOUT = Q.getStr(R.string.group_about);
    	GROUP_DEFAULT = Q.getStr(R.string.group_default);
    	
    	SETTING_DOWNLOAD_BIGPICTURE = Q.getStr(R.string.setting_download_bigpicture);
    	SETTING_DOWNLOAD_COUNT = Q.getStr(R.string.setting_download_count);
    	SETTING_DOWNLOAD_FEEDS = Q.getStr(R.string.setting_download_feeds);
    	SETTING_UPDATE_ON_FEED_OPEN = Q.getStr(R.string.setting_update_on_feed_open);
    	SETTING_HIDE_CONTENTPANEL = Q.getStr(R.string.setting_hide_top_bar);
    	SETTING_FONT = Q.getStr(R.string.setting_font);
    	SETTING_BLACKSCREEN = Q.getStr(R.string.setting_blackscreen);
    	SETTING_VALIDATIONEXIT = Q.getStr(R.string.setting_validationexit);
    	
    	SETTING_VIDEORES = Q.getStr(R.string.setting_videores);
		SETTING_IMAGERES = Q.getStr(R.string.setting_imageres);
		
		LOW = Q.getStr(R.string.setting_low);
		MEDIUM = Q.getStr(R.string.setting_medium);
		HIGH = Q.getStr(R.string.setting_high);
		
		AUTO = Q.getStr(R.string.setting_auto);
		NO_DOWNLOAD = Q.getStr(R.string.setting_not_dowload);
		
		VERY_SMALL_FONT = Q.getStr(R.string.setting_font_very_small);
		SMALL_FONT = Q.getStr(R.string.setting_font_small);
		MEDIUM_FONT = Q.getStr(R.string.setting_font_medium);
		LARGE_FONT = Q.getStr(R.string.setting_font_high);
		VERY_LARGE_FONT = Q.getStr(R.string.setting_font_very_high);
		
		NOTIFY_OFF = Q.getStr(R.string.setting_push_0);
		NOTIFY_FLASH = Q.getStr(R.string.setting_push_1);
	    NOTIFY_DEFAULT = Q.getStr(R.string.setting_push_3);
    	
    	ru_2 = Q.getStr(R.string.russian);
        en = Q.getStr(R.string.english);
        fr = Q.getStr(R.string.french);
        es = Q.getStr(R.string.spanish);
        de = Q.getStr(R.string.german);
		
		// The language saved under LOCALE in the SETTINGS preferences wins; the device locale is
		// used only when nothing is saved.
		String str_curlang = ReaderApplication.Self().getResources().getConfiguration().locale.getLanguage();
		SharedPreferences sp = ReaderApplication.Self().getSharedPreferences(STRING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String lang_shared = sp.getString(STRING_SHARED_LANGUAGE, str_curlang);
		
		// The rubric and update-all group ids carry the language. For "en" they become
		// "Рубрики__en" and "Функция \"Обновить всё\"en". A tree stored under another language
		// then matches no group, so those groups are rebuilt from defaults.
		ID_NEWS = "Рубрики" + "__" + lang_shared;
		ID_DOWNLOAD = "Функция \"Обновить всё\"" + lang_shared;
    }
    
    /**
     * Runs after the static field initializers above it, so the literal strings are overwritten as
     * soon as the class loads.
     */
    static
    {
    	UpdateNames();
    }
    
    /**
     * Cached merged tree built by GetUpdateArray. Null means it has not been built yet or was
     * dropped by ClearCache, Reload, SetDefault or Close.
     */
    ArrayList<DataSettingGroup> listarch;
    
    Integer SETTING_LIST = 98162949;
    /**
     * Persistent copy of the tree. GetDatas reads it, Save writes it, and GetUpdateArray sets its
     * delay before the first read.
     */
    SettingHelper.SettingSingleDelayed<ArrayList<DataSettingGroup>> LIST = new SettingHelper.SettingSingleDelayed<ArrayList<DataSettingGroup>>(SETTING_LIST);    
    
	public GenreSettings() 
	{
		super("settings", "", "", null, false);    
	}
    
	@Override
	public void ClearCache() {
		listarch = null;
		LIST.Clear();
		super.ClearCache();
	}

	/**
	 * The int argument is ignored; this overload exists to register the new instance as Self.
	 */
	public GenreSettings(int s)
    {
		super("settings", "", "", null, false);    	
		Self = this;
    }
    
    /**
     * Writes only a tree that has been built; with no tree, nothing stored is touched.
     */
    public void Save()
    {
    	if (listarch!=null)
    		LIST.Save(listarch);
    }
    
	@Override
	public void OnExitContent() {
		Save();
	}

	@Override
	public View GetContent(Context context, DataSettingGroup data) 
	{
		View view;
		if (data.getId().equals(this.ID_ABOUT))
			view = new ContentInfo(context);
		else
			if (data.getId().equals(this.ID_USER))
				view = new ContentUser(context); 
			else
				view = new ContentSettings(context, data);
		
		return view;
	}

	
	@Override
	public View GetItem(Context context, View convertView, final DataSettingGroup data) 
	{
	    	View view = GetInflater(context).inflate(R.layout.article_settinggroup, null);	    	
	    	
	    	// Only the reset group reacts to a tap. It asks for confirmation unless the main
	    	// activity is showing its menu, and on yes it resets through Loader.
	    	if (data.getId().equals(this.ID_DEFAULT))
	    	{
	    		view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (!ActivityMain.Self().IsMenuView())
							new AlertDialog.Builder(ActivityMain.Self())
							.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(Q.getStr(R.string.reset_title))
									.setMessage(Q.getStr(R.string.reset_question))
										.setPositiveButton(Q.getStr(R.string.yes), new AlertDialog.OnClickListener() 
										{
											public void onClick(DialogInterface dialog,int whichButton) 
											{
												if (Loader.Self()!=null)
													Loader.Self().SetDefault();
											}
										})
											.setNegativeButton(Q.getStr(R.string.no), null)
												.show();
					}
				});
	    	}
	    	ViewHolder holder = new ViewHolder();
	    	holder.text = (TextView) view.findViewById(R.id.textView_settinggroupname);
	    	holder.desc = (TextView) view.findViewById(R.id.textView_settinggroupvalue);
	    	holder.read = (RelativeLayout)view.findViewById(R.id.frame_article_readon);

				Resources res = ReaderApplication.Self().getResources();
			// In the black theme, every row uses the same fixed colours.
			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) 
			{
				holder.text.setTextColor(context.getResources().getColor(R.color.text_for_black));
				holder.read.setBackgroundColor(context.getResources().getColor(R.color.readframe_black));
			}
			else
			{
				// Otherwise the row colour is blended from the foreground colour toward white by
				// the group's position in listarch. The blend reads listarch, so the tree must
				// already be built. For a red channel of 0, k = 2 and n = 8: 0 + 255 * 2 / 8 = 63,
				// since multiplication comes before integer division.
				int c = res.getColor(R.color.foreground);
				int k = listarch.indexOf(data);
				int n = listarch.size();
				
				int r = Color.red(c) + (255 - Color.red(c)) * k / n;
				int g = Color.green(c) + (255 - Color.green(c)) * k / n;
				int b = Color.blue(c) + (255 - Color.blue(c)) * k / n;
				
				c = Color.rgb(r, g, b);
				holder.read.setBackgroundColor(c);
			}
			holder.text.setTypeface(Loader.GetTypefaceText());
	    	// Only the notifications group shows a value line, taken from its stored checkbox. All
	    	// other groups get an empty description.
	    	if (data.id.equals(this.ID_NOTIFICATIONS))
	    	{
	    		boolean notifications = GetValue(ID_NOTIFICATIONS, ID_NOTIFICATIONS).getBoolean();
	    		holder.desc.setText(notifications ? "Вкл." : "Выкл.");    		
	    	}
	    	else
	    		holder.desc.setText("");
	    
			view.setTag(holder);
						
			holder.text.setText(data.name);
			
			view.setBackgroundDrawable(new TitleDrawable());
		return view;
	}
	
	/**
	 * IsLoaded builds the tree when needed. The lookup then returns null when the group or setting
	 * is absent, or when the setting's value or type is null.
	 */
	public DataSetting GetValue(String id, String val)
	{
		if (IsLoaded())
			return GetValue(GetUpdateArray(), id, val);
		return null;
	}
	
	public DataSettingGroup GetGroup(String id)
	{
		return GetGroup(GetUpdateArray(), id);
	}
	/**
	 * Returns the first group whose id matches. A null list throws inside the loop; the exception
	 * is printed and null is returned.
	 */
	public DataSettingGroup GetGroup(ArrayList<DataSettingGroup> list, String id)
	{
		boolean t = IsLoaded();
		try
		{
			if (t)
				for (DataSettingGroup g : list)
					if (g.getId()!=null && g.getId().equals(id))
						return g;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Scans every group with the requested id and returns the first setting that matches and has
	 * both a value and a type. The inner catch lets a group with a broken settings list be skipped
	 * so the scan goes on. The outer catch turns a null list into a null result.
	 */
	private DataSetting GetValue(ArrayList<DataSettingGroup> list, String id, String val)
	{
		try
		{
			for (DataSettingGroup g : list)
				if (g.id!=null && g.id.equals(id))
				{
					try
					{
					for (DataSetting b : g.settings)
						if (b.id!=null && b.id.equals(val) && b.value!=null && b.type!=null)
								return b;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
		}
		catch (Exception w)
		{
			w.printStackTrace();
		}
		return null;
	}
	
	public void Reload()
	{
		// ClearCache already drops listarch; the following rebuild reads LIST afresh.
		ClearCache();
		listarch = null;
		GetUpdateArray();
	}
	
	/**
	 * True only when the setting exists and its type equals the given spec exactly. For example, a
	 * font setting stored as "selector|A|B" fails against a five-option spec and is replaced with
	 * the default.
	 */
	boolean Valid(DataSetting setting, String type)
	{
        boolean result = false;
        try
        {
		if (setting!=null)
			if (setting.type!=null)
			if (setting.type.equals(type))
				result = true;
        }
        catch (Exception w)
        {
        	
        }
		return result;
	}
	
	/**
	 * Never returns false. Its only effect is to build the tree when it is null or empty.
	 */
	public boolean IsLoaded() 
	{
		if (listarch==null || listarch.size()==0)
			GetUpdateArray();
		
		return true;
	}

	
	/**
	 * Returns the raw stored tree from LIST, not the merged one kept in listarch.
	 */
	@Override
	public ArrayList<DataSettingGroup> GetDatas() {
		
		return LIST.Get();
	}
	
	/**
	 * Set on the first failed build and never reset. After that, any failure in this instance
	 * returns an empty, uncached list without retrying.
	 */
	boolean is_tryagain = false;

	@Override
	public ArrayList<DataSettingGroup> GetUpdateArray() {
		
		// The cached tree is returned as is; rebuilding needs listarch to be cleared first.
		if (listarch!=null)
			return listarch;
		
		LIST.delay = 2000;
		
		try
		{
			ArrayList<DataSettingGroup> listarch_story = GetDatas();
			if (listarch_story==null)
				listarch_story = new ArrayList<DataSettingGroup>();
			
			// The group order fixed here is the list order, and GetItem uses that order for its
			// colour gradient. The rubrics group exists only when the handshake reports
			// customizable feeds. The user, about and reset groups stay without settings.
			listarch = new ArrayList<DataSettingGroup>();
			
			DataSettingGroup group;
			group = new DataSettingGroup(GenreSettings.ID_NET,  GenreSettings.GROUP_NET, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			
			if (Loader.Self().GetHandshake().IsContainCustomizable()) 
			{
				group = new DataSettingGroup(GenreSettings.ID_NEWS,  GenreSettings.GROUP_NEWS, "", new ArrayList<DataSetting>());
				listarch.add(group);
			}
			
			group = new DataSettingGroup(GenreSettings.ID_MEDIA,  GenreSettings.GROUP_MEDIA, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			// The "drag|1" descriptor is given only to the My News group, whose feed rows keep
			// their saved order.
			group = new DataSettingGroup(GenreSettings.ID_MY_NEWS,  GenreSettings.GROUP_MY_NEWS, "drag|1", new ArrayList<DataSetting>());
			listarch.add(group);
			
			group = new DataSettingGroup(GenreSettings.ID_NOTIFICATIONS,  GenreSettings.SETTING_NOTIFICATIONS, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			group = new DataSettingGroup(GenreSettings.ID_DOWNLOAD,  GenreSettings.GROUP_DOWNLOAD, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			group = new DataSettingGroup(GenreSettings.ID_USER,  GenreSettings.GROUP_USER, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			group = new DataSettingGroup(GenreSettings.ID_ABOUT,  GenreSettings.GROUP_ABOUT, "", new ArrayList<DataSetting>());
			listarch.add(group);

			group = new DataSettingGroup(GenreSettings.ID_DEFAULT,  GenreSettings.GROUP_DEFAULT, "", new ArrayList<DataSetting>());
			listarch.add(group);
			
			DataSetting s, s2, s4;
			
			DataSetting blackscreen, videores, imageres, hidecontentpanel, font;
			
			// Each group is filled from the stored tree. Stored values are reused, and every
			// reused setting gets its nam refreshed so labels follow the current language.
			for (DataSettingGroup g : listarch)
			{
				if (g.getId().equals(GenreSettings.ID_NET))
				{
					blackscreen = GetValue(listarch_story, GenreSettings.ID_NET, GenreSettings.ID_BLACKSCREEN);
					hidecontentpanel = GetValue(listarch_story, GenreSettings.ID_NET, GenreSettings.ID_HIDE_CONTENTPANEL);
					font = GetValue(listarch_story, GenreSettings.ID_NET, GenreSettings.ID_FONT);
					s4 = GetValue(listarch_story, GenreSettings.ID_NET, GenreSettings.ID_VALIDATIONEXIT); 
					s = GetValue(listarch_story, GenreSettings.ID_NET, GenreSettings.ID_UPDATE_ON_FEED_OPEN);					

					// The font spec lists all five labels, so a stored font whose labels differ is
					// reset. The default is medium on phones and large otherwise.
					String vid_spec = "selector|" + GenreSettings.VERY_SMALL_FONT 
							+ "|" + GenreSettings.SMALL_FONT + "|" + GenreSettings.MEDIUM_FONT
							+ "|" + GenreSettings.LARGE_FONT + "|" + GenreSettings.VERY_LARGE_FONT;
					if (!Valid(font, vid_spec))
					{
						if (Loader.IsPhone()) 
							font = new DataSetting(GenreSettings.ID_FONT, GenreSettings.SETTING_FONT, "", vid_spec, GenreSettings.MEDIUM_FONT);
						else
							font = new DataSetting(GenreSettings.ID_FONT, GenreSettings.SETTING_FONT, "", vid_spec, GenreSettings.LARGE_FONT);
					}
					font.nam = GenreSettings.SETTING_FONT;
					g.settings.add(font);
					
					// Checkbox settings are checked only for presence, not type. Stored rows
					// already have a value and a type, because GetValue returns only those. All of
					// them default to "false" except update-on-open, which defaults to "true".
					if (hidecontentpanel == null)
						hidecontentpanel = new DataSetting(GenreSettings.ID_HIDE_CONTENTPANEL, GenreSettings.SETTING_HIDE_CONTENTPANEL, "", "checkbox", "false");
					hidecontentpanel.nam = GenreSettings.SETTING_HIDE_CONTENTPANEL;
					g.settings.add(hidecontentpanel);
					
					if (blackscreen == null)
						blackscreen = new DataSetting(GenreSettings.ID_BLACKSCREEN, GenreSettings.SETTING_BLACKSCREEN, "", "checkbox", "false");
					blackscreen.nam = GenreSettings.SETTING_BLACKSCREEN;
					g.settings.add(blackscreen);
					
					if (s4 == null)
						s4 = new DataSetting(GenreSettings.ID_VALIDATIONEXIT, GenreSettings.SETTING_VALIDATIONEXIT, "", "checkbox", "false");
					s4.nam = GenreSettings.SETTING_VALIDATIONEXIT;
					g.settings.add(s4);

					if (s == null)
						s = new DataSetting(GenreSettings.ID_UPDATE_ON_FEED_OPEN, GenreSettings.SETTING_UPDATE_ON_FEED_OPEN, "", "checkbox", "true");
					s.nam = GenreSettings.SETTING_UPDATE_ON_FEED_OPEN;
					g.settings.add(s);
				}
				else
					if (g.getId().equals(GenreSettings.ID_NOTIFICATIONS))
					{
						// Both notification rows are rebuilt each time, copying only the stored
						// string value. The main switch defaults to "true" and the urgent one to
						// "false".
						s = GetValue(listarch_story, GenreSettings.ID_NOTIFICATIONS, GenreSettings.ID_NOTIFICATIONS);
						s2 = new DataSetting(GenreSettings.ID_NOTIFICATIONS, GenreSettings.SETTING_NOTIFICATIONS, 
								"Наиболее актуальная и востребованная информация, имеющая большое значение", 
								"checkbox", s!=null ? s.getString() : "true");
						g.settings.add(s2);
						
						s = GetValue(listarch_story, GenreSettings.ID_NOTIFICATIONS, GenreSettings.ID_NOTIFICATIONS_FLASH);
						s2 = new DataSetting(GenreSettings.ID_NOTIFICATIONS_FLASH, GenreSettings.SETTING_NOTIFICATIONS_FLASH, 
								"Резонансные новости о только что произошедших событиях", 
								"checkbox", s!=null ? s.getString() : "false");
						
						// flash notifications are only available while notifications are on
						s2.isenabled_method = new IBoolean() 
						{
							@Override
							public boolean isEnabled() {
								boolean r;
								try 
								{
									r = Loader.Self().GetSettings().GetValue(GenreSettings.ID_NOTIFICATIONS, 
											GenreSettings.ID_NOTIFICATIONS).getBoolean();
								} 
								catch (Exception e)
								{
									e.printStackTrace();
									r = false;
								}
								return r;
							}
						};
						
						g.settings.add(s2);
					}
					else
						if (g.getId().equals(GenreSettings.ID_DOWNLOAD))
						{
							SetDragableSettingsUpdateAll(g, listarch_story);
						}
						else
							if (g.getId().equals(GenreSettings.ID_MEDIA))
							{
								videores = GetValue(listarch_story, GenreSettings.ID_MEDIA, GenreSettings.ID_VIDEORES);
								imageres = GetValue(listarch_story, GenreSettings.ID_MEDIA, GenreSettings.ID_IMAGERES);
								// The video spec is checked with three options. NO_DOWNLOAD is
								// appended only afterwards, so only image quality accepts the
								// fourth option. Moving the append earlier would reset every
								// stored video setting.
								String vid_spec = "selector|" + GenreSettings.LOW 
										+ "|" + GenreSettings.MEDIUM + "|" + GenreSettings.HIGH;
								
								if (!Valid(videores, vid_spec))
									if (Loader.IsPhone()) 
										videores = new DataSetting(GenreSettings.ID_VIDEORES, GenreSettings.SETTING_VIDEORES, "", vid_spec, GenreSettings.MEDIUM);
									else
										videores = new DataSetting(GenreSettings.ID_VIDEORES, GenreSettings.SETTING_VIDEORES, "", vid_spec, GenreSettings.HIGH);
								
								vid_spec += "|" + GenreSettings.NO_DOWNLOAD;
								videores.nam = GenreSettings.SETTING_VIDEORES;
								g.settings.add(videores);
								
								if (!Valid(imageres, vid_spec))
									imageres = new DataSetting(GenreSettings.ID_IMAGERES, GenreSettings.SETTING_IMAGERES, "", vid_spec, GenreSettings.MEDIUM);
								
								imageres.nam = GenreSettings.SETTING_IMAGERES;
								g.settings.add(imageres);
							}
							else
								if (g.getId().equals(GenreSettings.ID_NEWS))
								{
									SetDragableSettings(g, listarch_story);
								}
								else
									if (g.getId().equals(GenreSettings.ID_MY_NEWS))
									{
										SetDragableSettingsMyNews(g, listarch_story);
									}
			}
			
			// The merged tree is written back right away, so stored defaults and dropped feeds
			// match what is shown.
			Save();
		}
		catch (Exception e)
		{
			// On failure the partial tree is discarded and the build is tried once more.
			e.printStackTrace();
			listarch = null;
			if (is_tryagain)
				return new ArrayList<DataSettingGroup>();
			is_tryagain = true;
			return GetUpdateArray();
		}	
		
		return listarch;
	}
	
	/**
	 * Rebuilds the rubrics group from the handshake's feed groups, skipping home, non-customizable
	 * and feed-less groups. Each group adds one title row, then one checkbox per feed. A stored
	 * value with the same feed id is reused; otherwise geo groups default to "false" and others to
	 * "true". Stored rows for feeds that are no longer listed are dropped.
	 */
	private void SetDragableSettings(DataSettingGroup g, ArrayList<DataSettingGroup> listarch_story)
	{
		if (listarch_story == null)
			listarch_story = new ArrayList<DataSettingGroup>();
		
		DataSettingGroup group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		try
		{
		// There is no break, so the last stored group with a matching id is used.
		for (DataSettingGroup g2 : listarch_story)
			if (g2.getId().equals(g.getId()))
				group_story = g2;
		}
		catch (Exception w)
		{
			w.printStackTrace();
		}
		
		if (group_story.settings==null)
			group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		
		ArrayList<DataSetting> settings = new ArrayList<DataSetting>();
		
		ArrayList<DataSetting> settings_saved = new ArrayList<DataSetting>();
		
	    // Called before feed_groups is read; its return value is not used here.
	    Loader.Self().GetHandshake().GetAllFeedsList();
	    
	    ArrayList<DataFeedGroup> groups = Loader.Self().GetHandshake().feed_groups;
	    
	    if (groups==null)
	    	groups = new ArrayList<DataFeedGroup>();
	    
	    for (int i = 0; i<group_story.settings.size(); i++)
	    {
	    	 DataSetting setting = group_story.settings.get(i);
	    	 
	    	 settings_saved.add(setting);
	    }
	    
	    DataSetting setting_saved;
	    
	    for (DataFeedGroup group : groups)
	    {
	    	 if (group.feeds==null || !group.isCustomizable() || group.isHome()) continue;
	    	 
	    	 // Title rows share this fixed id and have type "title"; feed rows use the feed id.
	    	 settings.add(new DataSetting("2426136246245", group.title, "", "title", ""));
	    	 
	    	 for (DataFeed feed : group.feeds)
	    	 {
	    		 setting_saved = null;
	    		 for (int i = 0; i<settings_saved.size(); i++)
	    		 {
	    			 setting_saved = settings_saved.get(i);
	    			 if (setting_saved.id.equals(feed.getId()))
	    				 break;
	    			 setting_saved = null;
	    		 }
	    		 
	    		 settings.add(new DataSetting(feed.getId(), feed.title, "", "checkbox", setting_saved!=null 
	    				 ? setting_saved.value : group.isGeo() ? "false" : "true"));
	    	 }
	    }
		
		g.settings = settings;
	}
	
	/**
	 * Builds the My News group. It starts with a 3/5/7 article-count selector, then keeps the
	 * saved "check" rows in their saved order, then appends feeds not yet listed. The stored count
	 * value is reused without a Valid check, so any stored value survives.
	 */
	private void SetDragableSettingsMyNews(DataSettingGroup g, ArrayList<DataSettingGroup> listarch_story)
	{
		if (listarch_story == null)
			listarch_story = new ArrayList<DataSettingGroup>();
		
		DataSettingGroup group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		try
		{
		for (DataSettingGroup g2 : listarch_story)
			if (g2.getId().equals(g.getId()))
				group_story = g2;
		}
		catch (Exception w)
		{
			w.printStackTrace();
		}
		
		if (group_story.settings==null)
			group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		
		ArrayList<DataSetting> settings = new ArrayList<DataSetting>();

	    Loader.Self().GetHandshake().GetAllFeedsList();
	    
	    ArrayList<DataFeedGroup> groups = Loader.Self().GetHandshake().feed_groups;
	    
	    if (groups==null)
	    	groups = new ArrayList<DataFeedGroup>();
	    
	    DataSetting setting;
	    DataSetting old_count = null;
	    for (int i = 0; i<group_story.settings.size(); i++)
	    {
	    	 setting = group_story.settings.get(i);
	    	 if (setting.id.equals(GenreSettings.ID_MY_NEWS_COUNT))
	    	 {
	    		 old_count = setting;
	    		 break;
	    	 }
	    }
	    setting = new DataSetting(GenreSettings.ID_MY_NEWS_COUNT, GenreSettings.SETTING_MYNEWS_COUNT, "", 
	    		"selector|3|5|7", "3");
	    if (old_count!=null && old_count.value!=null)
	    	setting.value = old_count.value;
	    settings.add(setting);
	    
	    DataHandshake hs = HandshakeUtil.Current(); 
	    DataFeed feed;
	     
	    DataFeedGroup dfg;
	    
	    // Saved rows are kept only when they are of type "check" and their feed still exists and
	    // is neither external nor all-news. Their desc and nam are refreshed from the current
	    // handshake. These are the stored objects themselves, so the stored tree is changed too.
	    for (DataSetting setting_saved : group_story.settings)
	    {
	    	feed = hs.GetFeed(setting_saved.id);
	    	if (!setting_saved.type.equals("check") || feed==null || feed.isExternal() || feed.isSIDAllNews())
	    		continue;
	    	dfg = hs.GetFeedGroup(feed);
	    	setting_saved.type = "check";
	    	setting_saved.desc = dfg.title;
	    	setting_saved.nam = feed.title;
	    	settings.add(setting_saved);
	    }
	    
	    for (DataFeedGroup group : groups)
	    {
	    	 if (group.feeds==null || group.isHome()) continue;
	    	 
	    	 for (DataFeed feed2 : group.feeds)
	    	 {
	    		 // New feeds are appended after the saved ones. The scan over settings prevents
	    		 // duplicates. A new feed is checked only when its group is an SID-news group.
	    		 if (feed2.isExternal() || feed2.isSIDAllNews()) 
	    		 	continue;
	    		 
	    		 setting = null;
	    		 for (int i = 0; i<settings.size(); i++)
	    		 {
	    			 setting = settings.get(i);
	    			 if (setting.id.equals(feed2.getId()))
	    				 break;
	    			 setting = null;
	    		 }
	    		 
	    		 if (setting==null)
	    		 {
	    			 settings.add(new DataSetting(feed2.getId(), feed2.title, group.title, "check", 
	    					 !group.isSIDNews() ? "false" : "true"));
	    		 }
	    	 }
	    }
		
		g.settings = settings;	
	}
	
	/**
	 * Builds the update-all group. The stored big-picture and count settings are taken out first,
	 * then feed rows are rebuilt like the rubrics group. Differences: customizability is not
	 * required, external and all-news feeds are skipped, and a title row is added only for groups
	 * with at least one eligible feed.
	 */
	private void SetDragableSettingsUpdateAll(DataSettingGroup g, ArrayList<DataSettingGroup> listarch_story)
	{
		if (listarch_story == null)
			listarch_story = new ArrayList<DataSettingGroup>();
		
		DataSettingGroup group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		try
		{
		for (DataSettingGroup g2 : listarch_story)
			if (g2.getId().equals(g.getId()))
				group_story = g2;
		}
		catch (Exception w)
		{
			w.printStackTrace();
		}
		
		if (group_story.settings==null)
			group_story = new DataSettingGroup("_", "_", "", new ArrayList<DataSetting>());
		
		ArrayList<DataSetting> settings = new ArrayList<DataSetting>();
		
		ArrayList<DataSetting> settings_saved = new ArrayList<DataSetting>();
		
	    Loader.Self().GetHandshake().GetAllFeedsList();
	    
	    ArrayList<DataFeedGroup> groups = Loader.Self().GetHandshake().feed_groups;
	    
	    if (groups==null)
	    	groups = new ArrayList<DataFeedGroup>();
	    
	    DataSetting old_big = null;
	    DataSetting old_count = null;
	    for (int i = 0; i<group_story.settings.size(); i++)
	    {
	    	 DataSetting setting = group_story.settings.get(i);
	    	 if (setting.id.equals(GenreSettings.ID_DOWNLOAD_BIGPICTURE))
	    		 old_big = setting;
	    	 else
	    		 if (setting.id.equals(GenreSettings.ID_DOWNLOAD_COUNT))
		    		 old_count = setting;
	    		 else
	    			 settings_saved.add(setting);
	    }
	    
	    DataSetting setting_saved;
	    
	    if (old_big == null)
	    {
	    	old_big = new DataSetting(GenreSettings.ID_DOWNLOAD_BIGPICTURE, 
	    			GenreSettings.SETTING_DOWNLOAD_BIGPICTURE, "", "checkbox", "false");
	    }
	    
	    String vid_spec = "selector|15|30|50";
	    
	    // The count must match the 15/30/50 spec exactly; otherwise it resets to "15".
	    if (!Valid(old_count, vid_spec))
	    {
	    	old_count = new DataSetting(GenreSettings.ID_DOWNLOAD_COUNT, 
	    			GenreSettings.SETTING_DOWNLOAD_COUNT, "", vid_spec, "15");
	    }
	    
	    settings.add(old_big);
	    settings.add(old_count);
	    
	    for (DataFeedGroup group : groups)
	    {
	    	 if (group.feeds==null || group.isHome()) continue;
	    	 
	    	 boolean is_title_added = false;
	    	 
	    	 for (DataFeed feed : group.feeds)
	    	 {
	    		 if (feed.isExternal() || feed.isSIDAllNews()) 
	    		 	continue;
	    		 if (!is_title_added)
	    		 {
	    			 is_title_added = true;
	    			 settings.add(new DataSetting("2426136246245", group.title, "", "title", ""));
	    		 }
	    		 setting_saved = null;
	    		 for (int i = 0; i<settings_saved.size(); i++)
	    		 {
	    			 setting_saved = settings_saved.get(i);
	    			 if (setting_saved.id.equals(feed.getId()))
	    				 break;
	    			 setting_saved = null;
	    		 }
	    		 
	    		 // Default for an unsaved feed is "true" only in SID-news groups.
	    		 settings.add(new DataSetting(feed.getId(), feed.title, "", "checkbox", setting_saved!=null 
	    				 ? setting_saved.value : group.isSIDNews() ? "true" : "false"));
	    	 }
	    }
		
		g.settings = settings;	
	}
	
	/**
	 * Reads the raw stored tree without building listarch. Any failure, such as no stored tree,
	 * gives false.
	 */
	public static boolean IsBlack()
	{
		boolean r;
		try
		{
			r = Self().GetValue(Self().LIST.Get(), GenreSettings.ID_NET, GenreSettings.ID_BLACKSCREEN).getBoolean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = false;
		}
		return r;
	}
	
	/**
	 * Returns 0 when notifications are off, 1 when urgent notifications are also on, and 3
	 * otherwise. These codes match the resource suffixes of NOTIFY_OFF, NOTIFY_FLASH and
	 * NOTIFY_DEFAULT. For example, main on and urgent off gives 3. Any lookup failure yields 0.
	 */
	public static Integer GetNotification()
	{
		Integer r;
		try
		{
			boolean nt = Self().GetValue(GenreSettings.ID_NOTIFICATIONS, 
					GenreSettings.ID_NOTIFICATIONS).getBoolean();
			r = 0;
			if (nt)
				r = Self().GetValue(GenreSettings.ID_NOTIFICATIONS, 
						GenreSettings.ID_NOTIFICATIONS_FLASH).getBoolean() ? 1 : 3;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = 0;
		}
		return r;
	}
	
	@Override
	public Boolean IsUpdatable() 
	{
		return false;
	}


	@Override
	public Boolean IsBannerViewer() 
	{
		return false;
	}

	@Override
	public void SetDefault() {
		// Besides the base data, the cached tree is dropped so that the next read rebuilds it.
		DeleteAllDatas();
		listarch = null;
		// The stored tree goes too: Clear writes the pending empty save at once.
		LIST.Save(null);
		LIST.Clear();
	}
	
	@Override
	public void Close()
    {
    	// Drops the cache without saving; unsaved changes are saved only by Save or OnExitContent.
    	listarch = null;
    }

	@Override
	public CharSequence GetNoDataText() 
	{
		return Q.getStr(R.string.feedempty);
	}


	/**
	 * Both Externalizable methods are empty, so a serialized instance carries no state. On
	 * reading, the public no-arg constructor runs, which does not set Self.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		
	}


	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		
	}
	
	/**
	 * Row views held for one settings-group item and attached as the view's tag in GetItem.
	 */
	static class ViewHolder 
    {
    	/**
    	 * Group name.
    	 */
    	TextView text;
    	/**
    	 * Value line.
    	 */
    	TextView desc;
    	/**
    	 * Coloured frame behind the row.
    	 */
    	RelativeLayout read;

    }	
}
