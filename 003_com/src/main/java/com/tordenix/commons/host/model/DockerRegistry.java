/*
 * A saved Docker registry, filled row by row by DockerRegistryService.
 */
package com.tordenix.commons.host.model;

import java.util.Objects;

/**
 * A Docker registry with the login used to push images to it.
 */
public class DockerRegistry {
    private int id;
    private String name;
    private String address;
    private String username;
    private String password;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Two registries are equal when both id and name match. The address, username and password are
     * left out, so an edited copy still equals the saved one, and hashCode uses the same two
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DockerRegistry)) {
            return false;
        }
        DockerRegistry that = (DockerRegistry) o;
        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    /**
     * Shows the name, which may be null for a registry built without one.
     */
    @Override
    public String toString() {
        return name;
    }
}
