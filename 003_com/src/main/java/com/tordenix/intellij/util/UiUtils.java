/*
 * Collects helpers for the IDE plugin's user interface. ContentType maps each tab class of the
 * plugin's tool window to a position, and the getContent and activateContent overloads use that
 * position to find and select tabs. updateAllSaleBanner fetches banner data over HTTP and fills
 * every tab's sale panel, and it calls itself again when a banner is closed. The terminal helpers
 * share OPENED_TERMINAL_MAP, which links a run configuration, machine type and address to the
 * terminal tab opened for them, so the next "open terminal" click can close the old session first.
 * Swing tree searches and dialog, window and link helpers complete the set.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.project.fc.window.FcWindowContent;
import com.tordenix.intellij.project.microservice.edas.EdasContentWindow;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.project.ros.window.RosWindowContent;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.tordenix.intellij.runner.ecs.EcsRunConfiguration;
import com.tordenix.intellij.runner.host.HostRunConfiguration;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.service.StorageService;
import com.tordenix.intellij.ui.BannerPanel;
import com.tordenix.intellij.util.logging.LogViewContent;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.tordenix.intellij.window.view.tab.ResourceOrchestrationServiceContent;
import com.tordenix.intellij.window.view.tab.SLSContent;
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
import java.util.Objects;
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

public class UiUtils {
    private static Logger logger = LogManager.getLogger(UiUtils.class);

    /**
     * Pairs each tab class with the position getContent passes to the tool window's content
     * manager. Several constants share position 0, so they resolve to whatever tab sits first in
     * the window they are looked up in.
     */
    public enum ContentType {
        HOST(0, HostContent.class),
        ECS(1, ElasticComputeServiceContent.class),
        ROS(2, ResourceOrchestrationServiceContent.class),
        CLOUD_APP(3, CloudAppContent.class),
        RDS(4, RelationalDatabaseServiceContent.class),
        SLS(5, SLSContent.class),
        OBSERVER(0, ObserverLogContent.class),
        LOG_CONSOLE(0, LogViewContent.class),
        FC(0, FcWindowContent.class),
        EDAS(0, EdasContentWindow.class),
        ROS_TEMPLATE(0, RosWindowContent.class);

        public final int index;
        public final Class<? extends BaseContent> clazz;

        ContentType(int index, Class<? extends BaseContent> clazz) {
            this.index = index;
            this.clazz = clazz;
        }

        /**
         * Looks up one tab per constant, in ascending index order; the stream sort is stable, so
         * constants with equal index keep declaration order. Entries can be null when a tab cannot
         * be found, and callers filter those out.
         */
        public static List<BaseContent> getAllContents(Project project) {
            return Arrays.stream(ContentType.values())
                    .sorted(Comparator.comparingInt(t -> t.index))
                    .map(t -> UiUtils.getContent(t.clazz, project))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Shared by both parses in updateAllSaleBanner; a Gson instance holds no per-call state, so
     * reuse across calls is fine.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Runs blocking network I/O, so callers run it off the UI thread, as the close-button handler
     * below does through runInBackground. Every Swing change is posted back with invokeLater. Only
     * IOException is caught, and it is logged at debug level.
     */
    public static void updateAllSaleBanner(Project project) {
        try {
            URL obj = new URL("https://toolkit.aliyun.com/api/v1/toolkit/ads");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Only the connect timeout is set; reading the response has no timeout here.
            con.setConnectTimeout(6000);
            con.setRequestMethod("GET");

            // Any status other than 200 leaves the panels exactly as they were.
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),
                    Charset.forName("UTF-8")));
            String inputLine;
            StringBuilder response = new StringBuilder();
            // readLine strips line breaks, so the lines are joined with no separator; JSON does
            // not depend on them.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            JsonObject responseJson = GSON.fromJson(response.toString(), JsonObject.class);
            // The envelope must hold a boolean "success" and a "data" array; a false flag or null
            // data ends the update without changes.
            if (!responseJson.get("success").getAsBoolean()) {
                return;
            }
            TypeToken<List<BannerPanel.Model>> token = new TypeToken<List<BannerPanel.Model>>(){};
            JsonElement dataEle = responseJson.get("data");
            if (dataEle.isJsonNull()) {
                return;
            }
            List<BannerPanel.Model> models = GSON.fromJson(dataEle, token.getType());

            if (models.isEmpty()) {
                return;
            }
            // Chooses the first model whose id has no stored record. A stored record marks a
            // banner the user already closed. With ids A, B and C where only A is stored, B is
            // shown.
            BannerPanel.Model show = null;
            for (BannerPanel.Model model : models) {
                StorageService<BannerPanel.Model> storageService = new StorageService<>(BannerPanel.Model.class);
                BannerPanel.Model old = storageService.getObject(model.getId());
                if (old == null) {
                    show = model;
                    break;
                }
            }

            // Gathered on the calling thread so that the invokeLater tasks only touch Swing
            // components.
            List<JPanel> saleInfoPanels = ContentType.getAllContents(project).stream()
                    .filter(Objects::nonNull)
                    .map(BaseContent::getSaleInfoPanel)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            if (show != null) {
                BannerPanel.Model finalShow = show;
                // Each panel gets its own BannerPanel, because a Swing component can have only one
                // parent.
                ExecutionUtils.invokeLater(() -> {
                    for (JPanel saleInfoPanel : saleInfoPanels) {
                        saleInfoPanel.removeAll();
                        BannerPanel bannerPanel = new BannerPanel(finalShow);
                        // Closing stores the model under its id so the loop above skips it next
                        // time. The rerun then either shows the next unseen banner in every tab or
                        // hides all panels.
                        bannerPanel.getCloseButton().addActionListener(e1 -> {
                            StorageService<BannerPanel.Model> service =
                                    new StorageService<>(BannerPanel.Model.class);
                            service.saveObject(finalShow, finalShow.getId());
                            saleInfoPanel.removeAll();
                            saleInfoPanel.revalidate();
                            // update others automatically
                            ExecutionUtils.runInBackground(null, "",
                                    false, false, "",
                                    () -> updateAllSaleBanner(project));
                        });
                        JPanel panel = bannerPanel.getPanel();
                        GridBagLayout gbl = new GridBagLayout();
                        panel.setLayout(gbl);
                        // One cell that takes all the extra space (weights 1, 1), anchored east
                        // with no fill and a 10-pixel right inset, keeps the banner at its natural
                        // size on the right.
                        GridBagConstraints gbc = new GridBagConstraints(0, 0,
                                1, 1, 1, 1,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                JBUI.insetsRight(10), 0, 0);

                        saleInfoPanel.add(panel, gbc);
                        saleInfoPanel.revalidate();
                        saleInfoPanel.setVisible(true);
                    }
                });
                return;
            }
            // Runs only when every fetched model has already been closed.
            ExecutionUtils.invokeLater(() -> {
                for (JPanel saleInfoPanel : saleInfoPanels) {
                    saleInfoPanel.setVisible(false);
                }
            });

        } catch (IOException e) {
            logger.debug("update banners failed", e);
        }
    }

    /**
     * Returns false when the tab cannot be found. It does not check whether the tool window itself
     * is visible, only whether this tab is the selected one.
     */
    public static <T extends BaseContent> boolean contentIsSelected(Class<T> clazz, Project project) {
        BaseContent content = getContent(clazz, project);
        if (content == null) {
            return false;
        }

        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow window = toolWindowManager.getToolWindow("Alibaba Cloud View");
        return content.equals(window.getContentManager().getSelectedContent());
    }

    /**
     * Resolves the project from a component in the UI. Useful when the caller has a widget but no
     * Project.
     */
    @Nullable
    public static <T extends BaseContent> T getContent(Class<T> contentClass, JComponent anyComponent) {
        return getContent(contentClass, ProjectUtil.guessCurrentProject(anyComponent));
    }

    /**
     * Finds the ContentType whose class equals contentClass exactly; a subclass does not match. It
     * then returns the content at that type's index. The cast is unchecked, so a different tab at
     * that position only fails later, where the result is used as T.
     */
    @Nullable
    public static <T extends BaseContent> T getContent(Class<T> contentClass, Project project, String viewName) {
        if (project == null) {
            logger.debug("project is null, return");
            return null;
        }
        Optional<ContentType> opt = Arrays.stream(ContentType.values())
                .filter(t -> t.clazz.equals(contentClass)).findFirst();
        if (!opt.isPresent()) {
            logger.debug("content class is wrong, return ");
            return null;
        }
        int index = opt.get().index;

        // Each null check logs at debug level and returns null, for instance when called before
        // the tool window is registered.
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        if (toolWindowManager == null) {
            logger.debug("tool window manager is null, return");
            return null;
        }
        ToolWindow toolWindow = toolWindowManager.getToolWindow(viewName);
        if (toolWindow == null) {
            logger.debug("tool window is null, return");
            return null;
        }
        return (T) toolWindow.getContentManager().getContent(index);
    }

    @Nullable
    public static <T extends BaseContent> T getContent(Class<T> contentClass, Project project) {
        return getContent(contentClass, project, "Alibaba Cloud View");
    }

    public static void activateContent(Class<? extends BaseContent> clazz, JComponent anyComponent) {
        activateContent(clazz, ProjectUtil.guessCurrentProject(anyComponent));
    }

    public static void activateContent(Class<? extends BaseContent> clazz, JComponent anyComponent, String viewName) {
        activateContent(clazz, ProjectUtil.guessCurrentProject(anyComponent), viewName);
    }

    /**
     * activate(null) makes the tool window visible before the tab is selected, so the tab shows as
     * soon as it is active.
     */
    public static void activateContent(Class<? extends  BaseContent> clazz, Project project, String viewName) {
        Content content = getContent(clazz, project, viewName);
        if (content == null) {
            logger.error("content is null when try to get {}", clazz.getName());
            return;
        }

        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow toolWindow = toolWindowManager.getToolWindow(viewName);
        toolWindow.activate(null);
        toolWindow.getContentManager().setSelectedContent(content);
    }

    public static void activateContent(Class<? extends BaseContent> clazz, Project project) {
        activateContent(clazz, project, "Alibaba Cloud View");
    }

    /**
     * Inspects only the focused window: an open dialog of the wanted class that is not focused
     * gives false. The platform's internal dialog class is reached through reflection, and any
     * failure, such as a missing class or method, also gives false.
     */
    public static boolean dialogWrapperIsOpen(Class<? extends DialogWrapper> dialogClass) {
        try {
            Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
            Class dialogWindowClass = Class.forName( "com.intellij.openapi.ui.impl.DialogWrapperPeerImpl$MyDialog" );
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
     * Both failure paths show a modal warning with no parent instead of throwing. URI.create
     * throws IllegalArgumentException for a malformed link, and that is not caught.
     */
    public static void openLink(String link) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(URI.create(link));
            }
            catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Failed to launch the link, your " +
                        "computer is likely misconfigured.",
                        "Cannot Launch Link",JOptionPane.WARNING_MESSAGE);
            }
        }
        else {
            JOptionPane.showMessageDialog(null, "Java is not able to launch links on " +
                    "your computer.", "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Printing is posted with invokeLater so it can be called from background deploy threads; a
     * null console makes it do nothing.
     */
    public static void addCheckLibraryToRunConsole(ConsoleView consoleView, String text , String url) {
        if (consoleView == null) {
            return;
        }
        ExecutionUtils.invokeLater(() -> {
            consoleView.printHyperlink(text, info -> {
                openLink(url);
            });
        });
    }

    /**
     * Prints an "open terminal" link. Clicking it connects to the deployed machine with the
     * terminal command from the run configuration. If no host can be resolved or no command is
     * set, it opens the configuration editor instead.
     */
    public static void addOpenTerminalLinkToRunConsole(ConsoleView consoleView, AlibabaCloudRunConfigurationBase config, UploadDeployModel model,
                                                       String address, EcsInstance ecsInstance,
                                                       int hostId) {
        if (consoleView == null) {
            return;
        }

        ExecutionUtils.invokeLater(() -> {
            consoleView.printHyperlink("open terminal", info -> {
                HostSettings hostSettings = null;
                PersistService persistService = ServiceManager.getService(PersistService.class);
                RunManagerEx manager = RunManagerEx.getInstanceEx(config.getProject());
                // Looks the settings up again by type and name when the link is clicked, so edits
                // made after the run are used. If the configuration has been deleted or renamed,
                // the click does nothing.
                RunnerAndConfigurationSettings settings = manager.findConfigurationByTypeAndName(
                        config.getType().getId(), config.getName());
                if (settings == null) {
                    return;
                }

                MachineType type = null;
                String initCommand = null;
                RunConfiguration configuration = settings.getConfiguration();
                try {
                    List<Host> hosts;
                    // The type is set before any lookup, so even if a lookup throws, the fallback
                    // below still knows which deploy model to change.
                    if (configuration instanceof HostRunConfiguration) {
                        type = MachineType.HOST;
                        hosts = Collections.singletonList(persistService.getHostService().queryHostById(hostId));
                        initCommand = ((HostRunConfiguration) configuration).getDeployModel().getTerminalCommand();
                    } else if (configuration instanceof EcsRunConfiguration) {
                        type = MachineType.ECS;
                        // An ECS run finds its stored host by the instance's public or private IP.
                        // Only the first match is used.
                        hosts = persistService.getHostService().list(MachineType.ECS.id,
                                        1,
                                        1,
                                        0,
                                        SshUtils.getPublicOrPrivateIp(ecsInstance));
                        initCommand = ((EcsRunConfiguration) configuration).getDeployModel().getTerminalCommand();
                    } else {
                        logger.warn("wrong configuration type: {}", configuration.getClass().getName());
                        return;
                    }
                    if (!hosts.isEmpty()) {
                        Host host = hosts.get(0);
                        hostSettings = SshUtils.getHostSettingsFromHost(host);
                    }
                } catch (Exception e) {
                    logger.debug("error in addOpenTerminalLinkToRunConsole", e);
                }

                // Tab 1 of the deploy model's editor is opened for the user to set what is
                // missing. The dialog is modal, so the reset to tab 0 happens only after it
                // closes, and later edits open on the first tab.
                if (hostSettings == null || StringUtils.isBlank(initCommand)) {
                    // 跳到编辑界面
                    if (type == MachineType.HOST) {
                        ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                    } else {
                        ((EcsRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(1);
                    }
                    editConfigurationDisableRun(config.getProject(), settings, config.getName(),
                            DefaultRunExecutor.getRunExecutorInstance());
                    // change back
                    if (type == MachineType.HOST) {
                        ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                    } else {
                        ((EcsRunConfiguration) settings.getConfiguration()).getDeployModel().setDefaultTabIdx(0);
                    }
                    return;
                }

                // Closes any terminal this configuration opened earlier for the same machine, so
                // repeated clicks do not pile up SSH sessions.
                removeOldTerminal(config.getProject(), config.getName(), type, address);
                MachineType finalType = type;
                // The callback records the new terminal tab so that the next click can remove it.
                TerminalUtils.openTerminal(config.getProject(), hostSettings, initCommand,
                        () -> addCurTerminalToMap(config.getProject(), config.getName(), finalType, address));

                PluginUtils.stat(EventTypeEnum.REALTIME_LOG);
            });
        });
    }

    /**
     * Opens the run-configuration editor with only Cancel, Apply and, when a help id exists, Help.
     * The default dialog's run button is left out, so the user can fix settings without starting a
     * deploy. showAndGet blocks until the modal dialog closes.
     */
    private static void editConfigurationDisableRun(Project project,
                                             @NotNull RunnerAndConfigurationSettings configuration,
                                             String title,
                                             @Nullable Executor executor) {
        SingleConfigurationConfigurable<RunConfiguration> configurable =
                SingleConfigurationConfigurable.editSettings(configuration, executor);
        SingleConfigurableEditor dialog = new SingleConfigurableEditor(project, configurable, DialogWrapper.IdeModalityType.IDE) {
            @Override
            protected Action @NotNull [] createActions() {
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
        dialog.showAndGet();
    }

    /**
     * Weak values let a closed terminal tab be garbage collected; its entry then vanishes on its
     * own. Keys are "<type id>-<run name>-<address>", for example "<id>-deploy-a-host1", and both
     * methods below build them the same way.
     */
    private static final Map<String, Content> OPENED_TERMINAL_MAP = new MapMaker()
            .weakValues().makeMap();

    /**
     * The 500 ms pause gives the terminal tab time to open and become selected. The selected tab
     * is then recorded, on the assumption that it is the new one. An interrupt only shortens the
     * wait. If nothing is selected, nothing is stored.
     */
    public static void addCurTerminalToMap(Project project, String runName, MachineType type,
                                           String address) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {}
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = manager.getSelectedContent();
        if (content != null) {
            OPENED_TERMINAL_MAP.put(type.id + "-" + runName + "-" + address,
                    content);
        }
    }

    /**
     * The entry is removed from the map in every case, even when its tab has already been closed
     * by hand.
     */
    public static void removeOldTerminal(Project project, String runName, MachineType type,
                                         String address) {
        ToolWindow runWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        ContentManager manager = runWindow.getContentManager();
        Content content = OPENED_TERMINAL_MAP.get(type.id + "-" + runName + "-" + address);
        // The contains check skips tabs the user already closed, which would otherwise be removed
        // a second time.
        if (content != null && Arrays.asList(manager.getContents()).contains(content)) {
            // force to close ssh session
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

        OPENED_TERMINAL_MAP.remove(type.id + "-" + runName + "-" + address);
    }

    /**
     * Disposes the focused window, such as a dialog, unless it is the main IDE frame.
     */
    public static void closeCurrentWindowIfNotMain() {
        Window window = FocusManager.getCurrentManager().getActiveWindow();
        if (window instanceof IdeFrame) {
            return;
        }
        window.dispose();
    }

    /**
     * Depth-first, pre-order search for the first descendant whose class equals clazz exactly;
     * subclasses do not match. Returns null when none is found. Non-JComponent children, and
     * everything under them, are skipped.
     */
    public static <T extends JComponent> T findFirstByClass(JComponent parent,
                                                            Class<? extends T> clazz) {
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
     * Returns matches in depth-first order; an empty list means none were found.
     */
    public static <T extends JComponent> List<T> findAllByClass(JComponent parent,
                                                            Class<? extends T> clazz){
        ArrayList<T> result = new ArrayList<>();
        findAllByClassInner(parent, clazz, result);
        return result;
    }

    /**
     * Does not search inside a match, so a component of clazz nested inside another match is not
     * collected.
     */
    private static <T extends JComponent> void findAllByClassInner(JComponent parent,
                                                            Class<? extends T> clazz, List<T> result) {
        Component[] children = parent.getComponents();
        for (Component c : children) {
            if (c instanceof JComponent) {
                if (c.getClass().equals(clazz)) {
                    result.add((T) c);
                } else {
                    findAllByClassInner((JComponent) c, clazz, result);
                }
            }
        }
    }

    /**
     * Climbs while the parent is a JComponent. It stops below a parent that is not, such as a
     * top-level window, and returns the top JComponent rather than the window.
     */
    public static JComponent getRoot(JComponent component) {
        if (component.getParent() == null) {
            return component;
        }
        if (!(component.getParent() instanceof JComponent)) {
            return component;
        }
        return getRoot((JComponent) component.getParent());
    }
}
