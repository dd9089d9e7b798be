package dordanex;

import java.nio.charset.Charset;

public class VovaUtils
{
	/**
	 * Percent-escapes spaces, control and non-ASCII characters (as UTF-8 bytes) so the URL can
	 * go to an HTTP GET; reserved characters and existing escapes are kept.
	 */
	public static String encodeUrl(String url)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b : url.getBytes(Charset.forName("UTF-8")))
		{
			// non-ASCII bytes are negative
			if(b <= ' ') sb.append(String.format("%%%02X", b & 0xff));
			else sb.append((char) b);
		}
		return sb.toString();
	}
}
