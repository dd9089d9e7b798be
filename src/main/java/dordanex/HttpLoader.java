/*
 * Fetches resources over URLConnection and returns them as a flat XML tag-to-text map, as raw
 * bytes or as a decoded Bitmap. Each static method opens its own connection with timeouts and
 * reads the whole response. It reports any failure by returning null rather than throwing. GetMap
 * streams the response through a SAX parser whose nested handler collects element text into its
 * map.
 */
package dordanex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HttpLoader {

	String link;

	/**
	 * SAX callback that collects element text into map, keyed by local name; the parser calls
	 * startElement, characters and endElement in document order, and the map is read after parse
	 * returns.
	 */
	public static class HttpLoaderHandler extends DefaultHandler {
		public HashMap<String, String> map = new HashMap<String, String>();

		/**
		 * Text gathered since the most recent start tag; it is cleared only in startElement, and
		 * each characters chunk after that point is appended, since one element's text may arrive
		 * in several chunks.
		 */
		String text = "";

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			text = text + String.valueOf(ch).substring(start, start + length);

		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Only the first non-empty value for a name is kept, so for two title elements the
			// second is ignored; text that is empty or a lone newline is skipped.
			if (!text.equals("") && !text.equals("\n")
					&& map.containsKey(localName) == false) {
				map.put(localName, text);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			text = "";
		}

		// External entities are never resolved; they are replaced with empty content.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

	}

	public HttpLoader(String link) {
		super();
		this.link = link;
	}

	/**
	 * Returns null when the URL is malformed or the connection or parse fails, since every
	 * exception is swallowed; the stream is closed in finally even if parsing throws.
	 */
	public static HashMap<String, String> GetMap(String link) {
		HashMap<String, String> res = null;
		try {
			URL url = new URL(link);
			URLConnection cn = url.openConnection();

			cn.setConnectTimeout(Vova.Utils.getConnectTimeout());
			cn.setReadTimeout(Vova.Utils.getReadTimeout());
			cn.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());
			cn.connect();
			InputStream stream = cn.getInputStream();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				HttpLoader.HttpLoaderHandler handler = new HttpLoader.HttpLoaderHandler();
				sp.parse(stream, handler);
				res = handler.map;
			} finally {
				stream.close();
			}

		} catch (Exception e) {
		}
		return res;
	}

	public static byte[] GetBytes(String link) {
		byte[] byteArray = null;
		try {
			ThreadTransanction.BAssert.log(link);

			int read;
			byte[] buff = new byte[1024 * 4];
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();

				URL url = new URL(link);
				URLConnection cn = url.openConnection();

				cn.setConnectTimeout(Vova.Utils.getConnectTimeout());
				cn.setReadTimeout(Vova.Utils.getReadTimeout());

				cn.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());

				is = cn.getInputStream();

				// Copies in 4 KB chunks until read reports the end of the stream with -1.
				while ((read = is.read(buff)) > 0) {
					baos.write(buff, 0, read);
				}

			} catch (Exception e) {
				e.printStackTrace();
				baos = null;
			} finally {
				if (is != null) {
					is.close();
				}
			}
			// A failed connection or read yields null, not the bytes read so far.
			if (baos != null)
				byteArray = baos.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return byteArray;
	}

	/**
	 * Works like the other overload but with caller-chosen connect and read timeouts in
	 * milliseconds; returns null on any exception.
	 */
	public static byte[] GetBytes(String link, int timeout, int read_timeout) {
		byte[] res;
		try {
			URL url = new URL(link);
			URLConnection cn = url.openConnection();

			cn.setConnectTimeout(timeout);
			cn.setReadTimeout(read_timeout);
			cn.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());
			cn.connect();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = cn.getInputStream();
			try {
				HttpJob.IoUtils.copy(in, out);
			} finally {
				in.close();
			}
			res = out.toByteArray();
			out.close();
		} catch (Exception ex) {
			ex.getMessage();
			res = null;
		}

		return res;
	}

	/**
	 * No User-Agent is set here, unlike the other loaders; returns null on any exception or when
	 * BitmapFactory cannot decode the data.
	 */
	public static Bitmap GetBitmap(String link) {
		Bitmap img = null;
		try {
			URL url = new URL(link);
			URLConnection cn = url.openConnection();

			cn.setConnectTimeout(Vova.Utils.getConnectTimeout());
			cn.setReadTimeout(Vova.Utils.getReadTimeout());
			cn.connect();
			InputStream stream = cn.getInputStream();
			img = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return img;
	}
}
