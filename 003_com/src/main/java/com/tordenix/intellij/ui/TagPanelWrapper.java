/*
 * Builds a two-column form that chooses a host's tag, either a saved one from a combo box or a new
 * name, plus a free-text remark. The radio buttons enable one side through radioButtonSelected.
 * fill loads an existing host into the form, and getSelectedTag resolves the choice, storing a new
 * tag through the tag service. With no radio button picked, the combo box choice is used.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

import java.awt.GridLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** A host's tag (a saved one or a new one) and its remark. */
public class TagPanelWrapper {
    private static final Logger logger = LogManager.getLogger(TagPanelWrapper.class);

    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    private final JRadioButton useTagRadioButton = new JRadioButton("使用已有标签");
    private final JRadioButton createNewTagRadioButton = new JRadioButton("新建标签");
    private final JComboBox<Tag> tagComboBox = new JComboBox<>();
    private final JTextField tagNameTextField = new JTextField();
    private final JTextField descriptionTextField = new JTextField();

    public TagPanelWrapper() {
        ButtonGroup group = new ButtonGroup();
        group.add(useTagRadioButton);
        group.add(createNewTagRadioButton);
        panel.add(useTagRadioButton);
        panel.add(tagComboBox);
        panel.add(createNewTagRadioButton);
        panel.add(tagNameTextField);
        panel.add(new JLabel("备注"));
        panel.add(descriptionTextField);
        try {
            // A failed load leaves the box empty and is logged at debug level only.
            ServiceManager.getService(PersistService.class).getTagService().list().forEach(tagComboBox::addItem);
        } catch (Exception e) {
            logger.debug("failed to load tags", e);
        }
        // Both buttons listen, as a ButtonGroup change fires on both; the checked side ends
        // enabled.
        useTagRadioButton.addItemListener(e -> radioButtonSelected(!useTagRadioButton.isSelected()));
        createNewTagRadioButton.addItemListener(e -> radioButtonSelected(createNewTagRadioButton.isSelected()));
    }

    public JPanel getPanel() {
        return panel;
    }

    public JRadioButton getCreateNewTagRadioButton() {
        return createNewTagRadioButton;
    }

    /** Enables the new tag's name when createNew, else the saved tags. */
    public void radioButtonSelected(boolean createNew) {
        tagComboBox.setEnabled(!createNew);
        tagNameTextField.setEnabled(createNew);
    }

    /** Shows a host's tag and remark. */
    public void fill(Tag tag, String remark) {
        useTagRadioButton.setSelected(tag != null);
        createNewTagRadioButton.setSelected(tag == null);
        // Called directly because setSelected fires no event when the state does not change.
        radioButtonSelected(tag == null);
        if (tag != null) {
            // An uneditable JComboBox selects only an item equal to one in its list; otherwise the
            // selection stays as it was.
            tagComboBox.setSelectedItem(tag);
        }
        descriptionTextField.setText(remark);
    }

    /** The remark typed in. */
    public String getDescriptionTextField() {
        return descriptionTextField.getText();
    }

    /** The chosen tag; a new name is saved as a tag (or matched to the saved one); null for none. */
    public Tag getSelectedTag() {
        if (!createNewTagRadioButton.isSelected()) {
            return (Tag) tagComboBox.getSelectedItem();
        }
        String name = tagNameTextField.getText().trim();
        if (StringUtils.isBlank(name)) {
            return null;
        }
        try {
            TagService tagService = ServiceManager.getService(PersistService.class).getTagService();
            // An existing tag with the same name is reused, so typing a saved name adds no
            // duplicate.
            for (Tag tag : tagService.list()) {
                if (name.equals(tag.getName())) {
                    return tag;
                }
            }
            Tag tag = new Tag();
            tag.setName(name);
            tagService.add(tag);
            // The list is read again after adding, returning the stored tag rather than the local
            // object; null when it cannot be found.
            return tagService.list().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
        } catch (Exception e) {
            logger.debug("failed to save tag", e);
            // Any service failure yields null, the same as no tag.
            return null;
        }
    }
}
