/*
 * Draws rows of the check-item selection popup. CheckEnvPropertiesDTO values get the standard list
 * cell look, with their text replaced by the shared name-and-version label from
 * CheckEnvItemSelectionComponent.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvPropertiesDTO;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class CheckEnvSelectionListCellRender extends DefaultListCellRenderer {
    Color defaultBgColor;

    public CheckEnvSelectionListCellRender(Color defaultBgColor) {
        this.defaultBgColor = defaultBgColor;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any other value type falls back to the default rendering. Rows that are check properties
        // keep the default selection colours and change only their text.
        if (!(value instanceof CheckEnvPropertiesDTO)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        CheckEnvPropertiesDTO checkEnvPropertiesDTO = (CheckEnvPropertiesDTO) value;
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String itemLabel = CheckEnvItemSelectionComponent.getUIDisplayName(checkEnvPropertiesDTO);

        label.setText(itemLabel);

        return label;
    }
}
