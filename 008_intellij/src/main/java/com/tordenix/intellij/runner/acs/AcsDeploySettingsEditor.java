/*
 * Edits a run configuration that builds a Docker image from a context directory and Dockerfile,
 * pushes it to a registry repository, and points the chosen containers of a Kubernetes controller
 * at it. resetEditorFrom checks that region, account and Docker settings exist, fills the widgets
 * from the deploy model and, on its first run, starts loading clusters and registers the
 * listeners. Selections then cascade: region leads to registry namespaces, then the repository
 * table; cluster leads to Kubernetes namespaces, then the controller table, then the container
 * table. Remote lookups run on a three-thread pool and pass widget updates to
 * ExecutionUtils.invokeLater. Full result lists and page counters are held in fields and shown
 * five rows at a time. applyEditorTo validates the widgets and then copies them into the deploy
 * model.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.DockerServerConfigurable;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.commons.cloudnative.model.AcrNamespace;
import com.tordenix.commons.cloudnative.model.AcrRepository;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.commons.cloudnative.model.Cluster;
import com.tordenix.commons.cloudnative.model.Container;
import com.tordenix.commons.cloudnative.model.Controller;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.service.acs.AcrService;
import com.tordenix.intellij.service.acs.AcsService;
import com.tordenix.intellij.service.acs.K8sService;
import com.tordenix.intellij.ui.acs.ContainerTableModel;
import com.tordenix.intellij.ui.acs.ControllerTableModel;
import com.tordenix.intellij.ui.acs.RepoTableModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.RowSelectableTable;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

/**
 * Binds the Maven-aware base editor to AcsRunConfiguration, so applyEditorTo and resetEditorFrom
 * receive that type.
 */
@Deprecated
public class AcsDeploySettingsEditor extends AbstractAddMavenSettingsEditor<AcsRunConfiguration> {

    /**
     * Used only for debug-level records of exceptions caught in background tasks and during
     * shutdown.
     */
    private static Logger logger = LogManager.getLogger(AcsDeploySettingsEditor.class);

    /**
     * Rows per page in the repository and controller tables; page p shows list items 5p to 5p+4,
     * so item 12 appears on page 2 as row 2.
     */
    private static final int TABLE_PAGE_SIZE = 5;

    /**
     * Appended to the project base path to find a default Dockerfile when the model has none
     * saved.
     */
    private static final String DOCKER_FILE_NAME = "Dockerfile";

    /**
     * Sentinel placed at index 0 of the registry namespace combo; saveToModel turns it into a null
     * namespace, and resetEditorFrom uses it as the combo's prototype width value.
     */
    public static final AcrNamespace ACR_NAMESPACE_DEFAULT;

    /**
     * Put in the cluster combo when the service returns no clusters; validate rejects it and
     * k8sClusterSelected ignores it.
     */
    private static final Cluster NO_CLUSTER;

    /**
     * Put in the Kubernetes namespace combo when a cluster has no namespaces; validate,
     * saveToModel and the controller query treat it as no selection.
     */
    private static final K8sNamespace NO_NAMESPACE;

    static {
        // The sentinels are built once, so the instances added to the combos are the ones later
        // compared against the selected item.
        ACR_NAMESPACE_DEFAULT = new AcrNamespace();
        ACR_NAMESPACE_DEFAULT.setNamespace("Select a namespace");
        NO_CLUSTER = new Cluster();
        NO_CLUSTER.setName("No clusters  ");
        NO_NAMESPACE = new K8sNamespace("No namespaces");
    }

    /**
     * popupError suppresses the dialog for a message exactly equal to this text.
     */
    private final static String NO_AKSK_MESSAGE = "Access Key or Access Secret is not configured";

    /**
     * Configuration given to the constructor; getModel reads its deploy model to preselect saved
     * values, while applyEditorTo and resetEditorFrom work on the configuration passed to them.
     */
    private AcsRunConfiguration configuration;
    /**
     * Full filtered result of the last repository query; refreshRepoTable shows a page slice of
     * it. It starts empty so paging works before any query.
     */
    private List<AcrRepository> acrRepositories;
    /**
     * Full result of the last controller query, sliced into pages by refreshControllerTable; it is
     * replaced from a pool thread.
     */
    private List<Controller> controllers;

    /**
     * Set after the first complete resetEditorFrom so listeners, table setup and the cluster load
     * happen once, not on every reset.
     */
    private boolean alreadyReset;

    /**
     * Root of the editor UI, built by setupUi and returned by createEditor.
     */
    private JPanel panel;
    private JTextField contextTextfield;
    private JButton contextButton;
    private JTextField dockerfileTextField;
    private JButton dockerfileButton;
    private JTextField versionTextField;
    private JComboBox<Cluster> clusterComboBox;
    private JComboBox<K8sNamespace> k8sNamespaceComboBox;
    private JTextField controllerTextField;
    private JButton controllerButton;
    private JTable controllerTable;
    private JTable containerTable;
    private JComboBox<RegionModel> repoRegionComboBox;
    private JComboBox<AcrNamespace> repoNamespaceComboBox;
    private JTextField repoNameTextField;
    private JButton repoNamespaceButton;
    private JButton controllerNextButton;
    private JButton controllerLastButton;
    private JTable repoTable;
    private JButton repoLastButton;
    private JButton repoNextButton;
    private JButton howToRepoLink;
    private JButton howToDeployLink;
    private JButton howToK8sLink;
    private JRadioButton deploymentRadioButton;
    private JRadioButton statefulSetRadioButton;
    private JTabbedPane tabAdvanced;
    private JLabel labelRepositoiesName;
    private JLabel repositoriesAddressLabe;
    /**
     * Read-only copy of the selected repository name on the Advanced tab, filled by repoAdvanced.
     */
    private JTextField textRepositories;
    /**
     * These three radios share a ButtonGroup; the selected one decides the registry type
     * saveToModel stores.
     */
    private JRadioButton radioInternet;
    private JRadioButton radioVPCNetwork;
    private JRadioButton radioClassicNetwork;
    /**
     * Each label shows the full image address for one network type; repoAdvanced rewrites them
     * when the repository selection changes.
     */
    private JLabel labelInternet;
    private JLabel labelVPC;
    private JLabel labelClassic;
    private JLabel repositoriesAddressLabel;

    /**
     * Services are looked up through ServiceManager in the constructor and called only from pool
     * threads.
     */
    private AcsService acsService;
    private AcrService acrService;
    private K8sService k8sService;

    /**
     * Zero-based page indexes. They are set on pool threads and read by the refresh methods, hence
     * the atomic holders.
     */
    private AtomicInteger curRepoTablePage;
    private AtomicInteger curControllerTablePage;

    /**
     * Runs every remote lookup so the UI does not block on service calls; disposeEditor shuts it
     * down.
     */
    private ExecutorService executor;

    /**
     * Returns the deploy model of the configuration held by this editor; the listeners use it to
     * restore saved selections after each reload.
     */
    private AcsDeployModel getModel() {
        return configuration.getDeployModel();
    }

