/*
 * Shows one class inside a generated-test file entry: a header with a class icon and a shortened
 * class name, followed by a vertical list with one GenerateCaseMethodItemPanel per method of that
 * class. The methods are found through the file list panel's fileMap, using the parent file
 * panel's path, and are then matched by class name. Most public methods fan out to every method
 * panel in methodArea: stopping, refreshing the language or action area, syncing checkbox state,
 * and collecting the selected uuids. Removing the last method removes this class from its parent
 * file panel.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.tordenix.intellij.cosy.ui.chat.testagent.component.generate.GenerateCaseMethodItemPanel;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseClassDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseFileDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.intellij.icons.AllIcons;
import com.intellij.util.ui.JBEmptyBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

/**
 *
 *             --className--
 *                 |
 *                 |- GenerateCaseMethodItemPanel
 *                 |- GenerateCaseMethodItemPanel
 *                 ...
 */
public class GenerateCaseClassItemPanel extends JPanel {

    @Getter
    private String className;

    private GenerateCaseFileListPanel fileListPanel;
    @Getter
    private GenerateCaseFileItemPanel parentFileItemPanel;
    private JLabel classNameLabel;
    @Getter
    private Box methodArea;


    public GenerateCaseClassItemPanel(GenerateCaseFileListPanel fileListPanel, GenerateCaseFileItemPanel parentFileItemPanel, String className) {
        this.fileListPanel = fileListPanel;
        this.parentFileItemPanel = parentFileItemPanel;
        this.className = className;
        setup();
    }

    private void setup() {
        setOpaque(false);
        setLayout(new BorderLayout());

        JPanel methodNameContainerPanel = new JPanel(new BorderLayout());
        methodNameContainerPanel.setOpaque(false);
        methodNameContainerPanel.setBorder(new JBEmptyBorder(0, 4, 0, 4));
        // A width of -1 leaves the horizontal size to the layout; only the 28 px height is fixed.
        methodNameContainerPanel.setPreferredSize(new Dimension(-1, 28));
        add(methodNameContainerPanel, BorderLayout.NORTH);

        classNameLabel = new JLabel();
        // The container has not been laid out yet, so its width is 0. (0 - 8 - 20) * 0.8 truncates
        // to -22, -22 / 6 is -3, and getDisplayClassName falls back to its 20-character floor. The
        // resize listener replaces this text once a real width exists.
        classNameLabel.setText(getDisplayClassName((int) ((methodNameContainerPanel.getWidth() - 8 - 20 ) * 0.8f)));
        classNameLabel.setIcon(AllIcons.Nodes.Class);
        methodNameContainerPanel.add(classNameLabel, BorderLayout.WEST);
        methodNameContainerPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int totalWidth = e.getComponent().getWidth();
                // Subtracts the 4 px left and right borders (8 px) and 20 px for the icon, then
                // keeps 80% of the rest as the width for text.
                int suitableWidth = (int) ((totalWidth - 8 - 20 ) * 0.8f);
                classNameLabel.setText(getDisplayClassName(suitableWidth));
            }
        });

        methodArea = Box.createVerticalBox();
        methodArea.setOpaque(false);
        add(methodArea, BorderLayout.CENTER);

        GenerateCaseFileDTO fileDTO = fileListPanel.getParentComponent().fileMap.get(parentFileItemPanel.getFilePath());
        // fileMap must hold an entry for the parent file's path, and that file's DTO must hold a
        // class whose name equals className. Otherwise get() throws NoSuchElementException and the
        // method panels are not built.
        GenerateCaseClassDTO classDTO = fileDTO.getClasses().stream().filter(item -> item.getName().equals(this.className)).findFirst().get();
        for (GenerateCaseMethodDTO methodItem : classDTO.getMethods()) {
            GenerateCaseMethodItemPanel methodItemPanel = new GenerateCaseMethodItemPanel(fileListPanel, this, methodItem.getUuid());
            methodArea.add(methodItemPanel);
        }
    }

    public void updateAllMethodsActionArea() {
        for (Component component : methodArea.getComponents()) {
            if (component instanceof GenerateCaseMethodItemPanel) {
                GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) component;
                methodItemPanel.updateActionArea();
            }
        }
    }

    public void removeMethodInUI(GenerateCaseMethodItemPanel methodItemPanel) {
        methodArea.remove(methodItemPanel);
        // Once the last method panel is gone, the empty class is removed through the parent file
        // panel.
        if (methodArea.getComponents().length == 0) {
            parentFileItemPanel.removeClassInUI(this);
        }
    }

    public void stop() {
        for (Component component : methodArea.getComponents()) {
            if (component instanceof GenerateCaseMethodItemPanel) {
                GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) component;
                methodItemPanel.stop();
            }
        }
    }

    public void updateUiLanguage() {
        for (Component component : methodArea.getComponents()) {
            if (component instanceof GenerateCaseMethodItemPanel) {
                GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) component;
                methodItemPanel.updateUiLanguage();
            }
        }
    }

    private String getDisplayClassName(int width) {
        // Assumes about 6 px per character and never allows fewer than 20 characters. Example: a
        // width of 300 gives 50 characters, so a 60-character name becomes its first 50 characters
        // plus "...".
        int maxCharLength = Math.max(width / 6, 20);
        if (className.length() <= maxCharLength) {
            return className;
        }
        return className.substring(0, maxCharLength) + "...";
    }

    /**
     * Returns uuids in display order, only for panels that report they are currently selected. The
     * list is empty when none are selected.
     */
    public List<String> getCurrentSelectedMethodUuids() {
        List<String> methodUuids = new ArrayList<>();
        for (Component component : methodArea.getComponents()) {
            if (component instanceof GenerateCaseMethodItemPanel) {
                GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) component;
                if (methodItemPanel.isCurrentSelected()) {
                    methodUuids.add(methodItemPanel.getMethodUuid());
                }
            }
        }
        return methodUuids;
    }

    /**
     * Pushes the same checkbox state to every method panel in this class.
     */
    public void updateCheckBoxStateRecursively(Boolean isSelected) {
        for (Component component : methodArea.getComponents()) {
            if (component instanceof GenerateCaseMethodItemPanel) {
                GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) component;
                methodItemPanel.updateCheckBoxStateFromOutside(isSelected);
            }
        }
    }
}
