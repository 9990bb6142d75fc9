/*
 * Backs a settings page that edits proxy profiles, each a named list of proxy entries, with the
 * profile chosen in a combo box and its entries shown in a table. createComponent loads the
 * preference model from EdasStore and copies its profile list. reset then fills the combo,
 * attaches every listener and loads the selected profile, so it must run after createComponent.
 * Two observable properties, the shown proxy list and the clicked row, drive the table contents
 * and the Edit and Remove buttons. apply validates the shown profile and writes the working list
 * back to the model and the store.
 */
package com.tordenix.intellij.config.microservice;

import com.tordenix.commons.util.CommonUtils;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.selectable.SelectableLabel;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasProxyConfigurable extends AbstractConfigurable {
    private static final String TITLE = "Proxy";
    private JPanel rootPanel;
    JComboBox<EdasProxyProfile> profileCombo;
    JTextField profileNameTxt;
    //UI生成IDEA的表格
    private JTable proxyTable;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton removeProfileButton;
    private JButton addProfileButton;
    private JScrollPane scrollPanel;

    /**
     * Stays null until addListener installs it; until then, programmatic name changes set the
     * field text directly.
     */
    private volatile Document profileNameDocument;
    private volatile EdasPreferenceModel preferenceModel;
    /**
     * Working copy of the stored profiles, and the same list instance handed to the model as its
     * hot cache and, on apply, as its saved profiles.
     */
    private volatile List<EdasProxyProfile> proxyProfiles;
    /**
     * Holds the proxy list of the loaded profile itself, not a copy, so Add and Remove change that
     * profile's entries directly.
     */
    private ObjectProp<List<EdasProxyModel>> currentProxyListProps;
    /**
     * The table row last selected, or null when no row is selected; its listener enables or
     * disables Edit and Remove.
     */
    private ObjectProp<EdasProxyModel> clickedProxyProp;
    private volatile EdasProxyProfile currentProfile;
    private final DocumentListener profileNameDocumentListener;

    public EdasProxyConfigurable() {
        $$$setupUI$$$();
        // Begins with an empty list so the proxy handlers and the table listener never start from
        // a null list.
        this.currentProxyListProps = new ObjectProp<>(new ArrayList<EdasProxyModel>());
        this.clickedProxyProp = new ObjectProp<>();
        this.profileNameDocumentListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                this.update(e.getDocument());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                this.update(e.getDocument());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                this.update(e.getDocument());
            }

            // Copies the whole field text into the current profile's name and calls updateUI on
            // the combo so its entry shows the new name while typing. Any failure, including
            // having no profile loaded, is caught and only reported through the assertion when
            // assertions are enabled.
            private void update(Document docu) {
                try {
                    if (currentProfile == null) {
                        throw new ConfigurationException("当前Profile为空");
                    }
                    String name = docu.getText(0, docu.getLength());
                    EdasProxyConfigurable.this.currentProfile.setName(name);
                    EdasProxyConfigurable.this.profileCombo.updateUI();
                } catch (Exception ex) {
                    assert false : "update profile name failure";
                }

            }
        };


    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Title)
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    @Nullable
    public JComponent createComponent() {
        this.isModified = true; // Force apply action enable default.
        // Sets up proxyProfiles and preferenceModel here; reset, apply and disposeUIResources all
        // read them afterwards.
        initPreference();
        return rootPanel;
    }
    @Override
    public void reset() {
        // Profiles are added to the combo before its listeners exist, so adding them loads
        // nothing; the explicit load below shows the profile that Swing selected when the first
        // item went into the empty combo.
        resetComponents();
        addListener();
        if (profileCombo.getSelectedItem() != null) {
            loadNewProfile((EdasProxyProfile)profileCombo.getSelectedItem());
        }
    }
    @Override
    public void apply() throws ConfigurationException {
        // Only the loaded profile is checked; other profiles in the list are saved unchecked.
        validate();
        // The same list goes into both the hot cache and the saved profiles, so later edits to it
        // reach both.
        preferenceModel.setHotCacheProxyProfiles(proxyProfiles);
        preferenceModel.setProxyProfiles(proxyProfiles);
        preferenceModel.setEditingProxyProfile(false);
        ServiceManager.getService(EdasStore.class).setModel(this.preferenceModel);
    }

    @Override
    public void disposeUIResources() {
        // Clears the editing flag when the page closes, whether or not apply ran.
        preferenceModel.setEditingProxyProfile(false);
        super.disposeUIResources();
    }

    /**
     * Rejects a mix of Kubernetes and SSH/Socks entries, and any Kubernetes chain longer than one
     * entry. For example, [SSH, KUBERNETES] throws the mixing error at the second entry;
     * [KUBERNETES, KUBERNETES] never mixes, so the loop ends and the size check throws because 2 >
     * 1; [KUBERNETES] and [SSH, SOCKS] pass.
     */
    private void validate() throws ConfigurationException {
        if (this.currentProfile == null) {
            // No profile loaded, or an empty or null proxy list, means nothing to validate.
            return;
        }
        List<EdasProxyModel> proxyList = this.currentProfile.getProxyList();
        if (CollectionUtils.isEmpty(proxyList)) {
            return;
        }
        boolean normalProxy = false;
        boolean k8sProxy = false;
        for (EdasProxyModel proxyModel : proxyList) {
            if (proxyModel.getType() == EdasProxyType.KUBERNETES.getType()) {
                k8sProxy = true;
            } else {
                normalProxy = true;
            }
            // Checked inside the loop so the error is raised at the first entry that creates the
            // mix.
            if (k8sProxy && normalProxy) {
                throw new ConfigurationException("Kubernetes代理不能与SSH/Socks代理同时使用");
            }
        }
        if (k8sProxy && proxyList.size() > 1) {
            throw new ConfigurationException("Kubernetes代理只能为1级，当前数量为" + proxyList.size());
        }
    }

    private void initPreference() {
        preferenceModel = ServiceManager.getService(EdasStore.class).getModel();
        // new ArrayList copies only the list; the profile objects are shared with the model, so
        // renaming a profile or editing its entries changes them before apply.
        if (preferenceModel.getProxyProfiles() != null) {
            this.proxyProfiles = Collections.synchronizedList(new ArrayList<>(preferenceModel.getProxyProfiles()));
        }
        // Covers a model with no stored profiles, so proxyProfiles is never null after this
        // method.
        if (this.proxyProfiles == null) {
            this.proxyProfiles = Collections.synchronizedList(new ArrayList<>());
        }
        // Publishes the working list as the hot cache and marks editing as active until apply or
        // dispose clears the flag.
        preferenceModel.setHotCacheProxyProfiles(this.proxyProfiles);
        preferenceModel.setEditingProxyProfile(true);
    }

    /**
     * Builds the form: the profile row (profile, its name, add and remove), the profile's proxies in
     * a table, and the add, edit and remove buttons for them.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        profileCombo = new JComboBox<>();
        profileNameTxt = new JTextField();
        addProfileButton = new JButton("Add Profile");
        removeProfileButton = new JButton("Remove Profile");
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        removeButton = new JButton("Remove");
        scrollPanel = new JScrollPane(proxyTable);
        JPanel profileRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        profileRow.add(new JLabel("Profile"));
        profileRow.add(profileCombo);
        profileRow.add(new JLabel("Name"));
        profileNameTxt.setColumns(16);
        profileRow.add(profileNameTxt);
        profileRow.add(addProfileButton);
        profileRow.add(removeProfileButton);
        JPanel proxyButtons = new JPanel(new GridLayout(0, 1, 4, 4));
        proxyButtons.add(addButton);
        proxyButtons.add(editButton);
        proxyButtons.add(removeButton);
        JPanel buttonColumn = new JPanel(new BorderLayout());
        buttonColumn.add(proxyButtons, BorderLayout.NORTH);
        rootPanel = new JPanel(new BorderLayout(4, 4));
        rootPanel.add(profileRow, BorderLayout.NORTH);
        rootPanel.add(scrollPanel, BorderLayout.CENTER);
        rootPanel.add(buttonColumn, BorderLayout.EAST);
    }

    /**
     * 自定义表格
     * {@link CustomCellTable}
     */
    private void createUIComponents() {
        // The table starts with no rows and gets one renderer per column. Any type other than SSH
        // or SOCKS is labelled Kubernetes. The second column shows the namespace for Kubernetes
        // and host:port otherwise, such as "jump:22" for host "jump" and port 22. The account
        // column shows "--" for Kubernetes or an empty user.
        proxyTable = new CustomCellTable<EdasProxyModel>(Collections.emptyList(),
                Arrays.asList("代理类型", "主机端口/环境", "账号"),
                (model) -> {
                    final int type = model.getType();
                    if (type == EdasProxyType.SSH.getType()) {
                        return new SelectableLabel(EdasProxyType.SSH.getName());
                    }
                    if (type == EdasProxyType.SOCKS.getType()) {
                        return new SelectableLabel(EdasProxyType.SOCKS.getName());
                    }
                    return new SelectableLabel(EdasProxyType.KUBERNETES.getName());
                },
                (model) -> {
                    final int type = model.getType();
                    if (type == EdasProxyType.KUBERNETES.getType()) {
                        return new SelectableLabel(model.getK8sNamespace());
                    }
                    return new SelectableLabel(model.getHost() + ":" + model.getPort());
                },
                (model) -> {
                    final int type = model.getType();
                    if (type == EdasProxyType.KUBERNETES.getType()) {
                        return new SelectableLabel("--");
                    }
                    if (StringUtils.isNotEmpty(model.getUser())) {
                        return new SelectableLabel(model.getUser());
                    }
                    return new SelectableLabel("--");
                }
        ) {
            @Override
            public @NotNull StatusText getEmptyText() {
                StatusText statusText = super.getEmptyText();
                String tips = "press \"Add\" to add proxy";
                if (!tips.equals(statusText.getText())) {
                    statusText.setText(tips);
                }
                return statusText;
            }
        };
        ((CustomCellTable<EdasProxyModel>) proxyTable).setSelectTester((model) -> true);
        // One selected row at a time keeps clickedProxyProp tied to a single entry.
        proxyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //单选
    }

    private void resetComponents() {
        // Every control stays disabled until loadNewProfile enables what a loaded profile needs;
        // Edit and Remove also wait for a row selection.
        this.addButton.setEnabled(false);
        this.removeButton.setEnabled(false);
        this.editButton.setEnabled(false);
        this.profileNameTxt.setEnabled(false);
        this.removeProfileButton.setEnabled(false);
        if (this.proxyProfiles != null) {
            Iterator iterator = this.proxyProfiles.iterator();

            // Appends the profiles in list order without clearing the combo first.
            while(iterator.hasNext()) {
                EdasProxyProfile profile = (EdasProxyProfile)iterator.next();
                this.profileCombo.addItem(profile);
            }
        }

    }

    /**
     * Detaches the document listener while setting the text, so a programmatic change is not
     * copied back as a rename; for example, clearing the field to "" on deselect leaves the old
     * profile's name intact.
     */
    private void setProfileNameWithoutEventPropagate(String text) {
        if (this.profileNameDocument != null) {
            this.profileNameDocument.removeDocumentListener(this.profileNameDocumentListener);
            this.profileNameTxt.setText(text);
            this.profileNameDocument.addDocumentListener(this.profileNameDocumentListener);
        } else {
            this.profileNameTxt.setText(text);
        }

    }

    private void loadNewProfile(EdasProxyProfile newProfile) {
        this.currentProfile = newProfile;
        // Handing over the profile's own list makes the table listener show exactly its entries.
        this.currentProxyListProps.set(newProfile.getProxyList());
        this.removeProfileButton.setEnabled(true);
        this.profileNameTxt.setEnabled(true);
        this.setProfileNameWithoutEventPropagate(newProfile.getName());
        this.addButton.setEnabled(true);
    }

    private void addListener() {
        // Swing sends DESELECTED for the old item before SELECTED for the new one. On deselect,
        // the typed name and the current list are written back to the old profile, then the form
        // is cleared and disabled. On select, the new profile is loaded.
        this.profileCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    EdasProxyProfile newProfile = (EdasProxyProfile)EdasProxyConfigurable.this.profileCombo.getSelectedItem();
                    if (newProfile != null) {
                        EdasProxyConfigurable.this.loadNewProfile(newProfile);
                    }
                } else {
                    if (EdasProxyConfigurable.this.currentProfile != null) {
                        EdasProxyConfigurable.this.currentProfile.setName(EdasProxyConfigurable.this.profileNameTxt.getText());
                        EdasProxyConfigurable.this.currentProfile.setProxyList((List)EdasProxyConfigurable.this.currentProxyListProps.get());
                    }

                    EdasProxyConfigurable.this.removeProfileButton.setEnabled(false);
                    EdasProxyConfigurable.this.profileNameTxt.setEnabled(false);
                    EdasProxyConfigurable.this.addButton.setEnabled(false);
                    EdasProxyConfigurable.this.setProfileNameWithoutEventPropagate("");
                    EdasProxyConfigurable.this.currentProxyListProps.set(new ArrayList());
                    EdasProxyConfigurable.this.clickedProxyProp.set(null);
                }

            }
        });
        // Collects the existing names so getNextDefaultName can produce a name with the "Profile "
        // prefix. The new profile starts with an empty list and is added to both the working list
        // and the combo. Selecting it fires the item listener, which saves the previous profile
        // and loads this one.
        this.addProfileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EdasProxyProfile newProfile = new EdasProxyProfile();
                List<String> oldNames = new ArrayList();
                if (EdasProxyConfigurable.this.proxyProfiles != null) {
                    Iterator iterator = EdasProxyConfigurable.this.proxyProfiles.iterator();

                    while(iterator.hasNext()) {
                        EdasProxyProfile profile = (EdasProxyProfile)iterator.next();
                        oldNames.add(profile.getName());
                    }
                }

                newProfile.setName(CommonUtils.getNextDefaultName("Profile ", oldNames));
                newProfile.setProxyList(new ArrayList());
                EdasProxyConfigurable.this.proxyProfiles.add(newProfile);
                EdasProxyConfigurable.this.profileCombo.addItem(newProfile);
                EdasProxyConfigurable.this.profileCombo.setSelectedItem(newProfile);
                // Re-publishes the same list instance as the hot cache after the change.
                EdasProxyConfigurable.this.preferenceModel.setHotCacheProxyProfiles(EdasProxyConfigurable.this.proxyProfiles);
            }
        });
        this.removeProfileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (EdasProxyConfigurable.this.proxyProfiles != null) {
                    // Removing the selected profile from the combo lets Swing select another item,
                    // whose SELECTED event loads that profile.
                    EdasProxyConfigurable.this.proxyProfiles.remove(EdasProxyConfigurable.this.currentProfile);
                }

                EdasProxyConfigurable.this.profileCombo.removeItem(EdasProxyConfigurable.this.currentProfile);
                EdasProxyConfigurable.this.preferenceModel.setHotCacheProxyProfiles(EdasProxyConfigurable.this.proxyProfiles);
            }
        });
        // A fresh document with the listener installed replaces the field's default one, so typed
        // names reach currentProfile.
        this.profileNameDocument = new PlainDocument();
        this.profileNameDocument.addDocumentListener(this.profileNameDocumentListener);
        this.profileNameTxt.setDocument(this.profileNameDocument);
        this.addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog edits a new, empty model. Only on OK is the result appended, and
                // re-setting the property pushes the list to the table.
                EdasProxyModel newModel = new EdasProxyModel();
                EdasProxyHostAdvanceDialog dialog = new EdasProxyHostAdvanceDialog(ProjectUtil.guessCurrentProject(EdasProxyConfigurable.this.rootPanel), newModel);
                boolean ok = dialog.showAndGet();
                if (ok) {
                    List<EdasProxyModel> list = (List)EdasProxyConfigurable.this.currentProxyListProps.get();
                    list.add(dialog.getProxyModel());
                    EdasProxyConfigurable.this.currentProxyListProps.set(list);
                }
            }
        });
        this.removeButton.addActionListener((e) -> {
            EdasProxyModel clicked = (EdasProxyModel)this.clickedProxyProp.get();
            if (clicked != null) {
                ((List)this.currentProxyListProps.get()).remove(clicked);
                this.currentProxyListProps.set((List)this.currentProxyListProps.get());
            }

        });
        this.editButton.addActionListener((e) -> {
            EdasProxyModel clicked = (EdasProxyModel)this.clickedProxyProp.get();
            if (clicked != null) {
                // The dialog edits the clicked entry in place. On OK, the list is set again only
                // to redraw the table.
                EdasProxyHostAdvanceDialog dialog = new EdasProxyHostAdvanceDialog(ProjectUtil.guessCurrentProject(this.rootPanel), clicked);
                boolean ok = dialog.showAndGet();
                if (ok) {
                    this.currentProxyListProps.set((List)this.currentProxyListProps.get());
                }
            }

        });
        this.proxyTable.getSelectionModel().addListSelectionListener((e) -> {
            // Skips intermediate events while a selection is still changing. The selected row
            // index is used directly as the index into the table's data list.
            if (!e.getValueIsAdjusting()) {
                if (this.proxyTable.getSelectedRow() < 0) {
                    this.clickedProxyProp.set(null);
                } else {
                    this.clickedProxyProp.set((EdasProxyModel)((CustomCellTable)this.proxyTable).getData().get(this.proxyTable.getSelectedRow()));
                }
            }

        });
        // The table receives the same list reference and is then told to redraw.
        this.currentProxyListProps.addListener((selected) -> {
            ((CustomCellTable)this.proxyTable).setData(selected);
            ((CustomCellTable)this.proxyTable).dataUpdated();
        });
        this.clickedProxyProp.addListener((clicked) -> {
            // Edit and Remove are usable only while a row is selected.
            this.removeButton.setEnabled(clicked != null);
            this.editButton.setEnabled(clicked != null);
        });
    }
}
