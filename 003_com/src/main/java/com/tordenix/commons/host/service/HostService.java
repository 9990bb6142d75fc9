/*
 * Keeps hosts in the host table, with each host's login profile stored in the same row and its tag
 * referenced by tag_id. Writes go through the inherited update helper. Reads build one SQL filter
 * in where(), which both list and count share, then map rows with read(). The query method then
 * fetches each host's jump host with one extra lookup per host. Paging turns a 1-based page into
 * LIMIT and OFFSET.
 */
package com.tordenix.commons.host.service;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.host.model.Tag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved hosts. A host's address and port are unique for its type; its profile is kept with it.
 * Lists are paged from page 1; tag id 0 and a blank keyword mean no filter.
 */
public class HostService extends AbstractDbService {
    /**
     * The LEFT JOIN keeps hosts that have no tag or a deleted tag; their tag_name is then NULL.
     */
    private static final String SELECT = "SELECT h.*, t.name AS tag_name FROM host h LEFT JOIN tag t ON h.tag_id = t.id";

    public HostService(String url) {
        super(url);
    }

    public void add(Host host) throws SQLException {
        // A host without a profile still fills all eleven placeholders, with null profile columns,
        // because an empty Profile stands in for it.
        Profile p = host.getProfile() == null ? new Profile() : host.getProfile();
        // The profile's fields are copied into the host row, so later edits through ProfileService
        // do not reach this host. A null tag becomes a NULL tag_id, and proxyId 0 is stored as is.
        update("INSERT INTO host (address, port, host_type, tag_id, remark, proxy_id, profile_name, user, password, "
                        + "private_key, keyphrase) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                host.getAddress(), host.getPort(), host.getHostType(), host.getTag() == null ? null : host.getTag().getId(),
                host.getRemark(), host.getProxyId(), p.getName(), p.getUser(), p.getPassword(), p.getPrivateKey(),
                p.getKeyphrase());
    }

    /**
     * The row is matched by host.getId(), which is the last parameter after the eleven column
     * values.
     */
    public void update(Host host) throws SQLException {
        Profile p = host.getProfile() == null ? new Profile() : host.getProfile();
        update("UPDATE host SET address = ?, port = ?, host_type = ?, tag_id = ?, remark = ?, proxy_id = ?, profile_name = ?, "
                        + "user = ?, password = ?, private_key = ?, keyphrase = ? WHERE id = ?",
                host.getAddress(), host.getPort(), host.getHostType(), host.getTag() == null ? null : host.getTag().getId(),
                host.getRemark(), host.getProxyId(), p.getName(), p.getUser(), p.getPassword(), p.getPrivateKey(),
                p.getKeyphrase(), host.getId());
    }

    public void delete(int id) throws SQLException {
        update("DELETE FROM host WHERE id = ?", id);
    }

    /**
     * The filter values are added first and the paging values last, in the same order as the
     * placeholders in "WHERE ... LIMIT ? OFFSET ?".
     */
    public List<Host> list(int hostType, int page, int pageSize, int tagId, String keyword) throws SQLException {
        List<Object> values = new ArrayList<>();
        String where = where(hostType, tagId, keyword, values);
        values.add(pageSize);
        // For page 3 with pageSize 20 this gives OFFSET 40. A page of 0 or below would give a
        // negative offset, so it is raised to 0 and returns the first page.
        values.add(Math.max(0, (page - 1) * pageSize));
        return query(SELECT + where + " ORDER BY h.id LIMIT ? OFFSET ?", values.toArray());
    }

    /** The same as {@link #list}: the hosts of the type and tag whose address or remark holds the keyword. */
    public List<Host> serachHost(int hostType, int page, int pageSize, int tagId, String keyword) throws SQLException {
        return list(hostType, page, pageSize, tagId, keyword);
    }

    /**
     * Uses the same where() as list without paging, so the count matches the total across all
     * pages for the same filters. The filter only touches h columns, so the tag join is not needed
     * here.
     */
    public int count(int hostType, int tagId, String keyword) throws SQLException {
        List<Object> values = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM host h" + where(hostType, tagId, keyword, values);
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, values.toArray());
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** The host of the id with its jump host, or null. */
    public Host queryHostById(int id) throws SQLException {
        // The proxy is resolved as in every query() call.
        List<Host> hosts = query(SELECT + " WHERE h.id = ?", id);
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    /**
     * Appends to values in the same order as the placeholders it adds. Host type is always
     * filtered, so list and count never mix hosts of different types.
     */
    private static String where(int hostType, int tagId, String keyword, List<Object> values) {
        StringBuilder where = new StringBuilder(" WHERE h.host_type = ?");
        values.add(hostType);
        // A tagId of 0 or below means every tag, including untagged hosts.
        if (tagId > 0) {
            where.append(" AND h.tag_id = ?");
            values.add(tagId);
        }
        // A keyword of null or only spaces adds no filter. Otherwise it is trimmed and wrapped, so
        // " web " becomes "%web%", and it is bound twice to match either address or remark.
        if (keyword != null && !keyword.trim().isEmpty()) {
            where.append(" AND (h.address LIKE ? OR h.remark LIKE ?)");
            values.add("%" + keyword.trim() + "%");
            values.add("%" + keyword.trim() + "%");
        }
        return where.toString();
    }

    private static void bind(PreparedStatement statement, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
    }

    private List<Host> query(String sql, Object... values) throws SQLException {
        List<Host> hosts = new ArrayList<>();
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, values);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    hosts.add(read(rs));
                }
            }
        }
        // Proxies are loaded only after the result set and connection are closed, each with its
        // own connection. A host that names itself as proxy is skipped, and proxyId 0 means none.
        for (Host host : hosts) {
            if (host.getProxyId() > 0 && host.getProxyId() != host.getId()) {
                // A missing proxy row leaves the proxy null while proxyId keeps its value.
                List<Host> proxy = query0(host.getProxyId());
                host.setProxy(proxy.isEmpty() ? null : proxy.get(0));
            }
        }
        return hosts;
    }

    /**
     * Reads a host without resolving its own proxy, so jump hosts are loaded one level deep and a
     * loop such as A→B→A cannot recurse.
     */
    private List<Host> query0(int id) throws SQLException {
        List<Host> hosts = new ArrayList<>();
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(SELECT + " WHERE h.id = ?")) {
            statement.setInt(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    hosts.add(read(rs));
                }
            }
        }
        return hosts;
    }

    private static Host read(ResultSet rs) throws SQLException {
        Host host = new Host();
        host.setId(rs.getInt("id"));
        host.setAddress(rs.getString("address"));
        host.setPort(rs.getInt("port"));
        host.setHostType(rs.getInt("host_type"));
        host.setRemark(rs.getString("remark"));
        host.setProxyId(rs.getInt("proxy_id"));
        // getInt returns 0 for a NULL column, so wasNull is what tells a host without a tag from
        // one with tag id 0.
        int tagId = rs.getInt("tag_id");
        if (!rs.wasNull()) {
            Tag tag = new Tag();
            tag.setId(tagId);
            tag.setName(rs.getString("tag_name"));
            host.setTag(tag);
        }
        Profile profile = new Profile();
        profile.setName(rs.getString("profile_name"));
        profile.setUser(rs.getString("user"));
        profile.setPassword(rs.getString("password"));
        profile.setPrivateKey(rs.getString("private_key"));
        profile.setKeyphrase(rs.getString("keyphrase"));
        // The profile is attached only when the user column is set, so a row with a key but no
        // user comes back without a profile. The profile's id stays 0 because it has no row of its
        // own here.
        host.setProfile(profile.getUser() == null ? null : profile);
        return host;
    }
}
