/*
 * Mutable bean for one account profile: a profile name, an ak string, a secret string and a show
 * flag, with equality and hashing over all four fields.
 */
package com.tordenix.intellij.model.config;

import java.util.Objects;

public class AccountModel {
    private String profileName;
    private String ak;
    private String secret;
    private boolean show;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Sets only the name; ak and secret stay null and show stays false until their setters run.
     */
    public AccountModel(String profileName) {
        this.profileName = profileName;
    }

    public AccountModel() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountModel that = (AccountModel) o;
        // Null-safe field comparison, so two fresh instances from the no-arg constructor compare
        // equal.
        return show == that.show &&
                Objects.equals(profileName, that.profileName) &&
                Objects.equals(ak, that.ak) &&
                Objects.equals(secret, that.secret);
    }

    @Override
    public int hashCode() {

        // Uses the same four fields as equals, so changing any field after using the object as a
        // hash key changes its hash.
        return Objects.hash(profileName, ak, secret, show);
    }
}
