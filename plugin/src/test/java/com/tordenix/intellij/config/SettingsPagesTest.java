/*
 * Opens a project in a headless host, lists the host's settings pages and slices out the sixteen
 * that start at the toolkit's root page. It checks their order, checks which of them have a panel,
 * and checks that applying all of them succeeds. It then drives the accounts page's Swing widgets
 * directly: add a row and reset, add a key-less row that apply must refuse, then fill in keys and
 * a timeout that apply must store. A final reset reads the stored account back. The two helpers
 * walk the component tree to find widgets by type.
 */
package com.tordenix.intellij.config;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.tordenix.commons.util.ConnectTimeUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T23: the toolkit's settings pages as the host lists them under its root (the root's and the microservice
 * group's own pages, and those registered under the root), each created, reset and applied; on the account and
 * preferences page a profile without keys is refused, and one with keys is stored with the connect timeout.
 */
class SettingsPagesTest {
    @BeforeAll
    static void headless() throws Exception {
        // Headless mode has to be set before any AWT class sets up a toolkit, so it is done here,
        // once. The temp config and home folders keep settings written by the test apart from the
        // real ones.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @Test
    void toolkitPagesOpenApplyAndReset() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("settings"));
        List<SettingsDialog.Page> all = SettingsDialog.pages(project);
        // The root is found by its display text, and orElseThrow fails the test if the host lists
        // no such page; indexOf then gives its place in the flat list.
        int root = all.indexOf(all.stream().filter(p -> p.toString().equals("Alibaba Cloud Toolkit")).findFirst().orElseThrow());
        // subList throws IndexOutOfBoundsException when fewer than sixteen pages follow the root.
        // The expected list names Microservice twice, so the comparison checks order and
        // duplicates, not just membership.
        List<SettingsDialog.Page> toolkit = all.subList(root, root + 16);
        assertEquals(List.of("Alibaba Cloud Toolkit", "Accounts", "SSH Profile", "Host Tag", "Docker", "EDAS", "Endpoint", "Microservice",
                "Microservice", "Proxy", "Apsara Stack", "MSE", "CNKIT", "API Gateway", "Coding Guidelines", "Docker Registry"),
                toolkit.stream().map(Object::toString).collect(Collectors.toList()));
        for (SettingsDialog.Page p : toolkit) {
            // the microservice group shows its pages only: it has no panel of its own
            assertEquals(p.configurable() instanceof MicroserviceConfigurable, p.component() == null, p.toString());
        }
        // Applying every page must succeed while the accounts table is still as loaded, before any
        // edit.
        assertTrue(SettingsDialog.apply(toolkit));

        // Index 1 is the accounts page, by the order asserted above.
        SettingsDialog.Page accounts = toolkit.get(1);
        Component ui = accounts.component();
        JTable table = find(ui, JTable.class).get(0);
        // An added row that is never applied must be thrown away by reset, leaving zero rows.
        button(ui, "Add").doClick();
        accounts.configurable().reset();
        assertEquals(0, table.getRowCount());
        // A blank new row marks the page modified, yet apply returns false because the row has no
        // key.
        button(ui, "Add").doClick();
        assertTrue(accounts.configurable().isModified());
        assertFalse(SettingsDialog.apply(List.of(accounts)));
        // Columns 1 and 2 of row 0 take the access key and its secret.
        table.setValueAt("access-key", 0, 1);
        table.setValueAt("access-secret", 0, 2);
        // The timeout field is taken to be the last text field in tree order.
        find(ui, JTextField.class).get(find(ui, JTextField.class).size() - 1).setText("5000");
        assertTrue(SettingsDialog.apply(List.of(accounts)));
        // Apply stored the typed key as the current account, and the connect-timeout utility now
        // returns 5000.
        assertEquals("access-key", ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount().getAk());
        assertEquals(5000, ConnectTimeUtils.getConnectTimeout());
        // Reset after apply reloads the stored account, so there is one row and nothing counts as
        // modified.
        accounts.configurable().reset();
        assertEquals(1, table.getRowCount());
        assertFalse(accounts.configurable().isModified());
    }

    private static AbstractButton button(Component c, String text) {
        // Returns the first button in tree order whose text equals the given text; writing
        // text.equals keeps buttons with null text from throwing.
        return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Pre-order, depth-first search: a component is checked before its children, so a parent comes
     * before its descendants in the list.
     */
    private static <T> List<T> find(Component c, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(c)) found.add(kind.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(find(child, kind));
        }
        return found;
    }
}
