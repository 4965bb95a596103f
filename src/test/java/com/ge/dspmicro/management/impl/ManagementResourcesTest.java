/*
 * Asserts that ManagementResources fills a bundle text with its argument, and that an unknown key
 * comes back unchanged as the text.
 */
package com.ge.dspmicro.management.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ManagementResourcesTest {

    @Test
    public void textsComeFromTheBundle() {
        ManagementResources resources = ManagementResources.getInstance();
        assertEquals("User ann logged in.", resources.getString("SimpleLoginImpl.loginSuccessful", "ann"));
        assertEquals("No.such.key", resources.getString("No.such.key"));
    }
}