    /**
     * setupUi runs first, so every widget field is set before the rest of the constructor or any
     * reset touches it.
     */
    public AcsDeploySettingsEditor(AcsRunConfiguration configuration) {
        setupUi();
        acrRepositories = Collections.emptyList();
        controllers = Collections.emptyList();
        alreadyReset = false;
        curRepoTablePage = new AtomicInteger(0);
        curControllerTablePage = new AtomicInteger(0);
        this.configuration = configuration;
        acsService = ServiceManager.getService(AcsService.class);
        acrService = ServiceManager.getService(AcrService.class);
        k8sService = ServiceManager.getService(K8sService.class);
        // Pool threads are named with an increasing index, which identifies them in thread dumps
        // and logs.
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("acs-run-pool-%d").build();
        // Three core and three maximum threads with a bounded queue of 100. The DiscardPolicy
        // silently drops a task submitted while the queue is full, so that lookup never runs and
        // nothing is reported.
        executor = new ThreadPoolExecutor(3, 3,
                10L, TimeUnit.MINUTES,
                new ArrayBlockingQueue<>(100), namedThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Applies the current state of the settings to the supplied runtime configuration.
     */
    @Override
    protected void applyEditorTo(@NotNull AcsRunConfiguration c) throws ConfigurationException {
        // Validation runs first, so a rejected form leaves the configuration untouched; the
        // ConfigurationException goes to the caller with its message.
        validate();
        saveToModel(c);
    }

    /**
     * Checks widget state only, in form order, so the first missing item names the message; for
     * example, a blank version is reported before a missing repository row.
     */
    private void validate() throws ConfigurationException {
        if (StringUtils.isBlank(contextTextfield.getText())) {
            throw new ConfigurationException("Context directory is not selected");
        }
        if (StringUtils.isBlank(dockerfileTextField.getText())) {
            throw new ConfigurationException("Dockerfile is not selected");
        }
        if (StringUtils.isBlank(versionTextField.getText())) {
            throw new ConfigurationException("Image version is empty");
        }
        // getSelectedRow returns -1 when no row is selected, which covers both an empty table and
        // a cleared selection after a page change.
        if (repoTable.getSelectedRow() < 0) {
            throw new ConfigurationException("Image repository is not selected");
        }
        // A null selection occurs when the cluster combo has no items yet, such as while the
        // background cluster load is still running.
        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || cluster.equals(NO_CLUSTER)) {
            throw new ConfigurationException("K8s cluster is not selected");
        }
        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || k8sNamespace.equals(NO_NAMESPACE)) {
            throw new ConfigurationException("K8s namespace is not selected");
        }
        if (controllerTable.getSelectedRow() < 0) {
            throw new ConfigurationException("K8s controller is not selected");
        }
        // The container table allows multi-select, so one or more selected rows pass this check.
        if (containerTable.getSelectedRows().length == 0) {
            throw new ConfigurationException("K8s container is not selected");
        }
    }

    /**
     * Writes the current state of the editor into the deploy model of the supplied runtime configuration.
     *
     * @param c the supplied runtime configuration
     */
    private void saveToModel(AcsRunConfiguration c) {
        // Every field is written, using null where the widget holds a sentinel or nothing, so
        // values from an earlier save do not survive a cleared choice.
        c.getDeployModel().setContextDirectory(contextTextfield.getText());
        c.getDeployModel().setControllerType(statefulSetRadioButton.isSelected() ? ControllerType.STATEFULSET : ControllerType.DEPLOYMENT);
        c.getDeployModel().setDockerfile(dockerfileTextField.getText());

        // The namespace from the combo is stored first; a selected repository row below overwrites
        // it with the repository's own namespace.
        AcrNamespace acrNamespace = (AcrNamespace) repoNamespaceComboBox.getSelectedItem();
        if (acrNamespace == null || acrNamespace.equals(ACR_NAMESPACE_DEFAULT)) {
            c.getDeployModel().setImageRepoNamespace(null);
        } else {
            c.getDeployModel().setImageRepoNamespace(acrNamespace.getNamespace());
        }

        // The index is a row within the current page, and the table model holds only that page's
        // slice, so it maps straight into getModels(); for example, row 2 on page 1 is item 7 of
        // the full list.
        int repoTableIdx = repoTable.getSelectedRow();
        List<AcrRepository> repositories = ((RepoTableModel) repoTable.getModel()).getModels();
        if (repoTableIdx < 0 || repoTableIdx >= repositories.size()) {
            c.getDeployModel().setImageRepoName(null);
        } else {
            AcrRepository acrRepository = repositories.get(repoTableIdx);
            c.getDeployModel().setImageRepoName(acrRepository.getRepoName());
            c.getDeployModel().setImageRepoNamespace(acrRepository.getRepoNamespace());
        }

        // The region id is taken from the region combo, not from the repository, so it reflects
        // whatever region is shown at save time.
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel != null) {
            c.getDeployModel().setImageRepoRegionId(regionModel.getRegionId());
        } else {
            c.getDeployModel().setImageRepoRegionId(null);
        }

        // The version text is stored as the image tag; validate has already rejected a blank
        // value.
        c.getDeployModel().setImageRepoTagName(versionTextField.getText());

        c.getDeployModel().setControllerType(statefulSetRadioButton.isSelected() ? ControllerType.STATEFULSET : ControllerType.DEPLOYMENT);

