// Stand-in for the IDE platform (IntelliJ Platform API): the host's start.
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * {@code StandInHost <project folder> [--action ID | --settings ID | --toolwindow ID | --run TYPE_ID | --uninstall ID]}:
 * loads the plugin from the classpath, opens the folder as the project, runs its startup activities, shows the plugin's tool windows in one
 * window (the actions' keyboard shortcuts bound on it), then performs the action, opens the settings page or
 * shows the tool window given, or makes a run configuration of the type given and runs it (RunManagerImpl.run).
 * {@code --uninstall PLUGIN_ID} then uninstalls the plugin: as in the IDE, its state listeners are told. Settings are
 * kept under the folder the idea.config.path property names.
 */
public final class StandInHost {
    private static Logger LOG;

    private StandInHost() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s: %5$s%6$s%n");
        LOG = Logger.getInstance(StandInHost.class);
        if (args.length != 1 && args.length != 3 || args.length == 3 && !List.of("--action", "--settings", "--toolwindow", "--run", "--uninstall").contains(args[1])) {
            System.err.println("usage: StandInHost <project folder> [--action ID | --settings ID | --toolwindow ID | --run TYPE_ID | --uninstall PLUGIN_ID]");
            System.exit(2);
        }
        Path folder = Path.of(args[0]);
        if (!Files.isDirectory(folder)) {
            System.err.println("not a folder: " + folder);
            System.exit(2);
        }
        ApplicationImpl.start();
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        String option = args.length == 3 ? args[1] : null;
        String id = args.length == 3 ? args[2] : null;
        SwingUtilities.invokeAndWait(() -> {
            JComponent pane = ToolWindowManagerImpl.getInstanceImpl(project).getPane();
            if (!GraphicsEnvironment.isHeadless()) showFrame(project);
            String[] ids = ToolWindowManager.getInstance(project).getToolWindowIds();
            String shown = "--toolwindow".equals(option) ? id : ids.length > 0 ? ids[0] : null;
            ToolWindow window = shown == null ? null : ToolWindowManager.getInstance(project).getToolWindow(shown);
            if (window != null) {
                window.show(null);
                LOG.info("tool window " + shown + " shown, " + window.getContentManager().getContentCount() + " tabs");
            } else if (shown != null) LOG.warn("no tool window " + shown);
            if ("--action".equals(option)) performAction(id, pane);
            if ("--settings".equals(option)) SettingsDialog.getInstance().showSettingsDialog(project, id);
            if ("--run".equals(option)) RunManagerImpl.run(project, id);
        });
        if ("--uninstall".equals(option)) PluginInstaller.uninstall(PluginId.getId(id));
    }

    private static void performAction(String id, JComponent context) {
        AnAction action = ActionManagerImpl.getInstance().getAction(id);
        if (action == null) {
            LOG.warn("no action " + id);
            return;
        }
        boolean done = ActionManagerImpl.perform(action, DataManager.getInstance().getDataContext(context), "MainMenu", null);
        LOG.info("action " + id + (done ? " performed" : " not performed: disabled or hidden"));
    }

    private static void showFrame(Project project) {
        WindowManagerImpl.Frame frame = ((WindowManagerImpl) WindowManagerImpl.getInstance()).frame(project);
        JComponent root = frame.getRootPane();
        for (String actionId : ((ActionManagerImpl) ActionManagerImpl.getInstance()).getActionIds()) {
            AnAction action = ActionManagerImpl.getInstance().getAction(actionId);
            if (action == null) continue;
            for (Shortcut s : action.getShortcutSet().getShortcuts()) {
                if (!(s instanceof KeyboardShortcut)) continue;
                KeyStroke stroke = ((KeyboardShortcut) s).getFirstKeyStroke();
                root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, stroke);
                root.getActionMap().put(stroke, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ActionManagerImpl.performShortcut(stroke, frame.getFocusOwner() != null ? frame.getFocusOwner() : root, null);
                    }
                });
            }
        }
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                ProjectManagerImpl.getInstanceImpl().closeProject(project);
                ApplicationImpl.start().saveAll();
                System.exit(0);
            }
        });
        frame.setSize(1200, 800);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
