package com.tordenix.intellij.window.view.dialog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.VFS;

/**
 * Browses a machine's files over SFTP, a folder's children read when it is opened, and downloads
 * the chosen file to a local folder.
 */
public class RemoteFileBrowseDialog extends DialogWrapper {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final DefaultTreeModel model;
    private final JTree tree;

    public RemoteFileBrowseDialog(Project project, FileObject root) throws FileSystemException {
        super(project, true);
        DefaultMutableTreeNode rootNode = node(root);
        model = new DefaultTreeModel(rootNode);
        tree = new JTree(model);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                try {
                    loadChildren(node);
                } catch (FileSystemException e) {
                    Messages.showErrorDialog(e.getMessage(), "Error");
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        loadChildren(rootNode);
        JButton download = new JButton("下载");
        download.addActionListener(e -> download());
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        panel.add(download, BorderLayout.SOUTH);
        setTitle(root.getName().getURI());
        init();
    }

    private static DefaultMutableTreeNode node(FileObject file) throws FileSystemException {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(file) {
            @Override
            public String toString() {
                return file.getName().getBaseName();
            }
        };
        if (file.getType() == FileType.FOLDER) {
            node.add(new DefaultMutableTreeNode("..."));
        }
        return node;
    }

    private void loadChildren(DefaultMutableTreeNode node) throws FileSystemException {
        FileObject folder = (FileObject) node.getUserObject();
        node.removeAllChildren();
        for (FileObject child : folder.getChildren()) {
            node.add(node(child));
        }
        model.nodeStructureChanged(node);
    }

    private void download() {
        TreePath path = tree.getSelectionPath();
        Object selected = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (!(selected instanceof FileObject)) {
            return;
        }
        FileObject remote = (FileObject) selected;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File target = new File(chooser.getSelectedFile(), remote.getName().getBaseName());
        try {
            VFS.getManager().resolveFile(target.toURI()).copyFrom(remote, Selectors.SELECT_ALL);
            Messages.showInfoMessage("已下载到 " + target, "Download");
        } catch (FileSystemException e) {
            Messages.showErrorDialog(e.getMessage(), "Error");
        }
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }
}
