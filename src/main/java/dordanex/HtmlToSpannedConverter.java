/*
 * Turns an HTML string into styled text through Html.fromHtml.
 */
package dordanex;

import android.text.Html;
import android.text.Spanned;

public class HtmlToSpannedConverter
{
	public static Spanned Convert(String html)
	{
		return Html.fromHtml(html);
	}
}
