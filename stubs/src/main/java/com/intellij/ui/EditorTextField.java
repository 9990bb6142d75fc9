// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/** A field holding an editor over a document, made when first needed; one line by default. */
public class EditorTextField extends JPanel {
    private final Project project;
    private final FileType fileType;
    private final boolean viewer;
    private final List<EditorSettingsProvider> settingsProviders = new ArrayList<>();
    private Document document;
    private boolean oneLineMode;
    private EditorEx editor;

    public EditorTextField() {
        this("");
    }

    public EditorTextField(String text) {
        this(EditorFactory.getInstance().createDocument(text), null, FileTypes.PLAIN_TEXT);
    }

    public EditorTextField(String text, Project project, FileType fileType) {
        this(EditorFactory.getInstance().createDocument(text), project, fileType, false, true);
    }

    public EditorTextField(Document document, Project project, FileType fileType) {
        this(document, project, fileType, false, true);
    }

    public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
        super(new BorderLayout());
        this.document = document;
        this.project = project;
        this.fileType = fileType;
        this.viewer = isViewer;
        this.oneLineMode = oneLineMode;
    }

    protected EditorEx createEditor() {
        EditorEx e = (EditorEx) EditorFactory.getInstance().createEditor(document, project, fileType, viewer);
        e.setOneLineMode(oneLineMode);
        if (getFont() != null) e.getContentComponent().setFont(getFont());
        for (EditorSettingsProvider p : settingsProviders) p.customizeSettings(e);
        return e;
    }

    /** The editor, made and added to the field on first use. */
    public EditorEx getEditor() {
        // This stub makes the editor on demand, so this never returns null. The platform's field
        // returns null until its editor has been made when the field is shown.
        if (editor == null) {
            editor = createEditor();
            add(editor.getComponent(), BorderLayout.CENTER);
            revalidate();
        }
        return editor;
    }

    @Override
    public void addNotify() {
        getEditor();
        super.addNotify();
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
        if (editor != null) {
            remove(editor.getComponent());
            EditorFactory.getInstance().releaseEditor(editor);
            editor = null;
            getEditor();
        }
    }

    public String getText() {
        return document.getText();
    }

    public void setText(String text) {
        Runnable set = () -> document.replaceString(0, document.getTextLength(), text == null ? "" : text);
        if (ApplicationManager.getApplication() != null) ApplicationManager.getApplication().runWriteAction(set);
        else set.run();
    }

    public boolean getOneLineMode() {
        return oneLineMode;
    }

    public void setOneLineMode(boolean oneLineMode) {
        this.oneLineMode = oneLineMode;
        if (editor != null) editor.setOneLineMode(oneLineMode);
    }

    public void addSettingsProvider(EditorSettingsProvider provider) {
        settingsProviders.add(provider);
        if (editor != null) provider.customizeSettings(editor);
    }

    /** The field keeps the font set on it. */
    public void setFontInheritedFromLAF(boolean b) {
    }

    /** The field's preferred size is always its editor's. */
    public void ensureWillComputePreferredSize() {
    }

    /** Widths follow the field's own editor here. */
    public void setHorizontalSizeReferent(java.awt.Component referent) {
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (editor != null && font != null) editor.getContentComponent().setFont(font);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        if (editor != null) editor.setBackgroundColor(bg);
    }
}
