package ru.belrolia.reader3.banner;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

/**
 * Pull parser for one element: parse() moves to the start tag named by the constructor (names
 * compared ignoring case), hands each direct child start tag to onChildTag and the element's own
 * text to onText, and calls onParseEnd at its end tag. A child the hook does not read is skipped.
 */
public abstract class XmlParsable {

	public static class XmlParsableExeption extends Exception {
		private static final long serialVersionUID = 4416257313468152271L;

		public XmlParsableExeption(final String aMessage) {
			super(aMessage);
		}
	}

	private final String mTag;

	public XmlParsable(final String aTag) {
		mTag = aTag;
	}

	public static XmlPullParser createStringParser(final String aXml)
			throws XmlPullParserException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(aXml));
		return parser;
	}

	public void parse(final XmlPullParser aSource)
			throws XmlPullParserException, IOException, XmlParsableExeption {
		int event = aSource.getEventType();
		while (event != XmlPullParser.START_TAG
				|| !mTag.equalsIgnoreCase(aSource.getName())) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlParsableExeption("no <" + mTag + "> tag");
			}
			event = aSource.next();
		}
		final int depth = aSource.getDepth();
		while ((event = aSource.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && aSource.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG && aSource.getDepth() == depth + 1) {
				onChildTag(aSource);
			} else if (event == XmlPullParser.TEXT && aSource.getDepth() == depth) {
				onText(aSource);
			}
		}
		onParseEnd(aSource);
	}

	protected void onChildTag(final XmlPullParser aSource)
			throws XmlPullParserException, IOException, XmlParsableExeption {
	}

	protected void onText(final XmlPullParser aSource)
			throws XmlPullParserException, IOException {
	}

	protected void onParseEnd(final XmlPullParser aSource) {
	}
}
