// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.credentialStore;

/** Names one stored secret. */
public final class CredentialAttributes {
    private final String serviceName;

    public CredentialAttributes(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
