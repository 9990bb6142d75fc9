/*
 * A modal IntelliJ dialog that creates a new review issue or edits an existing one, chosen by the
 * isCreate flag. The constructor builds the form, fills it from the given ReviewIssue and
 * application settings, then attaches listeners. Pressing OK validates the form, builds an
 * AddIssueRequest or UpdateIssueRequest and passes it to IssuePresenter, which answers through the
 * CreateIssueView methods below. Those methods may update the remembered assignee in settings,
 * show a notification and forward to the optional IssueCallback. The reviewerOp and assigneeOp
 * fields are shared by the form, validation and request building, and the assignee popup changes
 * assigneeOp.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.IssueTypeEnum;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.presenter.CodeupProjectMemberPresenter;
import com.alibaba.tala.codeup.presenter.IssuePresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.task.ChooseTaskDialog;
import com.alibaba.tala.codeup.util.Functors;
import com.alibaba.tala.codeup.util.SnippetUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.TalaPsiFileSupport;
import com.alibaba.tala.codeup.util.chooser.AoneUserProvider;
import com.alibaba.tala.codeup.util.chooser.FilterUserGotByModel;
import com.alibaba.tala.codeup.util.chooser.UserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.UserProvider;
import com.alibaba.tala.codeup.view.CreateIssueView;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.impl.UsagePreviewPanel;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Needed because raw ComboBox instances are assigned to typed JComboBox fields and categoryBox is
 * itself raw.
 */
@SuppressWarnings("unchecked")
public class IssueEditorDialog extends DialogWrapper implements CreateIssueView {
    
    private Logger logger = Logger.getInstance(this.getClass());
    
    private Project project;
    private IssuePresenter presenter;
    
    /**
     * 主panel
     */
    private JPanel wrapperPanel;
    private JPanel contentPanel;
    
    private JBTextField titleField;
    private JTextArea descriptionField;
    
    private JBTextField appField;
    private JComboBox<String> typeBox;
    private JComboBox categoryBox;
    private JComboBox<String> groupBox;
    private JLabel publicGroupHint;
    
    private JBTextField iterationField;
    private JBTextField taskField;
    private JLabel reviewerField;
    private JLabel assigneeField;
    private JButton addTaskButton;
    private JButton addAssigneeButton;
    
    private JLabel notificationLabel;
    private JCheckBox notificationCheckBox;
    
    /**
     * Set by initCreateUI or initEditUI before anything reads them, so they are never null
     * afterwards; an empty Optional means no user is chosen, and doValidate blocks OK in that
     * case.
     */
    private Optional<User> reviewerOp;
    private Optional<User> assigneeOp;
    
    /**
     * Seed data for the form; doAddTask writes the selected task id back into it, and both request
     * builders read that id from here.
     */
    private ReviewIssue issue;
    private boolean isCreate;
    private IssueCallback callback;
    
    private TalaForCodeupApplicationSetting applicationSetting
        = TalaForCodeupApplicationSetting.getInstance();
    
    private UsagePreviewPanel usagePreviewPanel;
    
    /**
     * The call order matters: initLayout must create the components before initUI fills them, and
     * before init() makes DialogWrapper call createCenterPanel for wrapperPanel. initListeners
     * runs last because getButton only returns the OK button once init() has built the buttons.
     */
    public IssueEditorDialog(@NotNull Project project,
                             @NotNull ReviewIssue issue,
                             @Nullable IssueCallback callback,
                             boolean isCreate) {
        super(project);
        setModal(true);
        this.project = project;
        this.issue = issue;
        this.callback = callback;
        this.isCreate = isCreate;
        this.presenter = new IssuePresenter(project, this);
        initLayout(); // UI初始化
        initUI(); // 设置默认值
        init(); // 初始化对话框
        initListeners(); // 设置监听
    }
    
