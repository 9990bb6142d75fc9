/*
 * Checks the host and tag services against a SQLite database file made fresh in a temporary folder
 * for each test. Setup initializes the schema and builds both services on the same JDBC URL. Each
 * test adds rows through the services and reads them back, covering counts, filters, paging,
 * jump-host resolution, the unique address rule and deletes.
 */
package com.tordenix.commons.host;

import com.tordenix.commons.db.SqliteInitializationUtils;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The saved hosts of the host deploy (T2) in the local SQLite database. */
class HostStoreTest {
    @TempDir
    Path dir;
    HostService hosts;
    TagService tags;

    @BeforeEach
    void open() throws SQLException {
        String url = "jdbc:sqlite:" + dir.resolve("toolkit.db");
        SqliteInitializationUtils.initDB(url);
        // A second initialization of the same file must succeed, so setup fails if the schema step
        // cannot run over an existing database.
        SqliteInitializationUtils.initDB(url);
        hosts = new HostService(url);
        tags = new TagService(url);
    }

    /**
     * Every host made here uses port 22 and carries a profile for user deploy, which the SSH
     * settings built from a stored host later report.
     */
    private static Host host(String address, int type, Tag tag, String remark) {
        Host host = new Host();
        host.setAddress(address);
        host.setPort(22);
        host.setHostType(type);
        host.setTag(tag);
        host.setRemark(remark);
        Profile profile = new Profile();
        profile.setUser("deploy");
        profile.setPassword("secret");
        host.setProfile(profile);
        return host;
    }

    @Test
    void listsFiltersPagesAndResolvesTheJumpHost() throws SQLException {
        Tag web = new Tag();
        web.setName("web");
        tags.add(web);
        // Read the tag back so it carries the id the database gave it; the filters below need that
        // id.
        web = tags.list().get(0);
        hosts.add(host("10.0.0.1", 1, web, "front"));
        hosts.add(host("10.0.0.2", 1, null, "db"));
        hosts.add(host("10.0.0.3", 2, null, "ecs"));

        assertEquals(2, hosts.count(1, 0, null));
        assertEquals(1, hosts.count(1, web.getId(), null));
        assertEquals("10.0.0.2", hosts.serachHost(1, 1, 10, 0, "db").get(0).getAddress());
        List<Host> page2 = hosts.list(1, 2, 1, 0, "");
        assertEquals(1, page2.size());
        assertEquals("10.0.0.2", page2.get(0).getAddress());

        Host jump = hosts.list(1, 1, 1, web.getId(), null).get(0);
        assertEquals("web", jump.getTag().getName());
        Host behind = host("192.168.1.5", 1, null, null);
        // The new host names the tagged one as its jump host, by id.
        behind.setProxyId(jump.getId());
        hosts.add(behind);
        Host loaded = hosts.list(1, 1, 10, 0, "192.168").get(0);
        // Resolution here is one level deep: the jump host has no proxy of its own, so its
        // settings end in a null proxy.
        HostSettings settings = SshUtils.getHostSettingsFromHost(hosts.queryHostById(loaded.getId()));
        assertEquals("deploy", settings.getUser());
        assertEquals("10.0.0.1", settings.getProxy().getHost());
        assertNull(settings.getProxy().getProxy());
    }

    @Test
    void refusesADuplicateAddressAndDropsDeletedTags() throws SQLException {
        Tag tag = new Tag();
        tag.setName("t");
        tags.add(tag);
        tag = tags.list().get(0);
        hosts.add(host("10.0.0.9", 1, tag, null));
        // The second host has the same address and type but no tag, and the database refuses it
        // through its unique constraint.
        SQLException duplicate = assertThrows(SQLException.class, () -> hosts.add(host("10.0.0.9", 1, null, null)));
        assertTrue(duplicate.getMessage().contains("UNIQUE"));

        // Deleting a tag leaves its hosts in place with no tag, and a deleted host reads back as
        // null.
        tags.delete(tag.getId());
        assertTrue(tags.list().isEmpty());
        Host kept = hosts.list(1, 1, 10, 0, null).get(0);
        assertNull(kept.getTag());
        hosts.delete(kept.getId());
        assertNull(hosts.queryHostById(kept.getId()));
    }
}
