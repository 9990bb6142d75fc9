/*
 * Lets the user edit access key profiles in a table and pick the default profile, default region,
 * SSH library, connect timeout and debug flag. reset copies the AccountStore and RegionStore
 * models and the current SSH and timeout values into the controls. apply checks every row and the
 * timeout first, then writes back to those models, SshUtils, ConnectTimeUtils, DebugUtils and
 * StorageUtils. Listeners on the controls set isModified. When the current account differs
 * afterwards, apply notifies the AccountChangedObservable service.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.ssh.SshLibrary;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.commons.util.DebugUtils;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.service.AccountChangedObservable;
import com.tordenix.intellij.util.StorageUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The account page: the AccessKey profiles and the default one, and the preferences (default region,
 * debug mode, SSH library, connect timeout). Applying tells the account listeners about the default account.
 */
public class AccountConfigurable extends AbstractConfigurable {
    /**
     * Keys under which apply stores the SSH library name and the timeout text through
     * StorageUtils.
     */
    private static final String SSH_LIBRARY_KEY = "DEFAULT_SSH_LIBRARY";
    private static final String CONNECT_TIMEOUT_KEY = "DEFAULT_CONNECT_TIMEOUT";

    private final DefaultTableModel accounts = new DefaultTableModel(
            new Object[]{"Profile", "AccessKey ID", "AccessKey Secret"}, 0);
    private final JComboBox<String> defaultProfile = new JComboBox<>();
    /**
     * Offers the ECS region list; reset looks the saved region up in that same list so the combo
     * can select it.
     */
    private final JComboBox<RegionModel> defaultRegion = new JComboBox<>(
            RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS).toArray(new RegionModel[0]));
    private final JCheckBox debug = new JCheckBox("Debug mode");
    private final JComboBox<SshLibrary> sshLibrary = new JComboBox<>(SshLibrary.values());
    private final JTextField connectTimeout = new JTextField(8);
    private JPanel panel;

    @Override
    public String getDisplayName() {
        return "Accounts";
    }

    @Override
    public JComponent createComponent() {
        panel = new JPanel(new BorderLayout(0, 8));
        JTable table = new JTable(accounts);
        // Any cell edit, added row or removed row marks the page modified and rebuilds the
        // default-profile choices, so a renamed profile shows up there at once.
        accounts.addTableModelListener(e -> {
            isModified = true;
            refreshProfiles();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton("Add");
        // New rows are named from the row count (with two rows, the new one is Profile 3) and
        // start with empty keys, so apply refuses until both keys are filled.
        add.addActionListener(e -> accounts.addRow(new Object[]{"Profile " + (accounts.getRowCount() + 1), "", ""}));
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            int row = table.getSelectedRow();
            // getSelectedRow returns -1 when no row is selected, so Remove then does nothing.
            if (row >= 0) {
                accounts.removeRow(row);
            }
        });
        buttons.add(add);
        buttons.add(remove);
        JPanel top = new JPanel(new BorderLayout());
        top.setBorder(BorderFactory.createTitledBorder("AccessKey profiles"));
        top.add(new JScrollPane(table), BorderLayout.CENTER);
        top.add(buttons, BorderLayout.SOUTH);

        JPanel preferences = new JPanel(new GridLayout(0, 2, 8, 4));
        preferences.setBorder(BorderFactory.createTitledBorder("Preferences"));
        preferences.add(new JLabel("Default profile:"));
        preferences.add(defaultProfile);
        preferences.add(new JLabel("Default region:"));
        preferences.add(defaultRegion);
        preferences.add(new JLabel("SSH library:"));
        preferences.add(sshLibrary);
        preferences.add(new JLabel("Connect timeout (ms):"));
        preferences.add(connectTimeout);
        preferences.add(debug);
        defaultProfile.addActionListener(e -> isModified = true);
        defaultRegion.addActionListener(e -> isModified = true);
        sshLibrary.addActionListener(e -> isModified = true);
        debug.addActionListener(e -> isModified = true);
        connectTimeout.addActionListener(e -> isModified = true);

        panel.add(top, BorderLayout.CENTER);
        panel.add(preferences, BorderLayout.SOUTH);
        // Fills the controls from the stores before the panel is first shown.
        reset();
        return panel;
    }

    private void refreshProfiles() {
        // Remembers the selection because removeAllItems clears it; it is selected again when a
        // row still has that name.
        Object selected = defaultProfile.getSelectedItem();
        defaultProfile.removeAllItems();
        for (int i = 0; i < accounts.getRowCount(); i++) {
            defaultProfile.addItem(String.valueOf(accounts.getValueAt(i, 0)));
        }
        if (selected != null) {
            defaultProfile.setSelectedItem(selected);
        }
    }

    @Override
    public void reset() {
        AccountWrapper wrapper = ServiceManager.getService(AccountStore.class).getModel();
        // Each added row fires the table listener, which rebuilds the profile list.
        accounts.setRowCount(0);
        for (AccountModel account : wrapper.getAllAccount().values()) {
            accounts.addRow(new Object[]{account.getProfileName(), account.getAk(), account.getSecret()});
        }
        refreshProfiles();
        defaultProfile.setSelectedItem(wrapper.getDefaultProfile());
        RegionModel region = ServiceManager.getService(RegionStore.class).getModel();
        defaultRegion.setSelectedItem(region.getRegionId() == null ? null
                : RegionWrapper.getRegion(region.getRegionId(), RegionWrapper.RegionType.ECS));
        debug.setSelected(region.isDebug());
        sshLibrary.setSelectedItem(SshUtils.currentSshLibrary());
        connectTimeout.setText(String.valueOf(ConnectTimeUtils.getConnectTimeout()));
        // Cleared last because filling the table and selecting combo items fire listeners that set
        // the flag.
        isModified = false;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Keeps table order, so the first row can serve as the fallback default below.
        Map<String, AccountModel> all = new LinkedHashMap<>();
        for (int i = 0; i < accounts.getRowCount(); i++) {
            String name = String.valueOf(accounts.getValueAt(i, 0)).trim();
            String ak = String.valueOf(accounts.getValueAt(i, 1)).trim();
            String sk = String.valueOf(accounts.getValueAt(i, 2)).trim();
            // Every row and the timeout are checked before any model is touched, so a refused
            // apply leaves the stored settings as they were.
            if (name.isEmpty() || ak.isEmpty() || sk.isEmpty()) {
                throw new ConfigurationException("Profile, AccessKey ID and AccessKey Secret must all be set");
            }
            if (all.containsKey(name)) {
                throw new ConfigurationException("Profile " + name + " is given twice");
            }
            AccountModel account = new AccountModel(name);
            account.setAk(ak);
            account.setSecret(sk);
            all.put(name, account);
        }
        int timeout;
        try {
            timeout = Integer.parseInt(connectTimeout.getText().trim());
        } catch (NumberFormatException e) {
            throw new ConfigurationException("The connect timeout must be a number of milliseconds");
        }
        AccountWrapper wrapper = ServiceManager.getService(AccountStore.class).getModel();
        // Taken before the accounts are replaced, so the comparison at the end can tell whether
        // the current account changed.
        AccountModel before = wrapper.getCurrentAccount();
        wrapper.setAllAccount(new HashMap<>(all));
        String selected = (String) defaultProfile.getSelectedItem();
        // Keeps the chosen profile only if a row still has that name, otherwise takes the first
        // row. With rows A and B and C chosen this gives A; with no rows it gives null.
        wrapper.setDefaultProfile(selected != null && all.containsKey(selected) ? selected
                : all.keySet().stream().findFirst().orElse(null));

        RegionModel region = ServiceManager.getService(RegionStore.class).getModel();
        RegionModel chosen = (RegionModel) defaultRegion.getSelectedItem();
        // With no region chosen, the stored region id and name stay as they were.
        if (chosen != null) {
            region.setRegionId(chosen.getRegionId());
            region.setRegionName(chosen.getRegionName());
        }
        region.setDebug(debug.isSelected());
        DebugUtils.setIsDebug(debug.isSelected());
        SshLibrary library = (SshLibrary) sshLibrary.getSelectedItem();
        SshUtils.setCurrentSshLibrary(library);
        StorageUtils.setValue(SSH_LIBRARY_KEY, library.name());
        // A zero or negative entry takes effect as 20000 ms, while the stored text keeps the
        // number as entered; for example, 0 is stored as "0".
        ConnectTimeUtils.setConnectTimeout(timeout > 0 ? timeout : 20000);
        StorageUtils.setValue(CONNECT_TIMEOUT_KEY, String.valueOf(timeout));
        isModified = false;

        AccountModel after = wrapper.getCurrentAccount();
        // Listeners hear of the new current account only when it is not equal to the one from
        // before apply.
        if (!Objects.equals(before, after)) {
            ServiceManager.getService(AccountChangedObservable.class).notifyNewAccount(after);
        }
    }
}
