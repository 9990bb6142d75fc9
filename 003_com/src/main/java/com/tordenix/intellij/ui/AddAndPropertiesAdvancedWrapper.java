/*
 * Builds a panel for a host's advanced settings: the tag panel above, a jump-host chooser below.
 * The chooser lists the saved hosts after a placeholder entry, and getSelectedProxy turns the
 * choice back into a host or null.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.host.model.Host;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.intellij.openapi.components.ServiceManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The advanced part of a host: its tag and remark, and the jump host it is reached through. */
public class AddAndPropertiesAdvancedWrapper {
    private static final Logger logger = LogManager.getLogger(AddAndPropertiesAdvancedWrapper.class);
    private static final String NO_PROXY = "无";

    private final JPanel panel = new JPanel(new BorderLayout());
    private final TagPanelWrapper tagPanelWrapper = new TagPanelWrapper();
    private final JComboBox<Object> proxyComboBox = new JComboBox<>();

    /** host is the one being edited (it is not offered as its own jump host), or null. */
    public AddAndPropertiesAdvancedWrapper(Host host) {
        // Added first, so it is the default choice when nothing else gets selected.
        proxyComboBox.addItem(NO_PROXY);
        try {
            for (Host candidate : ServiceManager.getService(PersistService.class).getHostService()
                    .list(MachineType.HOST.id, 1, Integer.MAX_VALUE, 0, null)) {
                // Hosts are compared by id; a null host, a new one, is offered every saved host.
                if (host == null || candidate.getId() != host.getId()) {
                    proxyComboBox.addItem(candidate);
                    // Preselects the host's current jump host by its proxy id.
                    if (host != null && candidate.getId() == host.getProxyId()) {
                        proxyComboBox.setSelectedItem(candidate);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the chooser keeps only the placeholder, so no jump host can be picked.
            logger.debug("failed to load hosts", e);
        }
        JPanel proxy = new JPanel(new GridLayout(1, 2, 4, 4));
        proxy.add(new JLabel("跳板机"));
        proxy.add(proxyComboBox);
        panel.add(tagPanelWrapper.getPanel(), BorderLayout.NORTH);
        panel.add(proxy, BorderLayout.CENTER);
    }

    public JPanel getPanel() {
        return panel;
    }

    public TagPanelWrapper getTagPanelWrapper() {
        return tagPanelWrapper;
    }

    /** The jump host chosen, or null for none. */
    public Host getSelectedProxy() {
        Object selected = proxyComboBox.getSelectedItem();
        // The placeholder string is not a Host, so choosing it yields null.
        return selected instanceof Host ? (Host) selected : null;
    }
}
