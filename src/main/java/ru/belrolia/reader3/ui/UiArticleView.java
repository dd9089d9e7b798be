package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dordanex.HtmlToSpannedConverter;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityOneArticle;
import ru.belrolia.reader3.activity.LinkMovementMethod;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.items.IframeItem;
import ru.belrolia.reader3.items.ImageItem;
import ru.belrolia.reader3.items.Item;

/**
 * One article as a scrolling list of items: the title, the top photo with the date and author
 * (or a date line when there is no photo), the body text with its Instagram and tweet cards in
 * place, then the other enclosures with their captions.
 */
public class UiArticleView extends ListView implements Vova.IClosable
{
	static final Pattern CARD = Pattern.compile("(?s)<iframe.*?</iframe>|<blockquote.*?</blockquote>");
	public static int font, font_date;
	public static float den;
	public boolean is_black;
	public List<Item> items = new ArrayList<Item>();
	DataArticle data;

	public UiArticleView(Context context)
	{
		super(context);
		den = getResources().getDisplayMetrics().density;
		setDivider(null);
		setCacheColorHint(0);
	}

	public void Set(DataArticle aData)
	{
		Close();
		data = aData;
		font = Loader.Self().getFontSizeArticles();
		font_date = font - 2;
		is_black = Loader.Self().GetIsBlackScreen();
		setBackgroundColor(is_black ? Color.BLACK : Color.WHITE);
		int color = is_black ? 0xffcccccc : Color.BLACK;
		items = new ArrayList<Item>();
		items.add(new Text(data.title, font + 6, Typeface.BOLD, is_black ? Color.WHITE : Color.BLACK));
		if(IsTopPhoto())
			items.add(new ImageItem(this, data, data.enclosure.get(0), false));
		else
			items.add(new Text(data.pubDateAdapterString() + (data.author != null ? "   " + data.author : ""), font_date, Typeface.NORMAL, 0xff888888));
		String html = data.fulltext != null ? data.fulltext : data.description != null ? data.description : "";
		// Only Instagram and tweet embeds become cards; any other iframe or quote stays in the text.
		Matcher m = CARD.matcher(html);
		int start = 0;
		while(m.find())
			if(m.group().contains("instagram") || m.group().contains("tweet"))
			{
				items.add(new Text(HtmlToSpannedConverter.Convert(html.substring(start, m.start())), font, Typeface.NORMAL, color));
				items.add(new IframeItem(this, m.group()));
				start = m.end();
			}
		items.add(new Text(HtmlToSpannedConverter.Convert(html.substring(start)), font, Typeface.NORMAL, color));
		for(int i = IsTopPhoto() ? 1 : 0; data.enclosure != null && i < data.enclosure.size(); i++)
			items.add(new ImageItem(this, data, data.enclosure.get(i), true));
		for(Item item : items)
			item.Prepare();
		setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return items.size();
			}

			@Override
			public Object getItem(int position)
			{
				return items.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			// Each item keeps its own view, so views are never handed to another row.
			@Override
			public int getItemViewType(int position)
			{
				return ITEM_VIEW_TYPE_IGNORE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				return items.get(position).GetItem(convertView);
			}
		});
	}

	public boolean IsTopPhoto()
	{
		return data != null && data.enclosure != null && data.enclosure.size() > 0;
	}

	@Override
	public void Close()
	{
		for(Item item : items)
			item.onClose();
		items = new ArrayList<Item>();
		setAdapter(null);
	}

	/**
	 * Image width: the whole screen width on a phone in portrait, the shorter screen side less the
	 * side offsets on a tablet in landscape, else the screen width less the side offsets.
	 */
	public static int getImgW()
	{
		if(Loader.IsPhone() && Loader.IsPortrait())
			return Q.getResources().getDisplayMetrics().widthPixels;
		int w = !Loader.IsPhone() && !Loader.IsPortrait() ? (int)Q.getW() : Q.getResources().getDisplayMetrics().widthPixels;
		return w - 2 * getOffset();
	}

	public static int getOffset()
	{
		return (int)Q.getRealSize(Loader.IsPhone() ? 10 : 20);
	}

	public static int getOffsetV()
	{
		return (int)Q.getRealSize(8);
	}

	/**
	 * A new 3:2 box of image width for each call, since callers change and share it.
	 */
	public static RelativeLayout.LayoutParams getRelativeImageLP(DataArticle.Data_Enclosure enc)
	{
		return new RelativeLayout.LayoutParams(getImgW(), getImgW() * 2 / 3);
	}

	/**
	 * A text row; a tapped link opens in ActivityOneArticle, as an article or a web page.
	 */
	class Text extends Item
	{
		CharSequence text;
		int size, style, color;
		TextView view;

		Text(CharSequence aText, int aSize, int aStyle, int aColor)
		{
			super(UiArticleView.this);
			text = aText;
			size = aSize;
			style = aStyle;
			color = aColor;
		}

		@Override
		public void Prepare()
		{
			view = new TextView(getContext());
			view.setText(text);
			view.setTextSize(size);
			view.setTypeface(Loader.GetTypefaceText(), style);
			view.setTextColor(color);
			view.setPadding(getOffset(), getOffsetV(), getOffset(), getOffsetV());
			view.setMovementMethod(LinkMovementMethod.getInstance(new LinkMovementMethod.IUrlHandler()
			{
				@Override
				public void post(String url)
				{
					getContext().startActivity(new Intent(getContext(), ActivityOneArticle.class).putExtra("link", url));
				}
			}));
		}

		@Override
		public View GetItem(View aViewCache)
		{
			if(view == null)
				return GetNull();
			setFocusFalse(view);
			return view;
		}

		@Override
		public void onClose()
		{
			view = null;
		}
	}
}
