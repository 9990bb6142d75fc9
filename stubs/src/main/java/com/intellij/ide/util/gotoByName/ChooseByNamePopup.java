// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A plain chooser window: a pattern field, the items the provider finds for it (searched off the UI thread), the
 * model's checkbox if it has one, and an ad text. Enter or a double click chooses; Escape closes.
 */
public class ChooseByNamePopup implements ChooseByNamePopupComponent, ChooseByNameViewModel {
    private final Project project;
    private final FilteringGotoByModel<?> model;
    private final ChooseByNameItemProvider provider;
    private final JLabel adLabel = new JLabel();
    private final DefaultListModel<Object> items = new DefaultListModel<>();

    private ChooseByNamePopup(Project project, FilteringGotoByModel<?> model, ChooseByNameItemProvider provider) {
        this.project = project;
        this.model = model;
        this.provider = provider;
    }

    public static ChooseByNamePopup createPopup(Project project, FilteringGotoByModel<?> model, ChooseByNameItemProvider provider) {
        return new ChooseByNamePopup(project, model, provider);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public FilteringGotoByModel<?> getModel() {
        return model;
    }

    public void setAdText(String adText) {
        adLabel.setText(adText);
    }

    /** The items the provider finds for the pattern, in its order. */
    private List<Object> search(String pattern) {
        List<Object> found = new ArrayList<>();
        // Each search gets a fresh indicator that nothing cancels, so it runs until the provider
        // is done even after the pattern has changed; the platform's chooser cancels the running
        // search when the pattern is edited.
        provider.filterElements(this, pattern, false, new EmptyProgressIndicator(), found::add);
        return found;
    }

    /**
     * The modality state and allowMultipleSelection are ignored here, and the one selected item
     * goes to elementChosen; the platform's chooser can hand over several selected items when
     * multiple selection is allowed, and it shows as a lightweight popup rather than a separate
     * dialog window.
     */
    public void invoke(Callback callback, ModalityState modalityState, boolean allowMultipleSelection) {
        // owned by the active window, so a modal dialog that opens the chooser does not block it
        JDialog window = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        window.setTitle(model.getPromptText());
        JTextField field = new JTextField(30);
        JList<Object> list = new JList<>(items);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                ItemPresentation p = value instanceof NavigationItem ? ((NavigationItem) value).getPresentation() : null;
                return super.getListCellRendererComponent(l, p != null ? p.getPresentableText() : String.valueOf(value), index, selected, focus);
            }
        });
        window.getContentPane().add(field, BorderLayout.NORTH);
        window.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        if (model.getCheckBoxName() != null) {
            JCheckBox checkBox = new JCheckBox(model.getCheckBoxName(), model.loadInitialCheckBoxState());
            checkBox.addActionListener(e -> model.saveInitialCheckBoxState(checkBox.isSelected()));
            window.getContentPane().add(checkBox, BorderLayout.EAST);
        }
        window.getContentPane().add(adLabel, BorderLayout.SOUTH);

        Runnable close = () -> {
            window.dispose();
            callback.onClose();
        };
        Runnable choose = () -> {
            Object chosen = list.getSelectedValue();
            if (chosen != null) {
                window.dispose();
                callback.elementChosen(chosen);
                callback.onClose();
            }
        };
        Timer searchLater = new Timer(300, e -> {
            String pattern = field.getText();
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                List<Object> found = search(pattern);
                SwingUtilities.invokeLater(() -> {
                    items.clear();
                    found.forEach(items::addElement);
                    if (!found.isEmpty()) list.setSelectedIndex(0);
                });
            });
        });
        searchLater.setRepeats(false);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { searchLater.restart(); }
            public void removeUpdate(DocumentEvent e) { searchLater.restart(); }
            public void changedUpdate(DocumentEvent e) { searchLater.restart(); }
        });
        KeyAdapter keys = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) choose.run();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) close.run();
            }
        };
        field.addKeyListener(keys);
        list.addKeyListener(keys);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) choose.run();
            }
        });
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
}
