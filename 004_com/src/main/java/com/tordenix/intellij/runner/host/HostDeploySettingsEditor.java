/*
 * Provides the settings editor for a host deploy run configuration. It builds a Swing form and
 * fills it from the configuration's UploadDeployModel in resetEditorFrom, where it also turns
 * stored host IDs into Host objects. applyEditorTo checks the form and writes it back into the
 * model. The chosen hosts live in selectedHostsProp, a mutable list that the add and remove
 * buttons change in place. Each change then calls set on that same list, so the listeners redraw
 * the table. The constructor must build the form before any other call, and listeners are attached
 * only on the first reset.
 */
package com.tordenix.intellij.runner.host;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.CommandWrapper;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.runner.BeforeTaskHelper;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.DeployAdvancedWrapper;
import com.tordenix.intellij.ui.SelectCommandDialog;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.selectable.MultiSelectHostDialog;
import com.tordenix.intellij.ui.component.selectable.SelectableLabel;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.StatusText;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

/**
 * Binds the form's widgets to a HostRunConfiguration's deploy model, with the build-type choice,
 * target hosts, directory and commands all kept in the model's fields.
 */
public class HostDeploySettingsEditor extends
    AbstractAddMavenSettingsEditor<HostRunConfiguration> {
    /**
     * Written into the model on every reset and apply, and passed to SelectCommandDialog so it can
     * offer commands for host machines.
     */
    private static final MachineType TYPE = MachineType.HOST;
    /**
     * Reset can run many times on one editor, so this flag keeps addListeners to a single run.
     * Without it each reset would stack duplicate listeners, and one click on "+" would open the
     * host dialog once per earlier reset.
     */
    private boolean listenersAdded = false;
    /**
     * Holds the working host list, shared with advancedWrapper. Mutations happen in place on the
     * held list and are then announced with set(get()), which fires the listeners.
     */
    private ObjectProp<List<Host>> selectedHostsProp;
    /**
     * Host under the table's current row selection, or null when no row is selected; it drives the
     * remove button's enabled state.
     */
    private ObjectProp<Host> clickedHostProp;

    /**
     * Returns the model stored on the configuration, not the widgets' current values, so edits not
     * yet applied are not visible through it.
     */
    public UploadDeployModel getModel() {
        return configuration.getDeployModel();
    }

    private HostRunConfiguration configuration;
    private JPanel panel;
    private JRadioButton mavenBuildRadioButton;
    private JRadioButton uploadFileRadioButton;
    private JTextField locationTextField;
    private JTextField afterDeployCommand;
    private JButton selectCommandButton;
    private JButton learnSampleButton;
    private JTextField fileTextField;
    private JButton browseButton;
    private JPanel uploadFilePanel;
    private JTabbedPane tabPane;
    private JRadioButton gradleBuildRadioButton;
    private JTable selectedTable;
    private JButton addHostButton;
    private JButton removeHostButton;
    private DeployAdvancedWrapper advancedWrapper;
    /**
     * Previous build type. The radio item listeners pass it as the old type to BeforeTaskHelper
     * before replacing it.
     */
    private BuildType lastSelectedBuildType;
    /**
     * Before-run tasks keyed by build type, handed to BeforeTaskHelper on each build-type switch
     * together with the old and new types.
     */
    private Map<BuildType, List<BeforeRunTask<?>>> cachedTasks;

    /**
     * Builds all widgets first so that every field is non-null. The widgets stay empty until
     * resetEditorFrom copies the model into them.
     */
    public HostDeploySettingsEditor(final HostRunConfiguration runConfiguration) {
        super();
        this.$$$setupUI$$$();
        selectedHostsProp = new ObjectProp<>(new ArrayList<>());
        clickedHostProp = new ObjectProp<>();
        this.cachedTasks = new HashMap<>();
        this.configuration = runConfiguration;
    }

    @Override
    protected void resetEditorFrom(@NotNull final HostRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        // The model is marked as a host deploy and migrated before any of its fields are read, so
        // the reads below see migrated values.
        UploadDeployModel model = configuration.getDeployModel();
        model.setType(TYPE);
        model.migrateIfNeeded();
        // The form starts with only the Deployment tab, so this adds the Advanced tab once; later
        // resets see two tabs and skip it, which keeps index 1 the Advanced tab.
        if (tabPane.getTabCount() == 1) {
            tabPane.add("Advanced", advancedWrapper.getPanel());
        }
        tabPane.setSelectedIndex(model.getDefaultTabIdx());
        Project project = configuration.getProject();
        // Each build radio is offered only when both its IDE plugin is enabled and the project is
        // of that build type.
        boolean isMaven = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")
            && MavenProjectUtils.isMavenProject(project);
        boolean isGradle = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle")
            && GradleProjectUtils.isGradleProject(project);
        // Buttons are only ever disabled here, never re-enabled, so a disabled button stays
        // disabled for the life of this editor.
        if (!isMaven) {
            mavenBuildRadioButton.setEnabled(false);
        }
        if (!isGradle) {
            gradleBuildRadioButton.setEnabled(false);
        }
        // Picks the radio from the stored upload type, where null means "no preference". Example:
        // stored MAVEN with Maven unavailable but Gradle available fails both tests (MAVEN is
        // neither GRADLE nor null) and falls to Upload File. setSelected fires item listeners but
        // not action listeners, which is why the file panel is toggled by hand.
        if (isMaven &&
                (model.getUploadType() == BuildType.MAVEN || model.getUploadType() == null)) {
            mavenBuildRadioButton.setSelected(true);
            radioButtonSelected(false);
            lastSelectedBuildType = BuildType.MAVEN;
        } else if (isGradle &&
                (model.getUploadType() == BuildType.GRADLE || model.getUploadType() == null)) {
            gradleBuildRadioButton.setSelected(true);
            lastSelectedBuildType = BuildType.GRADLE;
            radioButtonSelected(false);
        } else {
            uploadFileRadioButton.setSelected(true);
            radioButtonSelected(true);
            lastSelectedBuildType = BuildType.FILE;
        }
        // Each text field is overwritten only when the stored value is non-blank, so a blank value
        // leaves whatever the widget already shows.
        if (!StringUtils.isBlank(model.getBeforeCommand())) {
            advancedWrapper.getAdvancedBeforeCommand().setText(model.getBeforeCommand());
        }
        if (!StringUtils.isBlank(model.getAfterCommand())) {
            afterDeployCommand.setText(model.getAfterCommand());
        }
        if (!StringUtils.isBlank(model.getLocation())) {
            locationTextField.setText(model.getLocation());
        }
        if (!StringUtils.isBlank(model.getPathOrUrl())) {
            fileTextField.setText(model.getPathOrUrl());
        }
        if (!StringUtils.isBlank(model.getTerminalCommand())) {
            advancedWrapper.getAdvancedTextArea().setText(model.getTerminalCommand());
        }
        advancedWrapper.getOpenTerminalCheckBox().setSelected(model.isAutoOpen());
        // On the first reset the radio selections above run before any item listener exists, so no
        // before-run task switch happens at first load. Later resets do trigger it whenever the
        // selected button changes.
        if (!listenersAdded) {
            addListeners();
            listenersAdded = true;
        }
        // Listeners are already attached at this point, so this set also refreshes the table. IDs
        // whose host lookup returns null are dropped silently, and the next apply saves only the
        // surviving IDs. An SQLException is rethrown unchecked and aborts the reset.
        HostService hostService = ServiceManager.getService(PersistService.class).getHostService();
        selectedHostsProp.set(model.getHostIds().stream()
                .map(s -> {
                    try {
                        return (hostService.queryHostById(s));
                    } catch (SQLException throwables) {
                        throw new RuntimeException(throwables);
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList()))
        ;
    }

    @Override
    protected void applyEditorTo(@NotNull final HostRunConfiguration configuration) throws ConfigurationException {
        if (uploadFileRadioButton.isSelected() && StringUtils.isBlank(fileTextField.getText())) {
            throw new ConfigurationException("File is not selected");
        }
        List<Host> selected = selectedHostsProp.get();
        if (selected.isEmpty()) {
            throw new ConfigurationException("Host is not added");
        }
        if (selected.size() > 10) {
            throw new ConfigurationException("can't select more than 10 hosts");
        }
        if (StringUtils.isBlank(locationTextField.getText())) {
            throw new ConfigurationException("Location is empty");
        }
        // Every selected host must carry a profile; the message names the first host that lacks
        // one.
        for (Host host : selected) {
            Profile profile = host.getProfile();
            if (profile == null) {
                throw new ConfigurationException(
                    "The host " + host.getAddress() + " doesn't have a profile");
            }
        }
        UploadDeployModel model = configuration.getDeployModel();
        // Host IDs are saved in the table's order, which is the order in which hosts were added.
        model.setHostIds(selected.stream().map(Host::getId).collect(Collectors.toList()));
        model.setBeforeCommand(advancedWrapper.getAdvancedBeforeCommand().getText());
        model.setAfterCommand(afterDeployCommand.getText());
        model.setType(TYPE);
        model.setLocation(locationTextField.getText());
        // Maven resolution is delegated with the whole configuration. Gradle stores the project's
        // build directory. Upload File stores the text field verbatim, which may be a comma-joined
        // list from Browse.
        if (mavenBuildRadioButton.isSelected()) {
            MavenProjectUtils.whenMavenRadioButtonSelected(configuration, model);
        } else if (gradleBuildRadioButton.isSelected()) {
            final String buildDir = GradleProjectUtils.getBuildDir(configuration.getProject());

            model.setPathOrUrl(buildDir);
            model.setUploadType(BuildType.GRADLE);
        } else { // uploadFileRadioButton is selected
            model.setPathOrUrl(fileTextField.getText());
            model.setUploadType(BuildType.FILE);
        }
        // Relies on reset having added the Advanced tab at index 1. The terminal command and
        // auto-open are saved only when that tab is enabled and the command is non-blank;
        // otherwise both are cleared, even if the checkbox is ticked.
        if (this.tabPane.isEnabledAt(1) && !StringUtils.isBlank(advancedWrapper.getAdvancedTextArea().getText())) {
            model.setTerminalCommand(advancedWrapper.getAdvancedTextArea().getText());
            model.setAutoOpen(advancedWrapper.getOpenTerminalCheckBox().isSelected());
        } else {
            model.setTerminalCommand(null);
            model.setAutoOpen(false);
        }
    }

    /**
     * Wires the host table, the buttons and the radios to the shared props. It runs exactly once,
     * guarded by listenersAdded.
     */
    private void addListeners() {
        advancedWrapper.setHostProps(selectedHostsProp);
        selectedTable.getSelectionModel().addListSelectionListener(e -> {
            // Intermediate events fired while the selection is still changing are ignored, so the
            // clicked host updates once per settled change.
            if (e.getValueIsAdjusting()) {
                return;
            }
            // A row of -1 means no selection; it clears the clicked host, which disables the
            // remove button.
            if (selectedTable.getSelectedRow() < 0) {
                clickedHostProp.set(null);
            } else {
                clickedHostProp.set(((CustomCellTable<Host>) selectedTable).getData().get(selectedTable.getSelectedRow()));
            }
        });
        // Merges the dialog's picks into the list and skips hosts already present, using equals
        // via contains. Example: current [A, B] plus picked [B, C] gives [A, B, C]. Cancelling
        // leaves the list untouched.
        addHostButton.addActionListener(e -> {
            MultiSelectHostDialog selectHostDialog = new MultiSelectHostDialog(ProjectUtil.guessCurrentProject(panel));
            boolean ok = selectHostDialog.showAndGet();
            if (!ok) {
                return;
            }
            List<Host> newSelected = selectHostDialog.getSelectedHosts();
            for (Host newHost : newSelected) {
                if (!selectedHostsProp.get().contains(newHost)) {
                    selectedHostsProp.get().add(newHost);
                }
            }
            selectedHostsProp.set(selectedHostsProp.get());
        });
        // Pushes the list into the custom table and asks it to redraw. This is the only path by
        // which the table's rows change.
        selectedHostsProp.addListener(selected -> {
            ((CustomCellTable<Host>) selectedTable).setData(selected);
            ((CustomCellTable<Host>) selectedTable).dataUpdated();
        })
        ;
        clickedHostProp.addListener(clicked -> removeHostButton.setEnabled(clicked != null));
        // The button is enabled only while clickedHostProp is non-null, so this removes exactly
        // the highlighted host and then re-announces the list.
        removeHostButton.addActionListener(e -> {
            selectedHostsProp.get().remove(clickedHostProp.get());
            selectedHostsProp.set(selectedHostsProp.get());
        });
        // Action listeners fire only on user clicks. They show the file panel for Upload File and
        // hide it for both build types.
        mavenBuildRadioButton.addActionListener(e -> {
            radioButtonSelected(false);
        });
        uploadFileRadioButton.addActionListener(e -> {
            radioButtonSelected(true);
        });
        gradleBuildRadioButton.addActionListener(e -> {
            radioButtonSelected(false);
        });
        // Item listeners react only to SELECTED, which also fires on programmatic setSelected in
        // later resets. The helper needs the old type, so lastSelectedBuildType is updated only
        // after the call.
        mavenBuildRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.MAVEN, cachedTasks, panel);
                lastSelectedBuildType = BuildType.MAVEN;
            }
        });
        uploadFileRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.FILE, cachedTasks, panel);

                lastSelectedBuildType = BuildType.FILE;
            }
        });
        gradleBuildRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.GRADLE, cachedTasks, panel);
                lastSelectedBuildType = BuildType.GRADLE;
            }
        });

        // An empty choice keeps the current text. Several picks are joined with commas into one
        // string, which apply saves as the path.
        browseButton.addActionListener(e -> {
            List<String> files = FileChooseUtils.chooseMultiFileAndFolder(ProjectUtil.guessCurrentProject(panel));
            if (files.isEmpty()) {
                return;
            }
            fileTextField.setText(String.join(",", files));
        });
        // The dialog opens preloaded with the current command. On OK, a missing selection or the
        // "(None)" entry clears the field; otherwise the entry's toString becomes the command. The
        // field is not editable, so this dialog and reset are its only inputs.
        selectCommandButton.addActionListener(e -> {
            SelectCommandDialog selectCommandDialog = new SelectCommandDialog(TYPE, afterDeployCommand.getText(),
                ProjectUtil.guessCurrentProject(panel));
            selectCommandDialog.show();
            if (selectCommandDialog.isOK()) {
                CommandWrapper wrapper = selectCommandDialog.getCommandList().getSelectedValue();
                afterDeployCommand.setText(wrapper == null || wrapper.toString().equals("(None)")
                    ? null : wrapper.toString());
            }
        });
    }

    /**
     * The file picker row is visible only for the upload-file choice.
     */
    private void radioButtonSelected(boolean fileSelected) {
        uploadFilePanel.setVisible(fileSelected);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return panel;
    }

    /**
     * Creates the custom widgets that the layout method places. The hyperlink's clicked colour is
     * set to its unclicked colour so it looks the same after a click.
     */
    private void createUIComponents() {
        learnSampleButton = new JXHyperlink();
        learnSampleButton.setText("Learn Sample");
        ((JXHyperlink) learnSampleButton).setURI(URI
            .create("https://help.example/articles/665693"));
        ((JXHyperlink) learnSampleButton)
            .setClickedColor(((JXHyperlink) learnSampleButton).getUnclickedColor());
        locationTextField = new PlaceholderTextField();
        ((PlaceholderTextField) locationTextField)
                .setPlaceholder("远程服务器的部署目录, e.g. /home/admin/tomcat/webapps");
        advancedWrapper = new DeployAdvancedWrapper();
        // Two columns, IP and Tag. A host without a tag shows an empty label instead of failing on
        // a null tag.
        selectedTable = new CustomCellTable<Host>(Collections.emptyList(),
                Arrays.asList("IP", "Tag"),
                host -> new SelectableLabel(host.getAddress()),
                host -> {
                    String tag = "";
                    if (host.getTag() != null) {
                        tag = host.getTag().getName();
                    }
                    return new SelectableLabel(tag);
                }) {
            @NotNull
            @Override
            public StatusText getEmptyText() {
                StatusText statusText = super.getEmptyText();
                String tips = "press \"+\" to add host";
                if (!tips.equals(statusText.getText())){
                    statusText.setText(tips);
                }
                return statusText;
            }
        };
        ((CustomCellTable<Host>) selectedTable).setSelectTester(h -> true);
        // Single selection keeps the row-to-host mapping in clickedHostProp unambiguous.
        selectedTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    // Builds the form layout; the custom components come from createUIComponents().
    private void $$$setupUI$$$() {
        // Must run first, because the layout below adds locationTextField, advancedWrapper's table
        // field and learnSampleButton, which would otherwise still be null.
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabPane = new JTabbedPane();
        panel.add(tabPane, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(200, 200), null));
        JPanel deploymentPanel = new JPanel();
        // Six grid rows, filled in this order: build type 0, upload file 1, target host label 2,
        // host table 3, target fields 4, bottom spacer 5. Rows 3 and 4 are added out of order in
        // the code.
        deploymentPanel.setLayout(new GridLayoutManager(6, 1, new Insets(5, 0, 0, 0), -1, -1, false, false));
        tabPane.addTab("Deployment", null, deploymentPanel, null);
        JPanel buildTypePanel = new JPanel();
        buildTypePanel.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 10), -1, -1, false, false));
        deploymentPanel.add(buildTypePanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel buildTypeLabel = new JLabel();
        buildTypeLabel.setText("File:");
        buildTypePanel.add(buildTypeLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        mavenBuildRadioButton = new JRadioButton();
        mavenBuildRadioButton.setText("Maven Build");
        buildTypePanel.add(mavenBuildRadioButton, new GridConstraints(0, 1, 1, 1, 8, 0, 1, 0, null, null, null));
        uploadFileRadioButton = new JRadioButton();
        uploadFileRadioButton.setText("Upload File");
        buildTypePanel.add(uploadFileRadioButton, new GridConstraints(0, 2, 1, 1, 8, 0, 1, 0, null, null, null));
        // The spacer takes column 4 and Gradle column 3, so the on-screen order is Maven, Upload
        // File, Gradle, then free space.
        buildTypePanel.add(new Spacer(), new GridConstraints(0, 4, 1, 1, 0, 1, 6, 1, null, null, null));
        gradleBuildRadioButton = new JRadioButton();
        gradleBuildRadioButton.setText("Gradle Build");
        buildTypePanel.add(gradleBuildRadioButton, new GridConstraints(0, 3, 1, 1, 8, 0, 3, 0, null, null, null));
        uploadFilePanel = new JPanel();
        uploadFilePanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        deploymentPanel.add(uploadFilePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel fileLabel = new JLabel();
        fileLabel.setText("File:");
        uploadFilePanel.add(fileLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        fileTextField = new JTextField();
        uploadFilePanel.add(fileTextField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse");
        uploadFilePanel.add(browseButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        JPanel targetHostLabelPanel = new JPanel();
        targetHostLabelPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 10), -1, -1, false, false));
        deploymentPanel.add(targetHostLabelPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel targetHostLabel = new JLabel();
        targetHostLabel.setText("Target Host");
        targetHostLabelPanel.add(targetHostLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JPanel targetPanel = new JPanel();
        targetPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        deploymentPanel.add(targetPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel targetDirectoryLabel = new JLabel();
        targetDirectoryLabel.setText("Target Directory:");
        targetPanel.add(targetDirectoryLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        targetPanel.add(locationTextField,
                new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel afterDeployLabel = new JLabel();
        afterDeployLabel.setText("After deploy:");
        targetPanel.add(afterDeployLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JPanel afterDeployPanel = new JPanel();
        afterDeployPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        targetPanel.add(afterDeployPanel, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        afterDeployCommand = new JTextField();
        afterDeployCommand.setEditable(false);
        afterDeployCommand.setText("");
        afterDeployPanel.add(afterDeployCommand, new GridConstraints(0, 0, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        selectCommandButton = new JButton();
        selectCommandButton.setText("Select Command");
        afterDeployPanel.add(selectCommandButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        JPanel learnSamplePanel = new JPanel();
        learnSamplePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        targetPanel.add(learnSamplePanel, new GridConstraints(2, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        learnSamplePanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        learnSampleButton.setText("Learn Sample");
        learnSamplePanel.add(learnSampleButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        deploymentPanel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        JPanel hostsPanel = new JPanel();
        hostsPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        deploymentPanel.add(hostsPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JScrollPane hostsScrollPane = new JScrollPane();
        hostsPanel.add(hostsScrollPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 100), null, null));
        hostsScrollPane.setViewportView(selectedTable);
        JPanel hostButtonsPanel = new JPanel();
        hostButtonsPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        hostsPanel.add(hostButtonsPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 1, 3, null, null, null));
        addHostButton = new JButton();
        addHostButton.setAlignmentY(0.0F);
        // Icons are loaded from the classpath; a missing resource gives a null URL, which the
        // ImageIcon constructor cannot take.
        addHostButton.setIcon(new ImageIcon(getClass().getResource("/icons/add.png")));
        addHostButton.setIconTextGap(0);
        addHostButton.setText("");
        hostButtonsPanel.add(addHostButton,
                new GridConstraints(0, 0, 1, 1, 0, 1, 1, 0, new Dimension(30, 30), new Dimension(30, 30),
                new Dimension(30, 30)));
        hostButtonsPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        removeHostButton = new JButton();
        removeHostButton.setAlignmentY(0.0F);
        // Starts disabled because no row is selected yet; the clickedHostProp listener enables it
        // later.
        removeHostButton.setEnabled(false);
        removeHostButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete.png")));
        removeHostButton.setText("");
        hostButtonsPanel.add(removeHostButton,
                new GridConstraints(1, 0, 1, 1, 0, 1, 1, 0, new Dimension(30, 30), new Dimension(30, 30),
                new Dimension(30, 30)));
        // Groups the three radios so that selecting one deselects the others. The item listeners
        // ignore the resulting DESELECTED events.
        ButtonGroup buildTypeGroup = new ButtonGroup();
        buildTypeGroup.add(mavenBuildRadioButton);
        buildTypeGroup.add(uploadFileRadioButton);
        buildTypeGroup.add(gradleBuildRadioButton);
    }

    /**
     * Returns the same root panel as createEditor.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
