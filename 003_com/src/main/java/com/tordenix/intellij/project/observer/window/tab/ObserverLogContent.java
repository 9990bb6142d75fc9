/*
 * Shows the application-observation tab: a welcome panel with HOST and ECS entry buttons while
 * idle, and a panel with a machine table and an observer point table while observing. The
 * constructor builds the Swing tree in setupUI, puts the tables into scroll panes, sets the idle
 * state and then registers listeners. When ObserverLifecycleManager reports a selected debuggee,
 * an instance controller is added and activeDebug(true) swaps the panels and the tab name on the
 * event dispatch thread. After that, machine and point listeners reload the tables with full lists
 * from their managers, and clicking the close label stops observation.
 */
package com.tordenix.intellij.project.observer.window.tab;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.MachineWithProcess;
import com.tordenix.intellij.project.observer.AppObserverDebuggeeListener;
import com.tordenix.intellij.project.observer.MachineChangedListener;
import com.tordenix.intellij.project.observer.ObserverPointListener;
import com.tordenix.intellij.project.observer.ObserverPointStateChangedListener;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.service.ObserverInstanceController;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.element.MachineTable;
import com.tordenix.intellij.project.observer.window.element.ObserverPointTable;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.aliyun.ide.web.contract.dto.DebuggeeDTO;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;

/**
 * The tab content has two visual states, idle and observing, and activeDebug switches between
 * them.
 */
public class ObserverLogContent extends BaseContent {

    private JPanel container;

    private JPanel welcomePanel;

    private JButton hostButton;

    private JButton ecsButton;

    private JPanel instancePanel;

    private JLabel overviewLabel;

    private JScrollPane machinePane;

    private JScrollPane observerPointPane;

    private JLabel closeAction;

    private Project project;

    private ToolWindow toolWindow;

    /**
     * Created in the constructor and reloaded by activeDebug and the machine listener, each time
     * with the machine service's complete list.
     */
    private MachineTable machineTable;

    /**
     * Filled only by the point listener with a sorted copy of all points, or redrawn in place on
     * state changes.
     */
    private ObserverPointTable observerPointTable;

    /**
     * The tab title while idle; activeDebug(true) switches it to OBSERVERING_TAB_NAME and
     * activeDebug(false) switches it back.
     */
    private static final String TAB_NAME = "应用观测";

    private static final String OBSERVERING_TAB_NAME = "观测中";


