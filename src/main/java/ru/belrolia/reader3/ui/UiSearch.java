/*
 * Wires the search layout's edit field, glass, clear and voice icons to one Search path. The
 * trimmed query goes into the shared GenreSearch.SEARCH_QUERY, and a non-empty query goes to both
 * statistics calls. The keyboard is then hidden and the main activity's list is reloaded. Voice
 * text and the clear icon reuse this path, so they reload the list too. Refresh sets the text and
 * glass colours for the current theme.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreSearch;
import ru.belrolia.reader3.tagmanager.TagM;

import ua.com.belrolia.R;

/**
 * Search bar of the main screen. Submitting (keyboard action or the glass) stores the query in
 * GenreSearch.SEARCH_QUERY and reloads the search list.
 */
public class UiSearch extends RelativeLayout
{
	private EditText edit;
	private ImageView glass;
	private ImageView say;

	public UiSearch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.ui_search, this);
		edit = (EditText) findViewById(R.id.edit_search);
		glass = (ImageView) findViewById(R.id.image_search_glass);
		say = (ImageView) findViewById(R.id.image_search_say);

		edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// A hardware Enter reports both its down and its up; the search runs once.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				{
					Search(v.getText().toString());
				}
				// Returning true consumes the action, including the skipped up event, so the
				// default editor handling does not also run.
				return true;
			}
		});
		glass.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Search(edit.getText().toString());
			}
		});
		findViewById(R.id.image_search_clear).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing runs an empty search, so the list reloads with no query, and then the
				// keyboard is shown again.
				ClearText();
				Search("");
				Focus();
			}
		});
		Refresh();
	}

	void Search(String query)
	{
		// Trimmed first, so input of only spaces counts as empty: it is stored as "" and not
		// logged, but the list is still reloaded.
		GenreSearch.SEARCH_QUERY = query.trim();
		if (GenreSearch.SEARCH_QUERY.length() != 0)
		{
			FlurryStat.Search(GenreSearch.SEARCH_QUERY);
			TagM.EventSearch(GenreSearch.SEARCH_QUERY);
		}
		Keyboard().hideSoftInputFromWindow(edit.getWindowToken(), 0);
		// Without a main activity the query is stored, but no list is reloaded.
		if (ActivityMain.Self() != null)
		{
			ActivityMain.Self().ViewList(false);
		}
	}

	private InputMethodManager Keyboard()
	{
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void SetVoiceClick(View.OnClickListener listener)
	{
		say.setOnClickListener(listener);
	}

	public void SetVoiceText(String text)
	{
		edit.setText(text);
		// The cursor moves to the end of the spoken text before that text is searched.
		edit.setSelection(text.length());
		Search(text);
	}

	public void ClearText()
	{
		edit.setText("");
		GenreSearch.SEARCH_QUERY = "";
	}

	public void Clear()
	{
		ClearText();
		edit.clearFocus();
		Keyboard().hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public void Focus()
	{
		edit.requestFocus();
		Keyboard().showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	public void Refresh()
	{
		boolean black = Loader.Self() != null && Loader.Self().GetIsBlackScreen();
		edit.setTextColor(black ? 0xffffffff : 0xff000000);
		glass.setImageResource(black ? R.drawable.search_white : R.drawable.search);
	}
}
