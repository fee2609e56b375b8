/*
 * Input filter that tests each inserted chunk against a whole-match regex.
 */
package com.android.m6.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Drops typed text that does not match the pattern.
 */
public class RegexInputFilter implements InputFilter {
    private final Pattern pattern;

    public RegexInputFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence typed = source.subSequence(start, end);
        // null keeps the edit and "" rejects it; deletions, which insert empty text, always pass.
        // Each chunk is matched alone: with [0-9]* typing 5 passes, but a pasted 5a is dropped.
        return typed.length() == 0 || pattern.matcher(typed).matches() ? null : "";
    }
}
