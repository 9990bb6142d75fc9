/*
 * A login profile used either on its own in the profile table or copied into a host's row. Nothing
 * here requires a password or a key to be set. Profile does not override equals, so two profiles
 * compare by identity.
 */
package com.tordenix.commons.host.model;

/**
 * An SSH login: user and password, or a private key with its passphrase.
 */
public class Profile {
    private int id;
    private String name;
    private String user;
    private String password;
    private String privateKey;
    private String keyphrase;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getKeyphrase() {
        return keyphrase;
    }

    public void setKeyphrase(String keyphrase) {
        this.keyphrase = keyphrase;
    }

    /**
     * Shows the name when there is one, or else the user; a profile with neither shows "null".
     */
    @Override
    public String toString() {
        return name == null ? String.valueOf(user) : name;
    }
}
