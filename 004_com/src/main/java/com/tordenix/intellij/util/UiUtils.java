/*
 * Utility methods for the plugin's tool window, its tabs, the sale banner, console hyperlinks and
 * the IDE Terminal. ContentType ties each tab class to its position in the tool window.
 * getContent, activateContent and contentIsSelected all find that window by CONTENT_WINDOW_NAME
 * and use the position to reach a tab. updateAllSaleBanner fetches banner data and shows the first
 * banner not yet closed in the sale panel of every tab. addOpenTerminalLinkToRunConsole either
 * opens an SSH terminal or opens the run configuration editor. OPENED_TERMINAL_MAP is shared
 * between addCurTerminalToMap and removeOldTerminal, so a repeated link click replaces the earlier
 * terminal instead of adding another.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.tordenix.intellij.runner.ecs.EcsRunConfiguration;
import com.tordenix.intellij.runner.host.HostRunConfiguration;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.service.StorageService;
import com.tordenix.intellij.ui.BannerPanel;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.tordenix.intellij.window.view.tab.ResourceOrchestrationServiceContent;
import com.google.common.collect.MapMaker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.SingleConfigurationConfigurable;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static, so the terminal map and the logger are shared by every project open in
 * the IDE.
 */
public class UiUtils {

    private static Logger logger = LogManager.getLogger(UiUtils.class);

    /**
     * Title of the tool window that holds the tabs; every lookup below fails and returns null or
     * false if no window has this name.
     */
    private static final String CONTENT_WINDOW_NAME = "Alibaba Cloud View";

    /**
     * Each constant pairs a tab class with the position of its Content in the tool window's
     * ContentManager, and getContent uses that position to fetch the tab.
     */
    public enum ContentType {

        HOST(0, HostContent.class),
        ECS(1, ElasticComputeServiceContent.class),
        ROS(2, ResourceOrchestrationServiceContent.class),
        CLOUD_APP(3, CloudAppContent.class),
        RDS(4, RelationalDatabaseServiceContent.class),
        ;

        /**
         * Zero-based position of the tab in the ContentManager, for example ECS is 1 and so the
         * second tab.
         */
        public final int index;

        /**
         * Exact class used to match a request; getContent compares with equals, so a subclass of a
         * listed class finds no tab.
         */
        public final Class<? extends BaseContent> clazz;

        ContentType(int index, Class<? extends BaseContent> clazz) {
            this.index = index;
            this.clazz = clazz;
        }

