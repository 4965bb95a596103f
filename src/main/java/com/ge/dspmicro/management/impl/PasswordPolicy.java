package com.ge.dspmicro.management.impl;

/**
 * The rule a new password must meet. The resource key PasswordPolicy.policyDescription states it.
 */
public class PasswordPolicy {

    private static final int MIN_LENGTH = 8;

    /**
     * A password is legal when it has at least 8 characters, at least one letter and one digit,
     * and is not the user name, ignoring case. A null password is not legal.
     */
    public static boolean checkPasswordLegal(String username, String password) {
        if (password == null || password.length() < MIN_LENGTH || password.equalsIgnoreCase(username)) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }
}
