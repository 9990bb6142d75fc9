// Stand-in for the IDE platform (IntelliJ Platform API): the host's "Project" tool window (the project view).
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.psi.PsiManager;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.treeStructure.Tree;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * The "Project" tool window: the project folder's files as a tree, folders first (.git left out). A double click opens
 * a file's editor; a right click shows the ProjectViewPopupMenu group, in a data context giving the selection
 * (virtualFile, virtualFileArray, psi.File, psi.Element). The tree follows the file changes the host makes.
 */
public final class ProjectViewFactory implements ToolWindowFactory {
    @Override
    public void createToolWindowContent(Project project, ToolWindow toolWindow) {
        Files model = new Files(LocalFileSystem.getInstance().findFileByPath(project.getBasePath()));
        JTree tree = new Tree(model) {
            @Override
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                return value instanceof VirtualFile ? ((VirtualFile) value).getName() : "";
            }
        };
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) ? tree.getPathForLocation(e.getX(), e.getY()) : null;
                if (path != null && !((VirtualFile) path.getLastPathComponent()).isDirectory()) {
                    FileEditorManager.getInstance(project).openFile((VirtualFile) path.getLastPathComponent(), true);
                }
            }
        });
        PopupHandler.installPopupHandler(tree, (ActionGroup) ActionManager.getInstance().getAction("ProjectViewPopupMenu"), "ProjectViewPopup", ActionManager.getInstance());
        DataManager.registerDataProvider(tree, dataId -> {
            List<VirtualFile> files = new ArrayList<>();
            for (TreePath p : tree.getSelectionPaths() == null ? new TreePath[0] : tree.getSelectionPaths()) files.add((VirtualFile) p.getLastPathComponent());
            VirtualFile file = files.isEmpty() ? null : files.get(0);
            switch (dataId) {
                case "virtualFile":
                    return file;
                case "virtualFileArray":
                    return files.isEmpty() ? null : files.toArray(VirtualFile[]::new);
                case "psi.File":
                case "psi.Element":
                    if (file == null) return null;
                    return file.isDirectory() && dataId.equals("psi.Element") ? PsiManager.getInstance(project).findDirectory(file) : PsiManager.getInstance(project).findFile(file);
                // Any other data id gives null; the platform's project view answers more keys for
                // its selection, such as the module and navigatable elements.
                default:
                    return null;
            }
        });
        ApplicationManager.getApplication().getMessageBus().connect(toolWindow.getDisposable()).subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
            @Override
            public void after(List<? extends VFileEvent> events) {
                SwingUtilities.invokeLater(() -> {
                    Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(model.getRoot()));
                    TreePath[] selected = tree.getSelectionPaths();
                    model.changed();
                    while (expanded != null && expanded.hasMoreElements()) tree.expandPath(expanded.nextElement());
                    tree.setSelectionPaths(selected);
                });
            }
        });
        toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(new JScrollPane(tree), "", false));
    }

    /** The folder's files as tree nodes, read from the disk. */
    private static final class Files extends DefaultTreeModel {
        private final VirtualFile root;

        Files(VirtualFile root) {
            super(null);
            this.root = root;
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return children(parent).indexOf(child);
        }

        @Override
        public boolean isLeaf(Object node) {
            return !((VirtualFile) node).isDirectory();
        }

        private static List<VirtualFile> children(Object folder) {
            List<VirtualFile> list = new ArrayList<>(Arrays.asList(((VirtualFile) folder).getChildren()));
            list.removeIf(f -> f.getName().equals(".git"));
            // Only folders-before-files ordering is applied; within each group the entries keep
            // the order getChildren gives, since List.sort is stable, whereas the platform's
            // project view sorts them by name.
            list.sort(Comparator.comparing((VirtualFile f) -> !f.isDirectory()));
            return list;
        }

        void changed() {
            fireTreeStructureChanged(this, new Object[]{root}, null, null);
        }
    }
}
