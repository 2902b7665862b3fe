/*
 * The HTML is parsed in legacy mode on API 24 and later, and with the one-argument call before
 * that, then copied into a mutable builder. Each URLSpan overlapping start..end is swapped for a
 * click span that opens the same URL. The text view then gets the text and LinkMovementMethod;
 * without the movement method, clicks never reach the spans.
 */
package sdk.privacy.internal.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.brivania.core.utils.FYNoLineClickSpan;

/**
 * Shows HTML text in a TextView and turns its links between start and end into clickable spans
 * without underline; a click opens the link's page in the browser.
 */
public class LinkTextHelper {

    public static void setLinkText(final Context context, String html, TextView textView, int start, int end) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // getSpans returns the spans overlapping the range, counted in the parsed text, where the
        // tags are gone: "<a href=u>Terms</a>" becomes "Terms", spanning 0..5.
        for (URLSpan span : text.getSpans(start, end, URLSpan.class)) {
            // The URL is captured before removeSpan, because the click handler outlives the
            // original span.
            final String url = span.getURL();
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new FYNoLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets a non-Activity context, such as the application, start the
                    // browser; when no app can handle the URL, startActivity throws
                    // ActivityNotFoundException.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
