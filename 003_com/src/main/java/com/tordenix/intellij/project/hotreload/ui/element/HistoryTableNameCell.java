/*
 * Builds the name cell of a history-table row, showing a class name as a link and opening that
 * class's source in the editor when the link is clicked. The display text keeps the last three
 * dot-separated segments whole and cuts every earlier segment to its first letter. $$$setupUI$$$
 * must run first, since it creates namePanel, which the link is added to.
 */
package com.tordenix.intellij.project.hotreload.ui.element;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.components.ActionLink;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HistoryTableNameCell {

    private JPanel cellPanel;
    private JPanel namePanel;

    public HistoryTableNameCell(String fullyQualifiedClassName, Project project) {
        $$$setupUI$$$();
        // Abbreviate all but the last three segments of the class name to their first letter
        StringBuilder displayName = new StringBuilder();
        // Example: "com.tordenix.intellij.project.Foo" has five segments. At i=0 and i=1, five
        // minus i is greater than three, giving "c." and "t.". The rest are appended whole, giving
        // "c.t.intellij.project.Foo". Names with three or fewer segments are shown unchanged.
        String[] split = fullyQualifiedClassName.split("\\.");
        for (int i = 0; i < split.length; i++) {
            if (split.length - i > 3){
                displayName.append(split[i].charAt(0));
                displayName.append('.');
            } else {
                displayName.append(split[i]);
                // No dot after the final segment.
                if (i != split.length - 1){
                    displayName.append('.');
                }
            }
        }

        ActionLink nameAction = new ActionLink(displayName.toString(), e -> {
            JavaPsiFacade instance = JavaPsiFacade.getInstance(project);
            // Searches only project scope, so a class found only in a library gives null and the
            // click does nothing.
            PsiClass src = instance.findClass(fullyQualifiedClassName, GlobalSearchScope.projectScope(project));
            if (Objects.isNull(src)){
                return;
            }
            VirtualFile virtualFile = src.getContainingFile().getVirtualFile();
            // A PSI file with no backing virtual file can't be opened, so the click is ignored.
            if (Objects.isNull(virtualFile)) {
                return;
            }
            // The true argument asks the editor to take focus after navigating.
            new OpenFileDescriptor(project, virtualFile).navigateInEditor(project, true);
        });
        // namePanel uses BorderLayout, so CENTER lets the link fill the whole name area.
        namePanel.add(nameAction, BorderLayout.CENTER);
    }

    public JPanel getComponent() {
        return this.cellPanel;
    }

    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        cellPanel = panel;
        panel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 8, 0), -1, -1, false, false));
        // The growing spacer in column 1 takes the spare width, which keeps the name at the left.
        panel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        JPanel panel1 = new JPanel();
        namePanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        // Column 0 fills both ways and can shrink or grow, so the link's container follows the
        // cell size.
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return cellPanel;
    }

}
