/*
 * Keeps host tags in the tag table. Deleting a tag also clears it from the host table so that no
 * host points at a removed id. Each statement runs on its own connection through the inherited
 * helper.
 */
package com.tordenix.commons.host.service;

import com.tordenix.commons.host.model.Tag;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved host tags.
 */
public class TagService extends AbstractDbService {
    public TagService(String url) {
        super(url);
    }

    public void add(Tag tag) throws SQLException {
        update("INSERT INTO tag (name) VALUES (?)", tag.getName());
    }

    public void update(int id, Tag tag) throws SQLException {
        update("UPDATE tag SET name = ? WHERE id = ?", tag.getName(), id);
    }

    /** Deletes the tag; its hosts keep no tag. */
    public void delete(int id) throws SQLException {
        // Hosts are untagged before the tag is removed. The two statements use separate
        // connections and no transaction, so if the delete fails the hosts stay untagged while the
        // tag remains.
        update("UPDATE host SET tag_id = NULL WHERE tag_id = ?", id);
        update("DELETE FROM tag WHERE id = ?", id);
    }

    public List<Tag> list() throws SQLException {
        List<Tag> tags = new ArrayList<>();
        try (Connection connection = connection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT id, name FROM tag ORDER BY id")) {
            while (rs.next()) {
                Tag tag = new Tag();
                tag.setId(rs.getInt("id"));
                tag.setName(rs.getString("name"));
                tags.add(tag);
            }
        }
        return tags;
    }
}
