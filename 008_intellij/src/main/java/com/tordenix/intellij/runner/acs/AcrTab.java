/*
 * A Swing editor tab for a deploy run configuration. It collects image build settings (context
 * directory, Dockerfile path, version tag) and lets the user pick an image repository by region
 * and namespace. Choosing a region loads its namespaces in the background. Choosing a namespace,
 * or pressing Search, loads repositories into acrRepositories, which the table shows five rows per
 * page. resetFrom fills the controls from a saved model, validate checks the required fields, and
 * applyTo writes them back. Each change of table selection publishes a (region id, repository
 * name) pair through selectedRepoProp, and table and combo box refills are posted back to the UI
 * thread with invokeLater.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.TwoTuple;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.commons.cloudnative.model.AcrNamespace;
import com.tordenix.commons.cloudnative.model.AcrRepository;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.service.acs.AcrService;
import com.tordenix.intellij.ui.acs.RepoTableModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.RowSelectableTable;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

import static com.intellij.uiDesigner.core.GridConstraints.*;

public class AcrTab implements AcrAcsEditorTab {

    private static Logger logger = LogManager.getLogger(AcrTab.class);

    /**
     * Rows per table page. The page slicing in refreshRepoTable and the page jump in
     * repoNamespaceOrQueryButtonSelected both divide by this value, so changing it moves both
     * together.
     */
    private static final int TABLE_PAGE_SIZE = 5;

    /**
     * Placeholder entry that is always inserted at index 0 of the namespace combo box. applyTo
     * compares the selection against it with equals and stores a null namespace when they match.
     * resetFrom also uses it as the prototype value that sizes the box.
     */
    public static final AcrNamespace ACR_NAMESPACE_DEFAULT = new AcrNamespace();

    static {
        ACR_NAMESPACE_DEFAULT.setNamespace("Select a namespace");
    }

    /**
     * File name looked for directly under the project base path to prefill the Dockerfile field
     * when the saved model has none.
     */
    private static final String DOCKER_FILE_NAME = "Dockerfile";

    /**
     * Observable (region id, repository name) pair. It starts as two empty strings and is replaced
     * on every table selection change. When no row is selected, the repository name in the pair is
     * an empty string.
     */
    private ObjectProperty<TwoTuple<String, String>> selectedRepoProp;

    private AcrService acrService;

    private final AcsDeployModel initModel;

    /**
     * Full repository list from the last successful query, after the name filter is applied. The
     * table only ever holds one page slice of it. It starts empty so that paging works before any
     * query, and it is reassigned on the background thread.
     */
    private List<AcrRepository> acrRepositories;

    /**
     * Zero-based page index into acrRepositories. The pager buttons move it by one, a new query
     * resets it, and refreshRepoTable turns it into a slice.
     */
    private int curRepoTablePage;

    private JPanel mainPanel;
    private JTextField contextTextfield;
    private JButton contextButton;
    private JTextField dockerfileTextField;
    private JButton dockerfileButton;
    private JTextField versionTextField;
    private JButton howToDeployLink;
    private JComboBox<RegionModel> repoRegionComboBox;
    private JComboBox<AcrNamespace> repoNamespaceComboBox;
    private JTextField repoNameTextField;
    private JButton repoNamespaceButton;
    private JTable repoTable;
    private JButton repoLastButton;
    private JButton repoNextButton;
    private JButton howToRepoLink;
    private JScrollPane scrollPane;

    /**
     * setupUI must run first because it creates every component that the listeners below are
     * attached to. initModel is kept so the saved namespace and repository can be preselected once
     * the asynchronous loads finish.
     */
    public AcrTab(AcsDeployModel initModel) {

        setupUI();

        this.selectedRepoProp = new SimpleObjectProperty<>(new TwoTuple<>("", ""));
        this.acrRepositories = Collections.emptyList();
        this.curRepoTablePage = 0;

        this.initModel = initModel;
        this.acrService = ServiceManager.getService(AcrService.class);

        // If the chooser is cancelled, the returned Optional is empty and the field keeps its
        // text.
        contextButton.addActionListener(e -> FileChooseUtils.chooseFolder(ProjectUtil.guessCurrentProject(mainPanel))
                .ifPresent(contextTextfield::setText));

        dockerfileButton.addActionListener(e -> FileChooseUtils.chooseFile(ProjectUtil.guessCurrentProject(mainPanel))
                .ifPresent(dockerfileTextField::setText));

        repoRegionComboBox.addActionListener(e -> repoRegionSelected());
        // refreshRepoTable disables the pager buttons at either end, and this guard relies on
        // that. As a result, the page index stays between 0 and the last page.
        repoLastButton.addActionListener(e -> {
            if (repoLastButton.isEnabled()) {
                curRepoTablePage--;
                refreshRepoTable();
            }
        });
        repoNextButton.addActionListener(e -> {
            if (repoNextButton.isEnabled()) {
                curRepoTablePage++;
                refreshRepoTable();
            }
        });

        // Changing the namespace and pressing Search start the same reload, so text in the name
        // field only takes effect on one of these two events.
        repoNamespaceComboBox.addActionListener(e -> repoNamespaceOrQueryButtonSelected());
        repoNamespaceButton.addActionListener(e -> repoNamespaceOrQueryButtonSelected());

        // Any selection change, including the clearSelection at the start of refreshRepoTable,
        // republishes the selected pair.
        repoTable.getSelectionModel().addListSelectionListener(e -> repoTableSelected());

    }

    /**
     * Loads the namespaces of the selected region off the UI thread, then refills the namespace
     * combo box on the UI thread. The refill puts the placeholder first, followed by the loaded
     * namespaces. Returns at once when no region is selected.
     */
    private void repoRegionSelected() {

        // 选择的地域
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel == null) {
            return;
        }

        ExecutionUtils.runInBackground(null, "", false, true, "",
                () -> {
                    try {
                        // 获取这个地域对应的命名空间列表
                        List<AcrNamespace> namespaces = acrService.getNamespaceList(regionModel.getRegionId());

                        ExecutionUtils.invokeLater(() -> {

                            // 填入默认的命名空间
                            namespaces.add(0, ACR_NAMESPACE_DEFAULT);
                            // updateItems detaches the listeners during the refill, so clearing
                            // and adding items starts no repository query by itself.
                            updateItems(repoNamespaceComboBox, namespaces);

                            // 选中命名空间
                            if (!StringUtils.isBlank(initModel.getImageRepoNamespace())) {
                                namespaces.stream()
                                        .filter(n -> n.getNamespace().equals(initModel.getImageRepoNamespace()))
                                        .findAny().ifPresent(n -> repoNamespaceComboBox.setSelectedItem(n));
                            } else { // 否则选中默认的命名空间
                                // The placeholder is chosen by index because it was inserted at
                                // position 0 just above.
                                repoNamespaceComboBox.setSelectedIndex(0);
                            }
                        });


                    } catch (Exception ex) {

                        logger.debug(ex);

                        // re-set the text to refresh the UI
                        ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));

                        // Failures whose message contains this signature-mismatch text get a fixed
                        // invalid-secret message. Every other failure is shown through
                        // ExceptionUtils.translate.
                        if(ex.getMessage() != null && ex.getMessage().contains("Specified signature is not matched with our calculation")){
                            ExceptionUtils.showErrorMessage("SDK.InvalidAccessKeySecret : Specified Access Key Secret is not valid.\nRequestId : FF9DD606-2EEA-42DE-AD97-3F0097109F34");
                        }else {
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
                        }
                    }
                });


    }

    /**
     * Replaces all items of a combo box with the given list while its action listeners are
     * detached. The listeners are then reattached in their original order. Any component that is
     * not a JComboBox is rejected with IllegalArgumentException, and an empty list leaves the box
     * empty.
     */
    private void updateItems(JComponent component, List<?> list) {
        if (component instanceof JComboBox) {
            final JComboBox comboBox = (JComboBox) component;
            final ActionListener[] listeners = comboBox.getActionListeners();
            Arrays.stream(listeners).forEach(comboBox::removeActionListener);
            comboBox.removeAllItems();
            list.forEach(comboBox::addItem);
            Arrays.stream(listeners).forEach(comboBox::addActionListener);
        } else {
            throw new IllegalArgumentException("wrong component type");
        }
    }

    private void repoTableSelected() {

        // re-set the text to refresh the UI
        contextTextfield.setText(contextTextfield.getText());

        // The selected row is relative to the current page. It is therefore resolved against the
        // table model's page list, not against acrRepositories.
        int repoTableIdx = repoTable.getSelectedRow();

        String repoName = "";
        String regionId = "";
        List<AcrRepository> repositories = ((RepoTableModel) repoTable.getModel()).getModels();
        // A row index of -1 (nothing selected) or one beyond the page list leaves the repository
        // name empty. The region id is empty only when no region is selected.
        if (repoTableIdx >= 0 && repoTableIdx < repositories.size()) {
            AcrRepository acrRepository = repositories.get(repoTableIdx);
            repoName = acrRepository.getRepoName();
        }

        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel != null) {
            regionId = regionModel.getRegionId();
        }
        selectedRepoProp.setValue(new TwoTuple<>(regionId, repoName));
    }


    /**
     * Shows page curRepoTablePage of acrRepositories and sets the pager buttons to match. For
     * example, with 12 repositories on page 2: skip 10 and limit 5 leave 2 rows, and totalPageNum
     * is ceil(12 / 5.0) = 3. Page 2 is at least 3 - 1, so Next is disabled, and Last is enabled
     * because the page is not 0. With an empty list, totalPageNum is 0, so both buttons are
     * disabled on page 0.
     */
    private void refreshRepoTable() {

        // Clearing first fires repoTableSelected and publishes an empty repository name. This
        // means a row index from the old page is never read against the new rows.
        repoTable.clearSelection();

        RepoTableModel tableModel = (RepoTableModel) repoTable.getModel();

        tableModel.setModels(acrRepositories.stream()
                .skip(TABLE_PAGE_SIZE * curRepoTablePage)
                .limit(TABLE_PAGE_SIZE)
                .collect(Collectors.toList()));

        // The double division makes ceil count a partly filled last page. Integer division would
        // drop it, for example 12 / 5 = 2 instead of 3.
        int totalPageNum = (int) Math.ceil(acrRepositories.size() / ((double) TABLE_PAGE_SIZE));

        if (curRepoTablePage == 0) {
            repoLastButton.setEnabled(false);
        } else {
            repoLastButton.setEnabled(true);
        }

        if (curRepoTablePage >= totalPageNum - 1) {
            repoNextButton.setEnabled(false);
        } else {
            repoNextButton.setEnabled(true);
        }

        // The model's rows were replaced wholesale, so the table is told to reread everything.
        tableModel.fireTableDataChanged();
    }

    /**
     * Queries the repositories of the selected region and namespace off the UI thread. It keeps
     * those whose name exactly equals the text in the name field (all of them when the field is
     * blank), then shows the first page. If the saved repository is in the result, it jumps to
     * that repository's page and selects it. Returns at once when no region or namespace is
     * selected.
     */
    private void repoNamespaceOrQueryButtonSelected() {

        // 选择的地域
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        // 选择的命名空间
        AcrNamespace acrNamespace = (AcrNamespace) repoNamespaceComboBox.getSelectedItem();

        if (regionModel == null || acrNamespace == null) {
            return;
        }

        ExecutionUtils.runInBackground(null, "", false, true, "",
                () -> {
                    try {

                        // 获取仓库列表
                        List<AcrRepository> repositoryList = acrService.getRepositories(regionModel.getRegionId(), acrNamespace.getNamespace());

                        this.acrRepositories = repositoryList.stream().filter(r -> {
                            // The match is exact and case-sensitive, not a substring search.
                            if (!StringUtils.isBlank(repoNameTextField.getText())) {
                                return r.getRepoName().equals(repoNameTextField.getText());
                            }
                            return true;
                        }).collect(Collectors.toList());

                        // The page is reset before the optional jump below, so a new query never
                        // keeps an old page index.
                        this.curRepoTablePage = 0;

                        // 选中仓库，自动跳页
                        if (!StringUtils.isBlank(initModel.getImageRepoName())) {
                            AcrRepository target = acrRepositories.stream()
                                    .filter(r -> r.getRepoName().equals(initModel.getImageRepoName()))
                                    .findAny()
                                    .orElse(null);
                            if (target != null) {
                                // 跳页
                                int targetIndex = acrRepositories.indexOf(target);
                                // Example: a target at index 7 gives page floorDiv(7, 5) = 1 and
                                // row 7 % 5 = 2. The page shows entries 5 to 9, and its third row
                                // is selected.
                                curRepoTablePage = Math.floorDiv(targetIndex, TABLE_PAGE_SIZE);
                                int pageIndex = targetIndex % TABLE_PAGE_SIZE;

                                ExecutionUtils.invokeLater(() -> {
                                    // Refresh must come before the row selection, because
                                    // refreshRepoTable clears the selection first.
                                    refreshRepoTable();
                                    repoTable.setRowSelectionInterval(pageIndex, pageIndex);
                                });
                                // Returns so the first-page refresh below does not run after the
                                // jump.
                                return;
                            }
                        }
                        ExecutionUtils.invokeLater(this::refreshRepoTable);

                    } catch (Exception ex) {
                        logger.debug(ex);

                        // re-set the text to refresh the UI
                        ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));

                        // Unlike the region load, this path shows the full exception stack text
                        // instead of a translated message.
                        ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(ex));
                    }
                });
    }

    @Override
    public JPanel getPanel() {
        return mainPanel;
    }

    @Override
    public String getTitle() {
        return "Image";
    }

    /**
     * Fills the controls from a saved model. The region items are added while the region listener
     * is attached, so any selection change they cause can start a namespace load. Project-based
     * defaults are applied first, and non-blank model values then overwrite them.
     */
    @Override
    public void resetFrom(AcsDeployModel model) {

        repoNamespaceComboBox.setPrototypeDisplayValue(ACR_NAMESPACE_DEFAULT);

        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ACS);
        regionModels.forEach(repoRegionComboBox::addItem);

        setDefaultDockerPathAndChooserPath();

        if (!StringUtils.isBlank(model.getImageRepoRegionId())) {
            // 如果要恢复地域，就必须找到配置存储里面要恢复的层次地域
            Optional<RegionModel> regionOptional = IntStream.iterate(0, i -> i + 1).limit(repoRegionComboBox.getItemCount())
                    .mapToObj(repoRegionComboBox::getItemAt)
                    .filter(r -> r.getRegionId().equals(model.getImageRepoRegionId()))
                    .findFirst();

            if (regionOptional.isPresent()) {
                repoRegionComboBox.setSelectedItem(regionOptional.get());
            } else {
                // A saved region id that is no longer offered falls back to the first region.
                // Either selection goes through the region listener and loads that region's
                // namespaces.
                repoRegionComboBox.setSelectedIndex(0);
            }
        }

        // 设置dockerfile
        if (!StringUtils.isBlank(model.getDockerfile())) {
            dockerfileTextField.setText(model.getDockerfile());
        }

        // 设置上下文
        if (!StringUtils.isBlank(model.getContextDirectory())) {
            contextTextfield.setText(model.getContextDirectory());
        }

        // A blank tag defaults to the current local time as 14 digits, from the four-digit year
        // down to the second.
        if (StringUtils.isBlank(model.getImageRepoTagName())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = simpleDateFormat.format(new Date());
            versionTextField.setText(dateString);
        } else {
            versionTextField.setText(model.getImageRepoTagName());
        }

    }

    /**
     * Checks run in the order of the form, and only the first failure is reported. The repository
     * check looks only at the table selection on the current page.
     */
    @Override
    public void validate() throws ConfigurationException {

        if (StringUtils.isBlank(contextTextfield.getText())) {
            throw new ConfigurationException("Context directory is not selected");
        }

        if (StringUtils.isBlank(dockerfileTextField.getText())) {
            throw new ConfigurationException("Dockerfile is not selected");
        }

        if (StringUtils.isBlank(versionTextField.getText())) {
            throw new ConfigurationException("Image version is empty");
        }

        if (repoTable.getSelectedRow() < 0) {
            throw new ConfigurationException("Image repository is not selected");
        }
    }

    @Override
    public void applyTo(AcsDeployModel model) {

        model.setContextDirectory(contextTextfield.getText());

        model.setDockerfile(dockerfileTextField.getText());

        // The namespace is taken from the combo box first, with the placeholder mapped to null. A
        // selected table row then overwrites it with that repository's own namespace.
        AcrNamespace acrNamespace = (AcrNamespace) repoNamespaceComboBox.getSelectedItem();
        if (acrNamespace != null && !acrNamespace.equals(ACR_NAMESPACE_DEFAULT)) {
            model.setImageRepoNamespace(acrNamespace.getNamespace());
        } else {
            model.setImageRepoNamespace(null);
        }

        int repoTableIdx = repoTable.getSelectedRow();
        List<AcrRepository> repositories = ((RepoTableModel) repoTable.getModel()).getModels();
        // Same page-relative lookup as repoTableSelected. When no row is selected, the repository
        // name is cleared to null but the namespace from the combo box is kept.
        if (repoTableIdx >= 0 && repoTableIdx < repositories.size()) {
            AcrRepository acrRepository = repositories.get(repoTableIdx);
            model.setImageRepoName(acrRepository.getRepoName());
            model.setImageRepoNamespace(acrRepository.getRepoNamespace());
        } else {
            model.setImageRepoName(null);
        }


        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel != null) {
            model.setImageRepoRegionId(regionModel.getRegionId());
        } else {
            model.setImageRepoRegionId(null);
        }
        // The tag is written exactly as typed. Blank values are rejected only by validate.
        model.setImageRepoTagName(versionTextField.getText());
    }

    /**
     * Builds the custom components that setupUI places, and setupUI calls it before doing any
     * layout. Column widths are set by index, so the table model must expose at least four
     * columns.
     */
    private void createUIComponents() {
        repoNameTextField = new PlaceholderTextField();
        ((PlaceholderTextField) repoNameTextField).setPlaceholder("Type the name of Namespace");

        scrollPane = new JBScrollPane();
        // A width of 0 leaves the horizontal size to the layout and only asks for 150 pixels of
        // height.
        scrollPane.setPreferredSize(new Dimension(0, 150));

        // repository table

        repoTable = new RowSelectableTable(new RepoTableModel());
        repoTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        repoTable.getColumnModel().getColumn(1).setPreferredWidth(70);
        repoTable.getColumnModel().getColumn(2).setPreferredWidth(70);
        repoTable.getColumnModel().getColumn(3).setPreferredWidth(3);


        // how to deploy link

        howToDeployLink = new JXHyperlink();
        howToDeployLink.setText("How to deploy...");
        ((JXHyperlink) howToDeployLink).setURI(URI.create("http://docs.example/eclipse/how-to-deploy-cloud"));

        // how to repo link

        howToRepoLink = new JXHyperlink();
        howToRepoLink.setText("Create a repository");
        ((JXHyperlink) howToRepoLink).setURI(URI.create("http://cr.console.aliyun.com"));

        // comboBox

        repoNamespaceComboBox = new CustomComboBox<>(AcrNamespace::getNamespace, 140);

        repoRegionComboBox = new CustomComboBox<>(RegionModel::getRegionName, 140);
    }


    /**
     * Prefills the context and Dockerfile fields from initModel, falling back to the project base
     * path. It returns without touching either field when the base path is blank or is not an
     * existing directory. The Dockerfile falls back to the base path plus the file separator plus
     * Dockerfile, and only when that exists as a regular file.
     */
    private void setDefaultDockerPathAndChooserPath() {
        Project project = ProjectUtil.guessCurrentProject(mainPanel);
        String projectPathStr = project.getBasePath();
        if (StringUtils.isBlank(projectPathStr)) {
            return;
        }

        File projectPath = new File(projectPathStr);
        if (!projectPath.exists() || !projectPath.isDirectory()) {
            return;
        }


        if (!StringUtils.isBlank(initModel.getContextDirectory())) {
            contextTextfield.setText(initModel.getContextDirectory());
        } else {
            contextTextfield.setText(projectPath.toString());
        }

        String dockerfileStr = projectPath.toString() + File.separatorChar + DOCKER_FILE_NAME;
        File dockerfile = new File(dockerfileStr);

        if (!StringUtils.isBlank(initModel.getDockerfile())) {
            dockerfileTextField.setText(initModel.getDockerfile());
        } else if (dockerfile.exists() && dockerfile.isFile()) {
            dockerfileTextField.setText(dockerfileStr);
        }
    }

    /**
     * Lets other code observe the selected (region id, repository name) pair. The same property
     * object is returned on every call.
     */
    public ObjectProperty<TwoTuple<String, String>> getSelectedRepoProp() {
        return selectedRepoProp;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     */
    private void setupUI() {
        // Must run before the layout below, since it creates the fields, such as the table, links
        // and combo boxes, that this method places.
        createUIComponents();
        mainPanel = new JPanel();
        // Six grid rows: title and deploy link, build fields, repository header,
        // region/namespace/name/search row, table with pager, and a bottom spacer.
        mainPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Container panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Build Image");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_WANT_GROW,
                SIZEPOLICY_FIXED, null, null, null));
        final JButton button1 = howToDeployLink;
        button1.setText("How to deploy...");
        panel1.add(button1, new GridConstraints(0, 1, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_SHRINK
                | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null));
        final Container panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(3, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        mainPanel.add(panel2, new GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Context Directory");
        panel2.add(label2, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED,
                null, null, null));
        final JTextField textField1 = new JTextField();
        contextTextfield = textField1;
        panel2.add(textField1, new GridConstraints(0, 1, 1, 1, ANCHOR_WEST, FILL_HORIZONTAL,
                SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button2 = new JButton();
        contextButton = button2;
        button2.setText("Browse...");
        panel2.add(button2, new GridConstraints(0, 2, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_SHRINK
                | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField2 = new JTextField();
        dockerfileTextField = textField2;
        textField2.setText("");
        panel2.add(textField2, new GridConstraints(1, 1, 1, 1, ANCHOR_WEST, FILL_HORIZONTAL,
                SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button3 = new JButton();
        dockerfileButton = button3;
        button3.setText("Browse...");
        panel2.add(button3, new GridConstraints(1, 2, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_SHRINK
                | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Dockerfile");
        panel2.add(label3, new GridConstraints(1, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED,
                null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Version:");
        panel2.add(label4, new GridConstraints(2, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED,
                null, null, null));
        final JTextField textField3 = new JTextField();
        versionTextField = textField3;
        panel2.add(textField3, new GridConstraints(2, 1, 1, 1, ANCHOR_WEST, FILL_HORIZONTAL,
                SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Container panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        mainPanel.add(panel3, new GridConstraints(2, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Image  Repositories");
        panel3.add(label5, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED,
                null, null, null));
        final JButton button4 = howToRepoLink;
        button4.setText("Create a repository");
        panel3.add(button4, new GridConstraints(0, 1, 1, 1, ANCHOR_EAST, FILL_NONE, SIZEPOLICY_CAN_SHRINK
                | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null));
        final Container panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        mainPanel.add(panel4, new GridConstraints(3, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        panel4.add(repoRegionComboBox, new GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL,
                SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null));
        panel4.add(repoNamespaceComboBox, new GridConstraints(0, 1, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, 2,
                SIZEPOLICY_FIXED, null, null, null));
        final JTextComponent textComponent1 = repoNameTextField;
        textComponent1.setText("");
        panel4.add(textComponent1, new GridConstraints(0, 2, 1, 1, ANCHOR_WEST, FILL_HORIZONTAL,
                SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button5 = new JButton();
        repoNamespaceButton = button5;
        button5.setText("Search");
        panel4.add(button5, new GridConstraints(0, 3, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_SHRINK
                | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null));
        final Container panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        mainPanel.add(panel5, new GridConstraints(4, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = scrollPane;
        panel5.add(scrollPane1, new GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, new Dimension(-1, 60), null, null));
        // The table is wrapped here, so the scroll pane's 150-pixel preferred height set in
        // createUIComponents bounds the visible rows.
        scrollPane1.setViewportView(repoTable);
        final Container panel6 = new JPanel();
        // Right-aligned flow with no gaps keeps the two pager icons together at the right edge
        // under the table.
        panel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel5.add(panel6, new GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
                SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button6 = new JButton();
        repoLastButton = button6;
        button6.setBorderPainted(false);
        // Icons are loaded from the classpath, and getResource returns null when the path is
        // absent.
        button6.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        button6.setLabel("");
        button6.setPreferredSize(new Dimension(30, 30));
        button6.setText("");
        panel6.add(button6);
        final JButton button7 = new JButton();
        repoNextButton = button7;
        button7.setBorderPainted(false);
        button7.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        button7.setLabel("");
        button7.setPreferredSize(new Dimension(30, 30));
        button7.setText("");
        panel6.add(button7);
        final Spacer spacer1 = new Spacer();
        // The last row takes up spare vertical space so that the rows above stay at the top of the
        // tab.
        mainPanel.add(spacer1, new GridConstraints(5, 0, 1, 1, ANCHOR_CENTER, FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * Returns the same panel as getPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
