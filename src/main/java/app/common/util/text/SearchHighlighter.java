/*
 * Both methods lower-case the text and the query in the default locale before comparing. matches
 * decides whether a list row passes a filter, and highlight then shows that row with its hits
 * marked.
 */
package app.common.util.text;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * Case-insensitive search in list texts, and the marking of each match in a TextView.
 */
public class SearchHighlighter {

    public static boolean matches(String text, String query) {
        // An empty query is contained in any text, so it matches every non-null text.
        if (text == null || query == null) return false;
        return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    /**
     * Sets text on the view with every occurrence of query marked. A null or empty query shows the
     * plain text.
     */
    public static void highlight(TextView textView, String text, String query) {
        if (text == null) text = "";
        if (query == null || query.isEmpty()) {
            textView.setText(text);
            return;
        }
        Spannable spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        // Each search resumes after the previous match, so matches never overlap: the query "aa"
        // in "aaaa" marks positions 0 to 2 and 2 to 4.
        for (int start = lowerText.indexOf(lowerQuery); start >= 0; start = lowerText.indexOf(lowerQuery, start + lowerQuery.length())) {
            // Positions found in the lower-cased copy are applied to the original text, which
            // keeps its own case on screen.
            spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), start, start + lowerQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
