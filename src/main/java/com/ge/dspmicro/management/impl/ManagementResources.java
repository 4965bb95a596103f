/*
 * Supplies localized management messages from one resource bundle shared through a lazily created
 * instance. Each lookup falls back to returning the key itself when the bundle failed to load or
 * lacks the key, so callers always get a non-null string. The varargs overload runs that string
 * through MessageFormat to fill in arguments.
 */
package com.ge.dspmicro.management.impl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagementResources {

    private static final String BUNDLE = "ManagementResources"; //$NON-NLS-1$

    private static Logger _logger = LoggerFactory.getLogger(ManagementResources.class);
    private static ManagementResources _resource;
    private ResourceBundle resources;

    /**
     * A missing bundle is only logged, and resources stays null, so every later getString call
     * returns its key unchanged.
     */
    protected ManagementResources() {
        try {
            this.resources = ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException ee) {
            _logger.error("Missing Resource Bundle " + BUNDLE, ee);
        }
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static ManagementResources getInstance() {
        if (_resource == null) {
            _resource = new ManagementResources();
        }
        return _resource;
    }

    public ResourceBundle getResourceBundle() {
        return this.resources;
    }

    public String getString(String key) {
        if (this.resources == null) {
            // fail gracefully
            _logger.error("Missing Resource Bundle " + BUNDLE);
            return key;
        }
        try {
            return this.resources.getString(key);
        } catch (MissingResourceException ee) {
            // bad programming if it happens
            _logger.warn("Missing resource key=" + key);
            return key;
        }
    }

    /**
     * The looked-up text, or the bare key, is the pattern: "User {0} logged in" with "bob" gives
     * "User bob logged in".
     */
    public String getString(String key, Object... args) {
        MessageFormat formatter = new MessageFormat(getString(key));
        return formatter.format(args);
    }
}
