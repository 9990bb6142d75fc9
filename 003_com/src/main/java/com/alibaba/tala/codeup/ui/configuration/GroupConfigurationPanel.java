/*
 * Lists the locally stored work-group settings in a table beside five action buttons. Create and
 * add run IDE actions by id, using a data context taken from this panel. getData returns the panel
 * as the GROUP_SETTING_VIEW, so those actions can call back onCreateGroupSuccess or onAddGroup,
 * which reload the table. Remove, copy and set-default work on the selected row: remove and
 * set-default write to TalaForCodeupApplicationSetting at once and then refresh the table. Because
 * changes are saved as they happen, isModified, apply and reset have nothing to do.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.presenter.GroupSettingPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.ClipboardUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.GroupSettingView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import icons.TalaIcons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 分组配置主界面
 *
 */
public class GroupConfigurationPanel extends JPanel implements GroupSettingView, DataProvider, ConfigurablePanel {
    private Logger logger = Logger.getInstance(GroupConfigurationPanel.class);

    private Project project;

    private JScrollPane scrollPane;
    private TableView<WorkGroupSetting> table;
    /**
     * Holds the list last read from the application setting. removeGroup uses its size to decide
     * whether a removal is allowed.
     */
    private List<WorkGroupSetting> groups;

    private JButton createGroupButton;
    private JButton addGroupButton;
    private JButton removeGroupButton;
    private JButton copyGroupButton;
    private JButton setDefaultButton;

    private GroupSettingPresenter presenter;
    /**
     * The application-setting singleton is captured when the panel is built, and every read and
     * write of group settings goes through it.
     */
    private TalaForCodeupApplicationSetting applicationSetting = TalaForCodeupApplicationSetting.getInstance();

    public GroupConfigurationPanel(Project project) {
        this.project = project;
        presenter = new GroupSettingPresenter(project, this);
        initLayout();
        initUI();
        initListeners();
    }


    private void initLayout() {
        // One growing column and row. The table is added with grow and the button column with
        // wrap, so they sit side by side and the table takes the extra space.
        setLayout(new MigLayout("", "[grow]", "[grow]"));
        groups = new ArrayList<>();
        table = new TableView<>();
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = ScrollPaneFactory.createScrollPane(table);
        JPanel actionPanel = new JPanel(new MigLayout());
        createGroupButton = new JButton(TalaResourceBundle.getString("UI.GroupConfigurationPanel.CreateGroup"));
        addGroupButton = new JButton(TalaResourceBundle.getString("UI.GroupConfigurationPanel.AddGroup"));
        removeGroupButton = new JButton(TalaResourceBundle.getString("UI.GroupConfigurationPanel.RemoveGroup"));
        copyGroupButton = new JButton(TalaResourceBundle.getString("UI.GroupConfigurationPanel.CopyGroup"));
        setDefaultButton = new JButton(TalaResourceBundle.getString("UI.GroupConfigurationPanel.SetDefault"));
        actionPanel.add(createGroupButton, "wrap");
        actionPanel.add(addGroupButton, "wrap");
        actionPanel.add(removeGroupButton, "wrap");
        actionPanel.add(copyGroupButton, "wrap");
        actionPanel.add(setDefaultButton, "wrap");

        add(scrollPane, "grow");
        add(actionPanel, "wrap, grow");
    }

    private void initUI() {
        //直接读取本地配置
        refreshGroupSettings();
    }

    private void initListeners() {
        createGroupButton.addActionListener(e -> createGroup());
        addGroupButton.addActionListener(e -> addGroup());
        removeGroupButton.addActionListener(e -> removeGroup());
        copyGroupButton.addActionListener(e -> copyGroup());
        setDefaultButton.addActionListener(e -> setDefault());
    }

    @Override
    public void onCreateGroupSuccess(WorkGroup group) {
        refreshGroupSettings();
    }

    @Override
    public void onAddGroup(@NotNull WorkGroupSetting setting) {
        refreshGroupSettings();
    }

