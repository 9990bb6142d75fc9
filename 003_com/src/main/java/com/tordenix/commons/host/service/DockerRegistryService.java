/*
 * Creates, reads, updates and deletes registries in the docker_registry table. add binds its
 * values itself so it can read back the generated key. The other methods go through the inherited
 * update helper or the private query, which turns each row into a DockerRegistry. The password is
 * stored and read back as the caller gives it.
 */
package com.tordenix.commons.host.service;

import com.tordenix.commons.host.model.DockerRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved Docker registries.
 */
public class DockerRegistryService extends AbstractDbService {
    public DockerRegistryService(String url) {
        super(url);
    }

    /** Saves the registry; returns the id it was given. */
    public int add(DockerRegistry r) throws SQLException {
        // RETURN_GENERATED_KEYS asks the driver to expose the new row's id after executeUpdate.
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO docker_registry (name, address, username, password) VALUES (?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
            statement.setString(1, r.getName());
            statement.setString(2, r.getAddress());
            statement.setString(3, r.getUsername());
            statement.setString(4, r.getPassword());
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // Returns -1 when the driver reports no generated key, so callers should not treat
                // the result as a valid id without checking.
                return keys.next() ? keys.getInt(1) : -1;
            }
        }
    }

    /**
     * The row is chosen by r.getId(), so a registry that was never saved, with id 0, updates
     * nothing.
     */
    public void update(DockerRegistry r) throws SQLException {
        update("UPDATE docker_registry SET name = ?, address = ?, username = ?, password = ? WHERE id = ?",
                r.getName(), r.getAddress(), r.getUsername(), r.getPassword(), r.getId());
    }

    public void deleteById(int id) throws SQLException {
        update("DELETE FROM docker_registry WHERE id = ?", id);
    }

    public List<DockerRegistry> list() throws SQLException {
        return query("SELECT * FROM docker_registry ORDER BY id");
    }

    /** The registry of the id, or null. */
    public DockerRegistry getById(int id) throws SQLException {
        // Ids are unique, so there is at most one match; an empty result becomes null.
        List<DockerRegistry> found = query("SELECT * FROM docker_registry WHERE id = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Binds the values in order to the 1-based placeholders and maps each row by column name. This
     * works with SELECT * because the names are looked up rather than their positions.
     */
    private List<DockerRegistry> query(String sql, Object... values) throws SQLException {
        List<DockerRegistry> result = new ArrayList<>();
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    DockerRegistry r = new DockerRegistry();
                    r.setId(rs.getInt("id"));
                    r.setName(rs.getString("name"));
                    r.setAddress(rs.getString("address"));
                    r.setUsername(rs.getString("username"));
                    r.setPassword(rs.getString("password"));
                    result.add(r);
                }
            }
        }
        return result;
    }
}
