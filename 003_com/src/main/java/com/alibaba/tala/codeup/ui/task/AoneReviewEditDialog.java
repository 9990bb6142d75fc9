/*
 * Shows a dialog for creating a merge review or editing an existing one, with a repository, source
 * and target branches, a title, a description and a list of reviewers. The instance initializer
 * builds the form through setupUI before either constructor body runs, so the constructors can
 * attach listeners to ready components. Each constructor then calls commonUiInit, which fills the
 * repository and branch boxes and builds the reviewer table over the shared participants list, and
 * then createUiInit or editUiInit to preselect values. On OK, doOKAction sends either a new merge
 * request to the create presenter or only the changed fields to the edit presenter. The presenters
 * report back through the view methods, which pass each result on to the callback.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.callback.AoneReviewCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.presenter.AoneReviewCreatePresenter;
import com.alibaba.tala.codeup.presenter.AoneReviewEditPresenter;
import com.alibaba.tala.codeup.presenter.CodeupProjectMemberPresenter;
import com.alibaba.tala.codeup.util.GitRepositoryUtil;
import com.alibaba.tala.codeup.util.ProjectUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.chooser.AoneUserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.AoneUserProvider;
import com.alibaba.tala.codeup.util.chooser.FilterUserGotByModel;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;

import git4idea.GitUtil;
import git4idea.branch.GitBranchUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as the view for whichever presenter its constructor created; the presenter
 * for the other mode stays null for the life of the dialog.
 */
public class AoneReviewEditDialog extends DialogWrapper implements ReviewCreateView<AoneReview>, ReviewEditView<AoneReview> {

    private Project project;
    private Mode mode;
    // only EDIT page
    private AoneReview aoneReview;

    /**
     * Keys are the entries shown in repositoryBox; the CREATE-mode item listener uses the selected
     * key to find the GitRepository whose remote branches are listed.
     */
    private Map<String, GitRepository> repositoryUrls;

    /**
     * Receives every create and edit result that the presenters report through the view methods
     * below.
     */
    private AoneReviewCallback callback;

    /**
     * Passed unchanged to the create or update call so the request is tied to the trace that
     * opened the dialog.
     */
    private String traceId;

    private JPanel contentPane;
    private JLabel repositoryLabel;
    private JComboBox repositoryBox;
    private JLabel sourceBranchLabel;
    private JComboBox sourceBranchBox;
    private JLabel targetBranchLabel;
    private JComboBox targetBranchBox;
    private JLabel titleLabel;
    private JTextField titleTextField;
    private JLabel descriptionLabel;
    private JTextArea descriptionTextArea;
    private JLabel reviewersLabel;
    private JPanel reviewersPanel;
    private JLabel noMemberLabel;
    private JButton noMemberButton;

    /**
     * Backing list of the reviewer table: TableModel reads it directly, so a list index is also a
     * table row, and each change must be followed by updateReviewerList to repaint.
     */
    private List<AoneUserWrapper> participants;

    private JBTable participantTable;

    /**
     * Set only by the CREATE constructor; editPresenter is set only by the EDIT constructor, so
     * each is null in the other mode.
     */
    private AoneReviewCreatePresenter createPresenter;
    private AoneReviewEditPresenter editPresenter;
    private CodeupProjectMemberPresenter memberPresenter;

    /**
     * Minimum width of the reviewer panel and width given to the description area, in pixels.
     */
    private static final int UI_WIDTH = 330;
    private static final int REVIEWER_PANEL_HEIGHT = 150;
    private static final int DESCRIPTION_PANEM_HEIGHT = 120;

    {
        setupUI();
    }

    /**
     * Builds the one component that setupUI does not create; it must run before setupUI places
     * noMemberButton. Matching the clicked color to the unclicked one keeps the link's color the
     * same after it has been followed.
     */
    private void createUIComponents() {
        noMemberButton = new JXHyperlink();
        ((JXHyperlink)noMemberButton).setClickedColor(((JXHyperlink) noMemberButton).getUnclickedColor());
    }

    public enum Mode {
        CREATE,
        EDIT
    }