    private void initLayout() {
        // 标题
        titleField = new JBTextField();
        // 描述
        descriptionField = new JTextArea();
        descriptionField.setLineWrap(true);
        appField = new JBTextField();
        // 类型
        typeBox = new ComboBox();
        // 工单类别
        categoryBox = new ComboBox();
        // 迭代
        iterationField = new JBTextField();
        
        // 工作(评审task)
        taskField = new JBTextField();
        taskField.setEditable(false);
        // 评审人
        reviewerField = new JLabel();
        // 指定人
        assigneeField = new JLabel();
        addAssigneeButton = new JButton(TalaResourceBundle.getString("UI.IssueEditorDialog.AssignButton"));
        addTaskButton = new JButton(TalaResourceBundle.getString("UI.IssueEditorDialog.AddTaskButton"));
        
        // 分组
        groupBox = new ComboBox();
        // Appends " (default)" to a group key whose settings entry is marked default, so "teamA"
        // shows as "teamA (default)". Keys with no settings entry are shown plain.
        groupBox.setRenderer(new ColoredListCellRenderer<String>() {
            @Override
            protected void customizeCellRenderer(@NotNull JList<? extends String> list, String value, int index, boolean selected, boolean hasFocus) {
                Optional<WorkGroupSetting> settingOp = applicationSetting.getGroup(value);
                if (settingOp.isPresent() && settingOp.get().isDefault()) {
                    append(value + " (default)");
                } else {
                    append(value);
                }
            }
        });
        // Its visibility is switched by the item listener added in initGroupKeys.
        publicGroupHint = new JLabel(TalaResourceBundle.getString("UI.IssueEditor.Group.Not.Recommended"));
        
        notificationLabel = new JLabel("");
        // Hidden until an assignee exists; doAssigneeChanged shows it and sets the text beside it.
        notificationCheckBox = new JCheckBox("", true);
        notificationCheckBox.setVisible(false);
        
        // panel
        wrapperPanel = new JPanel(new MigLayout());
        
        // Three left columns (label, field, vertical separator), a 24px gap, then three right
        // columns (label, field, button or hint).
        contentPanel = new JPanel(new MigLayout("", "[][][]24[][][]", ""));
        contentPanel.add(new JLabel("Title:"));
        contentPanel.add(titleField, "width 160:240:360");
        JSeparator vSeparator = new JSeparator();
        // Spans all eight rows, so every later row starts its right-hand cells after the
        // separator.
        contentPanel.add(vSeparator, "span 1 8");
        contentPanel.add(new JLabel("Group:"));
        contentPanel.add(groupBox, "growx");
        contentPanel.add(publicGroupHint, "wrap, gapleft 10");
        
        // The description label and area span the seven rows below the title. That keeps the left
        // columns filled while App, Type, Iteration, Task, Reviewer, Assignee and the notification
        // row use the right-hand columns.
        contentPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.DescriptionLabel")), "span 1 7, top, left");
        contentPanel.add(descriptionField, "width 160:240:360, span 1 7, top, left, growy");
        
        contentPanel.add(new JLabel("App:"));
        contentPanel.add(appField, "wrap 24px, growx");
        
        contentPanel.add(new JLabel("Type:"));
        contentPanel.add(typeBox, "wrap 24px, growx");
        
        contentPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.IterationLabel")));
        contentPanel.add(iterationField, "wrap 24px, growx");
        
        contentPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.AddTaskLabel")));
        contentPanel.add(taskField, "growx");
        contentPanel.add(addTaskButton, "wrap 24px");
        
        contentPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.ReviewerLabel")));
        contentPanel.add(reviewerField, "wrap 24px, growx");
        
        contentPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.AssigneeLabel")));
        contentPanel.add(assigneeField, "growx");
        contentPanel.add(addAssigneeButton, "wrap");
        
        // An empty placeholder fills the label column, so the notification text and checkbox land
        // in the field and button columns.
        contentPanel.add(new JLabel(""));
        contentPanel.add(notificationLabel);
        contentPanel.add(notificationCheckBox, "growx, wrap");
        
        // Registered with the dialog's disposable so the preview panel is disposed together with
        // the dialog.
        usagePreviewPanel = new UsagePreviewPanel(project, new UsageViewPresentation());
        Disposer.register(myDisposable, usagePreviewPanel);
        HideableTitledPanel hideableTitledPanel = new HideableTitledPanel(TalaResourceBundle.getString("UI.IssueEditorDialog.SnippetTitle"), usagePreviewPanel, true);
        hideableTitledPanel.setOn(false);
        // The snippet is built from the issue's file path and content. When no PsiFile comes back
        // the preview stays empty; otherwise the whole file is shown through a zero-length usage
        // at offset 0.
        PsiFile psiFile = SnippetUtil.createPsiFile(project, issue.getFilePath(), issue.getContent());
        if (psiFile != null) {
            TalaPsiFileSupport.markFile(psiFile.getVirtualFile());
            usagePreviewPanel.updateLayout(Collections.singletonList(new UsageInfo(psiFile, 0, 0)));
        }
        
        wrapperPanel.add(contentPanel, "wrap");
        wrapperPanel.add(hideableTitledPanel, "grow, wrap");
    }
    
