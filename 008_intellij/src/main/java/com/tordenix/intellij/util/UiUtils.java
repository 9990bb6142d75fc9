/*
 * Helpers for the plugin's cloud tool window, its run consoles and Swing component trees. The
 * ContentType enum ties each tab class to a fixed position in the tool window, and getContent,
 * activateContent and contentIsShowing find a tab through that position. updateAllSaleBanner
 * fetches banner data over HTTP, skips banners already dismissed in storage, and fills the banner
 * panel of every tab on the UI thread. The open-terminal console link finds the host behind a run
 * configuration and then opens either an SSH terminal or the configuration editor. A weak-valued
 * map keyed by machine type and run name links each run to its last terminal tab, so the next
 * click can close that tab before opening a new one.
 */
package com.tordenix.intellij.util;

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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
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

public class UiUtils {
    private static Logger logger = LogManager.getLogger(UiUtils.class);
    /**
     * Id of the tool window that holds the tabs; every lookup here assumes a tool window with this
     * id is registered for the project.
     */
    private static final String CONTENT_WINDOW_NAME = "Alibaba Cloud View";


    /**
     * Each index must equal the position at which that tab's content was added, because getContent
     * reads the content manager by this index alone.
     */
    public enum ContentType {
        HOST(0, HostContent.class),
        ECS(1, ElasticComputeServiceContent.class),
        CLOUD_APP(2, CloudAppContent.class),
        RDS(3, RelationalDatabaseServiceContent.class);

        public final int index;

        public final Class<? extends BaseContent> clazz;

        ContentType(int index, Class<? extends BaseContent> clazz) {
            this.index = index;
            this.clazz = clazz;
        }

