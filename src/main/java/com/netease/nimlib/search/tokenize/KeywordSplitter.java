/*
 * Splits a search keyword, in order, into runs of Han characters and runs of other letters or
 * digits, for building queries.
 */
package com.netease.nimlib.search.tokenize;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 关键字拆分：汉字连续段标记为true（逐字匹配），其他单词转小写标记为false，空白和标点丢弃
 */
public final class KeywordSplitter {
    private static final KeywordSplitter INSTANCE = new KeywordSplitter();

    public static KeywordSplitter getInstance() {
        return INSTANCE;
    }

    public List<Pair<String, Boolean>> split(String keyword) {
        List<Pair<String, Boolean>> pieces = new ArrayList<>();
        int start = 0;
        while (start < keyword.length()) {
            boolean han = isHan(keyword.codePointAt(start));
            int end = start;
            // A run ends at a switch between Han and non-Han, or at any character that is not a
            // letter or digit.
            while (end < keyword.length() && isHan(keyword.codePointAt(end)) == han
                    && Character.isLetterOrDigit(keyword.codePointAt(end))) {
                end += Character.charCount(keyword.codePointAt(end));
            }
            // A start on a non-letter gives an empty run, so one code point is skipped; for "Hi
            // 你好!" the result is (hi, false) then (你好, true).
            if (end == start) {
                start += Character.charCount(keyword.codePointAt(start));
                continue;
            }
            String piece = keyword.substring(start, end);
            pieces.add(new Pair<>(han ? piece : piece.toLowerCase(Locale.ROOT), han));
            start = end;
        }
        return pieces;
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }
}
