/*
 * Shows a dialog that either creates a review task from a set of commit revisions or edits an
 * existing task, with the mode fixed by which constructor runs. Both constructors build the form
 * with $$$setupUI$$$, fill it through initUI, load mode-specific values, and call init last so the
 * dialog framework picks up contentPane. The shared reviewers list backs the reviewer table, the
 * add and remove toolbar actions, validation and the OK handler. On OK the dialog hands the
 * collected values to the matching presenter, and the presenter's outcome reaches the caller
 * through the onCreate and onEdit methods, which forward to the TaskCallback.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.callback.TaskCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskParticipantTypeEnum;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskCreatePresenter;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskEditPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.chooser.FilterUserGotByModel;
import com.alibaba.tala.codeup.util.chooser.UserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.UserProvider;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements both view interfaces so one dialog can serve as the view for either presenter; each
 * instance creates only the presenter matching its mode, and the other stays null.
 */
public class TalaTaskCommitsEditDialog extends DialogWrapper implements ReviewCreateView<TalaReviewTask>,
        ReviewEditView<TalaReviewTask> {

    private Project project;

    /**
     * Chooses the branch doOKAction takes; set once by the constructor and never changed.
     */
    private Mode mode;

    /**
     * Null in create mode; in edit mode it supplies the original title, iteration and reviewers
     * that doOKAction compares against.
     */
    private TalaReviewTask theTask;

    /**
     * Set only by the create constructor and passed to createTaskWithCommits together with
     * currentBranch.
     */
    private String repoUrl;

    /**
     * Full revision strings; the revision list shows only the first six characters of each entry.
     */
    private List<String> revisions;

    private String currentBranch;

    private TaskCallback callback;

    private TalaForCodeupApplicationSetting applicationSetting ;

    private TalaReviewTaskCreatePresenter createPresenter;

    private TalaReviewTaskEditPresenter editPresenter;

    /**
     * Row i of the reviewer table is element i of this list, so every change to it must be
     * followed by updateReviewerList; the editable flag decides whether the remove button is
     * enabled for a row.
     */
    private List<UserWrapper> reviewers;

    private JBTable reviewerTable;

    private JBList revList;

    private static final int MAXIMUM_PARTICIPANT = 10;

    private JPanel contentPane;
    private JPanel footPanel;
    private JPanel bodyPanel;
    private JLabel groupLabel;
    private JComboBox groupBox;
    private JLabel titleLabel;
    private JTextField titleField;
    private JLabel iterationLabel;
    private JTextField iterationField;
    private JLabel reviewerLabel;
    private JPanel reviewerPanel;
    private JLabel appLabel;
    private JComboBox appBox;

    /**
     * Create mode: starts with no reviewers and derives the app from the repository URL.
     */
    public TalaTaskCommitsEditDialog(Project project, String repoUrl, List<String> revisions, String currentBranch,
                                     TaskCallback callback) {
        super(project);
        // Must run first, because initUI and the lines after it use the components this call
        // creates.
        this.$$$setupUI$$$();
        applicationSetting = TalaForCodeupApplicationSetting.getInstance();
        this.project = project;
        this.mode = Mode.CREATE;
        this.repoUrl = repoUrl;
        this.revisions = revisions;
        this.currentBranch = currentBranch;
        this.callback  = callback;
        this.createPresenter = new TalaReviewTaskCreatePresenter(project, this);
        this.reviewers = new ArrayList<>();
        initUI();
        // The app box holds only the value extracted from the URL and is disabled, so the user
        // cannot pick another.
        appBox.addItem(RepositoryUrlUtil.extractAppFromVO(repoUrl));
        appBox.setEnabled(false);
        updateReviewerList();
        // DialogWrapper.init calls createCenterPanel, so contentPane and every field must be set
        // before this point.
        init();
    }

    /**
     * Edit mode: the form is prefilled from the task, and group and app cannot be changed.
     */
    public TalaTaskCommitsEditDialog(Project project, TalaReviewTask task, TaskCallback callback) {
        super(project);
        this.$$$setupUI$$$();
        applicationSetting = TalaForCodeupApplicationSetting.getInstance();
        this.project = project;
        this.theTask = task;
        this.mode = Mode.EDIT;
        this.revisions = task.getRevisions();
        this.callback  = callback;
        this.editPresenter = new TalaReviewTaskEditPresenter(project, this);
        // Keeps only REVIEWER participants and marks them non-editable, so existing reviewers
        // can't be removed; only reviewers added in this dialog can.
        this.reviewers = task.getParticipants().stream().filter(
                x -> TalaReviewTaskParticipantTypeEnum.REVIEWER.getCode().equals(x.getType())
        ).map(
                x -> UserWrapper.builder().user(x.getParticipant()).editable(false).build()
        ).collect(Collectors.toList());
        initUI();
        // Works only because initUI has already filled groupBox; for this non-editable combo box,
        // a key not among the items leaves the selection unchanged.
        groupBox.setSelectedItem(theTask.getGroupKey());
        groupBox.setEnabled(false);
        titleField.setText(theTask.getTitle());
        iterationField.setText(theTask.getIterationName());
        appBox.addItem(task.getApp());
        appBox.setEnabled(false);
        updateReviewerList();
        init();
    }

    private void initUI() {
        groupBox.setRenderer(new ColoredListCellRenderer<String>() {
            @Override
            protected void customizeCellRenderer(@NotNull JList<? extends String> list, String value, int index, boolean selected, boolean hasFocus) {
                // The " (default)" suffix only affects display; the item itself stays the plain
                // group key that doOKAction reads.
                Optional<WorkGroupSetting> settingOp = applicationSetting.getGroup(value);
                if (settingOp.isPresent() && settingOp.get().isDefault()) {
                    append(value + " (default)");
                } else {
                    append(value);
                }
            }
        });
        // Items appear in settings order, and the first key added becomes the initial selection in
        // create mode.
        List<WorkGroupSetting> groupSettings = applicationSetting.getWorkGroupSettings();
        groupSettings.forEach(
                group -> groupBox.addItem(group.getKey())
        );
        reviewerTable = new JBTable(new TableModel());
        reviewerPanel.add(
                ToolbarDecorator.createDecorator(reviewerTable)
                        .setAddAction(button -> doAddReviewer())
                        .setRemoveAction(button -> doRemoveReviewer())
                        .setAddActionUpdater(e -> reviewers.size() < 10)
                        .setRemoveActionUpdater(e -> {
                            // The bounds check covers a selection left pointing past the end after
                            // a removal; out-of-range or missing selections disable removal.
                            int row = reviewerTable.getSelectedRow();
                            if (row >= 0 && reviewers.size() > row) {
                                return reviewers.get(row).editable;
                            }
                            return false;
                        })
                        .disableUpDownActions()
                        .createPanel()
        );

        revList = new JBList();
        // A read-only model that never fires change events; the list shows the revisions as they
        // are whenever it is painted.
        ListModel<String> revListModel = new ListModel<String>() {
            @Override
            public int getSize() {
                return revisions.size();
            }

            @Override
            public String getElementAt(int index) {
                // Example: a revision string beginning "a1b2c3d4" is shown as "a1b2c3".
                return revisions.get(index).substring(0, 6);
            }

            @Override
            public void addListDataListener(ListDataListener l) {

            }

            @Override
            public void removeListDataListener(ListDataListener l) {

            }
        };
        revList.setModel(revListModel);
        HideableTitledPanel hideableTitledPanel = new HideableTitledPanel(
                TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog.Revisions"), new JBScrollPane(revList),
                true);
        // The revisions section starts collapsed and the user can expand it.
        hideableTitledPanel.setOn(false);
        footPanel.add(hideableTitledPanel);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return contentPane;
    }

    @Override
    public void onCreateSuccess(TalaReviewTask result) {
        // Forwards only; the dialog itself has no extra handling on success.
        callback.onCreateSuccess(result);
    }

    @Override
    public void onCreateFail(String message) {
        // The caller is told of the failure, and a fixed localized notice is shown in the tool
        // window; the presenter's message text is not displayed.
        callback.onCreateFail();
        TalaNotification.toolWindow().info(project, TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog" +
                ".CreateFail"));
    }

    @Override
    public void onEditSuccess(TalaReviewTask updatedReview) {
        callback.onEditSuccess(updatedReview);
    }

    @Override
    public void onEditFail(String message) {
        // Unlike create failure, an edit failure only informs the callback and shows no
        // notification.
        callback.onEditFail();
    }

    @Override
    protected void doOKAction() {
        // doValidate is called directly so the same title and reviewer checks that drive inline
        // errors also block submission.
        if (doValidate() != null) {
            return;
        }
        // When not logged in, the method returns without closing the dialog or calling a
        // presenter.
        if (!TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            return;
        }
        if (mode == Mode.CREATE) {
            String groupKey = (String) groupBox.getSelectedItem();
            String title = titleField.getText().trim();
            String iteration = iterationField.getText().trim();
            // get() relies on the login check above having passed.
            User author = TalaForCodeupApplicationSetting.getInstance().getLoginUser().get();
            // Reviewers are sent as employee ids in table order.
            List<String> reviewerIds = reviewers.stream().map(x -> x.getUser().getEmpId()).collect(Collectors.toList());
            createPresenter.createTaskWithCommits(groupKey, title, repoUrl, iteration,
                    revisions, currentBranch, author.getEmpId(), reviewerIds);
        } else {
            UpdateTalaReviewTaskRequest request = new UpdateTalaReviewTaskRequest();
            // Only fields that differ from the task are set, so unchanged title or iteration stay
            // unset in the request.
            if (Utils.notEquals(titleField.getText().trim(), theTask.getTitle())) {
                request.setTitle(titleField.getText().trim());
            }
            if (Utils.notEquals(iterationField.getText().trim(), theTask.getIterationName())) {
                request.setIterationName(iterationField.getText().trim());
            }
            List<String> reviewerIds = reviewers.stream().map(x -> x.getUser().getEmpId()).collect(Collectors.toList());
            List<String> originalReviewerIds = theTask.getParticipants().stream().filter(
                    x -> TalaReviewTaskParticipantTypeEnum.REVIEWER.getCode().equals(x.getType())
            ).map(
                    x -> x.getParticipant().getEmpId()
            ).collect(Collectors.toList());
            // Because the loaded reviewers cannot be removed, the current list always contains the
            // originals, and this test is true exactly when at least one reviewer was added; e.g.
            // original [A, B], current [A, B, C] sends [A, B, C].
            if (!originalReviewerIds.containsAll(reviewerIds)) {
                request.setReviewers(reviewerIds);
            }
            editPresenter.updateTask(theTask.getId(), request);
        }
        // Closes the dialog right after the presenter call; the result arrives later through the
        // onCreate or onEdit methods.
        super.doOKAction();
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        // Returning non-null makes the dialog show the message next to the given component and
        // keeps the OK action from proceeding.
        if (StringUtil.isEmpty(titleField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog" +
                    ".ValidationTitle"), titleField);
        }
        // A task needs at least one reviewer; in edit mode the loaded reviewers already satisfy
        // this if the task had any.
        if (reviewers == null || reviewers.isEmpty()) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.CreateTalaReviewTaskDialog" +
                    ".ValidationReviewer"), reviewerTable);
        }
        return null;
    }

    private ChooseByNamePopup createPopup(Project project) {
        // Searches users through the user provider; the empty contributor array means no other
        // sources are queried.
        final ChooseByNamePopup popup = ChooseByNamePopup.createPopup(project,
                new FilterUserGotByModel(project, new ChooseByNameContributor[0]), new UserProvider());
        popup.setAdText(TalaResourceBundle.getString("UI.IssueEditorDialog.SearchPopupNotice"));
        return popup;
    }

    private void doAddReviewer() {
        ChooseByNamePopup popup = createPopup(project);
        // The dialog is made non-modal so the popup can take input; modality is restored both when
        // an element is chosen and when the popup closes.
        setModal(false);
        popup.invoke(new ChooseByNamePopupComponent.Callback() {
            @Override
            public void elementChosen(Object element) {
                if (element instanceof UserNavigationItem) {
                    UserWrapper userWrapper = UserWrapper.builder().user(((UserNavigationItem) element).getUser())
                            .editable(true).build();
                    // Wrapper equality compares only the user, so a user already listed is not
                    // added again, whatever their editable flag.
                    if (!reviewers.contains(userWrapper)) {
                        reviewers.add(UserWrapper.builder().user(((UserNavigationItem) element).getUser())
                                .editable(true).build());
                        updateReviewerList();
                    }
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

    private void doRemoveReviewer() {
        int selectedRow = reviewerTable.getSelectedRow();
        // With no selected row (-1) nothing is removed.
        if (selectedRow < 0) {
            return;
        }
        // Removes by row index, which matches the list index because the table is not sorted or
        // filtered.
        reviewers.remove(selectedRow);
        updateReviewerList();
    }

    /**
     * Makes the table reread its row count and every cell from reviewers.
     */
    private void updateReviewerList() {
        ((AbstractTableModel)reviewerTable.getModel()).fireTableDataChanged();
    }

    public enum Mode {CREATE, EDIT}

    /**
     * Non-static so it reads the enclosing dialog's reviewers list on every call; columns are name
     * then email.
     */
    public class TableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return reviewers.size();
        }

        @Override
        public int getColumnCount() {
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
                    // Any column beyond the two defined gets a blank header.
                    return "";
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return reviewers.get(rowIndex).getUser().getName();
                case 1:
                    return reviewers.get(rowIndex).getUser().getEmail();
                default:
                    return "";
            }
        }
    }


    // Two wrappers are equal when they wrap the same user, whatever their editable flag.
    @lombok.Data
    @lombok.Builder
    @lombok.NoArgsConstructor
    @lombok.AllArgsConstructor
    @lombok.EqualsAndHashCode(of = "user")
    public static class UserWrapper {

        /**
         * Equality and hashCode use only this field.
         */
        private User user;

        /**
         * True for reviewers added in this dialog, false for those loaded from an existing task;
         * only true rows can be removed.
         */
        private boolean editable;
    }

    /**
     * Builds the form components and their layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel = new JPanel();
        contentPane = panel;
        // Two rows: the form body in row 0 and the collapsible revisions section in row 1.
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        footPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        panel.add(panel1,
                new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel2 = new JPanel();
        bodyPanel = panel2;
        // Five rows by two columns: group, title, iteration, app and reviewers in rows 0 to 4,
        // labels in column 0.
        panel2.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, new Dimension(400, 300), null));
        final JLabel label = new JLabel();
        groupLabel = label;
        // Label text comes from the resource bundle and may carry an '&' mnemonic marker, which
        // loadLabelText strips.
        this.$$$loadLabelText$$$(label, ResourceBundle.getBundle("tala-resources").getString("General" +
                ".GroupWithColon"));
        panel2.add(label, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                null));
        final JComboBox box = new JComboBox();
        groupBox = box;
        panel2.add(box, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        final JLabel label1 = new JLabel();
        titleLabel = label1;
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("tala-resources").getString("General" +
                ".TitleWithColon"));
        panel2.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                null));
        final JTextField field = new JTextField();
        titleField = field;
        panel2.add(field, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                new Dimension(150, -1), null));
        final JLabel label2 = new JLabel();
        iterationLabel = label2;
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("tala-resources").getString("General" +
                ".IterationWithColon"));
        panel2.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                null));
        final JTextField field1 = new JTextField();
        iterationField = field1;
        panel2.add(field1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                new Dimension(150, -1), null));
        final JLabel label3 = new JLabel();
        reviewerLabel = label3;
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("tala-resources").getString("General" +
                ".ReviewersWithColon"));
        panel2.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                null));
        final JPanel panel3 = new JPanel();
        reviewerPanel = panel3;
        panel3.setLayout(new BorderLayout(0, 0));
        panel2.add(panel3,
                new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                        null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label4 = new JLabel();
        appLabel = label4;
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("tala-resources").getString("General" +
                ".AppWithColon"));
        // The app row is added after the reviewer row in code but sits at row 3, above it.
        panel2.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                null));
        final JComboBox box1 = new JComboBox();
        appBox = box1;
        panel2.add(box1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Copies text while dropping '&' markers; the first '&' followed by another character
        // marks that character as mnemonic, e.g. "&Title:" becomes "Title:" with mnemonic 'T' at
        // index 0, and "A&&B" becomes "A&B" with no mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has nothing after it and is dropped.
                if (i == text.length()) {
                    break;
                }
                // Only the first marker counts; later ones are removed without changing the
                // mnemonic.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel that createCenterPanel gives the dialog.
        return contentPane;
    }

}
