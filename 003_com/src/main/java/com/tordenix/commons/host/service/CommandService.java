/*
 * Stores commands in the command table. Each method opens its own connection through the inherited
 * helpers. The digest is stored exactly as the caller set it, and nothing here computes it.
 */
package com.tordenix.commons.host.service;

import com.tordenix.commons.host.model.Command;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved commands of the host deploy.
 */
public class CommandService extends AbstractDbService {
    public CommandService(String url) {
        super(url);
    }

    public void add(Command command) throws SQLException {
        update("INSERT INTO command (content, digest) VALUES (?, ?)", command.getContent(), command.getDigest());
    }

    /**
     * The id is passed separately, and the command's own id field is ignored. Calling update with
     * an SQL string selects the inherited varargs helper, not this overload.
     */
    public void update(int id, Command command) throws SQLException {
        update("UPDATE command SET content = ?, digest = ? WHERE id = ?", command.getContent(), command.getDigest(), id);
    }

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    public void delete(int id) throws SQLException {
        update("DELETE FROM command WHERE id = ?", id);
    }

    /**
     * Rows come back in id order with id, content and digest filled.
     */
    public List<Command> list() throws SQLException {
        List<Command> commands = new ArrayList<>();
        try (Connection connection = connection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT id, content, digest FROM command ORDER BY id")) {
            while (rs.next()) {
                Command command = new Command();
                command.setId(rs.getInt("id"));
                command.setContent(rs.getString("content"));
                command.setDigest(rs.getString("digest"));
                commands.add(command);
            }
        }
        return commands;
    }
}
