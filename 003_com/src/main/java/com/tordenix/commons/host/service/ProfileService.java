/*
 * Keeps standalone login profiles in the profile table, each call on its own connection. These
 * rows are separate from the profile columns HostService copies into each host row. Changing or
 * deleting a profile here therefore leaves existing hosts untouched.
 */
package com.tordenix.commons.host.service;

import com.tordenix.commons.host.model.Profile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved SSH profiles.
 */
public class ProfileService extends AbstractDbService {
    public ProfileService(String url) {
        super(url);
    }

    /**
     * The new row's id is not read back, so the profile passed in keeps id 0.
     */
    public void add(Profile p) throws SQLException {
        update("INSERT INTO profile (name, user, password, private_key, keyphrase) VALUES (?, ?, ?, ?, ?)",
                p.getName(), p.getUser(), p.getPassword(), p.getPrivateKey(), p.getKeyphrase());
    }

    /**
     * The row is matched by p.getId(), which is bound as the sixth parameter after the five column
     * values.
     */
    public void update(Profile p) throws SQLException {
        update("UPDATE profile SET name = ?, user = ?, password = ?, private_key = ?, keyphrase = ? WHERE id = ?",
                p.getName(), p.getUser(), p.getPassword(), p.getPrivateKey(), p.getKeyphrase(), p.getId());
    }

    public void deleteById(int id) throws SQLException {
        update("DELETE FROM profile WHERE id = ?", id);
    }

    /**
     * Returns every profile in id order with all fields, including the password and key, read from
     * the columns by name.
     */
    public List<Profile> list() throws SQLException {
        List<Profile> profiles = new ArrayList<>();
        try (Connection connection = connection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT * FROM profile ORDER BY id")) {
            while (rs.next()) {
                Profile p = new Profile();
                p.setId(rs.getInt("id"));
                p.setName(rs.getString("name"));
                p.setUser(rs.getString("user"));
                p.setPassword(rs.getString("password"));
                p.setPrivateKey(rs.getString("private_key"));
                p.setKeyphrase(rs.getString("keyphrase"));
                profiles.add(p);
            }
        }
        return profiles;
    }
}
