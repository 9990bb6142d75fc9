package com.tordenix.intellij.window.view.tab;

import com.tordenix.intellij.action.OpenInEditorAction;
import com.tordenix.intellij.action.ShowLogsAroundAction;
import com.tordenix.intellij.action.SlsScrollBackAction;
import com.tordenix.intellij.action.SlsScrollDownAction;
import com.tordenix.intellij.action.SlsTailLogAction;
import com.tordenix.intellij.action.SlsWrapLogAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.TimeDuration;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.service.sls.SlsService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.DateUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.util.swing.JTextFieldHintListener;
import com.tordenix.intellij.window.view.TabContentManager;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.SlsLogTableButtons;
import com.aliyun.openservices.log.common.QueriedLog;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.breadcrumbs.Breadcrumbs;
import com.intellij.ui.components.breadcrumbs.Crumb;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SlsLogContent extends BaseContent {

    private Logger logger = Logger.getInstance(SlsLogContent.class);

    private JPanel top;
    private JPanel center;
    private JPanel footer;
    private JButton searchButton;
    private JScrollPane scrollPanel;
    private JScrollBar scrollBar;
    private JTable table;
    private JLabel tips;
    private JPanel container;
    private JTextField searchText;
    private JComboBox timeDuration;
    private JPanel actionPanel;
    private JPanel breadcrumb;
    private SlsService slsService;
    private String project;
    private String logStore;
    private SlsLogStore slsLogStore;
    private Project myProject;
    private String myQuery = null;
    private TimeDuration myDuration = null;
    private int mySize = -1;
    private int myOffset = 0;
    private long myCount = -1;
    private boolean wrap = false;
    private boolean myIsFixedDuration = false;
    private boolean skip = false;
    private boolean firstQuery = false;
    private boolean searchCompleted = false;
    private List<QueriedLog> middleResult = new ArrayList<>();
    private List<QueriedLog> queryResult = new ArrayList<>();
    private StringBuilder output = new StringBuilder();
    private HashSet<Integer> scrollSet = new HashSet<>();

    private Breadcrumbs locationBreadcrumbs;
    private SlsTailLogAction tailLogAction;

    private static final int LOG_HEIGHT = 54;
    private static final String SEARCH_HINT_TEXT = "请输入查询或分析语句 * | select app_id,count(1) as c group by app_id order by c desc";

    public SlsLogContent(Project project, String name, SlsLogStore slsLogStore, String query, TimeDuration duration) {
        super(null, name, false);

        this.$$$setupUI$$$();

        this.myProject = project;

        this.slsLogStore = slsLogStore;
        this.slsService = SlsService.getSlsService(SlsService.getKey(slsLogStore.getAccount(), slsLogStore.getRegion()));
        this.project = slsLogStore.getProject();
        this.logStore = slsLogStore.getName();

        this.addListeners();

        this.initQuery();
        this.myQuery = query;
        this.myDuration = duration;
        this.myIsFixedDuration = (myDuration != null);

        this.wrap = false;
        this.updateUIComponents();

        this.loadLogItemList(true, null, null, -1, 0);

        if (!myIsFixedDuration) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Create);
        }
    }

    @Override
    protected JPanel getCenterPanel() {
        return this.container;
    }

    @Override
    public void dispose() {
        if (tailLogAction != null) {
            tailLogAction.stop();
        }
        String key = slsLogStore.getKey();
        TabContentManager.closeWindow(key);
        super.dispose();
    }

    public void setWrapTable(boolean wrap) {
        this.wrap = wrap;
        ((CustomPageTable)table).reloadTableData(customPageTable -> middleResult);
    }

    public void initQuery() {
        myQuery = null;
        mySize = -1;
        myOffset = 0;
        myCount = -1;

        if (!myIsFixedDuration) {
            myDuration = null;
        }
    }

    public QueriedLog getSelectedItem() {
        int row = table.getSelectedRow();
        int count = table.getRowCount();
        return middleResult.get(row);
    }

    public String getSelectedLogTitle() {
        int row = table.getSelectedRow();
        return getSelectedLogTitle(row);
    }

    public String getSelectedLogTitle(int row) {
        String title = SlsUtils.getTitle(project, this.logStore);
        return title + "/" + String.valueOf(row);
    }

    public String getSelectedLogOutput() {
        int row = table.getSelectedRow();
        return getSelectedLogOutput(row);
    }

    public String getSelectedLogOutput(int row) {
        return row >= 0 && row < middleResult.size() ? SlsUtils.getContent(middleResult.get(row), wrap) : "";
    }

    public String getLogTitle() {
        return SlsUtils.getTitle(project, this.logStore);
    }

    public String getLogOutput() {
        output = new StringBuilder();
        middleResult.forEach(log -> output.append(SlsUtils.getContent(log, wrap)).append("\n"));
        return output.toString();
    }

    public void scrollToTop() {
        this.scrollBar.setValue(scrollBar.getMinimum());
    }

    public void scrollToBottom() {
        this.scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getVisibleAmount());
    }

    public void loadLogItemList(boolean fresh, String query, TimeDuration duration, int size, int offset) {

        if (fresh) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search);
        }

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ExecutionUtils.invokeLater(() -> {
                    tips.setText("数据加载中...");
                });

                skip = false;
                searchCompleted = false;
                firstQuery = false;
                try {
                    String targetQuery = query;
                    if (targetQuery == null) {
                        targetQuery = myQuery;
                    }
                    if (targetQuery == null) {
                        targetQuery = searchText.getText();
                        if (SEARCH_HINT_TEXT.equals(targetQuery)) {
                            targetQuery = "";
                        }
                    }
                    myQuery = targetQuery;

                    TimeDuration targetDuration = duration;
                    if (targetDuration == null) {
                        targetDuration = myDuration;
                    }
                    if (targetDuration == null) {
                        targetDuration = (TimeDuration) timeDuration.getSelectedItem();
                    }
                    targetDuration = new TimeDuration(targetDuration.getName(), targetDuration.getFromTimestamp(), targetDuration.getToTimestamp(), false);
                    myDuration = targetDuration;
                    timeDuration.setToolTipText(myDuration.getDurationText());

                    int targetSize = size;
                    if (targetSize == -1) {
                        targetSize = mySize;
                    }
                    if (targetSize == -1) {
                        targetSize = SlsService.LOG_SIZE;
                    }
                    mySize = targetSize;

                    int targetOffset = offset;
                    if (targetOffset < 0) {
                        targetOffset = myOffset;
                    }
                    if (targetOffset < 0) {
                        targetOffset = 0;
                    }
                    myOffset = targetOffset;

                    queryResult = slsService.getLogs(project, logStore, targetQuery, targetDuration, targetSize, targetOffset);
                    if (myCount < 0) {
                        myCount = slsService.getLogCount(project, logStore, targetQuery, targetDuration);
                    }

                    if (fresh) {
                        if (middleResult.size() > 0 && queryResult.size() > 0 && SlsService.compare(middleResult.get(0), queryResult.get(0))) {
                            skip = true;
                        }
                        middleResult = queryResult;
                    } else {
                        if (queryResult.size() == 0) {
                            skip = true;
                            searchCompleted = true;
                        }
                        middleResult.addAll(queryResult);
                    }

                    firstQuery = fresh && !skip;

                    myOffset = middleResult.size();
                    if (myOffset > myCount) {
                        myCount = (long)myOffset;
                    }
                    String countStr = searchCompleted ? ("" + myCount) : ("~" + myCount);
                    String tipText = String.format("数据加载完毕（%s/%s）", myOffset, countStr);
                    if (!searchCompleted) {
                        tipText += " 滚至底部加载更多";
                    }
                    String finalTipText = tipText;
                    ExecutionUtils.invokeLater(() -> tips.setText(finalTipText));
                } catch (Exception e) {
                    logger.error("查询sls日志失败", e);
                    String message = String.format("查询sls日志失败: %s", ExceptionUtils.translate(e));
                    ExecutionUtils.invokeLater(() -> tips.setText(message));
                } finally {
                    if (!skip) {
                        ExecutionUtils.invokeLater(() -> {
                            if (fresh) {
                                ((CustomPageTable)table).reloadTableData(customPageTable -> middleResult);
                                scrollSet.clear();
                            } else {
                                ((CustomPageTable)table).nextBatch(customPageTable -> queryResult);
                            }
                        });
                    }
                }
                return null;
            }
        }.execute();
    }

    private void addListeners() {
        this.searchButton.addActionListener(e -> {
            this.initQuery();
            this.loadLogItemList(true, null, null, -1, 0);
            this.scrollToTop();
        });
        this.timeDuration.addItemListener(e -> {
            if (ItemEvent.SELECTED == e.getStateChange() && !this.myIsFixedDuration) {
                statTimeDuration();
            }
        });
    }

    private void statTimeDuration() {
        String name = ((TimeDuration) this.timeDuration.getSelectedItem()).getName();
        if (TimeDuration.ONE_MINUTE.getName().equals(name)) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search_One_Minute);
        } else if (TimeDuration.FIVE_MINUTE.getName().equals(name)) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search_Five_Minute);
        } else if (TimeDuration.FIFTEEN_MINUTE.getName().equals(name)) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search_Fifteen_Minute);
        } else if (TimeDuration.ONE_HOUR.getName().equals(name)) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search_One_Hour);
        } else if (TimeDuration.FOUR_HOUR.getName().equals(name)) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Search_Four_Hour);
        }
    }

    private void updateUIComponents() {
        if (this.myIsFixedDuration) {
            this.timeDuration.removeAllItems();
            this.myDuration.setName(this.myDuration.getDurationText());
            this.timeDuration.addItem(this.myDuration);
        } else {
            this.statTimeDuration();
        }
        this.locationBreadcrumbs.setCrumbs(Arrays.asList(new Crumb.Impl(null, this.slsLogStore.getProfile(), null, new ArrayList<>()),
                new Crumb.Impl(null, this.slsLogStore.getRegionName(), null, new ArrayList<>()),
                new Crumb.Impl(null, this.slsLogStore.getProject(), null, new ArrayList<>()),
                new Crumb.Impl(null, this.slsLogStore.getName(), null, new ArrayList<>())));
    }

    private void createUIComponents() {
        List<String> columnName = Arrays.asList("Time", "Log", "Actions");
        table = new CustomPageTable<QueriedLog>(columnName, new ArrayList<>(), CustomPageTable.PAGE_SIZE,
                log -> {
                    String timeStr = DateUtils.getTimeFromTimestamp(log.mLogItem.mLogTime * 1000L);
                    JBLabel jbLabel = new JBLabel(timeStr);
                    return jbLabel;
                },
                log -> {
                    String result = SlsUtils.getContent(log, this.wrap);
                    result = result + "\n";
                    JTextArea textArea = new JTextArea(result);
                    textArea.setLineWrap(true);
                    textArea.setWrapStyleWord(true);
                    JBScrollPane scrollPane = new JBScrollPane(textArea);
                    scrollPane.setAutoscrolls(true);
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.setSize(scrollPane.getWidth(), LOG_HEIGHT);
                    return scrollPane;
                },
                log -> new SlsLogTableButtons(myProject, this.slsLogStore, log, this.wrap).getPanel());
        table.setRowHeight(LOG_HEIGHT);
        table.getColumnModel().getColumn(0).setMaxWidth(200);
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setMaxWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth(150);

        final DefaultActionGroup popupGroup = new DefaultActionGroup();
        final DefaultActionGroup showLogGroup = new DefaultActionGroup("查看上下文", true);
        showLogGroup.addAction(new ShowLogsAroundAction(TimeDuration.TEN_SECOND_AROUND).setContent(this));
        showLogGroup.addAction(new ShowLogsAroundAction(TimeDuration.ONE_MINUTE_AROUND).setContent(this));
        showLogGroup.addAction(new ShowLogsAroundAction(TimeDuration.FIVE_MINUTE_AROUND).setContent(this));
        showLogGroup.addAction(new ShowLogsAroundAction(TimeDuration.TEN_MINUTE_AROUND).setContent(this));
        popupGroup.add(showLogGroup);
        popupGroup.addAction(new OpenInEditorAction<SlsLogContent>("在编辑器中打开", null, null).setValue(this).setGetTitle(content -> {
            SlsLogContent thisContent = content;
            return thisContent.getSelectedLogTitle();
        }).setGetContent(content -> {
            SlsLogContent thisContent = content;
            return thisContent.getSelectedLogOutput();
        }));
        PopupHandler.installPopupHandler(table, popupGroup, "POPUP", ActionManager.getInstance());

        this.scrollPanel = new JBScrollPane(table);
        this.scrollPanel.setAutoscrolls(true);
        this.scrollBar = this.scrollPanel.getVerticalScrollBar();
        JViewport viewport = this.scrollPanel.getViewport();
        // Load the next batch once the view is scrolled to the bottom
        viewport.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (scrollBar.getValue() + scrollBar.getVisibleAmount() == scrollBar.getMaximum()) {
                    if (firstQuery && scrollSet.size() > 0) {
                        scrollSet.clear();
                    }
                    if (scrollBar.getValue() == 0 || scrollBar.getMaximum() == 0 || scrollSet.contains(scrollBar.getMaximum())) {
                        return;
                    }
                    scrollSet.add(scrollBar.getMaximum());
                    loadLogItemList(false, null, null, -1, -1);
                }
            }
        });

        DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.addAction(new OpenInEditorAction<SlsLogContent>("在编辑器中打开", null, AllIcons.Actions.Menu_open).setValue(this).setGetTitle(content -> {
            SlsLogContent thisContent = content;
            return thisContent.getLogTitle();
        }).setGetContent(content -> {
            SlsLogContent thisContent = content;
            return thisContent.getLogOutput();
        }));
        tailLogAction = (SlsTailLogAction) new SlsTailLogAction("实时刷新", null, AllIcons.Debugger.Watch).setContent(this);
        actionGroup.addAction(tailLogAction);

        actionGroup.addAction(new SlsWrapLogAction("过滤内部字段", null, AllIcons.General.Filter).setContent(this));
        actionGroup.addAction(new SlsScrollBackAction("回到顶部", null, AllIcons.Actions.Rollback).setContent(this));
        actionGroup.addAction(new SlsScrollDownAction("滚至底部", null, AllIcons.RunConfigurations.Scroll_down).setContent(this));
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("SlsLogContent", actionGroup, false);
        actionPanel = new SimpleToolWindowPanel(false);
        ((SimpleToolWindowPanel)actionPanel).setToolbar(toolbar.getComponent());

        this.searchText  = new JTextField();
        this.searchText.addFocusListener(new JTextFieldHintListener(searchText, SEARCH_HINT_TEXT, searchText.getForeground()));

        this.timeDuration = new CustomComboBox<>(arg -> ((TimeDuration) arg).getName());
        this.timeDuration.addItem(TimeDuration.ONE_MINUTE);
        this.timeDuration.addItem(TimeDuration.FIVE_MINUTE);
        this.timeDuration.addItem(TimeDuration.FIFTEEN_MINUTE);
        this.timeDuration.addItem(TimeDuration.ONE_HOUR);
        this.timeDuration.addItem(TimeDuration.FOUR_HOUR);

        this.tips = new JBLabel("等待数据加载...");

        locationBreadcrumbs = new Breadcrumbs();
        breadcrumb = new JPanel();
        breadcrumb.add(locationBreadcrumbs);
    }

    public String getSlsProject() {
        return project;
    }

    public String getLogStore() {
        return logStore;
    }

    public SlsLogStore getSlsLogStore() {
        return slsLogStore;
    }

    public Project getMyProject() {
        return myProject;
    }

    public boolean isFixedDuration() {
        return myIsFixedDuration;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        container = new JPanel();
        container.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        top = new JPanel();
        top.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        searchButton = new JButton();
        searchButton.setText("查询/分析");
        top.add(searchButton, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        top.add(searchText, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        top.add(timeDuration, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        top.add(breadcrumb, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        center.add(scrollPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPanel.setViewportView(table);
        center.add(actionPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        footer = new JPanel();
        footer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(footer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}
