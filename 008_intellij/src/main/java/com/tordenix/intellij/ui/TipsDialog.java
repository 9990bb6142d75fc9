/*
 * Modal dialog that shows a fixed HTML getting-started guide in a read-only editor pane, with a
 * Close button that disposes it.
 */
package com.tordenix.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * The getting-started guide, shown after the first install and from the Tips action: what the
 * toolkit does and where to start.
 */
public class TipsDialog extends JDialog {
    /**
     * Special characters are written as HTML entities, such as &gt;, because the editor pane
     * renders this text as HTML.
     */
    private static final String GUIDE = "<html><body style='font-family:sans-serif'>"
            + "<h2>Getting started with the Cloud Toolkit</h2>"
            + "<ol>"
            + "<li>Add your access key in <b>Preferences &gt; Cloud Toolkit &gt; Accounts</b>.</li>"
            + "<li>Open the <b>Explorer</b> tool window to see your ECS instances, hosts, mini programs, SLS logs and databases.</li>"
            + "<li>Deploy with <b>Run &gt; Edit Configurations</b>: add a deploy to ECS, to a host, to EDAS, to Serverless App Engine or to a container registry and cluster, then run it.</li>"
            + "<li>Right-click a project to deploy it, to diagnose a running Java process, or to create a Function Compute or ROS template.</li>"
            + "<li>Open a terminal on a host, upload files to it or browse its files from the view tool window.</li>"
            + "</ol>"
            + "</body></html>";

    public TipsDialog() {
        setTitle("Cloud Toolkit");
        // Because the dialog is modal, showing it blocks the caller until it is closed.
        setModal(true);
        JEditorPane text = new JEditorPane("text/html", GUIDE);
        text.setEditable(false);
        text.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JScrollPane scroll = new JScrollPane(text);
        // The preferred size is set on the scroll pane, so a longer guide scrolls instead of
        // growing the dialog.
        scroll.setPreferredSize(new Dimension(560, 320));
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Makes Close the default button, so pressing Enter dismisses the dialog.
        getRootPane().setDefaultButton(close);
    }
}
