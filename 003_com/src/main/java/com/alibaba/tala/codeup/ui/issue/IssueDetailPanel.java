/*
 * Shows a single review issue in a CardLayout that switches between placeholder cards and a data
 * card. The data card has an HTML description above a code preview of the issue's file content.
 * setData fills and shows the data card, or shows the error card when the issue has no file path;
 * setNoSelection goes back to the placeholder. The preview panel is tied to the project's lifetime
 * through Disposer.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.wrapper.IssueWrapper;
import com.alibaba.tala.codeup.util.SnippetUtil;
import com.alibaba.tala.codeup.util.TalaPsiFileSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.impl.UsagePreviewPanel;
import com.intellij.util.ui.UIUtil;
import com.intellij.vcsUtil.UIVcsUtil;

import java.awt.CardLayout;
import java.util.Collections;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class IssueDetailPanel extends JPanel {

    /**
     * Card keys passed both to add and to CardLayout.show; the two must match, or show does
     * nothing.
     */
    private final static String NOTHING_SELECTED = "nothingSelected";
    private final static String LOADING = "loading";
    private final static String DATA = "data";
    private final static String ERROR = "error";

    private final Project project;

    private JEditorPane descriptionPane;
    private UsagePreviewPanel previewPanel;

    public IssueDetailPanel(Project project) {
        this.project = project;

        setLayout(new CardLayout());

        add(UIVcsUtil.errorPanel("Nothing Selected", false), NOTHING_SELECTED);
        add(UIVcsUtil.errorPanel("Loading...", false), LOADING);
        add(UIVcsUtil.errorPanel("Error Issue", false), ERROR);

        descriptionPane = new JEditorPane("text/html", "");
        descriptionPane.setEditable(false);
        descriptionPane.setBackground(UIUtil.getTableBackground());
        JBScrollPane scroll = new JBScrollPane(descriptionPane);
        scroll.setBorder(null);
        descriptionPane.setBorder(null);

        UsageViewPresentation presentation = new UsageViewPresentation();
        previewPanel = new UsagePreviewPanel(project, presentation);
        // The preview panel is disposed together with the project rather than with this Swing
        // panel.
        Disposer.register(project, previewPanel);

        // description on top, code snippet preview below
        OnePixelSplitter splitter = new OnePixelSplitter(true);
        splitter.setFirstComponent(scroll);
        splitter.setSecondComponent(previewPanel);

        add(splitter, DATA);

        ((CardLayout) getLayout()).show(this, NOTHING_SELECTED);
    }

    public void setData(@NotNull ReviewIssue issue) {
        // A null path shows the error card and returns early, so the hidden data card keeps
        // whatever an earlier issue put there.
        if (issue.getFilePath() == null) {
            ((CardLayout) getLayout()).show(this, ERROR);
            return;
        }
        descriptionPane.setText(getPresentation(issue));

        // An in-memory PsiFile is built from the issue's path and stored content. A UsageInfo at
        // offset 0 to 0 points the preview at the file's start, and a null file clears the preview
        // instead.
        PsiFile psiFile = SnippetUtil.createPsiFile(project, issue.getFilePath(), issue.getContent());
        if(psiFile != null){
            TalaPsiFileSupport.markFile(psiFile.getVirtualFile());
            previewPanel.updateLayout(Collections.singletonList(new UsageInfo(psiFile, 0, 0)));
        }else{
            previewPanel.updateLayout(null);
        }
        ((CardLayout) getLayout()).show(this, DATA);
    }

    public void setNoSelection() {
        ((CardLayout) getLayout()).show(this, NOTHING_SELECTED);
    }

    private String getPresentation(ReviewIssue issue) {
        // A null or empty description falls back to a fixed placeholder sentence.
        String description = IssueWrapper.of(issue).getDescription();
        if(StringUtil.isEmpty(description)){
            description = "No description yet!";
        }
        StringBuilder sb = new StringBuilder();
        // The CSS font declaration makes the HTML text use the same font as IDE labels.
        sb.append("<html><head>" + UIUtil.getCssFontDeclaration(UIUtil.getLabelFont()) + "</head><body>");
        sb.append("<h3>"+TalaResourceBundle.getString("UI.IssueDetailPanel.Description")+"</h3>");
        // Wrapping the text in pre keeps its line breaks and spacing inside the HTML pane.
        sb.append("<pre>").append(description).append("</pre>");
        sb.append("</body></html>");
        return sb.toString();
    }

}
