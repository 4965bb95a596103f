// Stand-in for the host framework vendor's Authorization interface, which no registry serves.
// It holds only the members that this bundle implements.
package com.zalnoren.mbs.services.useradmin;

/**
 * The outcome of a successful login: the user's name and roles.
 */
public interface Authorization {

    String getName();

    boolean hasRole(String role);

    String[] getRoles();

    void logout();
}