    private void initUI() {
        if (isCreate) {
            initCreateUI();
        } else {
            initEditUI();
        }
    }
    
    /**
     * In create mode the reviewer is always the logged-in user. The assignee comes from the issue
     * if one is preset, and otherwise from the assignee remembered in settings.
     */
    private void initCreateUI() {
        setTitle(TalaResourceBundle.getString("UI.IssueEditorDialog.CreateDialogTitle"));
        
        // 评审人
        reviewerOp = applicationSetting.getLoginUser();
        // 指定人
        assigneeOp = issue.getAssignee() != null ?
            Optional.of(issue.getAssignee()) : applicationSetting.getCurrentAssignee();
        reviewerField.setText(Functors.DisplayName.apply(reviewerOp));
        assigneeField.setText(Functors.DisplayName.apply(assigneeOp));
        // Called directly because the "text" property listener is only registered later in
        // initListeners, so the setText above does not trigger it.
        doAssigneeChanged();
        
        // task信息
        if (issue.getTalaReviewTaskId() != null && issue.getTalaReviewTaskId() != -1) {
            taskField.setText("Task #" + issue.getTalaReviewTaskId());
        }
        appField.setText(issue.getApp());
        // The app is read-only, so an issue without an app cannot pass doValidate's app check.
        appField.setEditable(false);
        
        initTypes();
        initGroupKeys();
        
        iterationField.setText(issue.getIterationName());
        
        // The remind option starts from the user's setting in both create and edit mode.
        notificationCheckBox.setSelected(applicationSetting.isIssueRemindByDefault());
    }
    
    /**
     * Unlike create mode, the reviewer and assignee come only from the issue itself, with no
     * fallback to settings. Title and description are prefilled only here.
     */
    private void initEditUI() {
        setTitle(TalaResourceBundle.getString("UI.IssueEditorDialog.EditDialogTitle"));
        
        titleField.setText(Functors.StringFieldGetter.apply(issue.getTitle()));
        descriptionField.setText(Functors.StringFieldGetter.apply(issue.getDescription()));
        
        appField.setText(Functors.StringFieldGetter.apply(issue.getApp()));
        appField.setEditable(false);
        
        // The type and group items are filled before setSelectedItem so the issue's stored type
        // and group key can match an entry.
        initTypes();
        initGroupKeys();
        
        String groupKey = issue.getGroupKey();
        groupBox.setSelectedItem(groupKey);
        
        String type = issue.getType();
        typeBox.setSelectedItem(type);
        iterationField.setText(Functors.StringFieldGetter.apply(issue.getIterationName()));
        
        reviewerOp = Optional.ofNullable(issue.getReviewer());
        assigneeOp = Optional.ofNullable(issue.getAssignee());
        reviewerField.setText(Functors.DisplayName.apply(reviewerOp));
        assigneeField.setText(Functors.DisplayName.apply(assigneeOp));
        // Called explicitly for the same reason as in initCreateUI, since listeners are not
        // attached yet.
        doAssigneeChanged();
        if (issue.getTalaReviewTaskId() != null && issue.getTalaReviewTaskId() != -1) {
            taskField.setText("Task #" + issue.getTalaReviewTaskId());
        }
        notificationCheckBox.setSelected(applicationSetting.isIssueRemindByDefault());
    }
    
    private void initTypes() {
        // Items keep the enum's order; the first item added to an empty combo becomes the initial
        // selection.
        List<String> types = IssueTypeEnum.getNames();
        types.forEach(type -> typeBox.addItem(type));
    }
    
