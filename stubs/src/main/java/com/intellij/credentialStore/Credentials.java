// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.credentialStore;

/** A user name and a password. */
public final class Credentials {
    private final String userName;
    private final String password;

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswordAsString() {
        return password;
    }
}
