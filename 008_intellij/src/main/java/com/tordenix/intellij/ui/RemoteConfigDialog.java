/*
 * Shows an IntelliJ dialog that lists a gateway host, username and password as read-only labels
 * and collects a root password for that host in a masked field. The constructor stores the three
 * strings, builds the form in setupUI, and only then calls init(), which obtains the form through
 * createCenterPanel. The OK button is relabelled "Add" and wrapped in AddAction, which forwards
 * every call to the original action. Callers read the typed value through getRootPassword once the
 * dialog has closed.
 */
package com.tordenix.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteConfigDialog extends DialogWrapper {

    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    private JPanel rootPanel;
    private JLabel msgLabel;
    private JLabel gatewayHostLabel1;
    private JLabel usernameLabel;
    private JLabel passwordLabel;
    /**
     * Declared as JTextField but assigned a JPasswordField in setupUI, so typed characters are
     * masked.
     */
    private JTextField rootPasswordText;
    private JLabel rootIpLabel;
    /**
     * Constructor values that are copied into label text once, in createUIComponents; changing
     * these fields later does not update the labels.
     */
    private String ip;
    private String user;
    private String password;

    public RemoteConfigDialog(Project project, String title, String ip, String user, String password) {
        super(project);
        // Must be stored before setupUI, because createUIComponents reads all three while creating
        // the labels.
        this.ip = ip;
        this.user = user;
        this.password = password;
        // setupUI has to precede init(): init() builds the content through createCenterPanel,
        // which returns rootPanel and would be null before this call.
        setupUI();
        init();
        setTitle(title);
    }

    @Override
    protected @Nullable
    JComponent createCenterPanel() {
        return rootPanel;
    }

    /**
     * Creates the five labels whose text depends on constructor values; setupUI calls this first
     * and then places them in the grid. With ip "host1", the root label reads "root@host1" and the
     * message label embeds the same host.
     */
    private void createUIComponents() {
        msgLabel = new JLabel();
        msgLabel.setText("正在尝试创建一个网络代理，这个过程需要" + ip + "的root权限，之后就可以使用如下代理：");

        gatewayHostLabel1 = new JLabel();
        gatewayHostLabel1.setText(ip);

        usernameLabel = new JLabel();
        usernameLabel.setText(user);

        passwordLabel = new JLabel();
        passwordLabel.setText(password);

        rootIpLabel = new JLabel();
        rootIpLabel.setText("root@" + ip);
    }

    @Override
    protected  @NotNull
    Action[] createActions() {
        // Index 0 of the superclass's action array is treated as the OK action, so this relies on
        // that position holding OK.
        Action[] actions = super.createActions();
        Action OKAction = actions[0];
        // "Name" is the key behind Action.NAME, so only the button caption changes to Add; the OK
        // behaviour stays the same.
        OKAction.putValue("Name", "Add");
        // Prints each later property change of the OK action as name:value, for example
        // "enabled:false" when it is disabled; the rename above happens before this listener is
        // added, so it is not printed.
        OKAction.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                System.out.println(evt.getPropertyName() + ":" + evt.getNewValue());
            }
        });
        // Because AddAction forwards every method, clicks and enablement still reach the original
        // OK action.
        actions[0] = new AddAction(actions[0]);
        return actions;
    }

    /**
     * Returns whatever was typed into the masked field, or an empty string if nothing was typed.
     */
    public String getRootPassword() {
        return rootPasswordText.getText();
    }

    /**
     * Overrides seven Action methods, each of which forwards to the wrapped action, so the
     * original's name, enabled state, listeners and click handling are kept.
     */
    class AddAction implements Action {

        private Action originAction;

        public AddAction(Action originAction) {
            this.originAction = originAction;
        }

        @Override
        public Object getValue(String key) {
            return originAction.getValue(key);
        }

        @Override
        public void putValue(String key, Object value) {
            originAction.putValue(key, value);
        }

        @Override
        public void setEnabled(boolean b) {
            originAction.setEnabled(b);
        }

        @Override
        public boolean isEnabled() {
            return originAction.isEnabled();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            originAction.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            originAction.removePropertyChangeListener(listener);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            originAction.actionPerformed(e);
        }
    }


    /**
     * Builds the dialog's form layout.
     */
    private void setupUI() {
        // Must run first: the labels added below are created there, and adding a null component to
        // the panel would throw.
        createUIComponents();
        rootPanel = new JPanel();
        // 12 rows by 3 columns: row 0 holds the message across all columns, rows 3 to 5 pair
        // captions with values, row 9 shows root@host, row 10 holds the root password field, and
        // row 11 a vertical spacer that takes spare height. Rows 1, 2, 6, 7 and 8 contain only
        // empty panels.
        rootPanel.setLayout(new GridLayoutManager(12, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        msgLabel.setEnabled(true);
        rootPanel.add(msgLabel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer1, new GridConstraints(11, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Gateway Host:");
        rootPanel.add(label1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rootPanel.add(gatewayHostLabel1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        // The only horizontal spacer, in column 2 of row 3; it takes spare width so the caption
        // and value columns stay at their preferred widths.
        rootPanel.add(spacer2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Username:");
        rootPanel.add(label2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rootPanel.add(usernameLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Password:");
        rootPanel.add(label3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rootPanel.add(passwordLabel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JLabel label4 = new JLabel();
        // An empty caption fills column 0 of row 9 beside the root@host label.
        label4.setText("");
        rootPanel.add(label4, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rootPanel.add(rootIpLabel, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Password:");
        rootPanel.add(label5, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel3, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel4, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel5, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        rootPasswordText = new JPasswordField();
        // Preferred width 150 with -1 for height, leaving the height to the layout; the field may
        // grow horizontally but not vertically.
        rootPanel.add(rootPasswordText, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }
}
