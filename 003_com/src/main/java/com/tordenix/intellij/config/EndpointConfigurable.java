/*
 * Provides the IDE settings page that configures an EDAS endpoint and whether deployment logs are
 * sent to SLS. The constructor builds the Swing form and attaches listeners. It then loads the
 * saved SlsModel and the list of accounts into the widgets. Choosing a region or account loads the
 * SLS projects for that pair. Choosing a project loads that project's log stores. Four ObjectProp
 * fields track the current region, account, project and log store, and apply() checks them before
 * it writes the model back through SlsUtils and EndpointStore. An account_lock flag stops the
 * code's own combo box refills from starting SLS queries.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.commons.util.settings.GlobalConfigs;
import com.tordenix.commons.util.settings.PostmanSettings;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.model.sls.SlsProject;
import com.tordenix.intellij.service.AccountChangedObservable;
import com.tordenix.intellij.service.sls.SlsService;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.ui.component.PlaceHolderTextArea2;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Configurable page that binds the form's widgets to a working SlsModel, PostmanSettings and
 * EndpointModel; apply() persists them and reset() reloads them.
 */
public class EndpointConfigurable extends AbstractConfigurable {
    private static Logger logger = LogManager.getLogger(EndpointConfigurable.class);
    private JPanel rootPanel;
    private JTextField textEdasEndPoint;
    private JCheckBox globalEnableCheckBox;
    private JComboBox<AccountModel> accountComboBox;
    private JButton addAccountButton;
    private JComboBox<SlsProject> projectComboBox;
    private JComboBox<SlsLogStore> logStoreComboBox;
    private JButton aboutLink;
    private JTextArea customTextArea;
    private JCheckBox compileCheckBox;
    private JCheckBox deployCheckBox;
    private JComboBox<RegionModel> regionComboBox;
    private JComboBox<AccountModel> apiAccountComboBox;
    private EndpointModel endpointModel;
    /**
     * Set to true while the code refills or reselects the account combo box. While it is set, the
     * region and account listeners still update their ObjectProps but skip
     * regionOrAccountComboBoxSelected.
     */
    private boolean account_lock = false;
    private static final String TITLE = "Deployment";
    /**
     * Holds the eight widgets that the global checkbox enables or disables. The endpoint field,
     * the API account combo and the link are not in this list, so they stay enabled.
     */
    private final List<JComponent> editableComponents;
    /**
     * Mirrors the selected region combo item. The listeners keep it current, and apply() and the
     * SLS queries read it instead of the combo box.
     */
    private final ObjectProp<RegionModel> selectedRegion;
    private final ObjectProp<AccountModel> selectedAccount;
    private final ObjectProp<SlsProject> selectedProject;
    private final ObjectProp<SlsLogStore> selectedLogStore;
    /**
     * The observer registered in resetInUIThread; disposeUIResources unregisters whatever instance
     * this field holds at that time.
     */
    private AccountChangedObservable.Observer accountObserver;
    /**
     * Working copy of the SLS settings. It is loaded in resetInUIThread, edited only by apply(),
     * and read by the listeners to preselect the saved project and log store.
     */
    private SlsModel unsavedModel;
    /**
     * Loaded from StorageUtils during reset; only its profile name is used here, to preselect the
     * API account combo box.
     */
    private PostmanSettings unsavedPostman;


    /**
     * Wires up the page in a fixed order. The UI is built first so that every widget field is
     * assigned. Only then can editableComponents capture the widgets instead of nulls. Listeners
     * are attached before the reset so that the reset's programmatic selections flow into the
     * ObjectProps.
     */
    public EndpointConfigurable() {
        this.$$$setupUI$$$();
        this.selectedRegion = new ObjectProp<>();
        this.selectedAccount = new ObjectProp<>();
        this.selectedProject = new ObjectProp<>();
        this.selectedLogStore = new ObjectProp<>();
        // Arrays.asList stores the references that exist at this moment, so this line must run
        // after $$$setupUI$$$ has assigned the fields.
        this.editableComponents = Arrays.asList(this.accountComboBox, this.addAccountButton, this.projectComboBox, this.logStoreComboBox,
                this.customTextArea, this.compileCheckBox, this.deployCheckBox, this.regionComboBox);
        this.addListeners();
        this.resetInUIThread();
    }