    public ObserverLogContent(Project project, ToolWindow toolWindow) {
        super(null, TAB_NAME, false);
        this.toolWindow = toolWindow;
        this.project = project;
        // setupUI creates every panel, label and button, so it must run before the lines below
        // touch them; called later, they would throw NullPointerException.
        this.setupUI();

        overviewLabel.setIcon(AppObserverIcons.OVERVIEW);
        ecsButton.setIcon(AppObserverIcons.HOST);
        // The ECS button is disabled, and its tooltip is only assigned the first time the mouse
        // enters it.
        ecsButton.setEnabled(false);
        ecsButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ecsButton.setToolTipText("暂未支持");
            }
        });
        hostButton.setIcon(AppObserverIcons.HOST);

        // 初始化表格数据
        machineTable = new MachineTable(project);
        // Each table's Swing component goes into its scroll pane's viewport, and the pane border
        // is removed.
        machinePane.setViewportView(machineTable.getTable());
        machinePane.setBorder(null);
        observerPointTable = new ObserverPointTable(project);
        observerPointPane.setViewportView(observerPointTable.getTable());
        observerPointPane.setBackground(container.getBackground());
        observerPointPane.setBorder(null);

        // Starts idle: with false, no stat or monitoring runs, and only a UI update is queued that
        // shows the welcome panel and TAB_NAME.
        activeDebug(false);

        // Listeners are registered after both tables exist because their callbacks reload the
        // tables right away.
        addListeners();
    }

    /**
     * Returns the root panel from setupUI and clears both scroll pane borders again on each
     * request.
     */
    @Override
    protected JPanel getCenterPanel() {
        // 确保无边框
        machinePane.setBorder(null);
        observerPointPane.setBorder(null);
        return container;
    }

    private void addListeners() {
        // 跳转到HOST页并显示观测提示
        hostButton.addActionListener(e -> {
            // Asks the host tab to show its observation tip, then activates that tab so the user
            // lands on it.
            HostContent hostContent = UiUtils.getContent(HostContent.class, project);
            hostContent.showObserverTip();
            UiUtils.activateContent(HostContent.class, project);
        });
        // 跳转到ECS页并显示观测提示
        ecsButton.addActionListener(e -> {
            ElasticComputeServiceContent content = UiUtils.getContent(ElasticComputeServiceContent.class, project);
            content.showObserverTip();
            UiUtils.activateContent(ElasticComputeServiceContent.class, project);
        });

        ObserverLifecycleManager observerLifecycleManager = ObserverLifecycleManager.getInstance();
        observerLifecycleManager.addListener(
                new AppObserverDebuggeeListener() {
                    @Override
                    public void debuggeeSelected(DebuggeeDTO debuggeeDTO) {
                        // 触发Debug设置
                        ObserverInstanceController controller = observerLifecycleManager.addObserverInstanceController(project, debuggeeDTO.getId());
                        // activeDebug(true) runs even when no controller is returned, so the panel
                        // switches to observing regardless of the null check below.
                        activeDebug(true);
                        // With a controller, the existing breakpoints are registered first and
                        // fetching starts after that.
                        if (controller != null) {
                            controller.registerExistingBreakpoints();
                            controller.startFetchingBreakpoints();
                        }

                        // 加载观测点数据，按名称排序
                        List<BaseObserverPoint> observerPoints = new ArrayList<>(ObserverPointManager.getInstance(project).getAllObserverPoint());
                        observerPoints.sort(new PointComparator());
                    }
                }
        );

        // 关闭观测
        closeAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Stops observation through the lifecycle manager and then records the stop event.
                ObserverLifecycleManager.getInstance().stop();
                PluginUtils.stat(EventTypeEnum.APP_OBSERVER_STOP);
            }
        });

        // Point and state listeners are per project; the machine listener is attached to the
        // lifecycle manager's shared machine service.
        ObserverPointManager.getInstance(project).addObserverPointListener(new MyObserverPointListener());
        ObserverPointManager.getInstance(project).addObserverPointStateChangedListener(new MyObserverPointStateChangedListener());
        ObserverLifecycleManager.getInstance().getMachineService().addListener(new MyMachineChangedListener());
    }

    /**
     * Switches the tab between the observing layout (true) and the welcome layout (false).
     */
    public void activeDebug(Boolean active){

        if (active) {
            // The stat and server message monitoring run at once on the caller's thread, and only
            // for true; false skips both.
            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_START);
            // 启用消息监听
            ObserverPointManager.getInstance(project).startMonitorServerMessage();
        }

        // The panel swap runs later through invokeLater, so Swing components are touched on the
        // event dispatch thread whatever thread the debuggee callback arrives on.
        ApplicationManager.getApplication().invokeLater(() -> {
            welcomePanel.setVisible(!active);
            instancePanel.setVisible(active);
            setDisplayName(active ? OBSERVERING_TAB_NAME : TAB_NAME);

            if (active) {
                // On activation, the machine table is loaded right away from the machine service
                // rather than waiting for a machine listener event.
                List<MachineWithProcess> machineWithProcessList = ObserverLifecycleManager.getInstance()
                        .getMachineService()
                        .getMachineWithProcessList();
                machineTable.reloadData(machineWithProcessList);
                observerPointPane.setBorder(null);
                machinePane.setBorder(null);
                // Title actions exist only on ToolWindowEx; both branches install the same help
                // action and differ only in whether the close label gets its icon.
                if (toolWindow instanceof ToolWindowEx) {
                    closeAction.setIcon(AppObserverIcons.CLOSE);
                    ToolWindowEx toolWindowEx = (ToolWindowEx) toolWindow;
                    toolWindowEx.setTitleActions(new AnAction[]{ActionManager.getInstance().getAction("com.tordenix.intellij.project.observer.action.AppObserverHelpAction")});
                }
            } else if (toolWindow instanceof ToolWindowEx) {
                // With a null icon and empty text, the close label shows nothing while idle.
                closeAction.setIcon(null);
                ToolWindowEx toolWindowEx = (ToolWindowEx) toolWindow;
                toolWindowEx.setTitleActions(new AnAction[]{ActionManager.getInstance().getAction("com.tordenix.intellij.project.observer.action.AppObserverHelpAction")});
            }
        });
    }

    /**
     * Each add, remove or change reloads the whole table from the manager and ignores the points
     * passed in; sorting a new ArrayList leaves the manager's own collection in its order.
     */
    private class MyObserverPointListener implements ObserverPointListener {

        @Override
        public void pointAdded(@NotNull BaseObserverPoint point) {
            List<BaseObserverPoint> baseObserverPoints = new ArrayList<>(ObserverPointManager.getInstance(project).getAllObserverPoint());
            baseObserverPoints.sort(new PointComparator());
            observerPointTable.reloadData(baseObserverPoints);
        }

        @Override
        public void pointRemoved(@NotNull BaseObserverPoint point) {
            List<BaseObserverPoint> baseObserverPoints = new ArrayList<>(ObserverPointManager.getInstance(project).getAllObserverPoint());
            baseObserverPoints.sort(new PointComparator());
            observerPointTable.reloadData(baseObserverPoints);
        }

        @Override
        public void pointChanged(@NotNull BaseObserverPoint beforePoint, @NotNull BaseObserverPoint afterPoint) {
            List<BaseObserverPoint> baseObserverPoints = new ArrayList<>(ObserverPointManager.getInstance(project).getAllObserverPoint());
            baseObserverPoints.sort(new PointComparator());
            observerPointTable.reloadData(baseObserverPoints);
        }
    }

    private class MyObserverPointStateChangedListener implements ObserverPointStateChangedListener {

        @Override
        public void onStateChanged() {
            // 只刷新表格，不重新排序
            observerPointTable.refreshTable();
        }
    }

    /**
     * Both callbacks ignore the list passed in and re-read the full list from the machine service,
     * so the table shows every machine and not just the delta.
     */
    private class MyMachineChangedListener implements MachineChangedListener {
        @Override
        public void add(List<MachineWithProcess> machineWithProcessList) {
            List<MachineWithProcess> machineWithProcessList1 = ObserverLifecycleManager.getInstance().getMachineService().getMachineWithProcessList();
            machineTable.reloadData(machineWithProcessList1);
        }

        @Override
        public void remove(List<MachineWithProcess> machineWithProcessList) {
            List<MachineWithProcess> machineWithProcessList1 = ObserverLifecycleManager.getInstance().getMachineService().getMachineWithProcessList();
            machineTable.reloadData(machineWithProcessList1);
        }
    }

    /**
     * 构建界面布局
     */
    private void setupUI() {
        // Two rows, one column, 16 px insets: the welcome panel sits in row 0 and the instance
        // panel in row 1, and activeDebug keeps only one of them visible.
        container = new JPanel();
        container.setLayout(new GridLayoutManager(2, 1, new Insets(16, 16, 16, 16), -1, -1, false, false));

        // 观测中面板
        instancePanel = new JPanel();
        // Five rows: machine header, machine pane, separator, point header, point pane; the
        // separator is added last but placed in row 2.
        instancePanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(instancePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        JPanel machineHeaderPanel = new JPanel();
        machineHeaderPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 12, 0), -1, -1, false, false));
        instancePanel.add(machineHeaderPanel,
                new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(60, 20), new Dimension(-1, 20)));
        JLabel machineTitleLabel = new JLabel();
        // PingFang SC at size 14, with -1 to keep the label's current style; a null result happens
        // only if the label had no font, and then the default is kept.
        Font machineTitleFont = getCustomFont("PingFang SC", -1, 14, machineTitleLabel.getFont());
        if (machineTitleFont != null) {
            machineTitleLabel.setFont(machineTitleFont);
        }
        machineTitleLabel.setText("机器列表");
        machineHeaderPanel.add(machineTitleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        // Starts with no text and no icon; activeDebug(true) gives it the close icon when the tool
        // window is a ToolWindowEx.
        closeAction = new JLabel();
        closeAction.setText("");
        machineHeaderPanel.add(closeAction,
                new GridConstraints(0, 1, 1, 1, 4, 0, 0, 0, null, new Dimension(-1, 20), new Dimension(-1, 20)));

        machinePane = new JScrollPane();
        // 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so the table never gets a
        // horizontal scrollbar.
        machinePane.setHorizontalScrollBarPolicy(31);
        // Minimum height 150 and preferred height 350; the point pane below uses 250 and 450, so
        // it gets more space.
        instancePanel.add(machinePane,
                new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 150), new Dimension(-1, 350), null));

        JPanel pointHeaderPanel = new JPanel();
        pointHeaderPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 12, 0), -1, -1, false, false));
        instancePanel.add(pointHeaderPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel pointTitleLabel = new JLabel();
        Font pointTitleFont = getCustomFont("PingFang SC", -1, 14, pointTitleLabel.getFont());
        if (pointTitleFont != null) {
            pointTitleLabel.setFont(pointTitleFont);
        }
        pointTitleLabel.setText("观测点列表");
        pointHeaderPanel.add(pointTitleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        observerPointPane = new JScrollPane();
        observerPointPane.setHorizontalScrollBarPolicy(31);
        instancePanel.add(observerPointPane,
                new GridConstraints(4, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 250), new Dimension(-1, 450), null));
        // The separator in row 2 is fixed at 16 px high for minimum, preferred and maximum.
        instancePanel.add(new JSeparator(),
                new GridConstraints(2, 0, 1, 1, 0, 3, 6, 6, new Dimension(-1, 16), new Dimension(-1, 16),
                        new Dimension(-1, 16)));

        // 欢迎面板
        welcomePanel = new JPanel();
        // Six rows: overview image, slogan, description, start title, buttons, and a spacer in row
        // 5 that takes the remaining height.
        welcomePanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(welcomePanel, new GridConstraints(0, 0, 1, 1, 1, 0, 3, 3, null, null, null));

        JPanel overviewPanel = new JPanel();
        overviewPanel.setLayout(new GridLayoutManager(1, 1, new Insets(44, 0, 32, 0), -1, -1, false, false));
        welcomePanel.add(overviewPanel, new GridConstraints(0, 0, 1, 1, 0, 0, 3, 3, null, null, null));
        overviewLabel = new JLabel();
        overviewLabel.setText("");
        // Fixed at 200x129 to hold the overview icon that the constructor sets; the label text
        // stays empty.
        overviewPanel.add(overviewLabel,
                new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, new Dimension(200, 129), new Dimension(200, 129),
                        new Dimension(200, 129), 2));
        welcomePanel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel sloganPanel = new JPanel();
        sloganPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 12, 0), -1, -1, false, false));
        welcomePanel.add(sloganPanel, new GridConstraints(1, 0, 1, 1, 0, 0, 3, 3, null, null, null));
        JLabel sloganLabel = new JLabel();
        Font sloganFont = getCustomFont("PingFang SC", -1, 14, sloganLabel.getFont());
        if (sloganFont != null) {
            sloganLabel.setFont(sloganFont);
        }
        sloganLabel.setText("一款可用于生产环境的问题排查工具");
        sloganPanel.add(sloganLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));

        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        welcomePanel.add(descriptionPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel descriptionLabel1 = new JLabel();
        Font descriptionFont1 = getCustomFont("PingFang SC", -1, 12, descriptionLabel1.getFont());
        if (descriptionFont1 != null) {
            descriptionLabel1.setFont(descriptionFont1);
        }
        // All three description labels share this foreground color and size 12, and together they
        // split one sentence across rows 0 to 2.
        descriptionLabel1.setForeground(new Color(-7631989));
        descriptionLabel1.setText("应用观测器允许您在不重启应用、不影响线上服务的前提下调试集");
        descriptionPanel.add(descriptionLabel1, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel descriptionLabel2 = new JLabel();
        Font descriptionFont2 = getCustomFont("PingFang SC", -1, 12, descriptionLabel2.getFont());
        if (descriptionFont2 != null) {
            descriptionLabel2.setFont(descriptionFont2);
        }
        descriptionLabel2.setForeground(new Color(-7631989));
        descriptionLabel2.setText("群应用，您可以实时增加日志，非阻塞式的观察调用堆栈和上下文");
        descriptionPanel.add(descriptionLabel2, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel descriptionLabel3 = new JLabel();
        Font descriptionFont3 = getCustomFont("PingFang SC", -1, 12, descriptionLabel3.getFont());
        if (descriptionFont3 != null) {
            descriptionLabel3.setFont(descriptionFont3);
        }
        descriptionLabel3.setForeground(new Color(-7631989));
        descriptionLabel3.setText("变量，统计程序片段执行耗时。");
        descriptionPanel.add(descriptionLabel3, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        JPanel startTitlePanel = new JPanel();
        startTitlePanel.setLayout(new GridLayoutManager(1, 1, new Insets(40, 0, 0, 0), -1, -1, false, false));
        welcomePanel.add(startTitlePanel, new GridConstraints(3, 0, 1, 1, 8, 2, 3, 3, null, null, null));
        JLabel startTitleLabel = new JLabel();
        Font startTitleFont = getCustomFont("PingFang SC", -1, 14, startTitleLabel.getFont());
        if (startTitleFont != null) {
            startTitleLabel.setFont(startTitleFont);
        }
        startTitleLabel.setText("开启方式");
        startTitlePanel.add(startTitleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(12, 0, 0, 0), -1, -1, false, false));
        welcomePanel.add(buttonPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        ecsButton = new JButton();
        // The leading spaces push the label text away from the icon the constructor sets.
        ecsButton.setText("     ECS");
        buttonPanel.add(ecsButton,
                new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, new Dimension(158, 56), new Dimension(158, 56),
                        new Dimension(158, 56)));
        hostButton = new JButton();
        hostButton.setText("     HOST");
        // HOST goes in column 0 to the left of ECS in column 1, and both are fixed at 158x56.
        buttonPanel.add(hostButton,
                new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, new Dimension(158, 56), new Dimension(158, 56),
                        new Dimension(158, 56)));
    }

    /**
     * Returns the same root panel as getCenterPanel without resetting the scroll pane borders.
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

    /**
     * 用于创建自定义字体
     */
    private Font getCustomFont(String fontName, int style, int size, Font currentFont) {
        // Returns null only when there is no current font; every other path returns a
        // FontUIResource.
        if (currentFont == null) return null;
        String resultName = fontName == null ? currentFont.getName() : fontName;
        Font testFont = new Font(resultName, Font.PLAIN, 10);
        // A probe font at size 10 must render 'a' and '1'; if it can't, the current font's name
        // replaces the requested one.
        if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
            // 当前平台上设置的字体可用
        } else {
            // 当前平台上设置的字体不可用,给予默认字体作为替代方案
            resultName = currentFont.getName();
        }
        // A negative style or size keeps the current value: getCustomFont("PingFang SC", -1, 14,
        // f) gives f's style at size 14.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        // On macOS the font is rebuilt directly; elsewhere StyleContext.getFont is used to obtain
        // it.
        Boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback2 = isMac
                ? new Font(font.getFamily(), font.getStyle(), font.getSize())
                : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Wrapping in FontUIResource marks the font as one that look-and-feel updates may replace.
        return fontWithFallback2 instanceof FontUIResource
                ? fontWithFallback2
                : new FontUIResource(fontWithFallback2);
    }

    /**
     * 按名称、action和actionType比较
     */
    private class PointComparator implements Comparator<BaseObserverPoint> {

        @Override
        public int compare(BaseObserverPoint o1, BaseObserverPoint o2) {
            // The key is name, ':', then action and actionType joined with nothing between them,
            // compared as plain strings; for example name "a", action "X", actionType "Y" give
            // "a:XY", which sorts before "b:XY".
            String key1 = o1.getName() + ":" + o1.getProperties().getAction() + o1.getProperties().getActionType();
            String key2 = o2.getName() + ":" + o2.getProperties().getAction() + o2.getProperties().getActionType();
            return key1.compareTo(key2);
        }
    }
}
