/*
 * Drives the IDE's project window with real Swing events to check what a user sees and clicks: the
 * explorer tree in the frame, an editor tab with its context menu and typed input, a function's
 * menu and the toolbar's Deploy, and template entries under New in the Project view. Each test
 * opens its own project, shows its frame with the wanted tool window through show(), and finds
 * components by type with find(). Work on components runs on the event thread through
 * invokeAndWait, and slow UI updates are awaited with waitFor. Every test skips itself when no
 * display is present.
 */
package com.tordenix.intellij.window;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tordenix.intellij.ToolkitJobs.functionProject;
import static com.tordenix.intellij.ToolkitJobs.reachable;
import static com.tordenix.intellij.ToolkitJobs.signIn;
import static com.tordenix.intellij.ToolkitJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window as the stand-in host shows it (needs a display, xvfb-run -a): the cloud Explorer window shows
 * the tree its factory adds, and a file opened shows in an editor tab whose right-click menu holds the plugin's
 * editor actions, and typing in it runs the command the assistant takes as typing; a right click on a function in the
 * Function Compute tree shows that function's menu, and the window's toolbar deploys it from a narrow tool window; a
 * right click on a folder in the Project view offers the ROS template actions under New, which create the template in
 * that folder.
 */
class ProjectWindowTest {
    @BeforeAll
    static void config() throws Exception {
        // A temporary config directory per run keeps stored IDE state from elsewhere out of these
        // windows.
        System.setProperty("idea.config.path", Files.createTempDirectory("window-config").toString());
    }