    /**
     * Registers an account-change observer, loads the saved SlsModel, and pushes its values into
     * the widgets. The widget work is handed to ExecutionUtils.invokeLaterIfNeeded. It is called
     * from the constructor and again from reset().
     */
    private void resetInUIThread() {
        AccountChangedObservable accountChangedObservable = ServiceManager.getService(AccountChangedObservable.class);
        // When the set of accounts changes, both account combo boxes are rebuilt. Each box keeps
        // its previous selection if an equal account still exists. If none exists, the selection
        // stays wherever the refill left it.
        this.accountObserver = new AccountChangedObservable.Observer() {
            @Override
            public void accountChangedTo(@Nullable AccountModel newAccount) {
                ExecutionUtils.invokeLaterIfNeeded(() -> {
                    // The lock stops the refill's selection events from starting a project query
                    // for every account that passes through the combo box.
                    account_lock = true;
                    AccountModel oldSelected = (AccountModel) accountComboBox.getSelectedItem();
                    AccountModel oldApiSelected = (AccountModel) apiAccountComboBox.getSelectedItem();
                    accountComboBox.removeAllItems();
                    apiAccountComboBox.removeAllItems();
                    AccountUtils.getAllAccounts().forEach(a -> {
                        accountComboBox.addItem(a);
                        apiAccountComboBox.addItem(a);
                    });
                    // Restores the old selection by equals(). For example, with old selection B
                    // and new list [A, B, C], the first addItem selects A, and this stream then
                    // finds B and selects it.
                    IntStream.range(0, accountComboBox.getItemCount()).mapToObj(accountComboBox::getItemAt)
                            .filter(a -> a.equals(oldSelected)).findAny().ifPresent(accountComboBox::setSelectedItem);
                    IntStream.range(0, apiAccountComboBox.getItemCount()).mapToObj(apiAccountComboBox::getItemAt)
                            .filter(a -> a.equals(oldApiSelected)).findAny().ifPresent(apiAccountComboBox::setSelectedItem);
                    account_lock = false;
                });
            }
        };
        // The observer stays registered until disposeUIResources deletes it.
        accountChangedObservable.addObserver(this.accountObserver);
        // If no model has been saved yet, a fresh SlsModel is used, so later code can call its
        // getters without a null check.
        this.unsavedModel = SlsUtils.getSlsModel();
        if (this.unsavedModel == null) {
            this.unsavedModel = new SlsModel();
        }
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            // Locked while the account box is refilled and the saved account and region are
            // selected. As a result, these selections update selectedAccount and selectedRegion
            // but do not query SLS.
            this.account_lock = true;
            this.accountComboBox.removeAllItems();
            AccountUtils.getAllAccounts().forEach(this.accountComboBox::addItem);
            if (this.unsavedModel == null) {
                this.globalEnableCheckBox.setSelected(false);
            } else {
                this.globalEnableCheckBox.setSelected(this.unsavedModel.isEnabled());
                this.compileCheckBox.setSelected(this.unsavedModel.isCompileEnabled());
                this.deployCheckBox.setSelected(this.unsavedModel.isDeployEnabled());
                // Matches by profile name, not by equals(). For example, a saved profile name
                // "dev" with accounts [prod, dev] ends with dev selected. If no name matches, the
                // first account added stays selected.
                IntStream.range(0, this.accountComboBox.getItemCount()).mapToObj(this.accountComboBox::getItemAt)
                        .filter(a -> a.getProfileName().equals(this.unsavedModel.getSelectedProfileName())).findAny()
                        .ifPresent(this.accountComboBox::setSelectedItem);
                // The region combo box is already filled in createUIComponents, so the saved
                // region id can be looked up here. If no region id matches, the current selection
                // is kept.
                IntStream.range(0, this.regionComboBox.getItemCount()).mapToObj(this.regionComboBox::getItemAt)
                        .filter(r -> r.getRegionId().equals(this.unsavedModel.getSelectedRegionId())).findAny()
                        .ifPresent(this.regionComboBox::setSelectedItem);
                this.customTextArea.setText(this.unsavedModel.getCustomContent());
            }
            // Applies the saved enabled flag to the dependent widgets. This is the same rule the
            // checkbox listener applies when the user clicks it.
            if (this.globalEnableCheckBox.isSelected()) {
                this.editableComponents.forEach(c -> c.setEnabled(true));
            } else {
                this.editableComponents.forEach(c -> c.setEnabled(false));
            }
            // Unlocked before the API account box is filled. That box has no listener, so its
            // refill triggers nothing.
            this.account_lock = false;
            this.apiAccountComboBox.removeAllItems();
            AccountUtils.getAllAccounts().forEach(this.apiAccountComboBox::addItem);
            // The saved profile name is compared with each API account's profile name. If none
            // matches, the box keeps its default first item.
            this.unsavedPostman = StorageUtils.getValue(GlobalConfigs.PostmanSettings);
            IntStream.range(0, this.apiAccountComboBox.getItemCount()).mapToObj(this.apiAccountComboBox::getItemAt)
                    .filter(a -> a.getProfileName().equals(this.unsavedPostman.getProfileName())).findAny()
                    .ifPresent(this.apiAccountComboBox::setSelectedItem);
        });
    }

    /**
     * Releases the page and unregisters the account observer so that account changes no longer
     * touch these widgets.
     */
    @Override
    public void disposeUIResources() {
        super.disposeUIResources();
        ServiceManager.getService(AccountChangedObservable.class).deleteObserver(this.accountObserver);
    }

    /**
     * Installs the cascade: a change of region or account loads projects, a change of project
     * loads log stores, and a change of log store records the choice. Each listener first copies
     * the new selection into its ObjectProp.
     */
    private void addListeners() {
        // Enables or disables every widget in editableComponents together, based on the checkbox
        // state.
        this.globalEnableCheckBox.addActionListener(e -> {
            if (this.globalEnableCheckBox.isSelected()) {
                editableComponents.forEach(c -> c.setEnabled(true));
            } else {
                editableComponents.forEach(c -> c.setEnabled(false));
            }
        });
        // The ObjectProp is updated even while account_lock is set; only the SLS query is
        // suppressed.
        this.regionComboBox.addActionListener(e -> {
            selectedRegion.set((RegionModel) this.regionComboBox.getSelectedItem());
            if (!account_lock) {
                regionOrAccountComboBoxSelected();
            }
        });
        this.accountComboBox.addActionListener(account -> {
            this.selectedAccount.set((AccountModel) this.accountComboBox.getSelectedItem());
            if (!account_lock) {
                regionOrAccountComboBoxSelected();
            }
        });
        // Runs on every project change, including programmatic ones. It returns early until
        // project, account and region are all known. Otherwise it lists the chosen project's log
        // stores and preselects the saved one.
        this.projectComboBox.addActionListener(e -> {
            this.selectedProject.set((SlsProject) this.projectComboBox.getSelectedItem());
            if (this.selectedProject.get() == null || this.selectedAccount.get() == null || this.selectedRegion.get() == null) {
                return;
            }
            // The profile name is captured now so that the error message names the account that
            // was actually queried, even if the selection changes before the query fails.
            final String finalSelectedProfile = this.selectedAccount.get().getProfileName();
            // Credentials and region id are read at the moment of selection. The query uses these
            // values even if the combos change while it runs.
            SlsService slsService = new SlsService(this.selectedAccount.get().getAk(), this.selectedAccount.get().getSecret(), this.selectedRegion.get().getRegionId());
            ExecutionUtils.runInBackground(ProjectUtil.guessCurrentProject(this.rootPanel), "refreshing", false, true, "", () -> {
                try {
                    // The project name is read when the task runs, not when it was scheduled.
                    List<SlsLogStore> slsLogStores = slsService.listLogStores(this.selectedProject.get().getName());
                    // The result list is handed back through ExecutionUtils.invokeLater before the
                    // combo box is changed. Each refill clears the box first, so stores from an
                    // earlier project are not mixed in.
                    ExecutionUtils.invokeLater(() -> {
                        this.logStoreComboBox.removeAllItems();
                        slsLogStores.forEach(this.logStoreComboBox::addItem);
                        // Reselects the log store saved in unsavedModel by name. If none matches,
                        // the first added item stays selected and selectedLogStore follows it.
                        IntStream.range(0, this.logStoreComboBox.getItemCount()).mapToObj(this.logStoreComboBox::getItemAt)
                                .filter(s -> s.getName().equals(this.unsavedModel.getSelectedLogStore())).findAny()
                                .ifPresent(this.logStoreComboBox::setSelectedItem);
                    });
                } catch (Exception ex) {
                    // Any failure, including an account without SLS access, is reported in an
                    // error message that combines the queried profile name with
                    // ExceptionUtils.translate(ex). The combo boxes are left as they were.
                    String message = String.format("当前帐号 %s 不支持SLS服务: %s", finalSelectedProfile, ExceptionUtils.translate(ex));
                    ExceptionUtils.showErrorMessage(message);
                }
            });
        });
        this.logStoreComboBox.addActionListener(e -> this.selectedLogStore.set((SlsLogStore) this.logStoreComboBox.getSelectedItem()));
        // Opens the account settings through ApplicationManager.invokeLater. Before that, it
        // closes the current window if it is not the main one.
        this.addAccountButton.addActionListener(e -> ApplicationManager.getApplication().invokeLater(() -> {
            UiUtils.closeCurrentWindowIfNotMain();
            ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class);
        }, ModalityState.defaultModalityState()));
    }

    /**
     * Lists the SLS projects for the current account and region and preselects the saved project.
     * That selection triggers the project listener, which then loads log stores. Nothing happens
     * until both an account and a region are selected.
     */
    private void regionOrAccountComboBoxSelected() {
        if (this.selectedAccount.get() == null || this.selectedRegion.get() == null) {
            return;
        }
        // The log store box is cleared first, so log stores from the previous account or region
        // are not left showing while the new projects load.
        ExecutionUtils.invokeLater(() -> this.logStoreComboBox.removeAllItems());
        // The client is built from the selection as it is at this moment. Later changes start a
        // separate query instead of changing this one.
        SlsService slsService = new SlsService(this.selectedAccount.get().getAk(), this.selectedAccount.get().getSecret(), this.selectedRegion.get().getRegionId());
        final String finalSelectedProfile = this.selectedAccount.get().getProfileName();
        ExecutionUtils.runInBackground(ProjectUtil.guessCurrentProject(this.rootPanel), "refreshing", false, true, "", () -> {
            try {
                List<SlsProject> slsProjects = slsService.listProjects();
                // Swaps the project list in one block. removeAllItems and the following selection
                // fire the project listener, which starts the log store refresh.
                ExecutionUtils.invokeLater(() -> {
                    projectComboBox.removeAllItems();
                    slsProjects.forEach(projectComboBox::addItem);
                    // Reselects the saved project by name. For example, a saved name "app" with
                    // projects [base, app] selects app and then loads app's log stores.
                    IntStream.range(0, projectComboBox.getItemCount()).mapToObj(projectComboBox::getItemAt)
                            .filter(p -> p.getName().equals(unsavedModel.getSelectedProject())).findAny()
                            .ifPresent(projectComboBox::setSelectedItem);
                });
            } catch (Exception ex) {
                // Failures are reported in the same way as in the log store query, and the project
                // list is left unchanged.
                String message = String.format("当前帐号 %s 不支持SLS服务: %s", finalSelectedProfile, ExceptionUtils.translate(ex));
                ExceptionUtils.showErrorMessage(message);
            }
        });
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        // Takes the endpoint model from EndpointStore. apply() writes into this object, so apply()
        // depends on this method having run first.
        this.endpointModel = ServiceManager.getService(EndpointStore.class).getModel();
        return this.rootPanel;
    }

    /**
     * Copies the form into the models and saves them. When SLS logging is enabled, it refuses to
     * save until all four selections exist.
     */
    @Override
    public void apply() throws ConfigurationException {
        // Surrounding whitespace is trimmed. For example, "  host  " is stored as "host", while an
        // empty or blank field stores null.
        if (!StringUtils.isBlank(this.textEdasEndPoint.getText())) {
            this.endpointModel.setEdasEndpoint(textEdasEndPoint.getText().trim());
        } else {
            this.endpointModel.setEdasEndpoint(null);
        }
        if (this.globalEnableCheckBox.isSelected()) {
            // The checks run in this order: log store, region, account, project. Only the first
            // missing item is reported, so with nothing selected the message names the log store.
            if (this.selectedLogStore.get() == null) {
                throw new ConfigurationException("log store is not selected");
            }
            if (this.selectedRegion.get() == null) {
                throw new ConfigurationException("region is not selected");
            }
            if (this.selectedAccount.get() == null) {
                throw new ConfigurationException("account is not selected");
            }
            if (this.selectedProject.get() == null) {
                throw new ConfigurationException("project is not selected");
            }
            // Selections are copied only when logging is enabled. When it is disabled, the
            // previously saved selections remain in the model.
            this.unsavedModel.setSelectedProfileName(this.selectedAccount.get().getProfileName());
            this.unsavedModel.setSelectedLogStore(this.selectedLogStore.get().getName());
            this.unsavedModel.setSelectedProject(this.selectedProject.get().getName());
            this.unsavedModel.setSelectedRegionId(this.selectedRegion.get().getRegionId());
        }
        // The flags and custom text below are stored whether or not logging is enabled.
        this.unsavedModel.setCompileEnabled(this.compileCheckBox.isSelected());
        this.unsavedModel.setDeployEnabled(this.deployCheckBox.isSelected());
        this.unsavedModel.setCustomContent(this.customTextArea.getText());
        this.unsavedModel.setEnabled(this.globalEnableCheckBox.isSelected());
        // The SLS model is saved before the endpoint model. If SlsUtils.saveSlsModel throws, the
        // endpoint model is not written back.
        SlsUtils.saveSlsModel(this.unsavedModel);
        ServiceManager.getService(EndpointStore.class).setModel(this.endpointModel);
    }

    /**
     * Reloads the form from saved state. The endpoint text is refreshed only when the stored value
     * is non-blank, so a blank stored value leaves the field's current text in place.
     */
    @Override
    public void reset() {
        if (this.endpointModel != null && !StringUtils.isBlank(this.endpointModel.getEdasEndpoint())) {
            // The text is set through ApplicationManager.invokeLater, which runs it on the event
            // dispatch thread.
            ApplicationManager.getApplication().invokeLater(() -> this.textEdasEndPoint.setText(this.endpointModel.getEdasEndpoint()));
        }
        // Runs the full reload again, which registers a new account observer and reselects the
        // saved account and region.
        this.resetInUIThread();
        // Sets the inherited isModified flag after every reset.
        super.isModified = true;
    }

    /**
     * Creates the custom widgets. $$$setupUI$$$ calls it first, so these fields exist before the
     * layout code uses them.
     */
    private void createUIComponents() {
        // A JBTextField is used so that a grey hint can be shown while the field is empty.
        this.textEdasEndPoint = (new JBTextField());
        ((JBTextField) this.textEdasEndPoint).getEmptyText().setText("edas.cn-beijing.aliyuncs.com");
        this.aboutLink = new JXHyperlink();
        // Any exception from setting the link text or URI is ignored, and the page is built
        // without it.
        try {
            this.aboutLink.setText("Create New Log Store");
            ((JXHyperlink) this.aboutLink).setURI(URI.create("https://sls.console.aliyun.com"));
        } catch (Exception ignore) {
        }
        // Each CustomComboBox2 receives a function from its item type to a String: the profile
        // name, the log store name, the project name or the region name.
        this.accountComboBox = new CustomComboBox2<>(AccountModel::getProfileName);
        this.apiAccountComboBox = new CustomComboBox2<>(AccountModel::getProfileName);
        this.logStoreComboBox = new CustomComboBox2<>(SlsLogStore::getName);
        this.projectComboBox = new CustomComboBox2<>(SlsProject::getName);
        this.regionComboBox = new CustomComboBox2<>(RegionModel::getRegionName);
        // The region list is filled here, once, with the SLS regions. It is never refilled
        // elsewhere in this class.
        RegionWrapper.getAllRegion(RegionWrapper.RegionType.SLS).forEach(this.regionComboBox::addItem);
        // The text area is given a single placeholder string.
        this.customTextArea = new PlaceHolderTextArea2(Collections.singletonList("填写自定义内容，比如：自己的学号，自己的班级号等等"));
    }

    // Builds the form layout generated by the UI designer
    private void $$$setupUI$$$() {
        // Must run before any layout code, because the code below adds fields such as
        // textEdasEndPoint and the combo boxes, which would otherwise be null.
        createUIComponents();
        JPanel panel = new JPanel();
        this.rootPanel = panel;
        // The root panel has one column and four rows: the "Log" label in row 0, the SLS section
        // in row 1, the "EDAS" label in row 2, and the endpoint section in row 3.
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        Container container = new JPanel();
        container.setLayout(new GridBagLayout());
        panel.add(container, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null, 1));
        JLabel label = new JLabel();
        // Passes a null font name, style 1 (Font.BOLD) and size 12, so the heading keeps the
        // current family but is bold at size 12.
        Font font = $$$getFont$$$(null, 1, 12, label.getFont());
        if (font != null) {
            label.setFont(font);
        }
        label.setText("Endpoint");
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        // In GridBagConstraints, anchor 17 is WEST and fill 1 is BOTH.
        constraints.anchor = 17;
        constraints.insets = new Insets(5, 5, 5, 5);
        container.add(label, constraints);
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.gridx = 0;
        constraints1.gridy = 1;
        constraints1.weightx = 1.0;
        constraints1.fill = 1;
        constraints1.insets = new Insets(5, 5, 5, 5);
        container.add(panel1, constraints1);
        // The titled border has a null title, and $$$getFont$$$ is called with -1 for style and
        // size, so the panel's current font style and size are kept.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0,
                $$$getFont$$$(null, -1, -1, panel1.getFont()), new Color(-4473925)));
        Container container1 = new JPanel();
        container1.setLayout(new GridBagLayout());
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx = 0;
        constraints2.gridy = 0;
        constraints2.fill = 1;
        constraints2.insets = new Insets(20, 20, 5, 0);
        panel1.add(container1, constraints2);
        JLabel label1 = new JLabel();
        label1.setText("Endpoint");
        GridBagConstraints constraints3 = new GridBagConstraints();
        constraints3.gridx = 0;
        constraints3.gridy = 0;
        constraints3.weighty = 1.0;
        constraints3.anchor = 17;
        container1.add(label1, constraints3);
        Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        GridBagConstraints constraints4 = new GridBagConstraints();
        constraints4.gridx = 1;
        constraints4.gridy = 0;
        constraints4.weightx = 1.0;
        constraints4.weighty = 1.0;
        constraints4.fill = 1;
        container1.add(container2, constraints4);
        Container container3 = new JPanel();
        container3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        GridBagConstraints constraints5 = new GridBagConstraints();
        constraints5.gridx = 1;
        constraints5.gridy = 0;
        constraints5.weightx = 1.0;
        constraints5.fill = 1;
        panel1.add(container3, constraints5);
        Container container4 = new JPanel();
        container4.setLayout(new GridBagLayout());
        GridBagConstraints constraints6 = new GridBagConstraints();
        constraints6.gridx = 0;
        constraints6.gridy = 1;
        constraints6.gridwidth = 2;
        constraints6.weightx = 1.0;
        constraints6.fill = 1;
        constraints6.insets = new Insets(0, 0, 5, 0);
        panel1.add(container4, constraints6);
        // Lays out the field created in createUIComponents. Its minimum and preferred width of 300
        // stops it from collapsing in the grid bag.
        JTextField textEdasEndPoint = this.textEdasEndPoint;
        textEdasEndPoint.setMinimumSize(new Dimension(300, 27));
        textEdasEndPoint.setPreferredSize(new Dimension(300, 27));
        GridBagConstraints constraints7 = new GridBagConstraints();
        constraints7.gridx = 0;
        constraints7.gridy = 0;
        constraints7.weightx = 1.0;
        constraints7.weighty = 1.0;
        constraints7.anchor = 17;
        // fill 2 is GridBagConstraints.HORIZONTAL, so the field stretches across its cell but
        // keeps its height of 27.
        constraints7.fill = 2;
        constraints7.insets = new Insets(0, 17, 0, 0);
        container4.add(textEdasEndPoint, constraints7);
        Container container5 = new JPanel();
        container5.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        GridBagConstraints constraints8 = new GridBagConstraints();
        constraints8.gridx = 0;
        constraints8.gridy = 2;
        constraints8.gridwidth = 2;
        constraints8.fill = 1;
        constraints8.insets = new Insets(0, 20, 20, 0);
        panel1.add(container5, constraints8);
        JLabel label2 = new JLabel();
        label2.setText("By default, the plug-in will connect to the Alibaba Public Cloud");
        container5.add(label2, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        // The spacer in column 1 takes up the remaining width, so the note stays on the left.
        container5.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        Container container6 = new JPanel();
        container6.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The SLS section has four rows: the enable checkbox, a three-row form, a label, and the
        // scrollable custom text area.
        panel.add(container6, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 1));
        JCheckBox box = new JCheckBox();
        this.globalEnableCheckBox = box;
        box.setText("Store Deployment Log to SLS");
        // The global enable checkbox is created here, not in createUIComponents; the listener that
        // addListeners attaches to it depends on this assignment.
        container6.add(box, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        Container container7 = new JPanel();
        container7.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container6.add(container7, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel label3 = new JLabel();
        label3.setText("\u65e5\u5fd7\u7c7b\u578b");
        container7.add(label3, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel label4 = new JLabel();
        label4.setText("\u8d26\u53f7\u914d\u7f6e");
        container7.add(label4, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container container8 = new JPanel();
        container8.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container7.add(container8, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        container8.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        JCheckBox box1 = new JCheckBox();
        this.compileCheckBox = box1;
        box1.setText("\u7f16\u8bd1\u6253\u5305\u65e5\u5fd7");
        container8.add(box1, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JCheckBox box2 = new JCheckBox();
        this.deployCheckBox = box2;
        box2.setText("\u811a\u672c\u8fd0\u884c\u65e5\u5fd7");
        container8.add(box2, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        Container container9 = new JPanel();
        container9.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container7.add(container9, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        container9.add(this.accountComboBox, new GridConstraints(0, 0, 1, 1, 0, 1, 2, 0, null, null, null));
        JButton button = new JButton();
        this.addAccountButton = button;
        button.setText("Add Account");
        container9.add(button, new GridConstraints(0, 1, 1, 1, 0, 0, 1, 0, null, null, null));
        JLabel label5 = new JLabel();
        label5.setText("SLS \u914d\u7f6e");
        container7.add(label5, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container container10 = new JPanel();
        // The columns are: region in 0, project in 1, log store in 2, a spacer in 3, and the link
        // in 4.
        container10.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container7.add(container10, new GridConstraints(2, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        // Project and log store boxes have a fixed width of 200 at minimum, preferred and maximum
        // size, so long names do not resize the row.
        container10.add(this.projectComboBox,
                new GridConstraints(0, 1, 1, 1, 8, 0, 2, 0, new Dimension(200, -1), new Dimension(200, -1),
                new Dimension(200, -1)));
        container10.add(this.logStoreComboBox,
                new GridConstraints(0, 2, 1, 1, 8, 0, 2, 0, new Dimension(200, -1), new Dimension(200, -1),
                new Dimension(200, -1)));
        AbstractButton aboutLink = this.aboutLink;
        aboutLink.setText("Create New Log Store");
        container10.add(aboutLink, new GridConstraints(0, 4, 1, 1, 0, 0, 1, 0, null, null, null));
        container10.add(this.regionComboBox, new GridConstraints(0, 0, 1, 1, 8, 0, 2, 0, null, null, null));
        container10.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));
        JLabel label6 = new JLabel();
        label6.setText("\u65e5\u5fd7\u81ea\u5b9a\u4e49\u90e8\u5206");
        container6.add(label6, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JScrollPane pane = new JScrollPane();
        // The scroll pane's size policies of 7 let it grow in both directions and take the
        // remaining space in container6.
        container6.add(pane, new GridConstraints(3, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        pane.setViewportView(this.customTextArea);
        JLabel label7 = new JLabel();
        label7.setText("Log");
        panel.add(label7, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel label8 = new JLabel();
        label8.setText("EDAS");
        panel.add(label8, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same panel that createComponent returns.
     */
    public JComponent $$$getRootComponent$$$() {
        return this.rootPanel;
    }

    /**
     * Builds a font from optional overrides. A null name or a negative style or size means the
     * matching value of currentFont is kept. It returns null only when currentFont is null.
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) {
            return null;
        }
        String resultName;
        // A requested family is used only if it can display both 'a' and '1'; otherwise the
        // current family is used.
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, 0, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // For example, style 1 and size 12 applied to a plain 13-point font give a bold 12-point
        // font in the same family.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        // On macOS a plain Font is built. On other systems StyleContext.getFont is used for the
        // same family, style and size.
        Font fontWithFallback = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac")
                ? new Font(font.getFamily(), font.getStyle(), font.getSize())
                : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // The result is always returned as a FontUIResource, wrapping it only if it is not one
        // already.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }
}
