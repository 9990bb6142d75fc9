// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.usages.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageViewPresentation;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the text of the file the first usage is in; nothing for no usages. */
public class UsagePreviewPanel extends JPanel implements Disposable {
    private final JTextArea text = new JTextArea();

    public UsagePreviewPanel(Project project, UsageViewPresentation presentation) {
        super(new BorderLayout());
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    /**
     * This stub shows only a first usage whose element is a file, as plain text with no range
     * marked, unlike the platform's panel, which highlights usages in an editor.
     */
    public void updateLayout(List<? extends UsageInfo> infos) {
        String content = "";
        if (infos != null && !infos.isEmpty() && infos.get(0).getElement() instanceof PsiFile) {
            VirtualFile file = ((PsiFile) infos.get(0).getElement()).getVirtualFile();
            try {
                content = file == null ? "" : new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                content = "";
            }
        }
        text.setText(content);
        text.setCaretPosition(0);
    }

    @Override
    public void dispose() {
    }
}
