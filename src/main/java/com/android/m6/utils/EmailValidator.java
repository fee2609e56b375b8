/*
 * Whole-string email check: letters, digits and _ - + then dotted parts, @, domain, final label of
 * two or more letters.
 */
package com.android.m6.utils;

import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    public boolean validate(String email) {
        return EMAIL.matcher(email).matches();
    }
}
