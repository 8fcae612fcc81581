package com.zentaza.doctalk.common.helpers;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Provides methods to perform common operations on String.
 */
public enum StringUtils {

    INSTANCE;

    /**
     * Converts input email String to a format that can be used as a unique identifier in Firebase and returns it.
     *
     * @param email Input email to be converted.
     * @return Converted String after replacing offending characters.
     */
    public String convertToFirebaseEmail(String email) {
        return email.toLowerCase().replace('.', ',');
    }

    /**
     * Checks if an email is valid or not
     *
     * @return true if valid else false
     */
    public Boolean isEmailValid(String email) {
        // Null or empty input is rejected before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
