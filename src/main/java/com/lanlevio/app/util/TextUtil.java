/*
 * Sets text on a TextView and colours every case-insensitive occurrence of a key word with a fixed
 * highlight colour. A null text becomes empty. A null or empty key word leaves the text
 * uncoloured.
 */
package com.lanlevio.app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextUtil {

    private static final int HIGH_LIGHT_COLOR = 0xFFD81B60;

    /**
     * Shows text with every occurrence of the key word (any case) in the highlight colour.
     */
    public static void setTextHighLight(TextView view, String keyWord, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyWord)) {
            // Matching runs on lower-cased copies of both strings, but the spans are set on the
            // original text.
            String lowerText = text.toLowerCase();
            String lowerKey = keyWord.toLowerCase();
            int start = lowerText.indexOf(lowerKey);
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(HIGH_LIGHT_COLOR), start, start + lowerKey.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the whole match, so matches never overlap: key "aa" in
                // "aaaa" gives spans 0-2 and 2-4, not a third span at 1-3.
                start = lowerText.indexOf(lowerKey, start + lowerKey.length());
            }
        }
        view.setText(span);
    }
}
