// Stand-in for the host framework vendor's SimpleLogin service interface, which no registry
// serves. It holds only the members that SimpleLoginImpl writes.
package com.zalnoren.mbs.services.useradmin;

import org.osgi.service.useradmin.User;

/**
 * Logs users in against UserAdmin and sets their passwords.
 */
public interface SimpleLogin {

    Authorization login(String username, String password) throws Exception;

    Authorization login(String username, String algorithm, Object credential) throws Exception;

    void createCredential(User user, String password);

    Authorization getAuthorization(Object context);

    Authorization setAuthorization(Object context, Authorization auth);
}