    private void refreshGroupSettings() {
        // The columns and model are rebuilt on every call. When the stored list is empty the table
        // model is left unchanged, and only the groups field takes the new list.
        groups = applicationSetting.getWorkGroupSettings();
        if (!groups.isEmpty()) {
            ColumnInfo[] columnInfos = new ColumnInfo[3];
            // A narrow 48-pixel column that shows a dot icon for the default group and stays blank
            // otherwise.
            columnInfos[0] = new ColumnInfo<WorkGroupSetting, Boolean>("Default") {
                @Nullable
                @Override
                public Boolean valueOf(WorkGroupSetting setting) {
                    return setting.isDefault();
                }

                @Override
                public int getWidth(JTable table) {
                    return 48;
                }

                @Nullable
                @Override
                public TableCellRenderer getRenderer(WorkGroupSetting setting) {
                    // Each call creates a new centered label, and the icon is set only when the
                    // cell value is true.
                    return (table, value, isSelected, hasFocus, row, column) -> {
                        JLabel label = new JLabel();
                        boolean isDefault = (boolean) value;
                        if (isDefault) {
                            label.setIcon(TalaIcons.Dot);
                        }
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setVerticalAlignment(SwingConstants.CENTER);
                        return label;
                    };
                }
            };
            columnInfos[1] = new ColumnInfo<WorkGroupSetting, String>("Key") {
                @Nullable
                @Override
                public String valueOf(WorkGroupSetting workGroupSetting) {
                    return workGroupSetting.getKey();
                }
            };
            columnInfos[2] = new ColumnInfo<WorkGroupSetting, String>("Serial Id") {
                @Nullable
                @Override
                public String valueOf(WorkGroupSetting workGroupSetting) {
                    return workGroupSetting.getSerialId();
                }
            };
            ListTableModel<WorkGroupSetting> model = new ListTableModel<>(columnInfos, groups);
            table.setModelAndUpdateColumns(model);
        }
    }


    private void createGroup() {
        // The event's data context comes from this component, so the executed action can reach the
        // panel through getData and report back through the GroupSettingView methods.
        ActionUtil.executeAction(TalaDataKeys.CREATE_GROUP_ACTION_ID.getKey(), getActionEvent());
    }

    private void addGroup() {
        ActionUtil.executeAction(TalaDataKeys.ADD_GROUP_ACTION_ID.getKey(), getActionEvent());
    }

    private void removeGroup() {
        // Removal is refused while only one setting remains, so this panel cannot remove the last
        // group.
        if (groups.size() == 1) {
            return;
        }

        WorkGroupSetting selected = table.getSelectedObject();
        if (selected == null) {
            return;
        }

        applicationSetting.removeWorkGroupSetting(selected);
        refreshGroupSettings();
        // After a removal the project's GROUP issue filter is reset, so it no longer points at the
        // removed group.
        FilterService.getInstance(project).getIssueFilters().reset(IssueFilterEnum.GROUP.name());
        TalaNotification.toolWindow()
            .info(project, "`{0}` removed", selected.getKey());
    }

    private void copyGroup() {
        WorkGroupSetting selected = table.getSelectedObject();
        if (selected == null) {
            return;
        }

        try {
            // Any field whose name ends in isDefault is left out, so the copied JSON holds only
            // the remaining fields. AddGroupDialog reads pasted JSON by key and serialId, ignoring
            // case.
            Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().matches(".*isDefault$");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })

                .create();
            String json = gson.toJson(selected);
            // A notification appears only when the clipboard utility reports success.
            if (ClipboardUtil.putIntoClipBoard(json)) {
                TalaNotification.toolWindow()
                    .info(project, "`{0}` copied", selected.getKey());
            }
        } catch (Exception e) {
            // A serialization failure is only logged, and the user gets no notification.
            logger.info("组配置序列化异常", e);
        }
    }

    private void setDefault() {
        WorkGroupSetting setting = table.getSelectedObject();
        // An empty selection or a group that is already the default changes nothing.
        if (setting == null || setting.isDefault()) {
            return;
        }

        // The default is set by key, and the refresh redraws the dot column to show the new
        // default.
        applicationSetting.setDefaultGroup(setting.getKey());
        refreshGroupSettings();
    }

    private AnActionEvent getActionEvent() {
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        return AnActionEvent.createFromDataContext("GroupConfigurationPanel", null, dataContext);
    }


    @Nullable
    @Override
    public Object getData(String dataId) {
        // The panel answers only the GROUP_SETTING_VIEW key, which is how the create and add
        // actions find it.
        if (TalaDataKeys.GROUP_SETTING_VIEW.is(dataId)) {
            return this;
        }
        return null;
    }


    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {

    }

    @Override
    public void reset() {

    }

}