    /**
     * CREATE-mode constructor. Any other mode throws after the common setup has run, so init() is
     * never reached and the dialog is never shown.
     */
    public AoneReviewEditDialog(Project project, Mode mode, Map<String, GitRepository> repositoryUrls, AoneReviewCallback callback, String traceId) {
        super(project);

        this.project = project;
        this.mode = mode;
        this.repositoryUrls = repositoryUrls;
        this.callback = callback;
        this.traceId = traceId;

        createPresenter = new AoneReviewCreatePresenter(project, this);
        memberPresenter = new CodeupProjectMemberPresenter(project);

        // Registered before commonUiInit adds the repositories, so adding the first key, which the
        // combo box selects, already runs this handler. Later selections replace both branch lists
        // with the chosen repository's remote branches. Blank keys and keys missing from the map
        // are ignored.
        this.repositoryBox.addItemListener(e -> {
            String app = (String) e.getItem();
            if (Utils.isBlank(app)) {
                return;
            }
            GitRepository repository = repositoryUrls.get(app);
            if (repository == null) {
                return;
            }
            List<String> remoteBranches = GitRepositoryUtil.getGitRemoteBranches(repository);
            // An empty branch list leaves both boxes with their previous items rather than
            // clearing them.
            if (!Utils.isEmpty(remoteBranches)) {
                sourceBranchBox.removeAllItems();
                targetBranchBox.removeAllItems();
                remoteBranches.forEach(x -> {
                    sourceBranchBox.addItem(x);
                    targetBranchBox.addItem(x);
                });
            }
            // Preselects "origin/master" as the target whenever the chosen repository has it; the
            // source keeps whatever the box selects first.
            if(remoteBranches.contains("origin/master")) {
                targetBranchBox.setSelectedItem("origin/master");
            }
        });

        commonUiInit();

        if (mode == Mode.CREATE) {
            createUiInit();
            init();
        } else {
            throw new TalaException("not a CREATE dialog");
        }
    }

    /**
     * EDIT-mode constructor. It adds no repository listener, so the branch boxes keep the branches
     * common to all repositories, and editUiInit then preselects and disables them.
     */
    public AoneReviewEditDialog(Project project, Mode mode, AoneReview aoneReview, Map<String, GitRepository> repositoryUrls, AoneReviewCallback callback, String traceId) {
        super(project);

        this.project = project;
        this.mode = mode;
        this.aoneReview = aoneReview;
        this.repositoryUrls = repositoryUrls;
        this.callback = callback;
        this.traceId = traceId;

        editPresenter = new AoneReviewEditPresenter(project, this);
        memberPresenter = new CodeupProjectMemberPresenter(project);

        commonUiInit();

        if (mode == Mode.EDIT) {
            editUiInit();
            init();
        } else {
            throw new TalaException("not a EDIT dialog");
        }
    }

    /**
     * Shared setup for both modes, run before the mode-specific init. It lists the repository
     * keys, fills the branch boxes and builds the reviewer table with its add and remove actions.
     */
    private void commonUiInit() {
        for (String app: repositoryUrls.keySet()) {
            repositoryBox.addItem(app);
        }

        // Lets the user type in the branch boxes and have the entry completed from the listed
        // branches.
        AutoCompleteDecorator.decorate(sourceBranchBox);
        AutoCompleteDecorator.decorate(targetBranchBox);
        GitRepositoryManager repositoryManager = GitUtil.getRepositoryManager(project);
        List<GitRepository> allRepositories = repositoryManager.getRepositories();
        // With false, getCommonBranches returns remote branches present in every repository of the
        // project, so a branch that exists in only one repository is not listed here.
        Collection<String> remoteBranches = GitBranchUtil.getCommonBranches(allRepositories, false);

        // If there are no common remote branches, the boxes keep whatever the repository listener
        // loaded earlier.
        if (!Utils.isEmpty(remoteBranches)) {
            sourceBranchBox.removeAllItems();
            targetBranchBox.removeAllItems();
            remoteBranches.forEach(x -> {
                sourceBranchBox.addItem(x);
                targetBranchBox.addItem(x);
            });
        }

        participants = Lists.newArrayList();
        participantTable = new JBTable(new TableModel());
        // Only the first five rows are measured when the table computes its preferred size.
        participantTable.setMaxItemsForSizeCalculation(5);
        JPanel reviewers = ToolbarDecorator.createDecorator(participantTable).setMinimumSize(new Dimension(UI_WIDTH, REVIEWER_PANEL_HEIGHT))
                .setAddAction(action -> doAddReviewer())
                .setRemoveAction(action -> doRemoveReviewer())
                .setAddActionUpdater(e -> true)
                .setRemoveActionUpdater(e -> {
                    int row = participantTable.getSelectedRow();
                    if (row >= 0 && participants.size() > row) {
                        return participants.get(row).editable;
                    }
                    return false;
                }).disableUpDownActions().createPanel();

        reviewersPanel.setLayout(new BorderLayout());
        reviewersPanel.add(reviewers, BorderLayout.CENTER);

        reviewersPanel.setLayout(new BorderLayout());
        reviewersPanel.add(reviewers, BorderLayout.CENTER);

        // Replaces the texts set in setupUI with localized strings for the link that opens the
        // member page.
        noMemberLabel.setText(TalaResourceBundle.getString("AoneReviewEditDialog.NoMemberLabel"));
        noMemberButton.setText(TalaResourceBundle.getString("AoneReviewEditDialog.NoMemberbutton"));
        addListeners();

        setOKButtonText(TalaResourceBundle.getString("General.OK"));
        setCancelButtonText(TalaResourceBundle.getString("General.Cancel"));
    }