        // The cluster id and name are stored together, and both are cleared for the sentinel or no
        // selection.
        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || cluster.equals(NO_CLUSTER)) {
            c.getDeployModel().setK8sClusterName(null);
            c.getDeployModel().setK8sClusterId(null);
        } else {
            c.getDeployModel().setK8sClusterId(cluster.getClusterId());
            c.getDeployModel().setK8sClusterName(cluster.getName());
        }

        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || k8sNamespace.equals(NO_NAMESPACE)) {
            c.getDeployModel().setK8sNamespace(null);
        } else {
            c.getDeployModel().setK8sNamespace(k8sNamespace.getName());
        }

        int controllerTableIdx = controllerTable.getSelectedRow();
        List<Controller> controllers = ((ControllerTableModel) controllerTable.getModel()).getModels();
        if (controllerTableIdx < 0 || controllerTableIdx >= controllers.size()) {
            c.getDeployModel().setK8sControllerName(null);
        } else {
            Controller controller = controllers.get(controllerTableIdx);
            c.getDeployModel().setK8sControllerName(controller.getName());
        }

        // Selected row indexes come back in ascending order, so the saved names follow the
        // container table's order, not click order.
        int[] indexes = containerTable.getSelectedRows();
        List<Container> containers = ((ContainerTableModel) containerTable.getModel()).getModels();
        List<String> selectedContainerNames = Arrays.stream(indexes).mapToObj(containers::get)
                .map(Container::getName)
                .collect(Collectors.toList());
        c.getDeployModel().setK8sContainerNames(selectedContainerNames);

        // If none of the three radios is selected, the registry type already in the model is left
        // unchanged.
        if (radioInternet.isSelected()) {
            c.getDeployModel().setRegistoryType(RegistoryType.REGISTRY);
        } else if (radioVPCNetwork.isSelected()) {
            c.getDeployModel().setRegistoryType(RegistoryType.REGISTRY_VPC);
        } else if (radioClassicNetwork.isSelected()) {
            c.getDeployModel().setRegistoryType(RegistoryType.REGISTRY_INTERNAL);
        }
    }

    /**
     * Runs later through invokeLater with the default modality, so the current reset finishes
     * first. It then closes the current window unless it is the main frame and opens the settings
     * page for the given configurable class.
     */
    private void closeWindowAndOpenSetting(Class settingClass) {
        ApplicationManager.getApplication().invokeLater(() -> {
            UiUtils.closeCurrentWindowIfNotMain();
            ShowSettingsUtil.getInstance().showSettingsDialog(null, settingClass);
        }, ModalityState.defaultModalityState());

    }

    @Override
    protected void resetEditorFrom(@NotNull AcsRunConfiguration c) {
        // Each precondition returns early and leaves the editor unpopulated; the user is sent to
        // the settings page that can supply the missing value.
        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel regionModel = regionStore.getModel();
        // A blank region id sends the user to the account settings, the same target as a missing
        // account.
        String regionId = regionModel.getRegionId();
        if (StringUtils.isBlank(regionId)) {
            closeWindowAndOpenSetting(AccountConfigurable.class);
            return;
        }

        if (!AccountUtils.hasAccount()) {
            closeWindowAndOpenSetting(AccountConfigurable.class);
            return;
        }

        // An invalid Docker setup opens the Docker server settings instead.
        if (!DockerUtils.isValidDockerModel()) {
            closeWindowAndOpenSetting(DockerServerConfigurable.class);
            return;
        }


        // The base class reset runs only after all three checks have passed.
        super.resetEditorFrom(c);

        // The ACS region list fills the repository region combo. Adding to an empty combo selects
        // the first item, but on the first reset no listener is attached yet, so no namespace load
        // starts here.
        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ACS);
        regionModels.forEach(repoRegionComboBox::addItem);

        // Fills context and Dockerfile from this editor's own model or project defaults; the two
        // blocks below then override them with values from c when present.
        setDefaultDockerPathAndChooserPath();

        //select registry region id
        if (!StringUtils.isBlank(c.getDeployModel().getImageRepoRegionId())) {
            // Scans the combo items for the saved region id; when none matches, index 0 is
            // selected instead.
            Optional<RegionModel> regionOptional = IntStream.iterate(0, i -> i + 1)
                    .limit(repoRegionComboBox.getItemCount())
                    .mapToObj(repoRegionComboBox::getItemAt)
                    .filter(r -> r.getRegionId().equals(c.getDeployModel().getImageRepoRegionId()))
                    .findFirst();
            if (regionOptional.isPresent()) {
                repoRegionComboBox.setSelectedItem(regionOptional.get());
            } else {
                repoRegionComboBox.setSelectedIndex(0);
            }
        }

        //dockerfile
        if (!StringUtils.isBlank(c.getDeployModel().getDockerfile())) {
            // Only non-blank saved paths override the defaults set above.
            dockerfileTextField.setText(c.getDeployModel().getDockerfile());
        }
        // context directory
        if (!StringUtils.isBlank(c.getDeployModel().getContextDirectory())) {
            contextTextfield.setText(c.getDeployModel().getContextDirectory());
        }

        // With no saved tag, the version defaults to the current time in yyyyMMddHHmmss form, a
        // 14-digit string that sorts in time order.
        if (StringUtils.isBlank(c.getDeployModel().getImageRepoTagName())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = simpleDateFormat.format(new Date());
            versionTextField.setText(dateString);
        } else {
            versionTextField.setText(c.getDeployModel().getImageRepoTagName());
        }

        // A saved registry type selects its radio; with none saved, Internet is selected.
        if (null != c.getDeployModel().getRegistoryType()) {
            if (RegistoryType.REGISTRY.equals(c.getDeployModel().getRegistoryType())) {
                radioInternet.setSelected(true);
                radioVPCNetwork.setSelected(false);
                radioClassicNetwork.setSelected(false);
            } else if (RegistoryType.REGISTRY_VPC.equals(c.getDeployModel().getRegistoryType())) {
                radioVPCNetwork.setSelected(true);
                radioInternet.setSelected(false);
                radioClassicNetwork.setSelected(false);
            } else if (RegistoryType.REGISTRY_INTERNAL.equals(c.getDeployModel().getRegistoryType())) {
                radioClassicNetwork.setSelected(true);
                radioInternet.setSelected(false);
                radioVPCNetwork.setSelected(false);
            }
        } else {
            radioVPCNetwork.setSelected(false);
            radioInternet.setSelected(true);
            radioClassicNetwork.setSelected(false);
        }

        // A null controller type is treated as DEPLOYMENT. The ButtonGroup deselects the other
        // radio, so one setSelected call is enough.
        ControllerType type = c.getDeployModel().getControllerType() != null ? c.getDeployModel().getControllerType() : ControllerType.DEPLOYMENT;
        switch (type) {
            case DEPLOYMENT:
                deploymentRadioButton.setSelected(true);
                break;
            case STATEFULSET:
                statefulSetRadioButton.setSelected(true);
                break;
            default:
                break;
        }

        // One-time setup; repeating it would stack duplicate listeners and start another cluster
        // load.
        if (!alreadyReset) {

            // Prototype values size each combo to its sentinel text, so the width does not jump as
            // lists are loaded.
            repoNamespaceComboBox.setPrototypeDisplayValue(ACR_NAMESPACE_DEFAULT);
            clusterComboBox.setPrototypeDisplayValue(NO_CLUSTER);
            k8sNamespaceComboBox.setPrototypeDisplayValue(NO_NAMESPACE);
            ((RowSelectableTable) containerTable).setMultiSelectEnabled();
            //init cluster comboBox
            executor.execute(() -> {
                try {
                    List<Cluster> clusters = acsService.getRunningK8sClusters();
                    ExecutionUtils.invokeLater(() -> {
                        // An empty result is replaced by the sentinel, so the combo shows a
                        // readable entry and validate can reject it.
                        if (clusters.isEmpty()) {
                            clusters.add(NO_CLUSTER);
                        }
                        // updateItems detaches the listeners while items are replaced; the
                        // explicit selection that follows is what fires k8sClusterSelected once.
                        updateItems(clusterComboBox, clusters);
                        if (!StringUtils.isBlank(c.getDeployModel().getK8sClusterName())) {
                            Optional<Cluster> cluster = clusters.stream().filter(cluster1 -> cluster1.getName().equals(c.getDeployModel().getK8sClusterName())).findAny();
                            if (cluster.isPresent()) {
                                clusterComboBox.setSelectedItem(cluster.get());
                            } else {
                                clusterComboBox.setSelectedIndex(0);
                            }
                        } else {
                            clusterComboBox.setSelectedIndex(0);
                        }

                    });
                } catch (Exception e) {
                    // The failure is logged at debug level and shown to the user as a translated
                    // message.
                    logger.debug(e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            });

            addListeners();

            // JComboBox fires an action event on setSelectedItem even when the selection does not
            // change. Selecting the current index again therefore runs repoRegionSelected now that
            // listeners exist, and starts the registry namespace load.
            repoRegionComboBox.setSelectedIndex(repoRegionComboBox.getSelectedIndex());
            alreadyReset = true;
        }

    }

    /**
     * Removes the combo's action listeners while items are replaced, so the selection changes from
     * removeAllItems and addItem start no lookups, then re-adds them in their original order. Any
     * other component type throws IllegalArgumentException.
     */
    private void updateItems(JComponent component, List<?> list) {
        if (component instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) component;
            ActionListener[] listeners = comboBox.getActionListeners();
            Arrays.stream(listeners).forEach(comboBox::removeActionListener);
            comboBox.removeAllItems();
            list.forEach(comboBox::addItem);
            Arrays.stream(listeners).forEach(comboBox::addActionListener);
        } else {
            throw new IllegalArgumentException("wrong component type");
        }

    }

    /**
     * Called once from resetEditorFrom. It connects the paging buttons, combos, radios, search
     * buttons and table selections to the lookup and refresh methods below.
     */
    private void addListeners() {
        //build image
        contextButton.addActionListener(
                e -> FileChooseUtils.chooseFolder(ProjectUtil.guessCurrentProject(panel))
                        .ifPresent(contextTextfield::setText));
        // The file choosers write the chosen path into the text field only when a path is
        // returned.
        dockerfileButton.addActionListener(
                e -> FileChooseUtils.chooseFile(ProjectUtil.guessCurrentProject(panel))
                        .ifPresent(dockerfileTextField::setText));

        // image repo search
        repoRegionComboBox.addActionListener(e -> repoRegionSelected());
        // The page counter moves only while the button is enabled; refreshRepoTable then re-slices
        // the list and recomputes both buttons' enabled state.
        repoLastButton.addActionListener(
                e -> {
                    if (repoLastButton.isEnabled()) {
                        curRepoTablePage.decrementAndGet();
                        refreshRepoTable();
                    }
                }
        );
        repoNextButton.addActionListener(
                e -> {
                    if (repoNextButton.isEnabled()) {
                        curRepoTablePage.incrementAndGet();
                        refreshRepoTable();
                    }
                }
        );
        // Changing the namespace and pressing Search both rerun the repository query, which also
        // applies the name filter from the text field.
        repoNamespaceComboBox.addActionListener(e -> repoNamespaceOrQueryButtonSelected());
        repoNamespaceButton.addActionListener(e -> repoNamespaceOrQueryButtonSelected());
        // Also fires when refreshRepoTable clears the selection, which resets the Advanced tab to
        // an empty repository name.
        repoTable.getSelectionModel().addListSelectionListener(e -> repoTableSelected());

        //k8s
        deploymentRadioButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        // Switching controller type, changing the namespace and pressing Search each rerun the
        // controller query with the current filter text.
        statefulSetRadioButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        clusterComboBox.addActionListener(e -> k8sClusterSelected());
        k8sNamespaceComboBox.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        controllerTable.getSelectionModel().addListSelectionListener(e -> controllerTableSelected());
        // The container rows belong to the previously selected controller, so they are cleared
        // before the controller page changes.
        controllerLastButton.addActionListener(
                e -> {
                    if (controllerLastButton.isEnabled()) {
                        containerTable.clearSelection();
                        ((ContainerTableModel) containerTable.getModel()).setModels(Collections.emptyList());
                        curControllerTablePage.decrementAndGet();
                        refreshControllerTable();
                    }
                }
        );
        controllerNextButton.addActionListener(
                e -> {
                    if (controllerNextButton.isEnabled()) {
                        containerTable.clearSelection();
                        ((ContainerTableModel) containerTable.getModel()).setModels(Collections.emptyList());
                        curControllerTablePage.incrementAndGet();
                        refreshControllerTable();
                    }
                }
        );
        // The Search button uses the same query path as the type radios and namespace combo.
        controllerButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        // re-set the same text so the editor registers a change
        containerTable.getSelectionModel().addListSelectionListener(e -> contextTextfield.setText(contextTextfield.getText()));
    }

    /**
     * Fetches the registry namespaces of the selected region on the pool. The queued update puts
     * the sentinel first, and its final selection fires repoNamespaceOrQueryButtonSelected to load
     * repositories.
     */
    private void repoRegionSelected() {
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel == null) {
            return;
        }

        executor.execute(() -> {
            try {
                List<AcrNamespace> namespaces = acrService.getNamespaceList(regionModel.getRegionId());
                ExecutionUtils.invokeLater(() -> {
                    // Index 0 is the sentinel, so selecting index 0 means no namespace is saved.
                    namespaces.add(0, ACR_NAMESPACE_DEFAULT);
                    updateItems(repoNamespaceComboBox, namespaces);
                    // A saved namespace is reselected by name; when it is absent from the new
                    // list, no explicit selection is made.
                    if (!StringUtils.isBlank(getModel().getImageRepoNamespace())) {
                        namespaces.stream()
                                .filter(n -> n.getNamespace().equals(getModel().getImageRepoNamespace()))
                                .findAny()
                                .ifPresent(n -> repoNamespaceComboBox.setSelectedItem(n));
                    } else {
                        repoNamespaceComboBox.setSelectedIndex(0);
                    }
                });
            } catch (Exception e1) {
                logger.debug(e1);
                // The same self-assignment of the context text as in addListeners, queued so the
                // editor registers a change even when the lookup fails.
                ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e1));
            }
        });
    }

    /**
     * Starts from empty strings, so with no valid row the Advanced tab shows addresses ending in
     * an empty repository name.
     */
    private void repoTableSelected() {
        contextTextfield.setText(contextTextfield.getText());
        int repoTableIdx = repoTable.getSelectedRow();
        String repoName = "";
        String regionId = "";
        List<AcrRepository> repositories = ((RepoTableModel) repoTable.getModel()).getModels();
        if (repoTableIdx >= 0 && repoTableIdx < repositories.size()) {
            AcrRepository acrRepository = repositories.get(repoTableIdx);
            repoName = acrRepository.getRepoName();
        }
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        if (regionModel != null) {
            regionId = regionModel.getRegionId();
        }
        repoAdvanced(regionId, repoName);
    }

    /**
     * Builds three image addresses from each registry type's value, the region id, a fixed domain
     * and path, and the repository name. Only the first part differs between the labels. doLayout
     * on the parent applies the new label widths.
     */
    private void repoAdvanced(String regionId, String repoName) {
        textRepositories.setText(repoName);
        labelInternet.setText(RegistoryType.REGISTRY.getValue() + "." + regionId + ".aliyuncs.com/cdn-rtc/" + repoName);
        labelVPC.setText(RegistoryType.REGISTRY_VPC.getValue() + "." + regionId + ".aliyuncs.com/cdn-rtc/" + repoName);
        labelClassic.setText(RegistoryType.REGISTRY_INTERNAL.getValue() + "." + regionId + ".aliyuncs.com/cdn-rtc/" + repoName);
        labelInternet.getParent().doLayout();
    }

    /**
     * Shows the containers of the selected controller. An out-of-range index, such as -1 after a
     * cleared selection, returns early and leaves the container table as it is.
     */
    private void controllerTableSelected() {
        int controllerTableIdx = controllerTable.getSelectedRow();
        List<Controller> controllers = ((ControllerTableModel) controllerTable.getModel()).getModels();
        if (controllerTableIdx < 0 || controllerTableIdx >= controllers.size()) {
            return;
        }
        Controller controller = controllers.get(controllerTableIdx);
        List<Container> containers = controller.getContainers();
        ContainerTableModel tableModel = (ContainerTableModel) containerTable.getModel();
        tableModel.setModels(containers);
        tableModel.fireTableDataChanged();
        // Saved container names are reselected with addRowSelectionInterval, which adds to the
        // selection; for example, containers web, db, sidecar with saved names web and sidecar
        // select rows 0 and 2.
        if (getModel().getK8sContainerNames() != null && !getModel().getK8sContainerNames().isEmpty()) {
            List<String> copiedNames = new ArrayList<>(getModel().getK8sContainerNames());
            for (int i = 0; i < controller.getContainers().size(); i++) {
                if (copiedNames.contains(containers.get(i).getName())) {
                    containerTable.addRowSelectionInterval(i, i);
                }
            }
        }
    }

    /**
     * Loads Kubernetes namespaces for a real cluster on the pool; the sentinel and a null
     * selection are ignored.
     */
    private void k8sClusterSelected() {

        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || NO_CLUSTER.equals(cluster)) {
            return;
        }

        executor.execute(() -> {
            try {
                List<K8sNamespace> k8sNamespaces = k8sService.getNamespaces(cluster);
                ExecutionUtils.invokeLater(() -> {
                    // As with clusters, an empty result becomes the sentinel so validate can
                    // reject it.
                    if (k8sNamespaces.isEmpty()) {
                        k8sNamespaces.add(NO_NAMESPACE);
                    }
                    updateItems(k8sNamespaceComboBox, k8sNamespaces);
                    // Selecting the saved namespace, or index 0, fires
                    // controllerTypeOrK8sNamespaceOrQuerySelected and loads that namespace's
                    // controllers.
                    if (!StringUtils.isBlank(getModel().getK8sNamespace())) {
                        k8sNamespaces.stream()
                                .filter(n -> n.getName().equals(getModel().getK8sNamespace()))
                                .findAny()
                                .ifPresent(n -> k8sNamespaceComboBox.setSelectedItem(n));
                    } else {
                        k8sNamespaceComboBox.setSelectedIndex(0);
                    }
                });
            } catch (Exception e) {
                logger.debug(e);
                ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            }
        });
    }

    /**
     * Needs both a region and a namespace; either missing returns before any lookup.
     */
    private void repoNamespaceOrQueryButtonSelected() {
        RegionModel regionModel = (RegionModel) repoRegionComboBox.getSelectedItem();
        AcrNamespace acrNamespace = (AcrNamespace) repoNamespaceComboBox.getSelectedItem();
        if (regionModel == null || acrNamespace == null) {
            return;
        }

        executor.execute(() -> {
            try {
                // A non-blank name field keeps only repositories whose name matches it exactly;
                // "app" keeps "app" but drops "app-api". A blank field keeps all of them.
                acrRepositories = acrService.getRepositories(regionModel.getRegionId(), acrNamespace.getNamespace())
                        .stream()
                        .filter(r -> {
                            if (!StringUtils.isBlank(repoNameTextField.getText())) {
                                return r.getRepoName().equals(repoNameTextField.getText());
                            } else {
                                return true;
                            }
                        })
                        .collect(Collectors.toList());
                // Each new result starts on page 0 unless the saved repository is found below.
                curRepoTablePage.set(0);

                //select table according to model
                if (!StringUtils.isBlank(getModel().getImageRepoName())) {
                    AcrRepository target = acrRepositories.stream()
                            .filter(r -> r.getRepoName().equals(getModel().getImageRepoName()))
                            .findAny()
                            .orElse(null);
                    if (target != null) {
                        int targetIndex = acrRepositories.indexOf(target);
                        // Opens the page holding the saved repository and selects its row; index 7
                        // gives page floorDiv(7, 5) = 1 and row 7 % 5 = 2.
                        curRepoTablePage.set(Math.floorDiv(targetIndex, TABLE_PAGE_SIZE));
                        int pageIndex = targetIndex % TABLE_PAGE_SIZE;
                        // The row is selected after the refresh, because refreshRepoTable clears
                        // the selection and replaces the rows.
                        ExecutionUtils.invokeLater(() -> {
                            refreshRepoTable();
                            repoTable.setRowSelectionInterval(pageIndex, pageIndex);
                        });
                        // Returning skips the plain refresh below, which would otherwise clear the
                        // selection just made.
                        return;
                    }
                }

                //no match
                ExecutionUtils.invokeLater(this::refreshRepoTable);
            } catch (Exception e) {
                logger.debug(e);
                ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            }
        });
    }

    /**
     * The container table is emptied on the calling thread first, so stale containers never stay
     * next to a new controller list. A null or sentinel namespace stops here.
     */
    private void controllerTypeOrK8sNamespaceOrQuerySelected() {
        containerTable.clearSelection();
        ((ContainerTableModel) containerTable.getModel()).setModels(Collections.emptyList());
        ((ContainerTableModel) containerTable.getModel()).fireTableDataChanged();
        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || NO_NAMESPACE.equals(k8sNamespace)) {
            return;
        }
        // The controller type is read from the radios before the task is queued, so the query uses
        // the state at the time of the event.
        ControllerType type = statefulSetRadioButton.isSelected() ? ControllerType.STATEFULSET : ControllerType.DEPLOYMENT;

        executor.execute(() -> {
            try {
                controllers = k8sService.getControllersByNamespaceAndTypeAndNameQuery(k8sNamespace.getName(),
                        type, controllerTextField.getText());

                curControllerTablePage.set(0);
                // The saved controller is found by name and its page and row are opened, as in the
                // repository query; for example, index 5 gives page 1 and row 0.
                if (!StringUtils.isBlank(getModel().getK8sControllerName())) {
                    Controller target = controllers.stream().filter(
                            d -> d.getName().equals(getModel().getK8sControllerName())
                    )
                            .findFirst()
                            .orElse(null);
                    if (target != null) {
                        int targetIndex = controllers.indexOf(target);
                        curControllerTablePage.set(Math.floorDiv(targetIndex, TABLE_PAGE_SIZE));
                        int pageIndex = targetIndex % TABLE_PAGE_SIZE;
                        ExecutionUtils.invokeLater(() -> {
                            refreshControllerTable();
                            controllerTable.setRowSelectionInterval(pageIndex, pageIndex);
                        });
                        return;
                    }
                }

                ExecutionUtils.invokeLater(this::refreshControllerTable);
            } catch (Exception e) {
                logger.debug(e);
                ExecutionUtils.invokeLater(() -> contextTextfield.setText(contextTextfield.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            }
        });
    }

    /**
     * Clears the selection first so a row index cannot point at a different controller once the
     * slice changes. It shows TABLE_PAGE_SIZE items from the current page, disables Last on page 0
     * and disables Next when the page equals the last page index; for example, 12 controllers give
     * 3 pages, with page 2 being the last.
     */
    private void refreshControllerTable() {
        controllerTable.clearSelection();
        ControllerTableModel tableModel = (ControllerTableModel) controllerTable.getModel();
        tableModel.setModels(controllers.stream()
                .skip(TABLE_PAGE_SIZE * curControllerTablePage.get())
                .limit(TABLE_PAGE_SIZE)
                .collect(Collectors.toList()));
        // The page count is rounded up, so a partial final page counts as a page.
        int totalPageNum = (int) Math.ceil(controllers.size() / (double) TABLE_PAGE_SIZE);
        if (curControllerTablePage.get() == 0) {
            controllerLastButton.setEnabled(false);
        } else {
            controllerLastButton.setEnabled(true);
        }
        if (curControllerTablePage.get() == totalPageNum - 1) {
            controllerNextButton.setEnabled(false);
        } else {
            controllerNextButton.setEnabled(true);
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Repository counterpart of refreshControllerTable, with the same clearing, slicing and button
     * rules applied to acrRepositories.
     */
    private void refreshRepoTable() {
        repoTable.clearSelection();
        RepoTableModel tableModel = (RepoTableModel) repoTable.getModel();
        tableModel.setModels(acrRepositories.stream()
                .skip(TABLE_PAGE_SIZE * curRepoTablePage.get())
                .limit(TABLE_PAGE_SIZE)
                .collect(Collectors.toList()));
        // For example, 11 repositories give ceil(11 / 5) = 3 pages, and Next is disabled on page
        // 2.
        int totalPageNum = (int) Math.ceil(acrRepositories.size() / (double) TABLE_PAGE_SIZE);
        if (curRepoTablePage.get() == 0) {
            repoLastButton.setEnabled(false);
        } else {
            repoLastButton.setEnabled(true);
        }
        if (curRepoTablePage.get() == totalPageNum - 1) {
            repoNextButton.setEnabled(false);
        } else {
            repoNextButton.setEnabled(true);
        }
        tableModel.fireTableDataChanged();
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // Returns the panel already built in the constructor; no new components are created here.
        return panel;
    }

    /**
     * Defaults the context directory to the project base path and the Dockerfile to
     * base/Dockerfile when that file exists. Values saved in this editor's model take precedence
     * over both, and a blank or missing base directory leaves both fields untouched.
     */
    private void setDefaultDockerPathAndChooserPath() {
        Project project = ProjectUtil.guessCurrentProject(k8sNamespaceComboBox);
        String projectPathStr = project.getBasePath();
        if (StringUtils.isBlank(projectPathStr)) {
            return;
        }
        File projectPath = new File(projectPathStr);
        if (!projectPath.exists() || !projectPath.isDirectory()) {
            return;
        }

        if (!StringUtils.isBlank(getModel().getContextDirectory())) {
            contextTextfield.setText(getModel().getContextDirectory());
        } else {
            contextTextfield.setText(projectPath.toString());
        }

        // The candidate path is used only if it is an existing regular file; a directory of that
        // name is skipped.
        String dockerfileStr = projectPath.toString() + File.separatorChar + DOCKER_FILE_NAME;
        File dockerfile = new File(dockerfileStr);

        if (!StringUtils.isBlank(getModel().getDockerfile())) {
            dockerfileTextField.setText(getModel().getDockerfile());
        } else if (dockerfile.exists() && dockerfile.isFile()) {
            dockerfileTextField.setText(dockerfileStr);
        }
    }

    /**
     * Creates the custom widgets that setupUi lays out, so setupUi calls it before adding them to
     * panels. The table column widths give the first column most of the space and keep the last
     * column narrow.
     */
    private void createUIComponents() {
        repoNameTextField = new PlaceholderTextField();
        ((PlaceholderTextField) repoNameTextField).setPlaceholder("Type the name of Namespace");
        controllerTextField = new PlaceholderTextField();
        ((PlaceholderTextField) controllerTextField).setPlaceholder("Type the name of deployment");

        // RowSelectableTable wraps each table model; the other methods cast getModel() back to
        // these model types.
        repoTable = new RowSelectableTable(new RepoTableModel());
        repoTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        repoTable.getColumnModel().getColumn(1).setPreferredWidth(70);
        repoTable.getColumnModel().getColumn(2).setPreferredWidth(70);
        repoTable.getColumnModel().getColumn(3).setPreferredWidth(3);

        controllerTable = new RowSelectableTable(new ControllerTableModel());
        controllerTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        controllerTable.getColumnModel().getColumn(1).setPreferredWidth(80);
        controllerTable.getColumnModel().getColumn(2).setPreferredWidth(3);

        containerTable = new RowSelectableTable(new ContainerTableModel());
        containerTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        containerTable.getColumnModel().getColumn(1).setPreferredWidth(3);

        howToDeployLink = new JXHyperlink();
        ((JXHyperlink) howToDeployLink).setText("How to deploy...");
        ((JXHyperlink) howToDeployLink).setURI(URI.create("http://toolkit.aliyun.com/eclipse/how-to-deploy-cloud"));

        howToRepoLink = new JXHyperlink();
        ((JXHyperlink) howToRepoLink).setText("Create a repository");
        ((JXHyperlink) howToRepoLink).setURI(URI.create("http://cr.console.aliyun.com"));

        howToK8sLink = new JXHyperlink();
        ((JXHyperlink) howToK8sLink).setText("Create a new Kubernetes deployment");
        ((JXHyperlink) howToK8sLink).setURI(URI.create("http://cs.console.aliyun.com"));

        // Each combo gets the getter that supplies its items' text, so the sentinels show their
        // set name or namespace.
        clusterComboBox = new CustomComboBox<>(Cluster::getName, 110);
        k8sNamespaceComboBox = new CustomComboBox<>(K8sNamespace::getName, 110);
        repoNamespaceComboBox = new CustomComboBox<>(AcrNamespace::getNamespace, 140);
        repoRegionComboBox = new CustomComboBox<>(RegionModel::getRegionName, 140);
    }

    /**
     * shutdown lets queued lookups finish but accepts no new tasks; any exception from it is
     * logged and does not stop disposal.
     */
    @Override
    protected void disposeEditor() {
        super.disposeEditor();
        try {
            executor.shutdown();
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    /**
     * Shows an error dialog through ExecutionUtils.invokeLater unless the message is exactly
     * NO_AKSK_MESSAGE.
     */
    private void popupError(String message) {
        if (!NO_AKSK_MESSAGE.equals(message)) {
            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, "Error"));
        }
    }

    /**
     * Builds three tabs: Image, with build fields and the repository search and table; Container,
     * with controller type, cluster and namespace search, controllers and containers; Advanced,
     * with the repository name and network addresses. Fields created in createUIComponents are
     * placed here, not created again.
     */
    private void setupUi() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.setMinimumSize(new Dimension(700, 400));
        tabAdvanced = new JTabbedPane();
        // The tab pane takes row 0 of the root grid; the spacer added to row 1 at the end pushes
        // it to the top.
        panel.add(tabAdvanced, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(200, 200), null));

        // "Image" tab
        java.awt.Container imagePanel = new JPanel();
        // Image tab rows from top to bottom: build title, build fields, repository title, search
        // bar, and table with paging.
        imagePanel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        tabAdvanced.addTab("Image", null, imagePanel, null);
        java.awt.Container buildPanel = new JPanel();
        buildPanel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        imagePanel.add(buildPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel contextLabel = new JLabel();
        contextLabel.setText("Context Directory");
        buildPanel.add(contextLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        contextTextfield = new JTextField();
        buildPanel.add(contextTextfield, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        contextButton = new JButton();
        contextButton.setText("Browse...");
        buildPanel.add(contextButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        dockerfileTextField = new JTextField();
        dockerfileTextField.setText("");
        buildPanel.add(dockerfileTextField, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        dockerfileButton = new JButton();
        dockerfileButton.setText("Browse...");
        buildPanel.add(dockerfileButton, new GridConstraints(1, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        JLabel dockerfileLabel = new JLabel();
        dockerfileLabel.setText("Dockerfile");
        buildPanel.add(dockerfileLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel versionLabel = new JLabel();
        versionLabel.setText("Version:");
        buildPanel.add(versionLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        versionTextField = new JTextField();
        buildPanel.add(versionTextField, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        java.awt.Container buildTitlePanel = new JPanel();
        buildTitlePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        imagePanel.add(buildTitlePanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel buildImageLabel = new JLabel();
        buildImageLabel.setText("Build Image");
        buildTitlePanel.add(buildImageLabel, new GridConstraints(0, 0, 1, 1, 0, 1, 4, 0, null, null, null));
        howToDeployLink.setText("How to deploy...");
        buildTitlePanel.add(howToDeployLink, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        java.awt.Container repoSearchPanel = new JPanel();
        // Search bar order: region combo, namespace combo, name filter field, Search button.
        repoSearchPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        imagePanel.add(repoSearchPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        repoSearchPanel.add(repoRegionComboBox, new GridConstraints(0, 0, 1, 1, 0, 1, 0, 0, null, null, null));
        repoSearchPanel.add(repoNamespaceComboBox, new GridConstraints(0, 1, 1, 1, 0, 1, 2, 0, null, null, null));
        repoNameTextField.setText("");
        repoSearchPanel.add(repoNameTextField,
                new GridConstraints(0, 2, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        repoNamespaceButton = new JButton();
        repoNamespaceButton.setText("Search");
        repoSearchPanel.add(repoNamespaceButton, new GridConstraints(0, 3, 1, 1, 0, 1, 3, 0, null, null, null));
        java.awt.Container repoTablePanel = new JPanel();
        repoTablePanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        imagePanel.add(repoTablePanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JScrollPane repoScrollPane = new JScrollPane();
        repoTablePanel.add(repoScrollPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 60), null, null));
        repoScrollPane.setViewportView(repoTable);
        java.awt.Container repoPagingPanel = new JPanel();
        // FlowLayout alignment 2 is FlowLayout.RIGHT, so the paging arrows sit at the right edge
        // with no gaps.
        repoPagingPanel.setLayout(new FlowLayout(2, 0, 0));
        repoTablePanel.add(repoPagingPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        repoLastButton = new JButton();
        repoLastButton.setBorderPainted(false);
        // The arrow icons are loaded from classpath resources bundled with the plugin.
        repoLastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        repoLastButton.setLabel("");
        repoLastButton.setPreferredSize(new Dimension(30, 30));
        repoLastButton.setText("");
        repoPagingPanel.add(repoLastButton);
        repoNextButton = new JButton();
        repoNextButton.setBorderPainted(false);
        repoNextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        repoNextButton.setLabel("");
        repoNextButton.setPreferredSize(new Dimension(30, 30));
        repoNextButton.setText("");
        repoPagingPanel.add(repoNextButton);
        java.awt.Container repoTitlePanel = new JPanel();
        repoTitlePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        imagePanel.add(repoTitlePanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel repositoriesLabel = new JLabel();
        repositoriesLabel.setText("Image  Repositories");
        repoTitlePanel.add(repositoriesLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        howToRepoLink.setText("Create a repository");
        repoTitlePanel.add(howToRepoLink, new GridConstraints(0, 1, 1, 1, 4, 0, 3, 0, null, null, null));

        // "Container" tab
        java.awt.Container containerTabPanel = new JPanel();
        // Container tab rows: controller type radios, controller title, controller search with
        // table and paging, container label, and container table.
        containerTabPanel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        tabAdvanced.addTab("Container", null, containerTabPanel, null);
        java.awt.Container controllerPanel = new JPanel();
        controllerPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        containerTabPanel.add(controllerPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        java.awt.Container controllerSearchPanel = new JPanel();
        controllerSearchPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        controllerPanel.add(controllerSearchPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel clusterLabel = new JLabel();
        clusterLabel.setText("Cluster");
        controllerSearchPanel.add(clusterLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        controllerSearchPanel.add(clusterComboBox, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        JLabel namespaceLabel = new JLabel();
        namespaceLabel.setText("Namespace");
        controllerSearchPanel.add(namespaceLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
        controllerSearchPanel.add(k8sNamespaceComboBox, new GridConstraints(0, 3, 1, 1, 8, 1, 2, 0, null, null, null));
        controllerSearchPanel.add(controllerTextField,
                new GridConstraints(0, 4, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        controllerButton = new JButton();
        controllerButton.setText("Search");
        controllerSearchPanel.add(controllerButton, new GridConstraints(0, 5, 1, 1, 0, 1, 3, 0, null, null, null));
        JScrollPane controllerScrollPane = new JScrollPane();
        // The controller table spans all six columns of the search row, under the cluster,
        // namespace and filter widgets.
        controllerSearchPanel.add(controllerScrollPane, new GridConstraints(1, 0, 1, 6, 0, 3, 7, 7, new Dimension(-1, 100), null, null));
        controllerScrollPane.setViewportView(controllerTable);
        java.awt.Container controllerPagingPanel = new JPanel();
        controllerPagingPanel.setLayout(new FlowLayout(2, 0, 0));
        controllerPanel.add(controllerPagingPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        controllerLastButton = new JButton();
        controllerLastButton.setBorderPainted(false);
        controllerLastButton.setHorizontalAlignment(0);
        controllerLastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        controllerLastButton.setInheritsPopupMenu(false);
        controllerLastButton.setPreferredSize(new Dimension(30, 30));
        controllerLastButton.setText("");
        controllerPagingPanel.add(controllerLastButton);
        controllerNextButton = new JButton();
        controllerNextButton.setBorderPainted(false);
        controllerNextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        controllerNextButton.setLabel("");
        controllerNextButton.setPreferredSize(new Dimension(30, 30));
        controllerNextButton.setText("");
        controllerPagingPanel.add(controllerNextButton);
        JLabel containerLabel = new JLabel();
        containerLabel.setText("Container");
        containerTabPanel.add(containerLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        java.awt.Container containerTablePanel = new JPanel();
        containerTablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        containerTabPanel.add(containerTablePanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JScrollPane containerScrollPane = new JScrollPane();
        containerTablePanel.add(containerScrollPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 100), null, null));
        containerScrollPane.setViewportView(containerTable);
        java.awt.Container controllerTitlePanel = new JPanel();
        controllerTitlePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        containerTabPanel.add(controllerTitlePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        howToK8sLink.setText("Create a Kubernetes deployment");
        controllerTitlePanel.add(howToK8sLink, new GridConstraints(0, 1, 1, 1, 4, 0, 0, 0, null, null, null));
        JLabel controllerLabel = new JLabel();
        controllerLabel.setText("Controller");
        controllerTitlePanel.add(controllerLabel, new GridConstraints(0, 0, 1, 1, 0, 1, 7, 0, null, null, null));
        java.awt.Container controllerTypePanel = new JPanel();
        controllerTypePanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 10, 0), -1, -1, false, false));
        containerTabPanel.add(controllerTypePanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel controllerTypeLabel = new JLabel();
        controllerTypeLabel.setText("Controller Type");
        controllerTypePanel.add(controllerTypeLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        controllerTypePanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));
        deploymentRadioButton = new JRadioButton();
        deploymentRadioButton.setText("Deployment");
        controllerTypePanel.add(deploymentRadioButton, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        statefulSetRadioButton = new JRadioButton();
        statefulSetRadioButton.setText("StatefulSet");
        controllerTypePanel.add(statefulSetRadioButton, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));

        // "Advanced" tab
        java.awt.Container advancedPanel = new JPanel();
        // The Advanced tab uses GridBagLayout; an anchor of 17 is GridBagConstraints.WEST and a
        // fill of 1 is BOTH.
        advancedPanel.setLayout(new GridBagLayout());
        tabAdvanced.addTab("Advanced", null, advancedPanel, null);
        java.awt.Container repositoryPanel = new JPanel();
        repositoryPanel.setLayout(new GridBagLayout());
        GridBagConstraints repositoryPanelConstraints = new GridBagConstraints();
        repositoryPanelConstraints.gridx = 0;
        repositoryPanelConstraints.gridy = 0;
        repositoryPanelConstraints.weightx = 1.0;
        repositoryPanelConstraints.weighty = 1.0;
        repositoryPanelConstraints.fill = 1;
        advancedPanel.add(repositoryPanel, repositoryPanelConstraints);
        labelRepositoiesName = new JLabel();
        labelRepositoiesName.setText("Repositories name");
        // A value of 1 here is SwingConstants.TOP, which keeps the label text at the top of its
        // cell.
        labelRepositoiesName.setVerticalAlignment(1);
        labelRepositoiesName.setVerticalTextPosition(1);
        GridBagConstraints nameLabelConstraints = new GridBagConstraints();
        nameLabelConstraints.gridx = 0;
        nameLabelConstraints.gridy = 0;
        nameLabelConstraints.anchor = 17;
        repositoryPanel.add(labelRepositoiesName, nameLabelConstraints);
        repositoriesAddressLabel = new JLabel();
        repositoriesAddressLabel.setText("Repositories address");
        GridBagConstraints addressLabelConstraints = new GridBagConstraints();
        addressLabelConstraints.gridx = 0;
        addressLabelConstraints.gridy = 1;
        addressLabelConstraints.weighty = 1.0;
        addressLabelConstraints.anchor = 17;
        repositoryPanel.add(repositoriesAddressLabel, addressLabelConstraints);
        radioInternet = new JRadioButton();
        radioInternet.setSelected(true);
        radioInternet.setText("Internet");
        GridBagConstraints internetConstraints = new GridBagConstraints();
        internetConstraints.gridx = 1;
        internetConstraints.gridy = 2;
        internetConstraints.weighty = 1.0;
        internetConstraints.anchor = 17;
        repositoryPanel.add(radioInternet, internetConstraints);
        // The panel at row 5 has the largest weights, so it takes the spare space and keeps the
        // rows above together.
        java.awt.Container spacerPanel = new JPanel();
        spacerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        GridBagConstraints spacerPanelConstraints = new GridBagConstraints();
        spacerPanelConstraints.gridx = 0;
        spacerPanelConstraints.gridy = 5;
        spacerPanelConstraints.gridwidth = 8;
        spacerPanelConstraints.weightx = 8.0;
        spacerPanelConstraints.weighty = 8.0;
        spacerPanelConstraints.fill = 1;
        repositoryPanel.add(spacerPanel, spacerPanelConstraints);
        spacerPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        radioVPCNetwork = new JRadioButton();
        radioVPCNetwork.setText("VPC Network");
        GridBagConstraints vpcConstraints = new GridBagConstraints();
        vpcConstraints.gridx = 1;
        vpcConstraints.gridy = 3;
        vpcConstraints.gridwidth = 2;
        vpcConstraints.weighty = 1.0;
        vpcConstraints.anchor = 17;
        repositoryPanel.add(radioVPCNetwork, vpcConstraints);
        radioClassicNetwork = new JRadioButton();
        radioClassicNetwork.setText("Classic Network");
        GridBagConstraints classicConstraints = new GridBagConstraints();
        classicConstraints.gridx = 1;
        classicConstraints.gridy = 4;
        classicConstraints.weighty = 1.0;
        classicConstraints.anchor = 17;
        repositoryPanel.add(radioClassicNetwork, classicConstraints);
        labelVPC = new JLabel();
        labelVPC.setText("Label");
        GridBagConstraints vpcLabelConstraints = new GridBagConstraints();
        vpcLabelConstraints.gridx = 3;
        vpcLabelConstraints.gridy = 3;
        vpcLabelConstraints.weightx = 1.0;
        vpcLabelConstraints.anchor = 17;
        vpcLabelConstraints.insets = new Insets(0, 10, 0, 0);
        repositoryPanel.add(labelVPC, vpcLabelConstraints);
        labelClassic = new JLabel();
        labelClassic.setText("Label");
        GridBagConstraints classicLabelConstraints = new GridBagConstraints();
        classicLabelConstraints.gridx = 3;
        classicLabelConstraints.gridy = 4;
        classicLabelConstraints.weightx = 1.0;
        classicLabelConstraints.anchor = 17;
        classicLabelConstraints.insets = new Insets(0, 10, 0, 0);
        repositoryPanel.add(labelClassic, classicLabelConstraints);
        // The three address labels sit in column 3 beside their radios in rows 2 to 4, with a
        // 10-pixel left inset.
        labelInternet = new JLabel();
        labelInternet.setText("Label");
        GridBagConstraints internetLabelConstraints = new GridBagConstraints();
        internetLabelConstraints.gridx = 3;
        internetLabelConstraints.gridy = 2;
        internetLabelConstraints.weightx = 1.0;
        internetLabelConstraints.anchor = 17;
        internetLabelConstraints.insets = new Insets(0, 10, 0, 0);
        repositoryPanel.add(labelInternet, internetLabelConstraints);
        // The field is read-only but stays enabled, so the repository name can still be selected
        // and copied.
        textRepositories = new JTextField();
        textRepositories.setColumns(4);
        textRepositories.setEditable(false);
        textRepositories.setEnabled(true);
        GridBagConstraints repositoriesTextConstraints = new GridBagConstraints();
        repositoriesTextConstraints.gridx = 1;
        repositoriesTextConstraints.gridy = 0;
        repositoriesTextConstraints.gridwidth = 12;
        repositoriesTextConstraints.weightx = 1.0;
        repositoriesTextConstraints.weighty = 1.0;
        repositoriesTextConstraints.anchor = 17;
        // A fill of 2 is GridBagConstraints.HORIZONTAL, so the field stretches across its twelve
        // columns.
        repositoriesTextConstraints.fill = 2;
        repositoryPanel.add(textRepositories, repositoriesTextConstraints);

        panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        // The button groups make each set of radios mutually exclusive; saveToModel and
        // resetEditorFrom rely on one selection per group.
        ButtonGroup controllerTypeGroup = new ButtonGroup();
        controllerTypeGroup.add(deploymentRadioButton);
        controllerTypeGroup.add(statefulSetRadioButton);
        ButtonGroup networkGroup = new ButtonGroup();
        networkGroup.add(radioInternet);
        networkGroup.add(radioVPCNetwork);
        networkGroup.add(radioClassicNetwork);
    }

    /**
     * Returns the same root panel as createEditor.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
