/*
 * Checks each rule in checkPasswordLegal with one refused password per rule, then one password
 * that meets them all.
 */
package com.ge.dspmicro.management.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordPolicyTest {

    @Test
    public void rule() {
        // Seven characters, one short of the minimum.
        assertFalse("too short", PasswordPolicy.checkPasswordLegal("user", "abc1234"));
        assertFalse("no digit", PasswordPolicy.checkPasswordLegal("user", "abcdefgh"));
        assertFalse("no letter", PasswordPolicy.checkPasswordLegal("user", "12345678"));
        // Differs from the user name only in case, so it tests that the name comparison ignores
        // case.
        assertFalse("user name", PasswordPolicy.checkPasswordLegal("Operator1", "operator1"));
        assertFalse("null", PasswordPolicy.checkPasswordLegal("user", null));
        // Exactly eight characters, so the minimum length is inclusive.
        assertTrue(PasswordPolicy.checkPasswordLegal("user", "abcdefg1"));
    }
}