        /**
         * Sorting by index makes the list follow tab order (HOST first, RDS last) whatever the
         * declaration order, so it always holds one entry per enum constant.
         */
        public static List<BaseContent> getAllContents(Project project) {
            return Arrays.stream(ContentType.values())
                    .sorted(Comparator.comparingInt(t -> t.index))
                    .map(t -> getContent(t.clazz, project))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Shared Gson instance with default settings, used to parse the banner response.
     */
    private static final Gson GSON = new GsonBuilder().create();


    /**
     * The HTTP call blocks the calling thread, while every Swing change is posted through
     * invokeLater; after a banner is closed, this method runs again in the background to pick the
     * next undismissed banner.
     */
    public static void updateAllSaleBanner(Project project) {

        try {
            URL url = new URL("http://toolkit.example/api/v1/toolkit/ads");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect step is bounded, to 6000 ms.
            connection.setConnectTimeout(6000);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // Any status other than 200 ends the update and leaves the panels as they are.
            if (responseCode != 200) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
            reader.close();

            JsonObject responseJson = GSON.fromJson(response.toString(), JsonObject.class);
            // The body is expected to be an object with a boolean success field and a data field;
            // a false success ends the update quietly.
            if (!responseJson.get("success").getAsBoolean()) {
                return;
            }
            TypeToken<List<BannerPanel.Model>> token = new TypeToken<List<BannerPanel.Model>>() {
            };
            JsonElement dataEle = responseJson.get("data");

            // A JSON null data field or an empty list also returns early, so banners already on
            // screen stay visible rather than being hidden.
            if (dataEle.isJsonNull()) {
                return;
            }
            List<BannerPanel.Model> models = GSON.fromJson(dataEle, token.getType());

            if (models.isEmpty()) {
                return;
            }
            // show the first banner the user has not closed yet
            BannerPanel.Model show = null;
            // A stored object under a banner's id marks it as dismissed, so the first model in
            // server order that has no stored entry is the one shown.
            for (BannerPanel.Model model : models) {
                StorageService<BannerPanel.Model> storageService = new StorageService<>(BannerPanel.Model.class);
                BannerPanel.Model old = storageService.getObject(model.getId());
                if (old == null) {
                    show = model;
                    break;
                }
            }


            // One sale panel per tab, collected before switching to the UI thread so the lambdas
            // below only touch these panels.
            List<JPanel> saleInfoPanels = UiUtils.ContentType.getAllContents(project).stream()
                    .map(BaseContent::getSaleInfoPanel)
                    .collect(Collectors.toList());


            if (null != show) {
                // Copied into an effectively final variable so the lambdas can capture it.
                BannerPanel.Model finalShow = show;
                ExecutionUtils.invokeLater(() -> {
                    for (JPanel saleInfoPanel : saleInfoPanels) {
                        // The old banner is cleared, and each tab gets its own BannerPanel,
                        // because one Swing component can have only one parent.
                        saleInfoPanel.removeAll();
                        BannerPanel bannerPanel = new BannerPanel(finalShow);
                        // Closing stores the model under its id, which makes later refreshes skip
                        // it, then clears this panel and refetches in the background to show the
                        // next banner or hide the panels.
                        bannerPanel.getCloseButton().addActionListener(e -> {
                            StorageService<BannerPanel.Model> service = new StorageService<>(BannerPanel.Model.class);
                            service.saveObject(finalShow, finalShow.getId());
                            saleInfoPanel.removeAll();
                            saleInfoPanel.revalidate();
                            ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
                                updateAllSaleBanner(project);
                            });
                        });
                        JPanel panel = bannerPanel.getPanel();
                        GridBagLayout gbl = new GridBagLayout();
                        panel.setLayout(gbl);
                        // Cell 0,0 with full weight in both directions, anchored east, no fill, 10
                        // pixels of right inset.
                        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, 0, JBUI.insetsRight(10), 0, 0);
                        saleInfoPanel.add(panel, gbc);

                        saleInfoPanel.revalidate();
                        saleInfoPanel.setVisible(true);
                    }
                });
            } else {
                // Every returned banner has been dismissed, so the sale panels of all tabs are
                // hidden.
                ExecutionUtils.invokeLater(() -> {
                    for (JPanel saleInfoPanel : saleInfoPanels) {
                        saleInfoPanel.setVisible(false);
                    }
                });
            }
        } catch (IOException e) {
            // Connection and stream failures are only logged at debug level; the panels keep their
            // current state.
            logger.debug("update banners failed", e);
        }
    }


    /**
     * True only when the tab exists, the tool window is active and the selected content is this
     * very tab.
     */
    public static <T extends BaseContent> boolean contentIsShowing(Class<T> clazz, Project project) {
        T content = getContent(clazz, project);
        if (null == content) {
            return false;
        }
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow window = toolWindowManager.getToolWindow(CONTENT_WINDOW_NAME);
        if (!window.isActive()) {
            return false;
        }
        return content.equals(window.getContentManager().getSelectedContent());
    }

    /**
     * The project is guessed from the given component and the lookup is then delegated.
     */
    public static <T extends BaseContent> T getContent(Class<T> contentClass, JComponent anyComponent) {
        return getContent(contentClass, ProjectUtil.guessCurrentProject(anyComponent));
    }

    /**
     * The class must match an enum entry exactly, otherwise a RuntimeException is thrown; the
     * result is an unchecked cast of whatever content sits at that entry's index.
     */
    public static <T extends BaseContent> T getContent(Class<T> contentClass, Project project) {
        int index = Arrays.stream(ContentType.values())
                .filter(t -> t.clazz.equals(contentClass)).findFirst()
                .orElseThrow(() -> new RuntimeException("content not found"))
                .index;
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow toolWindow = toolWindowManager.getToolWindow(CONTENT_WINDOW_NAME);
        return (T) toolWindow.getContentManager().getContent(index);
    }

    public static void activateContent(Class<? extends BaseContent> clazz, JComponent anyComponent) {
        activateContent(clazz, ProjectUtil.guessCurrentProject(anyComponent));
    }

    /**
     * The tool window is activated before the tab is selected, so the tab ends up both visible and
     * selected; a null tab is logged and nothing is activated.
     */
    public static void activateContent(Class<? extends BaseContent> clazz, Project project) {
        Content content = getContent(clazz, project);
        if (content == null) {
            logger.error("content is null when try to get {}", clazz.getName());
            return;
        }
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow toolWindow = toolWindowManager.getToolWindow(CONTENT_WINDOW_NAME);
        toolWindow.activate(null);
        toolWindow.getContentManager().setSelectedContent(content);
    }

    /**
     * Only the focused window is checked: the result is true when it is the IDE's dialog peer and
     * its wrapper is an instance of dialogClass, subclasses included; any reflection failure, such
     * as a missing class or method, yields false.
     */
    public static boolean dialogWrapperIsOpen(Class<? extends DialogWrapper> dialogClass) {
        try {
            // the IDE's dialog window class is internal, so it is reached by reflection
            Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
            Class<?> dialogWindowClass = Class.forName("com.intellij.openapi.ui.impl.DialogWrapperPeerImpl$MyDialog");
            if (!dialogWindowClass.isInstance(activeWindow)) {
                return false;
            }
            Method getDialogMethod = dialogWindowClass.getMethod("getDialogWrapper");
            getDialogMethod.setAccessible(true);
            DialogWrapper dialogWrapper = (DialogWrapper) getDialogMethod.invoke(activeWindow);
            if (!dialogClass.isInstance(dialogWrapper)) {
                return false;
            }
        } catch (Exception e) {
            logger.debug("check dialog is open or not failed", e);
            return false;
        }
        return true;
    }

    /**
     * When the desktop cannot browse, or browsing throws, a warning dialog replaces the link.
     */
    public static void openLink(String link) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(URI.create(link));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null,"Failed to launch the link, " +
                        "your computer is likely misconfigured.",
                        "Cannot Launch Link",JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null,"Java is not able to launch links on your computer.",
                    "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * A null console is ignored; the hyperlink is printed on the UI thread and opens the url
     * through openLink when clicked.
     */
    public static void addCheckLibraryToRunConsole(ConsoleView consoleView, String text, String url) {
        if (null == consoleView) {
            return;
        }
        ExecutionUtils.invokeLater(() -> consoleView.printHyperlink(
                text,
                info -> UiUtils.openLink(url)));
    }

    /**
     * The link is added now, but every lookup runs at click time, so a click reads the
     * configuration's settings as they are at that moment.
     */
    public static void addOpenTerminalLinkToRunConsole(ConsoleView consoleView, AlibabaCloudRunConfigurationBase config, UploadDeployModel model) {
        if (null == consoleView) {
            return;
        }
        ExecutionUtils.invokeLater(() -> consoleView.printHyperlink(
                "open terminal",
                info -> {
                    HostSettings hostSettings = null;
                    PersistService persistService = ServiceManager.getService(PersistService.class);
                    RunManagerEx manager = RunManagerEx.getInstanceEx(config.getProject());
                    // The settings are found by type id and name; if the configuration has been
                    // renamed or deleted since the run, the click does nothing.
                    RunnerAndConfigurationSettings settings = manager.findConfigurationByTypeAndName(config.getType().getId(), config.getName());
                    if (null == settings) {
                        return;
                    }
                    MachineType type = null;
                    String initCommand = null;
                    RunConfiguration configuration = settings.getConfiguration();
                    try {
                        List<Host> hosts;
                        if (configuration instanceof HostRunConfiguration) {
                            type = MachineType.HOST;
                            // Host machines are matched on the model's host tag id and address,
                            // ECS machines on tag 0 and the instance's public or private IP; only
                            // the first returned host is used.
                            hosts = persistService.getHostService().list(MachineType.HOST.id, 1, 1, model.getHostTagId(), model.getAddress());
                            initCommand = ((HostRunConfiguration) configuration).getDeployModel().getTerminalCommand();
                        } else if (configuration instanceof EcsRunConfiguration) {
                            type = MachineType.ECS;
                            hosts = persistService.getHostService().list(MachineType.ECS.id, 1, 1, 0, SshUtils.getPublicOrPrivateIp(model.getEcsInstance()));
                            initCommand = ((EcsRunConfiguration) configuration).getDeployModel().getTerminalCommand();
                        } else {
                            logger.warn("wrong configuration type: {}", configuration.getClass().getName());
                            return;
                        }
                        // No matching host leaves hostSettings null, which sends the click to the
                        // editor branch below.
                        if (!hosts.isEmpty()) {
                            Host host = hosts.get(0);
                            hostSettings = SshUtils.getHostSettingsFromHost(host);
                        }
                    } catch (Exception e) {
                        // A failed lookup is logged and also leaves hostSettings null, and type is
                        // already set by then, so the branch below can cast safely to the matching
                        // configuration class.
                        logger.debug("error in addOpenTerminalLinkToRunConsole", e);
                    }
                    // A missing host or a blank terminal command opens the configuration editor on
                    // tab 1 so the user can supply them; type is HOST or ECS here, because other
                    // configuration types returned earlier.
                    if (null == hostSettings || StringUtils.isBlank(initCommand)) {
                        // open the configuration editor on its second tab so the missing settings can be filled in
                        if (type == MachineType.HOST) {
                            ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                        } else {
                            ((EcsRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                        }

                        // showAndGet blocks until the dialog closes, so the reset to tab 0 below
                        // happens only after editing ends.
                        editConfigurationDisableRun(config.getProject(), settings, config.getName(),
                                DefaultRunExecutor.getRunExecutorInstance());

                        // Restores tab 0 so that later normal edits of the configuration open on
                        // the first tab.
                        if (type == MachineType.HOST) {
                            ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                        } else {
                            ((EcsRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                        }
                        return;
                    } else {
                        // Any terminal this run and machine type opened earlier is closed first,
                        // so each run keeps at most one tracked terminal tab.
                        removeOldTerminal(config.getProject(), config.getName(), type);
                        MachineType finalType = type;
                        // The callback records the newly opened terminal tab in the map under this
                        // run.
                        TerminalUtils.openTerminal(config.getProject(), hostSettings, initCommand, () -> {
                            addCurTerminalToMap(config.getProject(), config.getName(), finalType);
                        });
                        // Records a usage statistic for the realtime log point.
                        PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG);
                    }
                }));
    }

    /**
     * Shows an IDE-modal editor titled with the run name, whose buttons are cancel, apply and help
     * (help only when a help id is set).
     */
    private static void editConfigurationDisableRun(Project project,
                                                    @NotNull RunnerAndConfigurationSettings configuration,
                                                    String title,
                                                    @Nullable Executor executor) {
        SingleConfigurationConfigurable<RunConfiguration> configurable = SingleConfigurationConfigurable.editSettings(
                configuration, executor);
        // editor dialog that only offers cancel, apply and help, without a run button
        SingleConfigurableEditor dialog = new SingleConfigurableEditor(project, configurable, DialogWrapper.IdeModalityType.IDE) {
            @NotNull
            protected Action[] createActions() {
                List<Action> actions = new ArrayList<>();
                actions.add(this.getCancelAction());
                actions.add(new SingleConfigurableEditor.ApplyAction(this));
                if (this.getHelpId() != null) {
                    actions.add(this.getHelpAction());
                }

                Action[] actionArray = actions.toArray(new Action[0]);

                return actionArray;
            }
        };
        dialog.setTitle(title);
        dialog.showAndGet();
    }

    /**
     * Weak values let an entry vanish once its terminal tab is no longer referenced elsewhere;
     * keys have the form "<type id>-<run name>".
     */
    private final static Map<String, Content> OPENED_TERMINAL_MAP = new MapMaker().weakValues().makeMap();

    /**
     * Sleeps 500 ms on the calling thread so the new terminal can become the selected tab of the
     * Terminal window, then stores that tab; an interrupt cuts the wait short and is ignored.
     */
    public static void addCurTerminalToMap(Project project, String runName, MachineType type) {
        // give the newly opened terminal time to become the selected content
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = manager.getSelectedContent();
        if (null != content) {
            OPENED_TERMINAL_MAP.put(type.id + "-" + runName, content);
        }
    }

    /**
     * The stored tab is removed only if the Terminal window still holds it; its tty connector,
     * found through the user-data key named TerminalWidget, is closed first so the session ends
     * instead of only disappearing from view. The map entry is dropped in every case.
     */
    public static void removeOldTerminal(Project project, String runName, MachineType type) {
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = OPENED_TERMINAL_MAP.get(type.id + "-" + runName);
        if (null != content && Arrays.asList(manager.getContents()).contains(content)) {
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
            manager.removeContent(content, true);
        }
        OPENED_TERMINAL_MAP.remove(type.id + "-" + runName);
    }

    /**
     * The main IDE frame is left open; any other focused window, such as a dialog, is disposed.
     */
    public static void closeCurrentWindowIfNotMain() {
        Window window = FocusManager.getCurrentManager().getActiveWindow();
        if (window instanceof IdeFrame) {
            return;
        }
        window.dispose();
    }

    /**
     * Depth-first search in child order that matches the exact class, so subclasses are not found;
     * children that are not JComponents are skipped along with their subtrees, and null means no
     * match.
     */
    public static <T extends JComponent> T findFirstByClass(JComponent parent, Class<? extends T> clazz) {
        Component[] children = parent.getComponents();
        for (Component c : children) {
            if (c instanceof JComponent) {
                if (c.getClass().equals(clazz)) {
                    return (T) c;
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
     * Gathers every exact-class match in depth-first order into a new list.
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
                // A match is not searched further, so matching components nested inside another
                // match are left out.
                if (c.getClass().equals(clazz)) {
                    result.add((T) c);
                } else {
                    findAllByClassInner((JComponent) c, clazz, result);
                }
            }
        }
    }

    /**
     * Climbs while the parent is a JComponent; for a panel inside a JFrame the chain runs content
     * pane, layered pane, root pane, and the root pane is returned because its parent, the frame,
     * is not a JComponent.
     */
    public static JComponent getRoot(JComponent component) {
        if (component.getParent() == null) {
            return component;
        }

        if (!(component.getParent() instanceof JComponent)) {
            return component;
        }

        return getRoot(((JComponent) component.getParent()));
    }
}
