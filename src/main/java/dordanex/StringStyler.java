/*
 * Builds styled text piece by piece in one SpannableStringBuilder; the styled append covers just
 * the text it adds with a TextAppearanceSpan built from a style resource. Get returns a
 * SpannedString copy, so later appends do not change it.
 */
package dordanex;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.TextAppearanceSpan;

public class StringStyler {

    int start = 0;
    int end = 0;
    SpannableStringBuilder builder = new SpannableStringBuilder();

    public StringStyler append(CharSequence str, int style){
        TextAppearanceSpan span = new TextAppearanceSpan(ReaderApplication.Self(), style);
        builder.append(str);
        end = builder.length();
        // start marks where the previous append ended, so the span covers only the new text; "ab"
        // then a styled "cd" gives a span from 2 to 4.
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }
    public StringStyler append(String str){
        builder.append(str);
        start = builder.length();
        return this;
    }

    public static StringStyler create(String str, int style){
        return new StringStyler().append(str, style);
    }

    public Spanned Get(){
        return new SpannedString(builder);
    }


}
