package com.miretor.wingdriver.utility;

/**
 * Checks of what a user types. The password rules are set by the screen that asks for one.
 */
public final class ValidationUtils {

    private static boolean requireSymbol;
    private static boolean requireLetter = true;
    private static boolean requireDigit = true;
    private static int minLength = 6;
    private static int maxLength = 20;

    private ValidationUtils() {
    }

    /**
     * Sets what a valid password must hold: a symbol, a letter and a digit (each when true), and
     * its length range.
     */
    public static void setPasswordRules(boolean symbol, boolean letter, boolean digit, int min, int max) {
        requireSymbol = symbol;
        requireLetter = letter;
        requireDigit = digit;
        minLength = min;
        maxLength = max;
    }

    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < minLength || password.length() > maxLength) return false;
        boolean symbol = false, letter = false, digit = false;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
            else if (!Character.isWhitespace(c)) symbol = true;
        }
        return (!requireSymbol || symbol) && (!requireLetter || letter) && (!requireDigit || digit);
    }
}