    /**
     * Preselects the branches for a new review, relying on commonUiInit having already filled the
     * boxes with common remote branches.
     */
    private void createUiInit() {
        setTitle(TalaResourceBundle.getString("AoneReviewEditDialog.Title.Create"));

        GitRepository repository = GitBranchUtil.getCurrentRepository(project);
        String currentBranch = GitBranchUtil.getBranchNameOrRev(repository);

        GitRepositoryManager repositoryManager = GitUtil.getRepositoryManager(project);
        List<GitRepository> allRepositories = repositoryManager.getRepositories();

        Collection<String> remoteBranches = GitBranchUtil.getCommonBranches(allRepositories, false);

        // Box entries carry the remote prefix, so the local name is prefixed before the lookup:
        // current branch "feature/x" becomes "origin/feature/x", while a name that already starts
        // with "origin/" is used as is.
        String originCurrentBranch = currentBranch.startsWith("origin/") ? currentBranch : "origin/" + currentBranch;
        if (remoteBranches.contains(originCurrentBranch)) {
            sourceBranchBox.setSelectedItem(originCurrentBranch);
        }

        // Same default target as the repository listener, but checked against the branches common
        // to all repositories.
        if(remoteBranches.contains("origin/master")) {
            targetBranchBox.setSelectedItem("origin/master");
        }
    }

    /**
     * Loads the review's stored values into the form. Branch boxes and the repository box are
     * locked, so only the title, the description and the reviewers can change.
     */
    private void editUiInit() {
        setTitle(TalaResourceBundle.getString("AoneReviewEditDialog.Title.Edit"));

        repositoryBox.setEditable(false);

        // The review stores bare branch names while the boxes list remote names, so "dev" is
        // looked up as "origin/dev".
        sourceBranchBox.setSelectedItem("origin/" + aoneReview.getSourceBranch());
        sourceBranchBox.setEnabled(false);

        targetBranchBox.setSelectedItem("origin/" + aoneReview.getTargetBranch());
        targetBranchBox.setEnabled(false);

        titleTextField.setText(aoneReview.getTitle());

        descriptionTextArea.setLayout(new BorderLayout());
        descriptionTextArea.setSize(new Dimension(UI_WIDTH, DESCRIPTION_PANEM_HEIGHT));
        descriptionTextArea.setText(aoneReview.getDescription());

        // Existing assignees become editable rows; doOKAction later compares against these same
        // assignees to decide whether the reviewer list changed.
        if (Utils.isNotEmpty(aoneReview.getAssignees())) {
            aoneReview.getAssignees().stream()
                    .map(x -> AoneUserWrapper.builder().aoneUser(x).editable(true).build())
                    .forEach(participants::add);

            updateReviewerList();
        }
    }

