/*
 * Implements a settings page for editing host tags, which are held in a combo box and renamed
 * through a text field that writes straight into the selected Tag. The constructor builds the form
 * and attaches listeners. reset loads the stored tags into both the combo and the tags snapshot.
 * apply validates the combo contents, compares them with that snapshot, and sends delete, update
 * and add calls to the tag service. Every edit sets the inherited isModified flag, and reset
 * clears it again.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostTagConfigurable extends AbstractConfigurable {

    private static Logger logger = LogManager.getLogger(HostTagConfigurable.class);

    private static final String TITLE = "Host Tag";
    /**
     * Prefix for the names given to newly added tags.
     */
    private static final String DEFAULT_NAME = "分组 ";

    private PersistService services;
    /**
     * Snapshot from the last reset, used by apply as the baseline for finding deleted tags.
     */
    private List<Tag> tags;

    private JComboBox<Tag> tagComboBox;

    private JButton addTagButton;

    private JButton removeTagButton;

    private JTextField tagNameTextField;

    private JPanel panel;

    public HostTagConfigurable() {
        super();
        // The UI has to be built before addListeners runs, because the listeners are attached to
        // these components.
        setupUI();
        // Starts empty so that an apply before any reset finds nothing to delete; reset replaces
        // this list.
        tags = Collections.emptyList();
        services = ServiceManager.getService(PersistService.class);
        addListeners();
    }

    private void addListeners() {
        tagComboBox.addActionListener(wrapModified(e -> {
            Tag tag = (Tag) tagComboBox.getSelectedItem();
            if (tag != null) {
                tagNameTextField.setText(tag.getName());
            }
        }));
        addTagButton.addActionListener(wrapModified(e -> {
            tagNameTextField.setEnabled(true);
            removeTagButton.setEnabled(true);

            // The names of every tag now in the combo, unsaved ones included, are passed with the
            // prefix to build the new tag's name.
            List<String> oldNames = IntStream.iterate(0, i -> i + 1)
                    .limit(tagComboBox.getItemCount())
                    .mapToObj(tagComboBox::getItemAt)
                    .map(Tag::getName)
                    .collect(Collectors.toList());

            // The new tag exists only in the combo until apply, which adds any tag whose id is 0.
            Tag tag = new Tag();
            tag.setName(CommonUtils.getNextDefaultName(DEFAULT_NAME, oldNames));
            tagComboBox.addItem(tag);
            tagComboBox.setSelectedItem(tag);
        }));
        removeTagButton.addActionListener(wrapModified(e -> {
            Tag tag = (Tag) tagComboBox.getSelectedItem();
            if (tag != null) {
                tagComboBox.removeItem(tag);
            }
            // When the last tag is removed, the name field and remove button are disabled so there
            // is no selection to edit. Setting the text to null fires textChanged, but with no
            // selected tag nothing is renamed.
            if (tagComboBox.getItemCount() == 0) {
                removeTagButton.setEnabled(false);
                tagNameTextField.setEnabled(false);
                tagNameTextField.setText(null);
            }
        }));

        // A fresh document carries the listener, so every keystroke renames the selected Tag
        // object in place. Selecting a tag also sets this text and fires the listener with the
        // same name.
        Document document = new PlainDocument();
        document.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                Tag tag = (Tag) tagComboBox.getSelectedItem();
                if (tag != null) {
                    tag.setName(tagNameTextField.getText());
                    // Repaints the combo so its renderer shows the edited name.
                    tagComboBox.updateUI();
                    isModified = true;
                }
            }
        });
        tagNameTextField.setDocument(document);
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return panel;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Snapshot of the combo items in display order.
        List<Tag> tagsInCombo = IntStream.iterate(0, i -> i + 1)
                .limit(tagComboBox.getItemCount())
                .mapToObj(tagComboBox::getItemAt)
                .collect(Collectors.toList());
        // All validation happens before any service call, so a blank or duplicate name leaves
        // storage unchanged.
        if (tagsInCombo.stream().anyMatch(t -> StringUtils.isBlank(t.getName()))) {
            throw new ConfigurationException("Tag name can't be empty");
        }

        // The first repeated name fails; for names a, b, a the error reports a.
        Set<String> names = new HashSet<>();
        for (Tag inCombo : tagsInCombo) {
            if (names.contains(inCombo.getName())) {
                throw new ConfigurationException("Duplicate tag name: " + inCombo.getName());
            }
            names.add(inCombo.getName());
        }

        // Example: snapshot ids 1, 2, 3 and combo ids 1, 3, 0 give delete 2, update 1 and 3, and
        // create the id-0 tag.
        List<Tag> toBeDeleted = tags.stream().filter(old -> tagsInCombo.stream().noneMatch(inCombo -> inCombo.getId() == old.getId())).collect(Collectors.toList());
        TagService tagService = services.getTagService();
        List<String> errors = new ArrayList<>();
        // Each failure is recorded and the remaining operations still run; apply does not throw
        // for service errors.
        toBeDeleted.forEach(t -> {
            try {
                tagService.delete(t.getId());
            } catch (Exception e) {
                errors.add("delete tag id " + t.getId() + " failed due to " + e.getMessage());
            }
        });

        // Only tags with ids above zero are updated, which keeps unsaved tags out of this list.
        List<Tag> toBeUpdated = tagsInCombo.stream().filter(t -> t.getId() > 0).collect(Collectors.toList());
        toBeUpdated.forEach(t -> {
            try {
                tagService.update(t.getId(), t);
            } catch (Exception e) {
                errors.add("update tag " + t.getName() + " failed due to " + e.getMessage());
            }
        });

        List<Tag> toBeCreated = tagsInCombo.stream().filter(t -> t.getId() == 0).collect(Collectors.toList());
        toBeCreated.forEach(t -> {
            try {
                tagService.add(t);
            } catch (Exception e) {
                errors.add("add tag " + t.getName() + " failed due to " + e.getMessage());
            }
        });

        // All failures are joined with the line separator and shown in one message.
        if (!errors.isEmpty()) {
            ExceptionUtils.showErrorMessage(String.join(System.lineSeparator(), errors));
        }

        // The host tab is found from the combo's component tree so its host list and tag combo
        // reflect the saved tags.
        HostContent content = UiUtils.getContent(HostContent.class, tagComboBox);
        if (content != null) {
            content.loadHostInstanceList("");
        }

        // Any failure during the refresh is only logged at debug level.
        try {
            content.refreshTagComboBox();
        } catch (Exception e) {
            logger.debug(e);
        }
        // Reloads from the service, which replaces every combo item and the snapshot with the
        // stored tags.
        reset();

        // After the reload, the stored copy of the last created tag is selected by name. Names
        // were checked to be unique, so at most one item matches.
        if (!toBeCreated.isEmpty()) {
            IntStream.range(0, tagComboBox.getItemCount())
                    .mapToObj(tagComboBox::getItemAt)
                    .filter(t -> t.getName().equals(toBeCreated.get(toBeCreated.size() - 1).getName()))
                    .findFirst()
                    .ifPresent(tagComboBox::setSelectedItem);
        }

    }

    @Override
    public void reset() {
        // Clearing the combo and adding items fires its listener, which sets isModified; that is
        // why the flag is cleared only at the very end.
        tagComboBox.removeAllItems();
        try {
            // A failed load is logged and rethrown unchecked.
            tags = services.getTagService().list();
        } catch (Exception e) {
            logger.error("failed to get tag service", e);
            throw new RuntimeException(e);
        }
        tags.forEach(tagComboBox::addItem);
        // With no tags, editing controls are disabled; otherwise the first tag is selected, which
        // fills the name field through the combo listener.
        if (tags.isEmpty()) {
            removeTagButton.setEnabled(false);
            tagNameTextField.setEnabled(false);
        } else {
            tagComboBox.setSelectedIndex(0);
            removeTagButton.setEnabled(true);
            tagNameTextField.setEnabled(true);
        }
        isModified = false;
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TITLE;
    }

    /**
     * Runs the given handler first and then marks the page as modified, so a handler that throws
     * leaves the flag unchanged.
     */
    private ActionListener wrapModified(ActionListener listener) {
        return e -> {
            listener.actionPerformed(e);
            isModified = true;
        };
    }

    // Combo box that shows each tag by its name
    private void createUIComponents() {
        tagComboBox = new CustomComboBox<>(Tag::getName);
    }

    // Builds the form layout and binds the UI fields
    private void setupUI() {
        // Must run first so that tagComboBox exists before it is placed in the layout.
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        // The outer grid has three rows: the title label, the content panel and a bottom spacer.
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel label = new JLabel();
        label.setText("Host Tag");
        panel.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        Container container = new JPanel();
        // The content grid has three rows: the selection row, the details header and the name
        // editor.
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 0, 10), -1, -1, false, false));
        panel.add(container, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        Container container1 = new JPanel();
        // The selection row has four columns: a label, the tag combo, the add button and the
        // remove button.
        container1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(container1, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel label1 = new JLabel();
        label1.setText("Default Profile");
        container1.add(label1, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        container1.add(tagComboBox, new GridConstraints(0, 1, 1, 1, 0, 1, 2, 0, null, null, null));
        JButton button = new JButton();
        addTagButton = button;
        button.setText("Add tag");
        container1.add(button, new GridConstraints(0, 2, 1, 1, 0, 0, 1, 0, null, null, null));
        JButton button1 = new JButton();
        removeTagButton = button1;
        button1.setText("Remove tag");
        container1.add(button1, new GridConstraints(0, 3, 1, 1, 0, 0, 1, 0, null, null, null));
        Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(container2, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel label2 = new JLabel();
        label2.setText("Tag Details");
        container2.add(label2, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container container3 = new JPanel();
        // Holds the name label above the text field that edits the selected tag's name.
        container3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 0), -1, -1, false, false));
        container.add(container3, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel label3 = new JLabel();
        label3.setText("Tag Name");
        container3.add(label3, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField field = new JTextField();
        tagNameTextField = field;
        container3.add(field, new GridConstraints(1, 0, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    }

    /**
     * Returns the same root panel that createComponent provides.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
