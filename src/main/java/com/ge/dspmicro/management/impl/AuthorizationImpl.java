package com.ge.dspmicro.management.impl;

import com.zalnoren.mbs.services.useradmin.Authorization;

/**
 * Adapts an OSGi UserAdmin Authorization to the SimpleLogin Authorization interface. Name and role
 * queries go straight to the wrapped object.
 */
public class AuthorizationImpl implements Authorization {

    private final org.osgi.service.useradmin.Authorization auth;

    /**
     * Wraps the given OSGi Authorization
     *
     * @param authorization the OSGi authorization to delegate to
     */
    public AuthorizationImpl(org.osgi.service.useradmin.Authorization authorization) {
        this.auth = authorization;
    }

    @Override
    public String getName() {
        return auth.getName();
    }

    @Override
    public boolean hasRole(String role) {
        return auth.hasRole(role);
    }

    @Override
    public String[] getRoles() {
        return auth.getRoles();
    }

    /**
     * No session state is kept here, so there is nothing to release.
     */
    @Override
    public void logout() {
        // nothing to do
    }
}
