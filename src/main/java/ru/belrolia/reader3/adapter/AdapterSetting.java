/*
 * Builds the rows of a settings list from DataSetting entries, choosing each row's layout and
 * editing behaviour from the first pipe-separated field of the entry's type string. getView hands
 * each entry to the static getSettingView, which inflates a check, selector, multi-selector, text,
 * title or fallback layout, styles its labels through setTextView and attaches click handlers that
 * write edits back through SetValue. The dark or light look comes from Loader's black-screen flag,
 * read each time a row is built. Rows whose type starts with "title" are reported as pinned, and
 * failures are caught and turned into empty Views so the list keeps drawing.
 */
package ru.belrolia.reader3.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import drawables.TitleDrawable;

import java.util.ArrayList;
import java.util.regex.Pattern;

import dordanex.ActivityContent;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.data.DataSettingGroup.DataSetting;
import ru.belrolia.reader3.ui.UiDialogList;

import ua.com.belrolia.R;

public class AdapterSetting extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Assigned straight from the constructor argument, so changes the caller makes to that list
	 * show up here on the next redraw.
	 */
	private ArrayList<DataSettingGroup.DataSetting> mArray = null;

	/**
	 * The context argument is not stored.
	 */
	public AdapterSetting(Context context, ArrayList<DataSetting> items) {
		try {
			mArray = items;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public int getCount() {
		int res = 0;
		// A null list throws inside the try, so the count falls back to 0 and the list shows no
		// rows.
		try {
			res = mArray.size();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}
	@Override
	public Object getItem(int index) {
		Object res = null;
		// An out-of-range index is caught and yields a boxed Integer 0 rather than null, so
		// callers cannot assume a DataSetting comes back.
		try {
			res = mArray.get(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			res = 0;
		}
		return res;
	}
	@Override
	public long getItemId(int index) {
		return 0;
	}

	static class ViewHolder {
		TextView text;
	}

	private static void setTextView(View v, DataSetting data) {
		int color_foregroundblack =  ReaderApplication.Self().getResources().getColor(R.color.text_for_black);
		boolean isblack = false;
		if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
			isblack = true;

		TextView tv = (TextView) v.findViewById(R.id.textView_settingname);
		tv.setText(data.nam);
		// On devices where IsPhone is false the name gets a larger size, a left padding and a
		// taller minimum row height.
		if (!Vova.Utils.IsPhone()){
    		int size = (int)Q.getRealSize(18f);
    		int padding = (int)Q.getRealSize(15f);
    		tv.setTextSize(size/Q.getScale());
    		tv.setPadding(padding, 0, 0, 0);
    		v.setMinimumHeight((int)Q.getRealSize(70f));
    	}
		// Each lookup below has its own try, so a layout missing the value or description view
		// skips only that part; the name view above is outside any try, and if it is missing the
		// exception reaches getSettingView's catch.
		try {
			if (isblack) {
				TextView title = (TextView) v.findViewById(R.id.textView_settingname);
				title.setTextColor(color_foregroundblack);
			}
		} catch (Exception ex) {
			//ignore
		}
		try {
			TextView text = (TextView) v.findViewById(R.id.textView_settingvalue);
			text.setTypeface(Loader.GetTypefaceText());
			if (!Vova.Utils.IsPhone()){
	    		int size = (int)Q.getRealSize(18f);
	    		text.setTextSize(size/Q.getScale());
	    	}
		} catch (Exception ex) {
			//ignore
		}
		try {
			TextView desc = (TextView) v.findViewById(R.id.textView_setting_description);
			// The description view is shown only for a non-null, non-empty text; otherwise it is
			// GONE and takes no space.
			if (data.desc != null && !data.desc.equals("")) {
				desc.setVisibility(View.VISIBLE);
				desc.setText(data.desc);
				desc.setTypeface(Loader.GetTypefaceText());
				if (!Vova.Utils.IsPhone()){
		    		int size = (int)Q.getRealSize(16f);
		    		desc.setTextSize(size/Q.getScale());
		    		int padding = (int)Q.getRealSize(15f);
		    		desc.setPadding(padding, 0, 0, 0);
		    	}
			} else {
				desc.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			//ignore
		}
	}

	public static void setImageCheck(ImageView v, boolean c, boolean midnight) {
		// A checked box uses one drawable in both themes, while an unchecked box picks the dark
		// variant when midnight is true.
		if (c)
			v.setImageResource(R.drawable.checkbox_enabled);
		else if (midnight)
			v.setImageResource(R.drawable.checkbox_desabled_black);
		else
			v.setImageResource(R.drawable.checkbox_desabled);
	}

	public static View getSettingView(final DataSetting data, ViewGroup parent) {
		View res = null;
		try {
			final LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			// Splits on a literal pipe, so "selector|Small|Medium|Large" gives type "selector" and
			// the three choices in parts[1..3].
			String[] parts = data.type.split("\\|");
			final String type = parts[0];
			int color_foregroundblack =  ReaderApplication.Self().getResources().getColor(R.color.text_for_black);
			boolean isblack = false;
			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
				isblack = true;
			// A final copy of the theme flag, needed so the anonymous click listeners below can
			// read it.
			final boolean midnight = isblack;

			if (type.equals("check") || type.equals("checkbox")) { // check
				res = mInflater.inflate(R.layout.article_settingcheck, null);
				final ImageView checkzone = (ImageView) res.findViewById(R.id.frame_settingcheckclick);
				ImageView anchor = (ImageView) res.findViewById(R.id.frame_anchor);

				if (isblack)
					anchor.setImageResource(R.drawable.sorting_button_black);
				else
					anchor.setImageResource(R.drawable.sorting_button);

				boolean check = data.getBoolean();
				setImageCheck(checkzone, check, isblack);
				if (data.isEnabled())
					checkzone.setOnClickListener(new ImageView.OnClickListener()
					{
						public void onClick(View v) {
							// Both lines read the old value before SetValue runs: the icon is
							// drawn for the negated value first, then the string "true" or "false"
							// of that same negation is stored.
							setImageCheck(checkzone, !data.getBoolean(), midnight);
							data.SetValue(String.valueOf(!data.getBoolean()));
						}
					});
				// Plain "check" rows keep the anchor image; "checkbox" rows hide it.
				if (type.equals("checkbox")) {
					ImageView anchor_sort = (ImageView) res.findViewById(R.id.frame_anchor);
					anchor_sort.setVisibility(View.GONE);
				}
				setTextView(res, data);
			} else if (type.equals("selector")) { // selector
				res = mInflater.inflate(R.layout.article_settingselector, null);
				setTextView(res, data);
				final TextView value = (TextView) res.findViewById(R.id.textView_settingvalue);
				if (isblack)
					value.setTextColor(color_foregroundblack);
				value.setText((CharSequence)data.GetValue());

				res.setOnClickListener(	new View.OnClickListener()
				{
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								   new ContextThemeWrapper(ActivityContent.Self(),
										   midnight ? R.style.AlertDialogCustom_black
												    : R.style.AlertDialogCustom));
						 builder.setTitle("");
						 // Drops parts[0] and finds the stored value's position; for
						 // "selector|A|B|C" with value "B", str is {A,B,C} and cur is 1, and if
						 // nothing matches cur stays 0.
						 final String[] str = new String[parts.length-1];
						 int cur = 0;
						 for(int i = 1; i < parts.length; i++) {
							str[i-1] = parts[i];
							if (data.GetValue().equals(parts[i]))
								cur = i-1;
						 }
						 final int current = cur;
						 builder.setSingleChoiceItems(new BaseAdapter() {
							@Override
							public int getCount() {
								return str.length;
							}

							@Override
							public Object getItem(int index) {
								return null;
							}

							@Override
							public long getItemId(int index) {
								return 0;
							}

							@Override
							public View getView(int index, View e, ViewGroup p) {
								TextView t;
			        			Resources resources;
								resources = ReaderApplication.Self().getResources();
								DisplayMetrics metrics = resources.getDisplayMetrics();
								float dp = metrics.density;
								t = new TextView (v.getContext());
								t.setText(str[index]);
								t.setTextSize(18);
								t.setPadding((int)(15*dp), (int)(15*dp), 0, (int)(15*dp));
								if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
									t.setBackgroundResource(R.drawable.button_highlight_black);
									t.setTextColor(Color.WHITE);
								} else {
									t.setBackgroundResource(R.drawable.button_highlight_white);
									t.setTextColor(Color.BLACK);
								}
								// Only the entry that was current when the dialog opened gets the
								// foreground colour.
								if (index==current) t.setTextColor(v.getResources().getColor(R.color.foreground));
								return t;
							} 
						 }, cur, new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int item)
						     {
						         // Tapping the entry equal to the stored value does nothing and
						         // leaves the dialog open; any other entry is saved, shown on the
						         // row and closes the dialog.
						         if (!data.GetValue().toString().equals(str[item])) {
									 data.SetValue(str[item]);
									 value.setText(str[item]);
									 try {
										 dialog.dismiss();
									 } catch (Exception ex) {
										 ex.printStackTrace();
									 }
								 }
				            }
				        });
					    AlertDialog alert = builder.create();
					    alert.show();
					}
				});
			} else if (type.equals("selector_multi")) { // selector
				res = mInflater.inflate(R.layout.article_settingselector, null);
				setTextView(res, data);
				// The chosen flags are deserialized from the stored value; each index of str is
				// used to read this array, so it must be at least as long as the list of choices.
				final boolean[] clicked = (boolean[]) Vova.Utils.StringToObject(data.value.toString());

				final TextView value = (TextView) res.findViewById(R.id.textView_settingvalue);
				value.setText("");


				res.setOnClickListener(	new View.OnClickListener()
				{
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(v.getContext(),
										midnight ? R.style.AlertDialogCustom_black
												 : R.style.AlertDialogCustom));

					final String[] str = new String[parts.length-1];
					 for (int i = 1; i < parts.length; i++) {
						str[i-1] = parts[i];
						if (data.GetValue().equals(parts[i])) {
							int selected = i-1;
						}
					 }
					 final BaseAdapter baseAdapter = new BaseAdapter() {
						@Override
						public int getCount() {
							return str.length;
						}

						@Override
						public Object getItem(int index) {
							return null;
						}

						@Override
						public long getItemId(int index) {
							return 0;
						}

						@Override
						public View getView(int index, View e, ViewGroup p) {
							View res = null;
							// A choice rejected by the setting's constraint is drawn as an empty
							// View instead of a text row.
							if (data.constraint != null && !data.constraint.isValid(str[index]))
								res = new View(v.getContext());
							else {
								TextView t;
			        			Resources resources;
								resources = ReaderApplication.Self().getResources();
								DisplayMetrics metrics = resources.getDisplayMetrics();
								float dp = metrics.density;
								t = new TextView (v.getContext());
								t.setText(str[index]);
								t.setTextSize(18);
								t.setPadding((int)(15*dp), (int)(15*dp), 0, (int)(15*dp));
								if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
									t.setBackgroundResource(R.drawable.button_highlight_black);
									t.setTextColor(Color.WHITE);
								} else {
									t.setBackgroundResource(R.drawable.button_highlight_white);
									t.setTextColor(Color.BLACK);
								}
								res = t;
								// Unselected choices are greyed, dark grey on the black screen and
								// light grey otherwise, so selection is shown by colour only.
								if (!clicked[index]) {
									if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
										t.setTextColor(Color.DKGRAY);
									else
										t.setTextColor(0xFFBBBBBB);
								}
							}
							return res;
						} 
					 };
						final UiDialogList uiDialog = new UiDialogList(v.getContext(), baseAdapter, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// Each tap flips one flag, redraws the list and serializes the
								// whole array back into the setting, so every toggle is saved at
								// once without an OK step.
								clicked[arg2] = !clicked[arg2];
								baseAdapter.notifyDataSetChanged();
								data.SetValue(Vova.Utils.ObjectToString(clicked));

							}

						});
						    AlertDialog alert = builder.setView(uiDialog).create();
						    alert.show();
					}
				});
			} else if (type.equals("text")) {
				res = mInflater.inflate(R.layout.article_settingselector, null);
				setTextView(res, data);

				final TextView value = (TextView) res.findViewById(R.id.textView_settingvalue);
				value.setText((CharSequence)data.GetValue());

				res.setOnClickListener(	new View.OnClickListener()
				{
					public void onClick(View view) {
						final Dialog dialog = new Dialog(ActivityContent.Self());
						dialog.setTitle(data.nam);
						dialog.setContentView(R.layout.dialog_textsetting);

						final Button b_ok = (Button) dialog.findViewById(R.id.button_ok);
						Button b_cancel = (Button) dialog.findViewById(R.id.button_cancel);
						final EditText edit_tax = (EditText) dialog.findViewById(R.id.editText_tax);

						edit_tax.setText(data.GetValue().toString());
						// A second type field of "mail" or "phone" changes the keyboard; for
						// "text|mail" the email keyboard is used.
						if (parts.length > 1) {
							if (parts[1].equals("mail"))
								edit_tax.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							else if (parts[1].equals("phone"))
								edit_tax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
						}
						
						b_cancel.setOnClickListener(new Button.OnClickListener()
						{ public void onClick(View b) { dialog.cancel(); } });

						b_ok.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View b) {
								// For "mail" fields, text that fails EMAIL_ADDRESS_PATTERN returns
								// early, leaving the dialog open and the value unchanged.
								if (parts.length > 1)
								 if (parts[1].equals("mail") &&
									 !EMAIL_ADDRESS_PATTERN.matcher(edit_tax.getText().toString()).matches()) {
										return;
								 }
								// The row label is refreshed from GetValue after saving, so it
								// shows what the setting kept rather than the raw input.
								try {
									data.SetValue(edit_tax.getText().toString());
									value.setText((CharSequence)data.GetValue());
									try {
										dialog.dismiss();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} catch (Exception ex) {
									//ignore
								}
					        }
						});
						dialog.show();
					}
				});
			} else if (type.equals("title")) { // title
				// Title rows get a solid black or white background matching the theme before
				// setTextView styles the name.
				res = mInflater.inflate(R.layout.article_settingtitle, null);
				if (isblack)
					res.setBackgroundColor(Color.BLACK);
				else
					res.setBackgroundColor(Color.WHITE);

				setTextView(res, data);
			} else {
				res = mInflater.inflate(R.layout.article_settingnull, null);
				setTextView(res, data);
			}
			// Disabled settings are drawn at half opacity; for check rows the click listener was
			// also left unset above.
			if (data.isEnabled())
				res.setAlpha(1.0f);
			else
				res.setAlpha(0.5f);
			// This drawable is set after the type-specific styling, so it replaces any background
			// set earlier, including the title colour.
			res.setBackgroundDrawable(new TitleDrawable());
		} catch (Exception ex) {
			// Any failure while building the row, such as a null type or a missing view, yields a
			// blank View so the list can still lay out.
			res = new View(parent.getContext());
		}
		return res;
	}

	@Override
	public View getView(int index, View span, ViewGroup parent) {
		View res = null;
		try {
			res = getSettingView(mArray.get(index), parent);
		} catch (Exception ex) {
			ex.printStackTrace();
			res = new View(parent.getContext());
		}
		return res;
	}

	@Override
	public boolean isItemViewTypePinned(int pos) {
		boolean res = false;
		try {
			// Matches by prefix, so the "title" type, with or without pipe fields after it, is
			// pinned; a bad index or null type is caught and counts as not pinned.
			res = mArray.get(pos).type.startsWith("title");
		} catch (Exception ex) {
			//ignore
		}
		return res;
	}
}
