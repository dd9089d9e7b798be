/*
 * Shows one settings group at a time inside a RelativeLayout root. The group's settings appear in
 * a drag-sortable list, and on non-phone devices a left column of group buttons sits beside it,
 * separated by a shadow line. Set(group) chooses the content by the group id: two ids add a
 * ContentInfo or ContentUser view, a third asks whether to reset to defaults, and any other id
 * fills the list. A type containing "drag" turns leading items into fixed headers and writes
 * reordering back into the group. Set depends on list and frame_root, which onAttachedToWindow
 * creates. handle reacts to setting, language and handshake events, and keeps a progress dialog up
 * while a language change is pending.
 */
package ru.belrolia.reader3.content;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import dordanex.AbstractGenre;
import dordanex.ActivityContent;
import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.adapter.AdapterSetting;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.ui.UiBarContent;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

import ui.UiSettingGroup;

public class ContentSettings extends SettingHelper.BindedRelativeLayout implements AbstractGenre.IContent {

	RelativeLayout frame_root;

	LinearLayout linear_groups;

	static boolean is_reload_settings = false;

	View view_content;

	AdapterSetting adapter;

	DataSettingGroup current_data;

	/**
	 * Only stores the group; all views are built in onAttachedToWindow. On non-phone devices
	 * int_leftpad becomes the main_middleline dimension, which is the width of the group column.
	 */
	public ContentSettings(Context context, DataSettingGroup group) {
		super(context);
		inflate(context, R.layout.content_settings, this);

		this.group = group;

		if (!Vova.Utils.IsPhone()) {
			int_leftpad = (int) Q.getDim(R.dimen.main_middleline);
		}
	}

	DragSortListView list;
	/**
	 * Left margin for the list and for swapped-in content. It stays 0 on phones, so they span the
	 * full width.
	 */
	int int_leftpad = 0;
	DataSettingGroup group;

	@Override
	protected void onAttachedToWindow() {

		frame_root = (RelativeLayout) findViewById(R.id.frame_settingcontent_root);

		// The list is inflated without a parent and added in code. Its controller is built with
		// frame_anchor as the drag handle id and also serves as the list's touch listener.
		list = (DragSortListView) View.inflate(getContext(),
				R.layout.dragsortlistview, null);
		DragSortController controller = new DragSortController(list,
				R.id.frame_anchor, 0, 0);
		list.setOnTouchListener(controller);
		frame_root.addView(list);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The list sits below the content menu bar and is shifted right by int_leftpad.
		lp.addRule(RelativeLayout.BELOW, R.id.frame_contentmenu);
		lp.leftMargin = int_leftpad;
		list.setLayoutParams(lp);

		if (!Vova.Utils.IsPhone()) {
			linear_groups = new LinearLayout(getContext());
			linear_groups.setOrientation(LinearLayout.VERTICAL);
			frame_root.addView(linear_groups);

			RelativeLayout.LayoutParams lp_groups = new RelativeLayout.LayoutParams(
					int_leftpad, LayoutParams.FILL_PARENT);
			lp_groups.addRule(RelativeLayout.BELOW, R.id.frame_contentmenu);
			linear_groups.setLayoutParams(lp_groups);

			View view_line = new View(getContext());
			view_line.setBackgroundResource(R.drawable.shadow_v);
			frame_root.addView(view_line);

			// The shadow line is getRealSize(15) wide, and its left margin is int_leftpad minus
			// that width. With a padding of 300 and a width of 20, it covers 280 to 300, just
			// inside the column's right edge.
			RelativeLayout.LayoutParams lp_line = new RelativeLayout.LayoutParams(
					(int) Q.getRealSize(15),
					LayoutParams.FILL_PARENT);
			lp_line.leftMargin = (int) (int_leftpad - Q
					.getRealSize(15));
			lp_line.addRule(RelativeLayout.BELOW, R.id.frame_contentmenu);
			view_line.setLayoutParams(lp_line);
		}

		// ui_barcontent is looked up before Set, because Set can return before assigning it, and
		// Refresh dereferences it.
		ui_barcontent = (UiBarContent)findViewById(R.id.ui_barcontent);
		Set(group);
		Refresh();

		super.onAttachedToWindow();
	}