    private void initGroupKeys() {
        // The listener is added before the items so that the first item, selected automatically
        // when added, already updates the hint. A deselect event for the previous item arrives
        // before the select event for the new one, so the final visibility follows the newly
        // selected key.
        groupBox.addItemListener(e -> {
            String key = (String) e.getItem();
            if (key == null) {
                return;
            }
            // Only the exact key "tala_public_test" shows the not-recommended hint.
            boolean shouldHint = key.equals("tala_public_test");
            publicGroupHint.setVisible(shouldHint);
        });
        List<WorkGroupSetting> groupSettings = applicationSetting.getWorkGroupSettings();
        groupSettings.forEach(group -> groupBox.addItem(group.getKey()));
        
    }
    
    /**
     * doOk is attached as an extra listener on the OK button. If the button cannot be found, only
     * a log line is written and OK does not submit anything.
     */
    private void initListeners() {
        JButton okButton = getButton(getOKAction());
        if (okButton == null) {
            logger.info("创建issue dialog初始化异常");
        } else {
            okButton.addActionListener(e -> doOk());
        }
        
        addAssigneeButton.addActionListener(e -> doAddAssignee());
        addTaskButton.addActionListener(e -> doAddTask());
        
        // JLabel fires a "text" property change when setText changes its value, so choosing a new
        // assignee in the popup refreshes the notification row and button label.
        assigneeField.addPropertyChangeListener("text", e -> doAssigneeChanged());
        
    }
    
    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return wrapperPanel;
    }
    
    /**
     * Returns empty when either user is missing. Since doOk validates first, that branch is not
     * reached from OK.
     */
    private Optional<AddIssueRequest> getAddIssueRequest() {
        if (!reviewerOp.isPresent()) {
            return Optional.empty();
        }
        if (!assigneeOp.isPresent()) {
            return Optional.empty();
        }
        
        AddIssueRequest request = new AddIssueRequest();
        String title = Functors.StringFieldGetter.apply(titleField.getText());
        String description = Functors.StringFieldGetter.apply(descriptionField.getText());
        String type = (String) typeBox.getSelectedItem();
        String groupKey = (String) groupBox.getSelectedItem();
        
        // Category and iteration id are sent as null; the iteration is sent only by the name typed
        // in the field.
        request.setCategoryId(null);
        request.setIterationId(null);
        request.setIterationName(Functors.StringFieldGetter.apply(iterationField.getText()));
        request.setTalaReviewTaskId(issue.getTalaReviewTaskId()); // 来自新建的IssueRequest
        
        request.setTitle(title);
        request.setDescription(description);
        request.setType(type);
        request.setGroupKey(groupKey);
        
        // Users are sent by employee id, not by display name.
        request.setReviewer(reviewerOp.get().getEmpId());
        request.setAssignee(assigneeOp.get().getEmpId());
        
        // Commit, content, app, branch, repository, region, VCS and file path are copied unchanged
        // from the seed issue; the form cannot change them.
        request.setCommitId(issue.getCommitId());
        request.setContent(issue.getContent());
        request.setApp(issue.getApp());
        request.setBranch(issue.getBranch());
        request.setRepositoryUrl(issue.getRepositoryUrl());
        request.setRegion(issue.getRegion());
        request.setVcs(issue.getVcs());
        request.setFilePath(issue.getFilePath());
        
        // When the box is unchecked no notification option is set at all.
        if (notificationCheckBox.isSelected()) {
            request.setNotificationOption("{\"notify\":\"true\"}");
        }
        
        return Optional.of(request);
    }
    
    /**
     * Requires both users like the create path, but sends only the editable fields and the task
     * id. The reviewer and code context are not part of an update.
     */
    private Optional<UpdateIssueRequest> getIssueUpdates() {
        if (!reviewerOp.isPresent()) {
            return Optional.empty();
        }
        if (!assigneeOp.isPresent()) {
            return Optional.empty();
        }
        
        UpdateIssueRequest request = new UpdateIssueRequest();
        
        request.setTitle(Functors.StringFieldGetter.apply(titleField.getText()));
        request.setDescription(Functors.StringFieldGetter.apply(descriptionField.getText()));
        request.setGroupKey(Functors.StringFieldGetter.apply((String) groupBox.getSelectedItem()));
        request.setType(Functors.StringFieldGetter.apply((String) typeBox.getSelectedItem()));
        request.setAssignee(assigneeOp.get().getEmpId());
        request.setIterationName(Functors.StringFieldGetter.apply(iterationField.getText()));
        request.setTalaReviewTaskId(issue.getTalaReviewTaskId()); // 来自修改的IssueRequest
        
        if (notificationCheckBox.isSelected()) {
            request.setNotificationOption("{\"notify\":\"true\"}");
        }
        
        return Optional.of(request);
    }
    
    /**
     * A null result is ignored completely: no notification and no callback. Otherwise the chosen
     * assignee is stored as the current one when none is stored or the employee ids differ. For
     * example, storing B after A means the next create dialog preselects B.
     */
    @Override
    public void onCreateSuccess(ReviewIssue result) {
        if (result == null) {
            return;
        }
        assigneeOp.ifPresent(user -> {
            Optional<User> currentAssignee = applicationSetting.getCurrentAssignee();
            if (!currentAssignee.isPresent() || !currentAssignee.get().getEmpId().equals(user.getEmpId())) {
                applicationSetting.setCurrentAssignee(user);
            }
        });
        // The callback runs before the success notification here, while onEditSuccess notifies
        // first.
        if (callback != null) {
            callback.onCreateSuccess(result);
        }
        TalaNotification
            .toolWindow()
            .info(project, TalaResourceBundle.getString("UI.IssueEditorDialog.CreateOkNotification"));
    }
    
    /**
     * The notification text is fixed from the resource bundle, and the callback is told of the
     * failure without the message.
     */
    @Override
    public void onCreateFail(String message) {
        TalaNotification
            .project()
            .error(project, TalaResourceBundle.getString("UI.IssueEditorDialog.CreateFailNotification"));
        if (callback != null) {
            callback.onCreateFail();
        }
    }
    
    /**
     * Unlike onCreateSuccess, a stored assignee is only overwritten when its employee id equals
     * the new one, ignoring case, or when none is stored. Reassigning from A to B therefore keeps
     * A remembered.
     */
    @Override
    public void onEditSuccess(ReviewIssue issue) {
        if (issue == null) {
            return;
        }
        
        assigneeOp.ifPresent(user -> {
            Optional<User> currentAssigneeOp = applicationSetting.getCurrentAssignee();
            if (currentAssigneeOp.isPresent()) {
                User u1 = currentAssigneeOp.get();
                if (StringUtil.equalsIgnoreCase(u1.getEmpId(), user.getEmpId())) {
                    applicationSetting.setCurrentAssignee(user);
                }
            } else {
                applicationSetting.setCurrentAssignee(user);
            }
        });
        
        TalaNotification
            .toolWindow()
            .info(project, TalaResourceBundle.getString("UI.IssueEditorDialog.EditOkNotification"));
        
        if (callback != null) {
            callback.onEditSuccess(issue);
        }
    }
    
    /**
     * The failure is reported with the project notifier at info level, using fixed bundle text.
     */
    @Override
    public void onEditFail(String message) {
        TalaNotification
            .project()
            .info(project, TalaResourceBundle.getString("UI.IssueEditorDialog.EditFailNotification"));
        if (callback != null) {
            callback.onEditFail();
        }
    }
    
    /**
     * Rules are checked in order and the first failure is returned. A title of only spaces passes,
     * because StringUtil.isEmpty checks only null and zero length. Reviewer and assignee failures
     * point at no component, since they are shown in plain labels.
     */
    @Override
    public ValidationInfo doValidate() {
        if (StringUtil.isEmpty(titleField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.IssueEditorDialog.RequireTitleValidation"), titleField);
        }
        if (StringUtil.isEmpty(appField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.IssueEditorDialog.RequireProjectValidation"), appField);
        }
        if (!reviewerOp.isPresent()) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.IssueEditorDialog.RequireReviewerValidation"), null);
        }
        if (!assigneeOp.isPresent()) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.IssueEditorDialog.RequireAssigneeValidation"), null);
        }
        return null;
    }
    
    /**
     * Repeats the validation and returns silently on failure, so no request is built from an
     * incomplete form.
     */
    private void doOk() {
        if (doValidate() != null) {
            return;
        }
        if (isCreate) {
            doCreateIssue();
        } else {
            doEditIssue();
        }
    }
    
    private void doCreateIssue() {
        Optional<AddIssueRequest> requestOp = getAddIssueRequest();
        if (!requestOp.isPresent()) {
            // never happen
            return;
        }
        presenter.createIssue(requestOp.get());
    }
    
    private void doEditIssue() {
        Optional<UpdateIssueRequest> updatesOp = getIssueUpdates();
        if (!updatesOp.isPresent()) {
            // never happen
            return;
        }
        // The edit is addressed by the seed issue's id; the new values travel in the update
        // request.
        presenter.editIssue(issue.getId(), updatesOp.get());
    }
    
    private ChooseByNamePopup createPopup(Project project) {
        // The users are searched among the repository's members, loaded as the merge request dialog loads them.
        new CodeupProjectMemberPresenter(project).list(AoneUserProvider.memberKey(project));
        // A new popup is built on each Assign click, after the member list request has been
        // issued.
        ChooseByNamePopup popup = ChooseByNamePopup.createPopup(
            project,
            new FilterUserGotByModel(project, new ChooseByNameContributor[0]),
            new UserProvider()
        );
        popup.setAdText(TalaResourceBundle.getString("UI.IssueEditorDialog.SearchPopupNotice"));
        return popup;
    }
    
    /**
     * The dialog is made non-modal while the popup is open, and modality is restored in both
     * elementChosen and onClose. A chosen element that is not a UserNavigationItem leaves the
     * assignee unchanged.
     */
    private void doAddAssignee() {
        ChooseByNamePopup popup = createPopup(project);
        setModal(false);
        popup.invoke(new ChooseByNamePopupComponent.Callback() {
            @Override
            public void elementChosen(Object element) {
                if (element instanceof UserNavigationItem) {
                    UserNavigationItem item = (UserNavigationItem) element;
                    assigneeOp = Optional.of(item.getUser());
                    // This setText fires the "text" listener, which calls doAssigneeChanged.
                    assigneeField.setText(Functors.DisplayName.apply(assigneeOp));
                }
                setModal(true);
            }
            
            @Override
            public void onClose() {
                super.onClose();
                setModal(true);
            }
        }, ModalityState.defaultModalityState(), false);
    }
    
    /**
     * Cancel leaves the current task unchanged. OK with no selection clears both the task id and
     * the field. OK with a task stores its id on the issue, for example 42 shows as "Task #42" and
     * is sent with the next request.
     */
    private void doAddTask() {
        ChooseTaskDialog dialog = new ChooseTaskDialog(project, ChooseTaskDialog.Mode.LOAD_ONGOING_AS_REVIEWER);
        dialog.show();
        if (dialog.isOK()) {
            if (dialog.getSelectedTask() == null) {
                issue.setTalaReviewTaskId(null);
                taskField.setText("");
            } else {
                issue.setTalaReviewTaskId(dialog.getSelectedTask().getId());
                taskField.setText("Task #" + issue.getTalaReviewTaskId());
            }
        }
    }
    
    /**
     * With an assignee present, the notification label names that user, the remind checkbox
     * appears and the button reads Reassign. Without one, the label is cleared, the checkbox
     * hidden and the button shows the assign text again.
     */
    private void doAssigneeChanged() {
        if (assigneeOp.isPresent()) {
            notificationLabel.setText(
                TalaResourceBundle.getStringByParms("UI.IssueEditDialog.NotificationBox",
                    Functors.DisplayName.apply(assigneeOp)
                )
            );
            notificationCheckBox.setVisible(true);
            addAssigneeButton.setText(TalaResourceBundle.getString("UI.IssueEditorDialog.Reassign"));
        } else {
            notificationLabel.setText("");
            notificationCheckBox.setVisible(false);
            addAssigneeButton.setText(TalaResourceBundle.getString("UI.IssueEditorDialog.AssignButton"));
        }
    }
    
}
