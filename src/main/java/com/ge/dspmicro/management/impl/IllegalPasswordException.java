/*
 * Unchecked exception raised when a new password fails the password policy.
 */
package com.ge.dspmicro.management.impl;

public class IllegalPasswordException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public IllegalPasswordException(String msg) {
        super(msg);
    }

}
