package com.tordenix.intellij.ui;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.util.observable.ObjectProp;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

/**
 * The Advanced tab of a host deploy: a command run before the upload, and a command to run in a
 * terminal opened on each host after the deploy, with whether that terminal opens by itself.
 */
public class DeployAdvancedWrapper {
    private final JPanel panel = new JPanel();
    private final JTextField advancedBeforeCommand = new JTextField();
    private final JTextArea advancedTextArea = new JTextArea(5, 40);
    private final JCheckBox openTerminalCheckBox = new JCheckBox("Open a terminal on the host after the deploy");

    public DeployAdvancedWrapper() {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(left(new JLabel("Command before deploy:")));
        panel.add(left(advancedBeforeCommand));
        panel.add(left(new JLabel("Terminal command after deploy, e.g. tail -f /home/admin/logs/app.log:")));
        JPanel area = new JPanel(new BorderLayout());
        area.add(new JScrollPane(advancedTextArea), BorderLayout.CENTER);
        panel.add(left(area));
        panel.add(left(openTerminalCheckBox));
    }

    private static JComponent left(JComponent c) {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }

    /**
     * The terminal opens on the selected hosts, so it can only be asked for while some are selected.
     */
    public void setHostProps(ObjectProp<List<Host>> hostsProp) {
        hostsProp.addListener(hosts -> openTerminalCheckBox.setEnabled(hosts != null && !hosts.isEmpty()));
        List<Host> hosts = hostsProp.get();
        openTerminalCheckBox.setEnabled(hosts != null && !hosts.isEmpty());
    }

    public JPanel getPanel() {
        return panel;
    }

    public JTextField getAdvancedBeforeCommand() {
        return advancedBeforeCommand;
    }

    public JTextArea getAdvancedTextArea() {
        return advancedTextArea;
    }

    public JCheckBox getOpenTerminalCheckBox() {
        return openTerminalCheckBox;
    }
}