        /**
         * Sorting by index keeps the list in tab order even if constants are reordered; an entry
         * is null wherever getContent cannot resolve that tab.
         */
        public static List<BaseContent> getAllContents(Project project) {
            return Arrays.stream(ContentType.values())
                    .sorted(Comparator.comparingInt(t -> t.index))
                    .map(t -> UiUtils.getContent(t.clazz, project))
                    .collect(Collectors.toList());
        }
    }

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Does blocking network I/O on the calling thread and then moves every Swing change onto the
     * event-dispatch thread; the close listener below runs it through runInBackground for this
     * reason. Only IOException is caught and logged at debug level.
     */
    @SuppressWarnings("all")
    public static void updateAllSaleBanner(Project project) {
        try {
            URL obj = new URL("https://banner-service.example/api/v1/toolkit/ads");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Connect timeout is 6000 ms, so an unreachable server gives up after about six
            // seconds; a non-200 reply returns and leaves the panels as they are.
            con.setConnectTimeout(6000);
            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            if (responseCode != 200) {
                return;
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), Charset.forName("UTF-8")));
            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            JsonObject responseJson = (JsonObject)GSON.fromJson(response.toString(), JsonObject.class);
            // A reply with a false success flag, a JSON null data field or an empty list returns
            // early, so banners already on screen stay.
            if (!responseJson.get("success").getAsBoolean()) {
                return;
            }
            TypeToken<List<BannerPanel.Model>> token = new TypeToken<List<BannerPanel.Model>>() {
            };
            JsonElement dataEle = responseJson.get("data");
            if (dataEle.isJsonNull()) {
                return;
            }
            List<BannerPanel.Model> models = GSON.fromJson(dataEle, token.getType());
            if (models.isEmpty()) {
                return;
            }
            BannerPanel.Model show = null;
            // pick the first banner that has not been closed before
            for (BannerPanel.Model model : models) {
                // A banner id found in storage means the user closed it before, since the close
                // listener below saves it under that id; for ids A, B, C with A stored, B is
                // shown.
                StorageService<BannerPanel.Model> storageService = new StorageService<>(BannerPanel.Model.class);
                BannerPanel.Model old = storageService.getObject(model.getId());
                if (old == null) {
                    show = model;
                    break;
                }
            }
            // The panels are collected here, off the event thread, and the lambdas below capture
            // the list.
            final List<JPanel> saleInfoPanels = ContentType.getAllContents(project).stream()
                    .map(BaseContent::getSaleInfoPanel)
                    .collect(Collectors.toList());
            // With no unclosed banner left, the else branch hides every sale panel instead of
            // leaving an old banner visible.
            if (show != null) {
                BannerPanel.Model finalShow = show;
                // remove old, in event-dispatch thread
                ExecutionUtils.invokeLater(() -> {
                    for (JPanel saleInfoPanel : saleInfoPanels) {
                        saleInfoPanel.removeAll();
                        // A fresh BannerPanel is built for each tab because a Swing component can
                        // have only one parent at a time.
                        BannerPanel bannerPanel = new BannerPanel(finalShow);
                        bannerPanel.getCloseButton().addActionListener(event -> {
                            // persist
                            StorageService<BannerPanel.Model> service = new StorageService<BannerPanel.Model>(BannerPanel.Model.class);
                            // Saving the shown model marks it as closed, so the background refresh
                            // that follows skips it and shows the next banner or hides the panels.
                            service.saveObject(finalShow, finalShow.getId());
                            saleInfoPanel.removeAll();
                            saleInfoPanel.revalidate();
                            // after remove, update banner again to check new banner need show or not
                            ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
                                updateAllSaleBanner(project);
                            });
                        });
                        JPanel panel = bannerPanel.getPanel();
                        GridBagLayout gbl = new GridBagLayout();
                        panel.setLayout(gbl);
                        // add new, in event-dispatch thread
                        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, JBUI.insetsRight(10), 0, 0);
                        saleInfoPanel.add(panel, gbc);
                        saleInfoPanel.revalidate();
                        saleInfoPanel.setVisible(true);
                    }
                });
            } else {
                // no need to show banner, in event-dispatch thread
                ExecutionUtils.invokeLater(() -> {
                    // Hides the panels without removing their children.
                    for (JPanel saleInfoPanel : saleInfoPanels) {
                        saleInfoPanel.setVisible(false);
                    }
                });
            }
        } catch (IOException e) {
            logger.debug("update banners failed", e);
        }
    }

    /**
     * Returns true only when the tab for the class exists and is the selected Content of the tool
     * window.
     */
    public static <T extends BaseContent> boolean contentIsSelected(Class<T> clazz, Project project) {
        BaseContent content = getContent(clazz, project);
        if (content == null) {
            return false;
        } else {
            ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
            ToolWindow window = toolWindowManager.getToolWindow(UiUtils.CONTENT_WINDOW_NAME);
            return content.equals(window.getContentManager().getSelectedContent());
        }
    }

    /**
     * Guesses the project from any component in the UI and delegates to the project-based lookup.
     */
    @Nullable
    public static <T extends BaseContent> T getContent(Class<T> contentClass, JComponent anyComponent) {
        return getContent(contentClass, ProjectUtil.guessCurrentProject(anyComponent));
    }

    /**
     * Resolves the tab through ContentType: the class gives the index, and the index picks the
     * Content. It returns null when the project, the class mapping, the manager or the tool window
     * is missing.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BaseContent> T getContent(Class<T> contentClass, Project project) {
        if (project == null) {
            logger.debug("project is null, return");
            return null;
        }
        Optional<ContentType> opt = Arrays.stream(ContentType.values())
                .filter(t -> t.clazz.equals(contentClass))
                .findFirst();
        if (!opt.isPresent()) {
            logger.debug("content class is wrong, return ");
            return null;
        }
        int index = opt.get().index;
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        if (toolWindowManager == null) {
            logger.debug("tool window manager is null, return");
            return null;
        }
        ToolWindow toolWindow = toolWindowManager.getToolWindow(UiUtils.CONTENT_WINDOW_NAME);
        if (toolWindow == null) {
            logger.debug("tool window is null, return");
            return null;
        }
        // The unchecked cast depends on the tab at this position really being of contentClass,
        // which holds only if the window's tab order matches ContentType.index.
        return (T) toolWindow.getContentManager().getContent(index);
    }

    public static void activateContent(Class<? extends BaseContent> clazz, JComponent anyComponent) {
        activateContent(clazz, ProjectUtil.guessCurrentProject(anyComponent));
    }

    /**
     * Logs an error and does nothing if the tab cannot be resolved; otherwise it shows the tool
     * window and then selects the tab.
     */
    public static void activateContent(Class<? extends BaseContent> clazz, Project project) {
        Content content = getContent(clazz, project);
        if (content == null) {
            logger.error("content is null when try to get {}", clazz.getName());
        } else {
            ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
            ToolWindow toolWindow = toolWindowManager.getToolWindow(UiUtils.CONTENT_WINDOW_NAME);
            toolWindow.activate(null);
            toolWindow.getContentManager().setSelectedContent(content);
        }
    }

    /**
     * Looks only at the window that currently has focus, so a matching dialog open behind another
     * window is reported as not open. Any reflection failure is logged at debug level and treated
     * as false.
     */
    @SuppressWarnings("unchecked")
    public static boolean dialogWrapperIsOpen(Class<? extends DialogWrapper> dialogClass) {
        try {
            Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
            // The IDE's internal dialog window class is loaded by name and its getDialogWrapper
            // method is called reflectively to reach the DialogWrapper that owns it.
            Class dialogWindowClass = Class.forName("com.intellij.openapi.ui.impl.DialogWrapperPeerImpl$MyDialog");
            if (!dialogWindowClass.isInstance(activeWindow)) {
                // active window is not dialog
                return false;
            }
            // active window is dialog, get its dialog wrapper
            Method getDialogMethod = dialogWindowClass.getMethod("getDialogWrapper");
            getDialogMethod.setAccessible(true);
            DialogWrapper dialogWrapper = (DialogWrapper)getDialogMethod.invoke(activeWindow);
            // isInstance means a subclass of dialogClass also counts as open.
            if (!dialogClass.isInstance(dialogWrapper)) {
                // current dialog is not target dialog
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.debug("check dialog is open or not failed", e);
            return false;
        }
    }

    /**
     * Opens the link in the system browser; both the unsupported-desktop case and a browse
     * IOException end in a warning dialog, not an exception.
     */
    public static void openLink(String link) {
        if(Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(URI.create(link));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Failed to launch the link, your computer is likely misconfigured.",
                        "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Java is not able to launch links on your computer.",
                    "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Prints a clickable text that opens url; printing is moved to the event-dispatch thread, and
     * a null console does nothing.
     */
    public static void addCheckLibraryToRunConsole(ConsoleView consoleView, String text, String url) {
        if (consoleView == null) {
            return;
        }
        ExecutionUtils.invokeLater(() -> {
            consoleView.printHyperlink(text, (infoData) ->  {
                openLink(url);
            });
        });
    }

    /**
     * The clicked link looks up the saved run configuration by type id and name, then finds the
     * target host. For a host configuration that is hostId; for an ECS configuration it is the
     * instance's public or private IP. The terminal opens only when both SSH settings and a
     * non-blank init command are found; otherwise the configuration editor opens.
     */
    public static void addOpenTerminalLinkToRunConsole(ConsoleView consoleView, AlibabaCloudRunConfigurationBase config, UploadDeployModel model, String address, EcsInstance ecsInstance, int hostId) {
        if (consoleView == null) {
            return;
        }
        ExecutionUtils.invokeLater(() -> {
            consoleView.printHyperlink("open terminal", (infoData) ->  {
                HostSettings hostSettings = null;

                // open terminal
                PersistService persistService = ServiceManager.getService(PersistService.class);
                RunManagerEx manager = RunManagerEx.getInstanceEx(config.getProject());
                // If the configuration was deleted or renamed since the run started, the click
                // does nothing.
                RunnerAndConfigurationSettings settings = manager.findConfigurationByTypeAndName(config.getType().getId(), config.getName());
                if (settings == null) {
                    return;
                }
                MachineType type = null;
                String initCommand = null;
                RunConfiguration configuration = settings.getConfiguration();
                try {
                    List<Host> hosts;
                    if (configuration instanceof HostRunConfiguration) {
                        type = MachineType.HOST;
                        // Host configurations use the id passed in by the caller; ECS ones look up
                        // a matching host by the instance's IP, and only the first result is used.
                        hosts = Collections.singletonList(persistService.getHostService().queryHostById(hostId));
                        initCommand = ((HostRunConfiguration)configuration).getDeployModel().getTerminalCommand();
                    } else if (configuration instanceof EcsRunConfiguration) {
                        type = MachineType.ECS;
                        hosts = persistService.getHostService()
                                .list(MachineType.ECS.id, 1, 1, 0, SshUtils.getPublicOrPrivateIp(ecsInstance));
                        initCommand = ((EcsRunConfiguration)configuration).getDeployModel().getTerminalCommand();
                    } else {
                        logger.warn("wrong configuration type: {}", configuration.getClass().getName());
                        return;
                    }
                    // An empty result, or an exception in the lookup, leaves hostSettings null,
                    // which leads to the editor branch below.
                    if (!hosts.isEmpty()) {
                        Host host = hosts.get(0);
                        hostSettings = SshUtils.getHostSettingsFromHost(host);
                    }
                } catch (Exception e) {
                    logger.debug("error in addOpenTerminalLinkToRunConsole", e);
                }
                // The default tab index is set to 1 only while the editor is open; showAndGet
                // blocks until the modal dialog closes, and the index is then put back to 0.
                if (hostSettings == null || StringUtils.isBlank(initCommand)) {
                    if (type == MachineType.HOST) {
                        ((HostRunConfiguration)settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                    } else {
                        ((EcsRunConfiguration)settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                    }
                    // disable run configuration from open terminal page
                    editConfigurationDisableRun(config.getProject(), settings, config.getName(), DefaultRunExecutor.getRunExecutorInstance());
                    if (type == MachineType.HOST) {
                        ((HostRunConfiguration)settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                    } else {
                        ((EcsRunConfiguration)settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                    }
                } else {
                    // Closes any terminal left from an earlier click for the same type, run name
                    // and address before opening a new one.
                    removeOldTerminal(config.getProject(), config.getName(), type, address);
                    MachineType finalType = type;
                    // The callback records the newly opened Terminal tab under the same key that
                    // removeOldTerminal uses.
                    TerminalUtils.openTerminal(config.getProject(), hostSettings, initCommand, () -> {
                        addCurTerminalToMap(config.getProject(), config.getName(), finalType, address);
                    });
                    // Records a usage statistic only when a terminal was opened.
                    PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG);
                }
            });
        });
    }

    /**
     * Shows the single-configuration editor with only Cancel, Apply and an optional Help button,
     * so the user can save changes but cannot start the configuration from this dialog.
     */
    private static void editConfigurationDisableRun(Project project, @NotNull RunnerAndConfigurationSettings configuration, String title, @Nullable Executor executor) {
        com.intellij.execution.impl.SingleConfigurationConfigurable<RunConfiguration> configurable = SingleConfigurationConfigurable.editSettings(configuration, executor);
        SingleConfigurableEditor dialog = new SingleConfigurableEditor(project, configurable, DialogWrapper.IdeModalityType.IDE) {
            @NotNull
            @Override
            protected Action[] createActions() {
                List<Action> actions = new ArrayList<>();
                actions.add(getCancelAction());
                actions.add(new ApplyAction(this));
                if (getHelpId() != null) {
                    actions.add(getHelpAction());
                }

                return actions.toArray(new Action[0]);
            }
        };

        dialog.setTitle(title);
        // Blocks until the user closes the modal dialog; its result is ignored.
        dialog.showAndGet();
    }

    /**
     * Keys are type id, run name and address joined by hyphens, for example type id T, run name
     * web and address host1 give T-web-host1. Weak values let an entry disappear once its Content
     * is reachable from nowhere else.
     */
    private final static Map<String, Content> OPENED_TERMINAL_MAP = new MapMaker()
            .weakValues()
            .makeMap();

    /**
     * Waits 500 ms before reading the Terminal tool window, giving the newly opened terminal time
     * to become its selected tab. An interrupt cuts the wait short and is swallowed.
     */
    public static void addCurTerminalToMap(Project project, String runName, MachineType type, String address) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = manager.getSelectedContent();
        if (content != null) {
            // Whatever tab is selected at that moment is recorded; if none is selected, nothing is
            // stored.
            OPENED_TERMINAL_MAP.put(type.id + "-" + runName + "-" + address, content);
        }
    }

    /**
     * Disposes the recorded terminal only if its Content still belongs to the Terminal window; the
     * map entry is dropped in every case.
     */
    public static void removeOldTerminal(Project project, String runName, MachineType type, String address) {
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = OPENED_TERMINAL_MAP.get(type.id + "-" + runName + "-" + address);
        if (content != null && Arrays.asList(manager.getContents()).contains(content)) {
            // The widget is found through a user-data key looked up by name, and its TTY connector
            // is closed before the tab is removed, so the remote session ends along with the tab.
            Key key = Key.findKeyByName("TerminalWidget");
            if (key != null) {
                Object widgetObj = content.getUserData(key);
                if (widgetObj instanceof JBTerminalWidget) {
                    JBTerminalWidget widget = (JBTerminalWidget) widgetObj;
                    if (widget.getTtyConnector() != null) {
                        widget.getTtyConnector().close();
                    }
                }

            }
            // true asks the manager to dispose the Content as it is removed.
            manager.removeContent(content, true);
        }
        OPENED_TERMINAL_MAP.remove(type.id + "-" + runName + "-" + address);
    }

    /**
     * Disposes the focused window unless it is the main IDE frame, for example to close a dialog
     * from inside its own components.
     */
    public static void closeCurrentWindowIfNotMain() {
        Window window = FocusManager.getCurrentManager().getActiveWindow();
        if (window instanceof IdeFrame) {
            return;
        }
        window.dispose();
    }

    /**
     * Depth-first search in child order that returns the first descendant whose runtime class is
     * exactly clazz; subclasses do not match, and it returns null when nothing matches.
     */
    public static <T extends JComponent> T findFirstByClass(JComponent parent, Class<? extends T> clazz) {
        Component[] children = parent.getComponents();
        for (Component c : children) {
            if (c instanceof JComponent) {
                if (c.getClass().equals(clazz)) {
                    return (T)c;
                }
                T result = findFirstByClass((JComponent) c, clazz);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Collects every exactly matching descendant in depth-first order into a new list, which is
     * empty when none match.
     */
    public static <T extends JComponent> List<T> findAllByClass(JComponent parent, Class<? extends T> clazz) {
        ArrayList<T> result = new ArrayList<>();
        findAllByClassInner(parent, clazz, result);
        return result;
    }

    private static <T extends JComponent> void findAllByClassInner(JComponent parent, Class<? extends T> clazz, List<T> result) {
        Component[] children = parent.getComponents();
        for (Component c : children) {
            if (c instanceof JComponent) {
                // The search does not descend into a matched component, so a match nested inside
                // another match is not returned.
                if (c.getClass().equals(clazz)) {
                    result.add((T)c);
                } else {
                    findAllByClassInner((JComponent) c, clazz, result);
                }
            }
        }
    }

    /**
     * find root panel
     * @param component any component in panel
     * @return root panel component
     */
    public static JComponent getRoot(JComponent component) {
        // The climb stops at the last JComponent ancestor, so for a component inside a frame or
        // dialog the result is the highest JComponent below that window.
        if (component.getParent() == null) {
            // no parent, already the root component
            return component;
        }

        if (!(component.getParent() instanceof JComponent)) {
            // the parent is not JComponent, so it is JFrame, JDialog, etc.
            return component;
        }

        // find parent recursively
        return getRoot((JComponent) component.getParent());
    }
}