    @Test
    void explorerShowsItsTreeAndAnOpenedFileShowsInAnEditorTabWithItsContextMenu() throws Exception {
        // assumeFalse turns a missing display into a skipped test rather than a failure.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the project window needs a display (xvfb-run -a)");
        Path dir = Files.createTempDirectory("window");
        Path file = Files.writeString(dir.resolve("App.java"), "package com.demo;\nclass App {}\n");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(dir);
        ToolWindow explorer = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Cloud Explorer");
        JFrame frame = show(project, explorer);
        // The first JTree found, in depth-first order, under the tool window's component.
        JTree tree = find(explorer.getComponent(), JTree.class).get(0);
        // A point at the tree's horizontal middle and at most 5 pixels down, converted to the
        // content pane's coordinates for the hit test below.
        Point middle = SwingUtilities.convertPoint(tree, tree.getWidth() / 2, Math.min(5, tree.getHeight() / 2), frame.getContentPane());
        assertTrue(tree.isShowing());
        // isShowing alone would pass for a tree covered by another component; the hit test checks
        // that the deepest component at that point is the tree or lies inside it.
        assertTrue(SwingUtilities.isDescendingFrom(SwingUtilities.getDeepestComponentAt(frame.getContentPane(), middle.x, middle.y), tree));

        Editor editor = FileEditorManager.getInstance(project).openTextEditor(
                new OpenFileDescriptor(project, LocalFileSystem.getInstance().findFileByIoFile(file.toFile())), true);
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            frame.validate();
            // The editor must sit inside a tabbed pane whose selected tab carries the file's name.
            JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, editor.getComponent());
            assertNotNull(tabs);
            assertEquals("App.java", tabs.getTitleAt(tabs.getSelectedIndex()));
            assertTrue(editor.getContentComponent().isShowing());
            // rightClick runs inside invokeAndWait because it dispatches events and reads popups,
            // which must happen on the event thread.
            items.addAll(rightClick(editor.getContentComponent(), 10, 10));
        });
        assertTrue(items.contains("EDAS Diagnosis"), items.toString());

        // typed input runs as the "Typing" command, which the assistant's command listener takes as typing
        SwingUtilities.invokeAndWait(() -> editor.getContentComponent().dispatchEvent(new KeyEvent(editor.getContentComponent(),
                KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x')));
        // Read right after invokeAndWait returns, so the key event has already been handled.
        assertEquals("x", editor.getDocument().getUserData(CosyCacheKeys.KEY_LAST_CHANGE_TEXT).first);
    }

    @Test
    void aRightClickOnAFunctionInTheFunctionComputeTreeShowsThatFunctionsMenu() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the project window needs a display (xvfb-run -a)");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(functionProject("window-fc",
                "ROSTemplateFormatVersion: '2015-09-01'\n", "orders", "demo.App::handleRequest", "java8"));
        ToolWindow fc = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Function Compute");
        show(project, fc);
        JTree tree = find(fc.getComponent(), JTree.class).get(0);
        // The root's first child loads its children only when forceUpdate is called, so each level
        // is updated and then awaited until it holds exactly one child.
        AbstractUpdateableNode<?> local = (AbstractUpdateableNode<?>) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        local.forceUpdate();
        waitFor(() -> local.getChildCount() == 1);
        AbstractUpdateableNode<?> service = (AbstractUpdateableNode<?>) local.getChildAt(0);
        service.forceUpdate();
        waitFor(() -> service.getChildCount() == 1);
        TreePath function = new TreePath(((DefaultMutableTreeNode) service.getChildAt(0)).getPath());
        // getPathBounds stays null until the row is laid out, so the row is awaited before it is
        // clicked.
        waitFor(() -> tree.getPathBounds(function) != null);

        // the function is not selected: the right click selects it, and its menu shows
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            tree.clearSelection();
            Rectangle row = tree.getPathBounds(function);
            items.addAll(rightClick(tree, row.x + 5, row.y + row.height / 2));
        });
        // Selection was cleared first, so the function being selected now can only come from the
        // right click.
        assertEquals(function, tree.getSelectionPath());
        assertTrue(items.contains("Local Debug"), items.toString());

        // the toolbar's Deploy, named for the selected function, shows in the narrowed tool window and deploys that function
        signIn();
        JFrame frame = WindowManager.getInstance().getFrame(project);
        // A divider at 350 pixels narrows the tool window; the Deploy button must still be
        // reachable there.
        SwingUtilities.invokeAndWait(() -> ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, fc.getComponent())).setDividerLocation(350));
        // A one-element array lets the lambda below hand the found button back to the test.
        JButton[] deploy = new JButton[1];
        // The button's text names the selected function with its service, demo/orders.
        waitFor(() -> (deploy[0] = reachable(frame.getContentPane(), "Deploy demo/orders")) != null);
        SwingUtilities.invokeAndWait(deploy[0]::doClick);
        // The deploy counts as started once some run console shows the deploy command for that
        // function.
        waitFor(() -> RunContentManager.getInstance(project).getAllDescriptors().stream()
                .anyMatch(d -> ((ConsoleViewImpl) d.getExecutionConsole()).getText().contains("fun deploy -y demo/orders")));
    }

    @Test
    void aRightClickOnAFolderInTheProjectViewCreatesARosTemplateThereFromItsNewMenu() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the project window needs a display (xvfb-run -a)");
        Path dir = Files.createTempDirectory("window-view");
        Files.createDirectory(dir.resolve("stacks"));
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(dir);
        ToolWindow view = ToolWindowManager.getInstance(project).getToolWindow("Project");
        show(project, view);
        JTree tree = find(view.getComponent(), JTree.class).get(0);
        // A two-step path from the tree's root to the stacks folder's virtual file, used to find
        // that folder's row.
        TreePath stacks = new TreePath(new Object[]{tree.getModel().getRoot(), LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("stacks").toFile())});
        JMenuItem[] yaml = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getPathBounds(stacks);
            // A button-3 press with the popup trigger set, which opens the context menu as a right
            // click does.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    row.x + 5, row.y + row.height / 2, 1, true, MouseEvent.BUTTON3));
            for (Window w : Window.getWindows()) {
                for (JPopupMenu menu : find(w, JPopupMenu.class)) {
                    // item() also searches New's nested submenus for the YAML template entry.
                    for (JMenu m : find(menu, JMenu.class)) if ("New".equals(m.getText())) yaml[0] = item(m.getMenuComponents(), "ROS Template (YAML)");
                    // Every popup found is closed after the search, so no menu stays open.
                    menu.setVisible(false);
                }
            }
        });
        assertNotNull(yaml[0]);
        // invokeLater rather than invokeAndWait, so the test thread is not held while the name
        // dialog opened by the click is showing.
        SwingUtilities.invokeLater(yaml[0]::doClick);
        JDialog[] name = new JDialog[1];
        // The first showing dialog is taken as the one that asks for the template's name.
        waitFor(() -> (name[0] = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null)) != null);
        SwingUtilities.invokeAndWait(() -> {
            // The name is given without an extension; the check below expects the action to save
            // it as stack.yaml in the clicked folder.
            find(name[0], JTextField.class).get(0).setText("stack");
            find(name[0], JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
        });
        waitFor(() -> Files.exists(dir.resolve("stacks").resolve("stack.yaml")));
        assertTrue(Files.readString(dir.resolve("stacks").resolve("stack.yaml")).startsWith("ROSTemplateFormatVersion"));
        ProjectManagerImpl.getInstanceImpl().closeProject(project); // the assistant takes the first open project as the active one
    }

    /**
     * Depth-first: a submenu's items are searched before the entry itself is compared, the first
     * match in menu order is returned, and null when nothing matches.
     */
    private static JMenuItem item(Component[] items, String text) {
        for (Component c : items) {
            JMenuItem found = c instanceof JMenu ? item(((JMenu) c).getMenuComponents(), text) : null;
            if (found == null && c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) found = (JMenuItem) c;
            if (found != null) return found;
        }
        return null;
    }

    /** Shows the project's window with the tool window in it. */
    private static JFrame show(Project project, ToolWindow window) throws Exception {
        JFrame frame = WindowManager.getInstance().getFrame(project);
        SwingUtilities.invokeAndWait(() -> {
            frame.setSize(1000, 700);
            frame.setVisible(true);
            // show(null) opens the tool window with no callback, and validate lays out the frame
            // so bounds and isShowing are current for the checks that follow.
            window.show(null);
            frame.validate();
        });
        return frame;
    }

    /** Right-clicks the component at the point (on the event thread) and gives the items of the popup menu it shows, then closes it. */
    private static List<String> rightClick(Component c, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true,
                MouseEvent.BUTTON3));
        List<String> items = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            for (JPopupMenu menu : find(w, JPopupMenu.class)) {
                // Only showing popups contribute items, but every popup found is hidden, so none
                // stays open for later steps or tests.
                if (menu.isShowing()) for (JMenuItem item : find(menu, JMenuItem.class)) items.add(item.getText());
                menu.setVisible(false);
            }
        }
        return items;
    }

    /**
     * A recursive depth-first search that includes c itself, so callers using get(0) take the
     * first match in that order.
     */
    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(find(child, type));
        }
        return found;
    }
}