    /**
     * The no-member link opens the repository's member page in the browser for the current project
     * and records a usage event; both steps run later on the UI thread through invokeLater.
     */
    private void addListeners() {
        noMemberButton.addActionListener(event -> ExecutionUtils.invokeLater(() -> {
            BrowserUtil.browse("https://codeup.aliyun.com/" + ProjectUtil.getRepoFullPath(project) + "?open_member_diaolog=true");

            RDataHelper.getInstance().addREvent(REvent.builder()
                    .domain(EventDomainEnum.CODEUP_CR.name())
                    .eventType(EventTypeEnum.AONE_ADD_MEMBER_URL)
                    .traceType(TraceTypeEnum.NORMAL)
                    .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_ADD_MEMBER_URL))
                    .build());
        }));
    }

    /**
     * Returns the root panel built by setupUI; DialogWrapper places it above the OK and Cancel
     * buttons.
     */
    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return contentPane;
    }

    /**
     * Validation is repeated here so a blank title keeps the dialog open. If either branch box has
     * no selection, nothing is sent and the dialog also stays open. Otherwise the request goes to
     * a presenter, the dialog closes at once, and the outcome arrives later through the view
     * methods.
     */
    @Override
    protected void doOKAction() {
        if (doValidate() != null) {
            return;
        }

        String repoPath = (String) repositoryBox.getSelectedItem();

        // origin/BRANCH_NAME
        String source = (String)sourceBranchBox.getSelectedItem();
        String target = (String)targetBranchBox.getSelectedItem();

        if (!Utils.isBlank(source) && !Utils.isBlank(target)) {
            if (mode == Mode.CREATE) {
                // eg. master
                String sourceBranch = source.contains("/") ? source.substring(source.indexOf("/") + 1) : source;
                String targetBranch = target.contains("/") ? target.substring(target.indexOf("/") + 1) : target;

                // The builder keeps the last value set for a field, so the stripped sourceBranch
                // is the one in the built request.
                CreateMergeRequestDTO createMergeRequestDTO = CreateMergeRequestDTO.builder()
                        .title(titleTextField.getText())
                        .description(descriptionTextArea.getText())
                        .sourceBranch(source)
                        .sourceBranch(sourceBranch)
                        .targetBranch(targetBranch)
                        .tbUserIds(String.join(",", participants.stream().map(x -> x.getAoneUser().getExternUid()).collect(Collectors.toList())))
                        .build();

                createPresenter.create(traceId, createMergeRequestDTO);
            } else if (mode == Mode.EDIT) {
                // Only changed fields are set on the request, and shouldUpdate records whether any
                // field was set at all.
                UpdateAoneReviewRequest request = new UpdateAoneReviewRequest();

                boolean shouldUpdate = false;

                if (Utils.notEquals(titleTextField.getText(), aoneReview.getTitle())) {
                    request.setTitle(titleTextField.getText());
                    shouldUpdate = true;
                }

                if (Utils.notEquals(descriptionTextArea.getText(), aoneReview.getDescription())) {
                    request.setDescription(descriptionTextArea.getText());
                    shouldUpdate = true;
                }

                // Reviewers are compared as sets, so order and duplicates are ignored: original
                // {a, b} against selected {b, a} sends nothing, while removing b sends "a". A
                // missing or empty assignee list counts as an empty set.
                Set<String> originalUsers = Sets.newHashSet();
                if (Utils.isNotEmpty(aoneReview.getAssignees())) {
                    originalUsers = aoneReview.getAssignees().stream().map(x -> x.getExternUid()).collect(Collectors.toSet());
                }

                Set<String> selectedUsers = Sets.newHashSet();
                if (Utils.isNotEmpty(participants)) {
                    selectedUsers = participants.stream().map(x -> x.getAoneUser().getExternUid()).collect(Collectors.toSet());
                }
                if (!originalUsers.containsAll(selectedUsers) || !selectedUsers.containsAll(originalUsers)) {
                    // When the sets differ, the full current list is sent in table order, not just
                    // the users that were added or removed.
                    request.setTbUserIds(StringUtils.join(participants.stream().map(x -> x.getAoneUser().getExternUid()).collect(Collectors.toList()), ","));
                    shouldUpdate = true;
                }

                // With no changes no request is made, yet the dialog still closes below and no
                // callback is called.
                if (shouldUpdate) {
                    editPresenter.update(aoneReview.getId(), aoneReview.getProjectId(), traceId, EventTypeEnum.AONE_REVIEW_EDIT, request);
                }
            }

            super.doOKAction();
        }
    }

    /**
     * Used by doOKAction and by DialogWrapper's own validation; a blank title returns an error
     * attached to the title field, and any other input passes.
     */
    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        if (Utils.isBlank(titleTextField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("AoneReviewEditDialog.TitleCheckNotification"), titleTextField);
        }

        return null;
    }

    /**
     * The four view methods below are called by the presenters and forward each result unchanged
     * to the callback given to the constructor.
     */
    @Override
    public void onCreateSuccess(AoneReview result) {
        callback.onCreateSuccess(result);
    }

    @Override
    public void onCreateFail(String message) {
        callback.onCreateFail(message);
    }

    @Override
    public void onEditSuccess(AoneReview updatedReview) {
        callback.onEditSuccess(updatedReview);
    }

    @Override
    public void onEditFail(String message) {
        callback.onEditFail(message);
    }

    /**
     * Starts a project member fetch, records a usage event, and opens a name chooser for picking
     * one reviewer.
     */
    private void doAddReviewer() {
        ChooseByNamePopup popup = createPopup(project);

        RDataHelper.getInstance().addREvent(REvent.builder()
                .domain(EventDomainEnum.CODEUP_CR.name())
                .eventType(EventTypeEnum.AONE_ADD_REVIEWER)
                .traceType(TraceTypeEnum.NORMAL)
                .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_ADD_REVIEWER))
                .build());

        // The dialog is made non-modal so the chooser popup can take input. Both elementChosen and
        // onClose set it modal again, so a pick or a dismissal each restores modality.
        setModal(false);
        popup.invoke(new ChooseByNamePopupComponent.Callback(){
            public void elementChosen(Object element){
                if(element instanceof AoneUserNavigationItem){
                    AoneUserNavigationItem item = (AoneUserNavigationItem)element;

                    AoneUserWrapper userWrapper = AoneUserWrapper.builder().aoneUser(item.getAoneUser()).editable(true).build();
                    // Wrapper equality covers only aoneUser, so a user already listed is not added
                    // again even if editability differs; how two users are matched depends on
                    // AoneUser's equals.
                    if (!participants.contains(userWrapper)) {
                        participants.add(userWrapper);
                        updateReviewerList();
                    }
                }
                //fix Modal
                setModal(true);
            }

            @Override
            public void onClose(){
                super.onClose();
                //fix Modal
                setModal(true);
            }
        }, ModalityState.defaultModalityState(), false);
    }

    /**
     * Removes the selected row, which is also the list index because the table model reads
     * participants in order. With no selection, nothing happens.
     */
    private void doRemoveReviewer() {
        int selectedRow = participantTable.getSelectedRow();
        if (selectedRow < 0) {
            return;
        }

        participants.remove(selectedRow);

        updateReviewerList();
    }

    /**
     * Member loading is started before the popup is built; the popup is built over a
     * FilterUserGotByModel with no contributors and gets its entries from an AoneUserProvider.
     */
    private ChooseByNamePopup createPopup(Project project) {
        loadProjectMember();

        //Set search notification in the blank.
        FilterUserGotByModel userChooser = new FilterUserGotByModel(project, new ChooseByNameContributor[0]);
        ChooseByNamePopup popup = ChooseByNamePopup.createPopup(project, userChooser, new AoneUserProvider());
        popup.setAdText(TalaResourceBundle.getString("AoneReviewEditDialog.SearchNotice"));
        return popup;
    }

    /**
     * The member list is requested by a key made of the organization id, a slash and the
     * repository path: organization "o1" with path "group/repo" gives "o1/group/repo".
     */
    private void loadProjectMember() {
        OrganizationModel organizationModel = ServiceManager.getService(OrganizationStore.class).getModel();
        String organizationId = organizationModel.getOrganizationId();
        String path = ProjectUtil.getRepoPath(project);
        String projectKey = organizationId + "/" + path;
        memberPresenter.list(projectKey);
    }

    /**
     * The table model has no copy of its own, so firing a data change makes the table read the row
     * count and cells from participants again.
     */
    private void updateReviewerList() {
        ((AbstractTableModel)participantTable.getModel()).fireTableDataChanged();
    }

    /**
     * Builds the form layout of the dialog.
     */
    private void setupUI() {
        // Builds the form on a grid. The outer panel holds one cell with 10-pixel insets. The
        // inner panel has 7 rows and 3 columns: rows 0 to 5 pair a label in column 0 with a field
        // spanning columns 1 and 2, and row 6 holds a spacer, the no-member label and the link.
        createUIComponents();
        final JPanel panel1 = new JPanel();
        contentPane = panel1;
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(400, 300), null));
        repositoryLabel = new JLabel();
        // Label texts come from the tala-resources bundle through loadLabelText, which turns an
        // ampersand marker into a mnemonic instead of showing it.
        loadLabelText(this.repositoryLabel, ResourceBundle.getBundle("tala-resources").getString("General.RepositoryWithColon"));
        panel2.add(repositoryLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer1, new com.intellij.uiDesigner.core.GridConstraints(6, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_VERTICAL, 1, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        repositoryBox = new JComboBox();
        repositoryBox.setEditable(false);
        repositoryBox.setEnabled(true);
        panel2.add(repositoryBox, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        sourceBranchLabel = new JLabel();
        loadLabelText(this.sourceBranchLabel, ResourceBundle.getBundle("tala-resources").getString("General.SourceBranchWithColon"));
        panel2.add(sourceBranchLabel, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        sourceBranchBox = new JComboBox();
        panel2.add(sourceBranchBox, new com.intellij.uiDesigner.core.GridConstraints(1, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        targetBranchLabel = new JLabel();
        loadLabelText(this.targetBranchLabel, ResourceBundle.getBundle("tala-resources").getString("General.TargetBranchWithColon"));
        panel2.add(targetBranchLabel, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        targetBranchBox = new JComboBox();
        panel2.add(targetBranchBox, new com.intellij.uiDesigner.core.GridConstraints(2, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        titleLabel = new JLabel();
        loadLabelText(this.titleLabel, ResourceBundle.getBundle("tala-resources").getString("General.TitleWithColon"));
        panel2.add(titleLabel, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        titleTextField = new JTextField();
        panel2.add(titleTextField, new com.intellij.uiDesigner.core.GridConstraints(3, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        descriptionLabel = new JLabel();
        loadLabelText(this.descriptionLabel, ResourceBundle.getBundle("tala-resources").getString("General.DescriptionWithColon"));
        panel2.add(descriptionLabel, new com.intellij.uiDesigner.core.GridConstraints(4, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        descriptionTextArea = new JTextArea();
        panel2.add(descriptionTextArea, new com.intellij.uiDesigner.core.GridConstraints(4, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
        reviewersLabel = new JLabel();
        loadLabelText(this.reviewersLabel, ResourceBundle.getBundle("tala-resources").getString("General.ReviewerWithColon"));
        panel2.add(reviewersLabel, new com.intellij.uiDesigner.core.GridConstraints(5, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        reviewersPanel = new JPanel();
        reviewersPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(reviewersPanel, new com.intellij.uiDesigner.core.GridConstraints(5, 1, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        noMemberLabel = new JLabel();
        noMemberLabel.setHorizontalAlignment(11);
        noMemberLabel.setHorizontalTextPosition(4);
        // This text and the link text below are replaced by localized strings in commonUiInit.
        noMemberLabel.setText("Label");
        panel2.add(noMemberLabel, new com.intellij.uiDesigner.core.GridConstraints(6, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        noMemberButton.setHorizontalAlignment(2);
        noMemberButton.setHorizontalTextPosition(10);
        noMemberButton.setText("Button");
        panel2.add(noMemberButton, new com.intellij.uiDesigner.core.GridConstraints(6, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * Returns the same root panel as createCenterPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Strips mnemonic markers from a label text and sets the first one as the label's mnemonic.
     * "&Title:" becomes "Title:" with mnemonic 'T' at index 0, "A&&B" becomes "A&B" with no
     * mnemonic, and in "Re&po&s" only 'p' at index 2 is used, giving "Repos". A trailing lone '&'
     * is dropped.
     */
    private void loadLabelText(JLabel jLabel, String text) {
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHasMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!isHasMnemonic && text.charAt(i) != '&') {
                    isHasMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = stringBuffer.length();
                }
            }
            stringBuffer.append(text.charAt(i));
        }
        jLabel.setText(stringBuffer.toString());
        if (isHasMnemonic) {
            jLabel.setDisplayedMnemonic(mnemonic);
            jLabel.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Presents participants as two columns, name and email; any other column index yields an empty
     * name or value.
     */
    public class TableModel extends AbstractTableModel {
        private final static int COLUMN_COUNT = 2;

        @Override
        public int getRowCount() {
            return participants.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return TalaResourceBundle.getString("General.Name");
                case 1:
                    return TalaResourceBundle.getString("General.Email");
                default:
                    break;
            }
            return "";
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return participants.get(rowIndex).getAoneUser().getName();
                case 1:
                    return participants.get(rowIndex).getAoneUser().getEmail();
                default:
                    break;
            }
            return "";
        }
    }

    // Wrappers are equal when they hold the same user, regardless of editability.
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode(onlyExplicitlyIncluded = true)
    public static class AoneUserWrapper {
        /**
         * The only field used in equals and hashCode, which the duplicate check in doAddReviewer
         * relies on.
         */
        @EqualsAndHashCode.Include
        private AoneUser aoneUser;
        /**
         * Read by the remove-action updater to decide whether the selected row may be removed.
         */
        private boolean editable;
    }
}
