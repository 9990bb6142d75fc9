/*
 * Shows a Swing dialog inside the IDE that either creates a branch-based review task from a chosen
 * repository, source and target branch, or edits the title, iteration and participants of an
 * existing task. The mode is fixed by which constructor runs, and setupUI, initLayout, initUIData
 * and init() run in that order because each step uses the components or data the previous one
 * made. A shared participants list backs the table model, the add and remove toolbar actions and
 * the reviewer and watcher id lists built on OK. On OK the form is validated and the request goes
 * to the create or edit presenter. The presenter reports back through the view methods, which
 * forward to the TaskCallback.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.callback.TaskCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskParticipantTypeEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskCreatePresenter;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskEditPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.Functors;
import com.alibaba.tala.codeup.util.GitRepositoryUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.alibaba.tala.codeup.util.chooser.FilterUserWithTypeGotByModel;
import com.alibaba.tala.codeup.util.chooser.UserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.UserProvider;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl;

import git4idea.GitCommit;
import git4idea.repo.GitRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TalaTaskBranchesEditDialog extends DialogWrapper implements ReviewCreateView<TalaReviewTask>, ReviewEditView<TalaReviewTask> {

    /**
     * Upper bound on table rows, enforced only by greying out the add button once the list holds
     * this many entries.
     */
    private static final int MAXIMUM_PARTICIPANT = 10;
    private Logger logger;
    private TalaForCodeupApplicationSetting applicationSetting;
    private TalaReviewTaskCreatePresenter createPresenter;
    private TalaReviewTaskEditPresenter editPresenter;
    private TaskCallback callback;

    private Project project;

    private Mode mode;
    private TalaReviewTask theTask;
    /**
     * App name to Git repository, filled from the project in both modes; doOKAction looks up the
     * repository by the selected app name.
     */
    private Map<String, GitRepository> repositories;
    /**
     * Set only by the create constructor and used to preselect "origin/<branch>" as the source;
     * stays null in edit mode.
     */
    private String currentBranch;
    /**
     * Single source of truth for the participant table: TableModel reads it by row index, and
     * doOKAction splits it into reviewer and watcher ids by type.
     */
    private List<UserWrapper> participants;
    /**
     * Replaced each time a search popup is created, so the chosen-element callback can read the
     * watcher flag from the model of the popup that is open.
     */
    private FilterUserWithTypeGotByModel filteringGotoByUserWrapper;
    private JBTable participantTable;

    public TalaTaskBranchesEditDialog(Project project, String currentBranch, TaskCallback callback) {
        super(project);
        // Must run before initLayout and initUIData, which decorate and fill the combo boxes and
        // panels it creates.
        $$$setupUI$$$();
        this.logger = Logger.getInstance(getClass());
        this.applicationSetting = TalaForCodeupApplicationSetting.getInstance();
        this.project = project;
        // Mode has to be set before initLayout and initUIData, which both branch on it.
        this.mode = Mode.CREATE;
        this.participants = new ArrayList<>();
        this.createPresenter = new TalaReviewTaskCreatePresenter(project, this);
        this.editPresenter = new TalaReviewTaskEditPresenter(project, this);
        this.currentBranch = currentBranch;
        this.callback = callback;
        initLayout();
        initUIData();
        // DialogWrapper.init() builds the window by asking createCenterPanel for contentPane, so
        // it comes after all the fields are filled.
        init();
    }

    /**
     * Edit-mode constructor: same order of steps as the create constructor, but it keeps the
     * existing task instead of a current branch.
     */
    public TalaTaskBranchesEditDialog(@Nullable Project project, TalaReviewTask talaReviewTask, TaskCallback callback) {
        super(project);
        $$$setupUI$$$();
        this.logger = Logger.getInstance(getClass());
        this.applicationSetting = TalaForCodeupApplicationSetting.getInstance();
        this.project = project;
        this.mode = Mode.EDIT;
        this.theTask = talaReviewTask;
        this.participants = new ArrayList<>();
        this.createPresenter = new TalaReviewTaskCreatePresenter(project, this);
        this.editPresenter = new TalaReviewTaskEditPresenter(project, this);
        this.callback = callback;
        initLayout();
        initUIData();
        init();
    }

    private void initLayout() {
        if (mode == Mode.CREATE) {
            setTitle(TalaResourceBundle.getString("UI.TaskWithBranchesEditDialog.CreateTitle"));
        } else if (mode == Mode.EDIT) {
            setTitle(TalaResourceBundle.getString("UI.TaskWithBranchesEditDialog.EditTitle"));
        }
        // Lets the user type into the branch combo boxes and have the entry completed from the
        // listed branches.
        AutoCompleteDecorator.decorate(sourceBranchBox);
        AutoCompleteDecorator.decorate(targetBranchBox);
        // Looks up each group key in the application settings and adds a " (default)" suffix for
        // the group marked default; unknown keys show as plain text.
        groupBox.setRenderer(new ColoredListCellRenderer<String>() {
            @Override
            protected void customizeCellRenderer(@NotNull JList<? extends String> list, String value, int index,
                                                 boolean selected, boolean hasFocus) {
                Optional<WorkGroupSetting> settingOp = applicationSetting.getGroup(value);
                if (settingOp.isPresent() && settingOp.get().isDefault()) {
                    append(value + " (default)");
                } else {
                    append(value);
                }
            }
        });
        if (mode == Mode.CREATE) {
            // Only in create mode can the app change; each selection reloads both branch lists
            // from that repository's remote branches. Swing sends an item event for the deselected
            // item and one for the selected item, so the lists end up filled from the selected
            // app.
            appBox.addItemListener(e -> {
                String app = (String) e.getItem();
                if (Utils.isBlank(app)) {
                    return;
                }
                GitRepository repository = repositories.get(app);
                if (repository == null) {
                    return;
                }
                List<String> remoteBranches = GitRepositoryUtil.getGitRemoteBranches(repository);
                // An empty branch list leaves the previous entries in both boxes instead of
                // clearing them.
                if (!Utils.isEmpty(remoteBranches)) {
                    sourceBranchBox.removeAllItems();
                    targetBranchBox.removeAllItems();
                    remoteBranches.forEach(x -> {
                        sourceBranchBox.addItem(x);
                        targetBranchBox.addItem(x);
                    });
                }
                // Defaults: source is the remote copy of the current local branch, e.g. current
                // branch "feature" selects "origin/feature"; target is "origin/master" when it
                // exists. If a name is absent, the box keeps its first added item selected.
                if (remoteBranches.contains("origin/" + currentBranch)) {
                    sourceBranchBox.setSelectedItem("origin/" + currentBranch);
                }
                if (remoteBranches.contains("origin/master")) {
                    targetBranchBox.setSelectedItem("origin/master");
                }
            });
        }
        participantTable = new JBTable(new TableModel());
        JPanel reviewerPanel = ToolbarDecorator.createDecorator(participantTable)
                .setAddAction(button -> doAddReviewer())
                .setRemoveAction(button -> doRemoveReviewer())
                .setAddActionUpdater(e -> participants.size() < MAXIMUM_PARTICIPANT)
                .setRemoveActionUpdater(e -> {
                    // Remove is allowed only for a valid selected row whose participant is
                    // editable. Participants loaded from an existing task are not editable, so
                    // they cannot be removed here.
                    int row = participantTable.getSelectedRow();
                    if (row >= 0 && participants.size() > row) {
                        return participants.get(row).editable;
                    }
                    return false;
                }).disableUpDownActions()
                .createPanel();
        // Replaces the grid layout set in setupUI so the toolbar-decorated table fills the whole
        // panel.
        participantsTablePanel.setLayout(new BorderLayout());
        participantsTablePanel.add(reviewerPanel, BorderLayout.CENTER);
    }

    private void initUIData() {
        // Refreshes the table once so it shows the initial, usually empty, participants list.
        updateReviewerList();
        if (mode == Mode.CREATE) {
            List<WorkGroupSetting> groupSettings = applicationSetting.getWorkGroupSettings();
            groupSettings.forEach(group -> groupBox.addItem(group.getKey()));
            // Repositories are loaded before any app is added, because adding the first item to
            // appBox selects it and fires the item listener, which reads this map.
            repositories = MultiGitRepositoryUtil.getAllApps(project);
            if (Utils.isNotEmpty(repositories)) {
                repositories.forEach((s, gitRepository) -> appBox.addItem(s));
            }
        } else if (mode == Mode.EDIT) {
            // Edit mode shows only the task's own group, app and branches and disables those
            // boxes, so only title, iteration and participants can change.
            groupBox.addItem(theTask.getGroupKey());
            groupBox.setEnabled(false);
            titleTextField.setText(theTask.getTitle());
            iterationTextField.setText(theTask.getIterationName());
            appBox.addItem(theTask.getApp());
            appBox.setEnabled(false);
            sourceBranchBox.addItem(theTask.getSourceBranch());
            sourceBranchBox.setEnabled(false);
            targetBranchBox.addItem(theTask.getTargetBranch());
            targetBranchBox.setEnabled(false);
            // Still needed in edit mode because doOKAction resolves the repository URL from the
            // selected app.
            repositories = MultiGitRepositoryUtil.getAllApps(project);
            if (Utils.isNotEmpty(theTask.getParticipants())) {
                // Existing participants keep their stored type and are marked not editable.
                // Because UserWrapper equality ignores editable, the same user and type cannot be
                // added again through the popup.
                theTask.getParticipants().stream()
                        .map(x -> UserWrapper.builder().user(x.getParticipant()).type(TalaReviewTaskParticipantTypeEnum.valueOf(x.getType())).editable(false).build())
                        .forEach(participants::add);
                updateReviewerList();
            }
        }
    }

    @Override
    protected void doOKAction() {
        // A non-null validation result keeps the dialog open without sending anything.
        if (doValidate() != null) {
            return;
        }
        GitRepository repository = repositories.get(appBox.getSelectedItem());
        if (repository == null) {
            throw new TalaException("no repository found");
        }
        // Inputs are read as shown; title and iteration are trimmed before being sent or compared
        // with the task.
        String groupKey = (String) groupBox.getSelectedItem();
        String title = titleTextField.getText().trim();
        Optional<String> repoUrlOp = GitRepositoryUtil.getGitUrl(repository);
        String iteration = iterationTextField.getText().trim();

        // Without a remote URL or a logged-in user the method returns quietly and the dialog stays
        // open.
        if (!repoUrlOp.isPresent()) {
            return;
        }
        if (!TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            return;
        }
        User author = TalaForCodeupApplicationSetting.getInstance().getLoginUser().get();
        String source = (String) sourceBranchBox.getSelectedItem();
        String target = (String) targetBranchBox.getSelectedItem();
        // Left null when no commits are found or the diff lookup fails; the request is still sent
        // in that case.
        String sourceLatestRevision = null;
        try {
            // Only the second list of the returned pair is used as the commits that give the
            // source revision.
            Pair<List<GitCommit>, List<GitCommit>> commitPair = VcsUtil.getBranchDiffCommits(project, repository, source, target);
            if (Utils.isNotEmpty(commitPair.second)) {
                // The commits in commitPair.second are ranked by commit time and the newest one's
                // hash is taken, e.g. commits at times 100 and 250 give the hash of the one at
                // 250.
                Optional<GitCommit> latestRevisionOp = commitPair.second.stream().max(Comparator.comparingLong(VcsShortCommitDetailsImpl::getCommitTime));
                if (latestRevisionOp.isPresent()) {
                    sourceLatestRevision = latestRevisionOp.get().getId().asString();
                }

            }
        } catch (Exception e) {
            //ignore error
            logger.warn("error when extracting source branch latest revision", e);
        }

        // Participants are split by type into employee-id lists, keeping table order; e.g. [alice
        // REVIEWER, bob WATCHER] gives reviewers [alice] and watchers [bob].
        List<String> reviewerIds = participants.stream().filter(x -> TalaReviewTaskParticipantTypeEnum.REVIEWER == x.getType())
                .map(x -> x.getUser().getEmpId()).collect(Collectors.toList());
        List<String> watcherIds = participants.stream().filter(x -> TalaReviewTaskParticipantTypeEnum.WATCHER == x.getType())
                .map(x -> x.getUser().getEmpId()).collect(Collectors.toList());

        if (mode == Mode.CREATE) {
            createPresenter.createTaskWithBranches(groupKey, title, repoUrlOp.get(), iteration, source, target, sourceLatestRevision, author.getEmpId(), reviewerIds, watcherIds);
        } else if (mode == Mode.EDIT) {
            // Only changed fields go into the update request; an unchanged title, iteration or
            // participant set stays unset.
            UpdateTalaReviewTaskRequest request = new UpdateTalaReviewTaskRequest();
            if (Utils.notEquals(title, theTask.getTitle())) {
                request.setTitle(title);
            }
            if (Utils.notEquals(iteration, theTask.getIterationName())) {
                request.setIterationName(iteration);
            }
            // Original ids are compared by the enum's code against the stored type strings, so
            // they line up with the current REVIEWER and WATCHER lists.
            Set<String> originalReviewerIds = theTask.getParticipants().stream().filter(x -> TalaReviewTaskParticipantTypeEnum.REVIEWER.getCode().equals(x.getType()))
                    .map(x -> x.getParticipant().getEmpId()).collect(Collectors.toSet());
            Set<String> originalWatcherIds = theTask.getParticipants().stream().filter(x -> TalaReviewTaskParticipantTypeEnum.WATCHER.getCode().equals(x.getType()))
                    .map(x -> x.getParticipant().getEmpId()).collect(Collectors.toSet());

            // Two-way containsAll compares membership and ignores order. Original {a,b} against
            // [b,a] counts as unchanged. Against [a], the reviewer list [a] is sent.
            if (!originalReviewerIds.containsAll(reviewerIds) || !reviewerIds.containsAll(originalReviewerIds)) {
                // Updated
                request.setReviewers(reviewerIds);
            }
            if (!originalWatcherIds.containsAll(watcherIds) || !watcherIds.containsAll(originalWatcherIds)) {
                request.setWatchers(watcherIds);
            }
            editPresenter.updateTask(theTask.getId(), request);
        }
        // Closes the dialog right after the request is handed to a presenter; its outcome arrives
        // later through onCreateSuccess, onEditSuccess or the fail methods.
        super.doOKAction();
    }

    @Override
    public void onCreateSuccess(TalaReviewTask result) {
        // Presenter callback for a created task, forwarded unchanged to the caller's TaskCallback.
        callback.onCreateSuccess(result);
    }

    @Override
    public void onEditSuccess(TalaReviewTask updatedReview) {
        // Presenter callback for an edited task, forwarded unchanged to the caller's TaskCallback.
        callback.onEditSuccess(updatedReview);
    }

    /**
     * 创建窗体的中间部分
     */
    @Nullable
    protected JComponent createCenterPanel() {
        // Returns the panel built by setupUI; init() places it as the dialog body.
        return contentPane;
    }

    @Override
    public void onCreateFail(String message) {
        // The presenter's message is not passed on; the caller is only told that creation failed.
        callback.onCreateFail();
    }

    @Override
    public void onEditFail(String message) {
        // As with create failures, only the fact of failure reaches the callback.
        callback.onEditFail();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ChooseByNamePopup createPopup(Project project) {
        ApplicationInfo applicationInfo = ApplicationInfo.getInstance();
        // Builds a "major.minor" string and compares it as text, not as numbers, to choose the
        // flag given to the user search model.
        String ideaVersion = applicationInfo.getMajorVersion() + "." + applicationInfo.getMinorVersion();
        // Kept in a field so elementChosen can later read the watcher flag from this model.
        filteringGotoByUserWrapper = new FilterUserWithTypeGotByModel(project, new ChooseByNameContributor[0],
                ideaVersion.compareTo("2018.1") >= 0);
        // The popup searches users through UserProvider; its results arrive as UserNavigationItem
        // elements in doAddReviewer.
        ChooseByNamePopup popup = ChooseByNamePopup.createPopup(project, filteringGotoByUserWrapper, new UserProvider());
        popup.setAdText(TalaResourceBundle.getString("UI.IssueEditorDialog.SearchPopupNotice"));
        return popup;
    }

    private void doAddReviewer() {
        // The dialog is made non-modal while the search popup is open, and made modal again when
        // an element is chosen or the popup closes.
        ChooseByNamePopup popup = createPopup(project);
        setModal(false);
        popup.invoke(new ChooseByNamePopupComponent.Callback() {

            @Override
            public void elementChosen(Object element) {
                // Chosen elements that are not user items are ignored; the dialog is still made
                // modal again.
                if (element instanceof UserNavigationItem) {
                    UserNavigationItem item = (UserNavigationItem) element;
                    // The model's flag decides the role: true makes the new participant a WATCHER,
                    // false a REVIEWER. Users added here are always editable.
                    boolean isWatcher = filteringGotoByUserWrapper.loadInitialCheckBoxState();
                    UserWrapper userWrapper = UserWrapper.builder().user(item.getUser())
                            .type(isWatcher ? TalaReviewTaskParticipantTypeEnum.WATCHER : TalaReviewTaskParticipantTypeEnum.REVIEWER)
                            .editable(true).build();
                    // A user already listed with the same type is skipped. The same user with the
                    // other type is a different wrapper and is added as a second row.
                    if (!participants.contains(userWrapper)) {
                        participants.add(userWrapper);
                        updateReviewerList();
                    }
                }
                setModal(true);
            }

            @Override
            public void onClose() {
                // Restores modality when the popup closes without a choice.
                super.onClose();
                setModal(true);
            }

        }, ModalityState.defaultModalityState(), false);
    }

    private void doRemoveReviewer() {
        // Table rows map one to one to list positions, because the table model reads participants
        // by row index.
        int selectedRow = participantTable.getSelectedRow();
        if (selectedRow < 0) {
            return;
        }
        // The table is not told of the change until updateReviewerList fires a data-changed event.
        participants.remove(selectedRow);
        updateReviewerList();
    }

    private void updateReviewerList() {
        ((AbstractTableModel) participantTable.getModel()).fireTableDataChanged();
    }

    @Override
    @Nullable
    protected ValidationInfo doValidate() {
        // Required: a non-empty title and at least one participant of either type. The returned
        // info names the component to highlight.
        if (StringUtil.isEmpty(titleTextField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog.ValidationTitle"), titleTextField);
        }
        if (participants == null || participants.isEmpty()) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog.ValidationReviewer"), participantTable);
        }
        return null;
    }

    /**
     * CREATE fills app and branch lists from the project; EDIT shows a fixed task with only title,
     * iteration and participants editable.
     */
    public enum Mode {
        CREATE, EDIT
    }

    /**
     * Inner, non-static class so it reads the dialog's live participants list and does not keep a
     * copy.
     */
    public class TableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return participants.size();
        }

        @Override
        public int getColumnCount() {
            // Two columns: display name and email.
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return TalaResourceBundle.getString("General.Name");
                case 1:
                    return TalaResourceBundle.getString("General.Email");
                default:
                    // Columns other than 0 and 1 get an empty header.
                    return "";
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    // Display name comes from Functors.DisplayName applied to the participant's
                    // user.
                    return Functors.DisplayName.apply(Optional.of(participants.get(rowIndex).getUser()));
                case 1:
                    return participants.get(rowIndex).getUser().getEmail();
                default:
                    // Columns other than 0 and 1 show an empty cell.
                    return "";
            }
        }
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class UserWrapper {
        /**
         * User data used for the table cells and for the employee ids sent on OK.
         */
        private User user;
        /**
         * Role that decides whether the user goes into the reviewer or the watcher id list.
         */
        private TalaReviewTaskParticipantTypeEnum type;
        // equality is by user and type only
        @EqualsAndHashCode.Exclude
        private boolean editable;

    }

    private JPanel contentPane;
    private JLabel groupLabel;
    private JComboBox groupBox;
    private JLabel titleLabel;
    private JTextField titleTextField;
    private JLabel iterationLabel;
    private JTextField iterationTextField;
    private JLabel sourceBranchLabel;
    private JComboBox sourceBranchBox;
    private JLabel targetBranchLabel;
    private JComboBox targetBranchBox;
    private JLabel participantsLabel;
    private JPanel participantsTablePanel;
    private JLabel appLabel;
    private JComboBox appBox;

    /**
     * 方法由IDEA生成代码, 不要手动更改!
     */
    private void $$$setupUI$$$() {
        // Grid of 7 rows by 2 columns: labels in column 0 and inputs in column 1. Rows are group
        // 0, title 1, iteration 2, app 3, source branch 4, target branch 5, participants 6.
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(7, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The inner panel is placed with a preferred size of 400 by 300 inside the outer panel,
        // which has a 10-pixel inset.
        contentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(400, 300), null, 0, false));
        groupLabel = new JLabel();
        this.$$$loadLabelText$$$(groupLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.Group"));
        panel1.add(groupLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        groupBox = new JComboBox();
        panel1.add(groupBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        titleLabel = new JLabel();
        this.$$$loadLabelText$$$(titleLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.Title"));
        panel1.add(titleLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        titleTextField = new JTextField();
        // Title and iteration fields want to grow and have a preferred width of 150.
        panel1.add(titleTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        iterationLabel = new JLabel();
        this.$$$loadLabelText$$$(iterationLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.IterationName"));
        panel1.add(iterationLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        iterationTextField = new JTextField();
        panel1.add(iterationTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        sourceBranchLabel = new JLabel();
        this.$$$loadLabelText$$$(sourceBranchLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.SourceBranch"));
        panel1.add(sourceBranchLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        sourceBranchBox = new JComboBox();
        panel1.add(sourceBranchBox, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        targetBranchLabel = new JLabel();
        this.$$$loadLabelText$$$(targetBranchLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.TargetBranch"));
        panel1.add(targetBranchLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        targetBranchBox = new JComboBox();
        panel1.add(targetBranchBox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        participantsLabel = new JLabel();
        this.$$$loadLabelText$$$(participantsLabel, ResourceBundle.getBundle("tala-resources").getString("UI.TaskWithBranchesEditDialog.Participants"));
        panel1.add(participantsLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        participantsTablePanel = new JPanel();
        participantsTablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Holds the participant table; initLayout swaps its layout to BorderLayout and adds the
        // decorated table.
        panel1.add(participantsTablePanel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        appLabel = new JLabel();
        this.$$$loadLabelText$$$(appLabel, ResourceBundle.getBundle("tala-resources").getString("General.AppWithColon"));
        panel1.add(appLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        appBox = new JComboBox();
        panel1.add(appBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes the same content panel that createCenterPanel returns.
        return contentPane;
    }

    /**
     * Turns a label string with '&' markers into the shown text and a keyboard mnemonic. "&&"
     * gives a literal '&', only the first marked letter becomes the mnemonic, and a trailing '&'
     * is dropped.
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the marker itself so the character after it is the one appended. Trace of
                // "A&&B&C": shown text "A&BC", mnemonic 'C' at index 3.
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken before appending, so it points at where the mnemonic
                    // letter lands in the shown text.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Labels without a single '&' marker get text only and no mnemonic.
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
