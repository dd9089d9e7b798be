/*
 * Shows one settings group row with its name in upper case and highlights the group that is
 * currently selected. The constructor inflates the layout and applies the typeface and divider
 * colour. Set picks a text colour from the theme and from whether the item is the current group.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.ProjectRelations;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataSettingGroup;

import ua.com.belrolia.R;

public class UiSettingGroup extends RelativeLayout {

	/**
	 * Five density-independent pixels converted to pixels, e.g. 10 on a density-2 screen.
	 */
	int shadow_r = (int) (5f * getResources().getDisplayMetrics().density);

	public UiSettingGroup(Context ctx) {
		super(ctx);

		inflate(getContext(), R.layout.ui_settinggroup, this);

		this.text = (TextView) findViewById(R.id.textView_settinggroupname);
		this.view_divider = findViewById(R.id.view_settinggroup_divider);

		setBackgroundResource(R.drawable.xml_listselector);

		text.setTypeface(Loader.GetTypeface());
		// White at alpha 0x11, a nearly transparent divider.
		view_divider.setBackgroundColor(0x11ffffff);

	}
	View view_divider;
	TextView text;

	public void Set(DataSettingGroup item) {
		text.setText(item.name.toUpperCase());
		
		if(Loader.Self()!=null) Loader.Self().GetIsBlackScreen();
		
		if (ProjectRelations.isBlackScreen()) {
			// Compared by reference, so only the exact object returned by GetCurrentData is
			// highlighted. The dark theme uses white for it and light grey for the rest; the light
			// theme uses orange-red and dark grey.
			if(item == Vova.GenresData.GetCurrentData()) {
				text.setTextColor(0xffffffff);
			} else {
				text.setTextColor(0xffaaaaaa);
			}
		} else {
			if(item == Vova.GenresData.GetCurrentData()) {
				text.setTextColor(0xfffe5438);
			} else {
				text.setTextColor(0xff3f3f3f);
			}
		}
	}
}
