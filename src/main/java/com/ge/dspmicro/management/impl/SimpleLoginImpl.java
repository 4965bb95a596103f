/*
 * Provides SimpleLogin as an OSGi component on top of the UserAdmin service, storing each user's
 * password as a bcrypt hash under one credential key. The container must inject UserAdmin through
 * setUserAdmin before activate runs, because activate seeds a default administration user and
 * group through it. login compares a plaintext password with the stored hash and wraps the
 * UserAdmin authorization, and createCredential checks the password policy before storing a new
 * hash.
 */
package com.ge.dspmicro.management.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;

import com.zalnoren.mbs.services.useradmin.Authorization;
import com.zalnoren.mbs.services.useradmin.SimpleLogin;

import org.mindrot.jbcrypt.BCrypt;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = SimpleLoginImpl.SERVICE_PID, provide = SimpleLogin.class)
public class SimpleLoginImpl implements SimpleLogin {

    private static Logger _logger = LoggerFactory.getLogger(SimpleLoginImpl.class);

    public static final String SERVICE_PID = "com.ge.dspmicro.management"; //$NON-NLS-1$

    private static ManagementResources _resources = ManagementResources.getInstance();

    // defaults, suitable for start up
    private static final String ADMINISTRATION_DEFAULT_USER = "predix";
    private static final String ADMINISTRATION_DEFAULT_PW = "predix2machine";
    private static final String ADMINISTRATION_GROUP = "administration";
    /**
     * Credential key read by login and written by createCredential and createDefaultUser.
     */
    private static final String HASH_KEY = "PassHash";
    /**
     * bcrypt cost factor: 9 means 2^9 = 512 key-expansion rounds, and it sets the time of every
     * hash and check.
     */
    private static final int SALT_ROUNDS = 9;

    private UserAdmin userAdmin;

    /**
     * An exception from seeding the default user propagates out and fails activation.
     */
    @Activate
    public void activate(ComponentContext ctx) throws Exception {

        createDefaultUser(ADMINISTRATION_DEFAULT_USER,
            ADMINISTRATION_DEFAULT_PW);

        if (_logger.isDebugEnabled()) {
            _logger.debug("Authentication Service Started");
        }
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
        if (_logger.isDebugEnabled()) {
            _logger.debug("Authentication Service Stopped");
        }
    }

    @Override
    public Authorization login(String username, String password) throws Exception {

        // Only a USER role holding a String hash can succeed; a group name, a missing hash or a
        // wrong password all reach the same failure below.
        Role role = this.userAdmin.getRole(username);
        if (role != null && role.getType() == Role.USER) {
            User user = (User) role;
            Object userCredHashed = user.getCredentials().get(HASH_KEY);
            if (userCredHashed instanceof String) {
                // checkpw rehashes the password with the salt and cost stored inside the hash,
                // then compares the results.
                if (BCrypt.checkpw(password, (String) userCredHashed)) {

                    _logger.info(_resources.getString("SimpleLoginImpl.loginSuccessful", username));

                    // return Authorization object per OSGi
                    return new AuthorizationImpl(this.userAdmin.getAuthorization(user));
                }
            }
        } else {
            // waste the same amount of time so as to render before/after timing differences ineffective
            getHashCode(password);
        }

        // Every failure path ends here: the log omits the username, and callers get the same plain
        // exception.
        _logger.info(_resources.getString("SimpleLoginImpl.invalidCredentialError"));
        throw new Exception("Not Authorized");
    }

    /**
     * Rejects every call whatever its arguments.
     */
    public Authorization login(String username, String algorithm, Object credential) throws Exception {

        throw new Exception("Not Authorized");
    }

    @Override
    public void createCredential(User user, String password) throws IllegalPasswordException {

        // A user with no hash yet is taken as newly created and removed, so it is not left without
        // a credential; an existing user keeps its old hash.
        if (!PasswordPolicy.checkPasswordLegal(user.getName(), password)) {
            if (user.getCredentials().get(HASH_KEY) == null) {
                this.userAdmin.removeRole(user.getName());
            }
            throw new IllegalPasswordException(_resources.getString("SimpleLoginImpl.illegalPassword")
                + "\n" + _resources.getString("PasswordPolicy.policyDescription"));
        }

        // Every hash gets a fresh random salt, so the same password stores different strings that
        // still pass checkpw.
        String hashValue = getHashCode(password);
        user.getCredentials().put(HASH_KEY, hashValue);
    }

    private void createDefaultUser(String username, String password) throws Exception {

        Group administration = (Group) this.userAdmin.getRole(ADMINISTRATION_GROUP);
        if (administration != null) {
            // Seeding is skipped only when the group exists and has at least one member; an empty
            // group still receives the default user.
            Role[] users = administration.getMembers();
            if (users != null && users.length > 0) {
                // nothing to create - just return
                if (_logger.isDebugEnabled()) {
                    _logger.debug(_resources.getString("SimpleLoginImpl.adminUsersExist"));
                }
                return;
            }
        }
        try {
            // UserAdmin's createRole returns null when the name is taken, and then nothing is
            // stored or added to the group.
            User user = (User) this.userAdmin.createRole(username, Role.USER);
            if (user != null) {
                user.getCredentials().put(HASH_KEY, getHashCode(password));
                // The group is created only after the user exists, so it never starts out empty
                // here.
                if (administration == null) {
                    administration = (Group) this.userAdmin.createRole(ADMINISTRATION_GROUP, Role.GROUP);
                }
                administration.addMember(user);
                _logger.info(_resources.getString("SimpleLoginImpl.createUserSuccessful", username));
            }

        } catch (Exception ee) {
            // Logs and rethrows so that activate fails too.
            _logger.error(_resources.getString("SimpleLoginImpl.createUserError", username), ee);
            throw ee;
        }
    }

    /**
     * login also calls this for unknown users only to spend the same time, and discards the
     * result.
     */
    protected String getHashCode(String password) {
        return BCrypt.hashpw(password, BCrypt.gensalt(SALT_ROUNDS));
    }

    /**
     * Returns null for any context.
     */
    public Authorization getAuthorization(Object context) {
        return null;
    }

    /**
     * Ignores both arguments and returns null.
     */
    public Authorization setAuthorization(Object context, Authorization auth) {
        return null;
    }

    @Reference
    public void setUserAdmin(UserAdmin useradmin) {
        this.userAdmin = useradmin;
    }

    /**
     * Clears the reference when the service leaves, so later calls cannot reach the old UserAdmin.
     */
    public void unsetUserAdmin(UserAdmin useradmin) {
        this.userAdmin = null;
    }

}
