// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log.impl;

import com.intellij.vcs.log.VcsUser;

public final class VcsUserImpl implements VcsUser {
    private final String name;
    private final String email;

    public VcsUserImpl(String name, String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
