/*
 * Integration tests that boot an embedded Felix framework from the jars in the folder named by the
 * felix.dir system property, then drive the SimpleLogin service through logins and password
 * changes. startHost installs and starts the bundles once for the whole class and opens trackers
 * for SimpleLogin and UserAdmin. Tests reach the login service only through service(), which waits
 * for it. All tests share one framework and one UserAdmin, so users and passwords set by one test
 * stay visible to the others; the restart test therefore sets the administrator's password back.
 */
package com.ge.dspmicro.management.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTracker;

import com.zalnoren.mbs.services.useradmin.Authorization;
import com.zalnoren.mbs.services.useradmin.SimpleLogin;

/**
 * Starts Felix with the bundle folder that the README's start uses and calls the SimpleLogin
 * service.
 */
public class SimpleLoginIT {

    private static Framework framework;
    private static Bundle security;
    /**
     * A tracker follows the service registry, so service() can still return a SimpleLogin
     * registered again after the security bundle restarts.
     */
    private static ServiceTracker<SimpleLogin, SimpleLogin> logins;
    private static UserAdmin userAdmin;

    @BeforeClass
    public static void startHost() throws Exception {
        File dir = new File(System.getProperty("felix.dir"));
        Map<String, String> config = new HashMap<>();
        // The cache lives in its own it-cache folder under felix.dir and is wiped on first init,
        // so each run starts without bundles from an earlier run.
        config.put(Constants.FRAMEWORK_STORAGE, new File(dir, "it-cache").getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // The system bundle exports these packages so the test and the installed bundles share the
        // same interface classes; the versions must satisfy the bundles' imports.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
            "com.zalnoren.mbs.services.useradmin;version=1.0.0,org.osgi.service.useradmin;version=1.1.0");
        // Keeps the Gogo shell, if one is installed, from reading the console during the test.
        config.put("gosh.args", "--nointeractive");
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext ctx = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<>();
        // Every jar is installed before any is started, so imports between them can resolve
        // whatever order listFiles returns.
        for (File jar : new File(dir, "bundle").listFiles()) {
            bundles.add(ctx.installBundle(jar.toURI().toString()));
        }
        for (Bundle bundle : bundles) {
            bundle.start();
            // Kept so the restart test can stop and start just this bundle.
            if (bundle.getSymbolicName().equals("com.ge.dspmicro.security")) {
                security = bundle;
            }
        }
        logins = new ServiceTracker<>(ctx, SimpleLogin.class, null);
        logins.open();
        ServiceTracker<UserAdmin, UserAdmin> admins = new ServiceTracker<>(ctx, UserAdmin.class, null);
        admins.open();
        // Waits up to ten seconds; on timeout waitForService returns null.
        userAdmin = admins.waitForService(10000);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    private static SimpleLogin service() throws InterruptedException {
        // Waits up to ten seconds, which matters right after the security bundle restarts; returns
        // null on timeout.
        return logins.waitForService(10000);
    }

    /**
     * The AssertionError from fail is an Error, not an Exception, so the catch below does not
     * swallow it and a successful login fails the test.
     */
    private static void assertRefused(String username, String password) {
        try {
            service().login(username, password);
            fail("logged in: " + username);
        } catch (Exception e) {
            assertEquals("Not Authorized", e.getMessage());
        }
    }

    private static User newUser(String name) {
        // UserAdmin's createRole returns null when the name already exists, so each test uses
        // names no other test creates.
        return (User) userAdmin.createRole(name, Role.USER);
    }

    @Test
    public void defaultAdministratorLogsIn() throws Exception {
        Authorization auth = service().login("predix", "predix2machine");
        assertEquals("predix", auth.getName());
        assertTrue(auth.hasRole("administration"));
        String[] roles = auth.getRoles();
        Arrays.sort(roles);
        // Sorted because the order getRoles returns is not relied on; the user's own name is
        // expected among the roles.
        assertArrayEquals(new String[] {"administration", "predix"}, roles);
    }

    @Test
    public void everyFailureIsNotAuthorized() {
        assertRefused("predix", "wrong2password");
        assertRefused("nobody", "predix2machine");
        // A group role's name must be refused too, even with the administrator's password.
        assertRefused("administration", "predix2machine");
    }

    @Test
    public void otherCredentialsAreRefused() throws Exception {
        try {
            // The three-argument form, with an algorithm name, must refuse any credential.
            service().login("predix", "PassHash", "predix2machine");
            fail("logged in with another credential");
        } catch (Exception e) {
            assertEquals("Not Authorized", e.getMessage());
        }
    }

    @Test
    public void createCredentialSetsALegalPassword() throws Exception {
        service().createCredential(newUser("alice"), "wonder1and");
        assertEquals("alice", service().login("alice", "wonder1and").getName());
    }

    @Test
    public void illegalPasswordIsRefusedWithThePolicy() throws Exception {
        // Read from the test classpath, so the message check uses the policy text without copying
        // it.
        String policy = ResourceBundle.getBundle("ManagementResources").getString("PasswordPolicy.policyDescription");
        try {
            service().createCredential(newUser("bob"), "short1");
            fail("illegal password taken");
        } catch (IllegalArgumentException e) {
            assertEquals("IllegalPasswordException", e.getClass().getSimpleName());
            assertTrue(e.getMessage().contains(policy));
        }
        // A refused password must leave no role behind, though newUser created it just before.
        assertNull(userAdmin.getRole("bob"));

        User carol = newUser("carol");
        service().createCredential(carol, "first1password");
        try {
            // A password equal to the user name breaks the policy; afterwards the earlier password
            // must still log in.
            service().createCredential(carol, "carol");
            fail("illegal password taken");
        } catch (IllegalArgumentException e) {
            assertEquals("carol", service().login("carol", "first1password").getName());
        }
    }

    @Test
    public void restartKeepsTheChangedAdministrator() throws Exception {
        service().createCredential((User) userAdmin.getRole("predix"), "changed2password");
        // Restarting the bundle shows the changed password is kept across a reload of the security
        // bundle.
        security.stop();
        security.start();
        assertEquals("predix", service().login("predix", "changed2password").getName());
        assertRefused("predix", "predix2machine");
        // leave the default password for the other tests
        service().createCredential((User) userAdmin.getRole("predix"), "predix2machine");
    }
}
