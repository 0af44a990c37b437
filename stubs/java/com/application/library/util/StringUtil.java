/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * text checks for names, titles and input fields.
 */
package com.application.library.util;

public class StringUtil {

    /** A mainland mobile number. */
    public static final String ZHENGZE_PHONE = "^1[3-9]\\d{9}$";
    /** 6 to 16 letters or digits. */
    public static final String ZHENGZE_PASSWORD = "^[0-9A-Za-z]{6,16}$";

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3;
    }

    /** True if the text holds an emoji. */
    public static boolean checkEmojText(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (isEmoji(text.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The text with its emoji removed. */
    public static String replaceEmojText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codePoint = text.codePointAt(i);
            if (!isEmoji(codePoint)) {
                result.appendCodePoint(codePoint);
            }
        }
        return result.toString();
    }

    /** The length with each Chinese (non-Latin) character counted as 2 and others as 1. */
    public static int getTotalBytes(String text) {
        if (text == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += text.charAt(i) > 0xFF ? 2 : 1;
        }
        return total;
    }

    /** Only Chinese or English letters, digits and underscores (an empty name passes). */
    public static boolean checkUserName(String name) {
        return name != null && name.matches("^[a-zA-Z0-9_\\u4e00-\\u9fa5]*$");
    }

    /** The longest start of the text that is at most cnLength Chinese characters wide. */
    public static String getSubStringByCNlength(String text, int cnLength) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            bytes += text.charAt(i) > 0xFF ? 2 : 1;
            if (bytes > cnLength * 2) {
                return text.substring(0, i);
            }
        }
        return text;
    }
}
