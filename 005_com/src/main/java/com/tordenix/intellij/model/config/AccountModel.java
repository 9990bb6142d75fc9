/*
 * Holds one named credential profile: a profile name, an ak value, a secret and a show flag.
 * Equality and hashing cover all four fields.
 */
package com.tordenix.intellij.model.config;

import java.io.Serializable;
import java.util.Objects;

public class AccountModel implements Serializable {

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
     * Sets only the name. ak and secret stay null and show stays false until their setters run.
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
        // Because ak and secret are compared, two profiles with the same name but different
        // credentials are not equal.
        return show == that.show && Objects.equals(profileName, that.profileName) && Objects.equals(ak, that.ak) && Objects.equals(secret, that.secret);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal profiles behave consistently
        // as map keys or set entries.
        return Objects.hash(profileName, ak, secret, show);
    }

}