	/**
	 * Keeps at most one swapped-in view: any previous one is removed first. The new view's own
	 * frame_contentmenu is hidden, and a missing id throws, which is ignored. The view is then
	 * laid out like the list, below the menu bar with an int_leftpad margin.
	 */
	private void add(View view2) {
		if (view_content != null) {
			frame_root.removeView(view_content);
			view_content = null;
		}

		try {
			view2.findViewById(R.id.frame_contentmenu).setVisibility(GONE);
		} catch (Exception e) {
		}

		view_content = view2;

		frame_root.addView(view_content);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.frame_contentmenu);
		lp.leftMargin = int_leftpad;
		view_content.setLayoutParams(lp);
	}

	/**
	 * Ids are compared with fixed literals. The first two add a view and still go on to set up the
	 * list. The reset id only shows a yes/no dialog and returns, leaving current_data and the list
	 * unchanged. Any other id removes the swapped-in view.
	 */
	private void Set(DataSettingGroup group) {

		if (group.getId().equals("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435")) {
			add(new ContentInfo(getContext()));
		} else if (group.getId().equals("\u0421\u043e\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435")) {
			add(new ContentUser(getContext()));
		} else if (group.getId().equals("\u0421\u0431\u0440\u043e\u0441 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a")) {
			new AlertDialog.Builder(getContext())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Q.getStr(R.string.reset_title))
					.setMessage(Q.getStr(R.string.reset_question))
					.setPositiveButton(Q.getStr(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Yes finishes the content activity and then restores
									// defaults; nothing happens when there is no loader.
									if (Loader.Self() != null) {

										ActivityContent.Self().finish();
										
										Loader.Self().SetDefault();
									}
								}

							})
					.setNegativeButton(Q.getStr(R.string.no), null)
					.show();

			return;
		} else {
			if (view_content != null) {
				frame_root.removeView(view_content);
				view_content = null;
			}
		}

		current_data = group;

		// The chosen group becomes the global current data, and the side column is rebuilt to
		// match it.
		Vova.GenresData.SetCurrentData(current_data);

		RefreshGroups();

		ui_barcontent = (UiBarContent)findViewById(R.id.ui_barcontent);
		ui_barcontent.SetOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContent.Self().finish();
			}
		});
		// Non-phone screens, which also show the group column, label the bar with the generic
		// settings title. Phones show the group's own name.
		if (!Vova.Utils.IsPhone()) {
			ui_barcontent.SetText(Q.getStr(R.string.settings).toUpperCase());
		} else {
			ui_barcontent.SetText(group.name.toUpperCase());
		}
		
		// Header views from the previous group are removed first, so switching groups does not
		// stack them.
		for (View v : headers) {
			list.removeHeaderView(v);
		}
		headers.clear();

		adapter = new AdapterSetting(getContext(), group.settings);

		// A type such as "drag|2" enables reordering with the first 2 settings fixed as headers,
		// while "drag" alone fixes none. A non-numeric count after the bar makes parseInt throw.
		if (group.type.contains("drag")) {

			String[] action = group.type.split("\\|");
			int count = 0;
			if (action.length > 1)
				count = Integer.parseInt(action[1]);

			final int int_count = count;
			// The clone is shallow, so removing header items does not shrink group.settings, but
			// both lists share the same DataSetting objects.
			final ArrayList<DataSettingGroup.DataSetting> settings = (ArrayList<DataSettingGroup.DataSetting>) group.settings
					.clone();

			// the first "count" settings are shown as fixed list headers
			while (count-- > 0) {
				DataSettingGroup.DataSetting data = settings.remove(0);
				View v_header = AdapterSetting.getSettingView(data, list);
				headers.add(v_header);
				list.addHeaderView(v_header);
			}

			adapter = new AdapterSetting(getContext(), settings);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			list.setDragEnabled(true);
			list.setDropListener(new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					// from and to are positions in the cloned list, without headers. They are
					// shifted by the header count to move the same item in group.settings. With 2
					// headers, a drop from 0 to 3 moves group index 2 to index 5, and the changed
					// group is then passed to the loader.
					DataSettingGroup.DataSetting dataFrom = settings.get(from);

					settings.remove(from);
					settings.add(to, dataFrom);
					adapter.notifyDataSetChanged();

					// add item to group
					from += int_count;
					to += int_count;

					dataFrom = group.settings.get(from);

					group.settings.remove(from);
					group.settings.add(to, dataFrom);
					
					if(Loader.Self()!=null){
						Loader.Self().ChangeValue(group, null);
					}
				}
			});
		} else {
			adapter = new AdapterSetting(getContext(), group.settings);
			list.setDragEnabled(false);
			list.setAdapter(adapter);
		}
	}

	/**
	 * Header views currently added to the list, kept so Set can remove them later.
	 */
	ArrayList<View> headers = new ArrayList<View>();

	/**
	 * True from a language change event until the next handshake update or error. It is returned
	 * by onSaveInstance and restored by RestoreInstance.
	 */
	Boolean is_lang_change = false;

	@Override
	public void Destroy() {
	}

	@Override
	public void Resume() {
	}

	@Override
	public void onUpdate() {
	}

	/**
	 * Once settings are loaded, runs Set again with the refreshed group whose id matches the one
	 * shown, so the list reflects the new data.
	 */
	@Override
	public void onHandshakeUpdate() {

		if (Loader.Self() != null && current_data != null
				&& Loader.Self().GetSettings().IsLoaded()) {
			for (DataSettingGroup g : Loader.Self().GetSettings()
					.GetUpdateArray()) {
				if(g.getId().equals(current_data.getId())){
					Set(g);
				}
			}
		}
	}

    private UiBarContent ui_barcontent;

	/**
	 * Re-applies the theme and panel visibility. The bar is refreshed, the menu bar is shown
	 * unless the loader hides panels, and the list colours, adapter and side column are all
	 * refreshed.
	 */
	@Override
	public void Refresh() {
        ui_barcontent.Refresh(null);
		if (Loader.Self().IsHidePanel())
			findViewById(R.id.frame_contentmenu).setVisibility(GONE);
		else
			findViewById(R.id.frame_contentmenu).setVisibility(VISIBLE);

		RefreshList();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		RefreshGroups();
	}

	private void RefreshList() {
		if (list != null) {
			// Selector, background and cache colour hint are switched together, so that scrolling
			// draws over the same colour.
			if (ProjectRelations.isBlackScreen()) {
				list.setSelector(R.drawable.button_highlight);
				list.setBackgroundColor(Color.BLACK);
				list.setCacheColorHint(Color.BLACK);
			} else {
				list.setSelector(R.drawable.article_list_selector);
				list.setBackgroundColor(Color.WHITE);
				list.setCacheColorHint(Color.WHITE);
			}
		}
	}

	@Override
	public Object onSaveInstance() {
		return is_lang_change;
	}

	/**
	 * When a pending language change is restored, this new instance shows the progress dialog
	 * again, and the next handshake update or error in handle closes it.
	 */
	@Override
	public void RestoreInstance(Object object) {
		if (object != null) {
			is_lang_change = (Boolean) object;

			if (is_lang_change) {
				pg = new ProgressDialog(getContext());
				pg.setMessage(Q
						.getStr(R.string.pull_to_refresh_loading_label));
				pg.setCancelable(false);
				pg.show();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The dialog is dismissed on detach, and any exception from dismissing it is ignored.
		try {
			if (pg != null) {
				pg.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Runs only on non-phone devices, where linear_groups exists. The column is cleared and
	 * rebuilt from the loader's update array when settings are loaded and a group is selected.
	 * Each button calls Set with its own group.
	 */
	private void RefreshGroups() {
		if (linear_groups != null) {
			linear_groups.removeAllViews();

			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
				linear_groups.setBackgroundColor(0xFF000000);
			} else {
				linear_groups.setBackgroundColor(0xFFffffff);
			}

			if (Loader.Self() != null && current_data != null
					&& Loader.Self().GetSettings().IsLoaded()) {
				for (final DataSettingGroup g : Loader.Self().GetSettings()
						.GetUpdateArray()) {
					UiSettingGroup group = new UiSettingGroup(getContext());
					group.Set(g);
					linear_groups.addView(group);
					group.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Set(g);
						}
					});
				}
			}
		}
	}
	ProgressDialog pg;
	@Override
	public void handle(Integer event, Object object) {

		// Only the two setting ids tested here cause a list redraw. An object of another type
		// throws ClassCastException, which is ignored.
		if (event.equals(GenreSettings.EVENT_SETTING_CHANGED)) {
			try {
				DataSettingGroup.DataSetting object_setting = (DataSettingGroup.DataSetting) object;
				if (object_setting.id.equals("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f_")
						|| object_setting.id.equals("\u041c\u043e\u043b\u043d\u0438\u044f")) {
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		} else if (event == S.EVENT_CHANGE_LANG) {
			// A language change stores the new value and the current feed language, marks the
			// change pending, and blocks the screen with a non-cancelable progress dialog.
			last_lang = object.toString();
			last_lang_value = Loader.getFeedLang();
			is_lang_change = true;

			pg = new ProgressDialog(getContext());
			pg.setMessage(Q.getStr(R.string.pull_to_refresh_loading_label));
			pg.setCancelable(false);
			pg.show();
		} else if (event == S.EVENT_HANDSHAKE_UPDATE) {
			// Only a pending language change reacts here: the dialog is closed, the main list is
			// rebuilt and a fixed group is shown.
			if (is_lang_change) {
				try {
					pg.dismiss();
					
					ActivityMain.Self().ReViewList();
					Set(Loader.Self().GetSettings()
							.GetGroup("\u041e\u0431\u0449\u0438\u0435"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The pending flag is cleared on every handshake update, whether a change was pending
			// or not.
			is_lang_change = false;
		}

		// On a handshake error, a pending change redraws the list, shows an error toast and closes
		// the dialog; the flag is cleared either way.
		if (event == S.EVENT_HANDSHAKE_ERROR) {
			if (is_lang_change) {
				try{
					adapter.notifyDataSetChanged();
					Toast.makeText(this.getContext(), R.string.updated_error, Toast.LENGTH_SHORT).show();
					pg.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			is_lang_change = false;
		}
	}

	static String last_lang;
	static String last_lang_value;
}
