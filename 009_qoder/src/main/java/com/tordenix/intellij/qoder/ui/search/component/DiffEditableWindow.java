/*
 * Shows a side-by-side diff between an existing file and proposed text, with only the proposed
 * side editable, plus caller-supplied buttons that act on the edited text and then close the
 * dialog. The constructor stores its inputs before calling init, which makes DialogWrapper call
 * createCenterPanel and createActions. createCenterPanel wraps the proposed text in an in-memory
 * file whose document holds the user's edits, and getContent reads that document back. Each
 * DiffButtonAction is bound to this window in createActions, runs doAction on click and then
 * closes the dialog with exit code 0.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.DiffRequestPanel;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeys;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffEditableWindow extends DialogWrapper {
    Project project;

    /**
     * The caller's button actions; each gets a back reference to this window so it can read the
     * content and close the dialog.
     */
    Collection<DiffButtonAction> actions;

    /**
     * Editable right-hand content; it stays null until createCenterPanel has run.
     */
    DiffContent afterChangeContent;
    VirtualFile beforeFile;
    VirtualFile afterFile;
    String targetContent;

    public DiffEditableWindow(
        @NotNull Project project, VirtualFile beforeFile, String targetContent, List<DiffButtonAction> actions) {
        super(project, true);
        this.project = project;
        this.targetContent = targetContent;
        this.beforeFile = beforeFile;
        this.actions = actions;
        // init must come after the field assignments, because it triggers createCenterPanel and
        // createActions, which read them.
        this.init();
    }

    @Override
    protected Action @NotNull [] createActions() {
        List<Action> list = new ArrayList<>();
        if (actions != null && !actions.isEmpty()) {
            for (DiffButtonAction action : actions) {
                action.setWindow(this);
                list.add(action);
            }
        }
        return list.toArray(new Action[0]);
    }

    @Override
    protected @Nullable
    JComponent createCenterPanel() {

        // The original file is also opened and focused in an editor tab before the diff is built.
        FileEditorManager.getInstance(project).openFile(beforeFile, true, true);

        DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();

        FileType fileType = null;
        // The file type comes from the original file's extension so both sides share highlighting;
        // for example "Main.java" maps by "java", while a blank extension or an unknown type falls
        // back to plain text.
        if (StringUtils.isNotBlank(beforeFile.getExtension())) {
            fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(beforeFile.getExtension());
        }

        if (fileType == null || fileType instanceof UnknownFileType) {
            fileType = FileTypes.PLAIN_TEXT;
        }
        // The proposed text becomes an in-memory file named "temp" of that same file type, so the
        // right side can be edited like a normal document.
        afterFile = FileUtil.buildVirtualFile("temp", fileType, targetContent, true);

        DiffContent beforeChangeContent = diffContentFactory.create(project, beforeFile);
        afterChangeContent = diffContentFactory.create(project, afterFile);

        // The left side is forced read-only and the right side writable, so the user can edit only
        // the proposed text before accepting.
        beforeChangeContent.putUserData(DiffUserDataKeys.FORCE_READ_ONLY, true);
        afterChangeContent.putUserData(DiffUserDataKeys.FORCE_READ_ONLY, false);

        SimpleDiffRequest diffRequest = new SimpleDiffRequest(CosyBundle.message(
            "chat.diffview.label.title"), beforeChangeContent, afterChangeContent, CosyBundle.message(
            "chat.diffview.diff.before.title"), CosyBundle.message("chat.diffview.diff.after.title"));

        JPanel bottomPanel = new JPanel(new BorderLayout());

        DiffRequestPanel diffRequestPanel = DiffManager.getInstance().createRequestPanel(project, Disposer.newDisposable(), null);
        diffRequestPanel.setRequest(diffRequest);

        // An empty panel is handed to the diff viewer as its bottom panel hint.
        diffRequestPanel.putContextHints(DiffUserDataKeysEx.BOTTOM_PANEL, bottomPanel);

        return diffRequestPanel.getComponent();
    }

    public String getContent() {
        // When the right side is document-backed, the live text is returned, including the user's
        // edits; otherwise, for example before createCenterPanel has run, it falls back to the
        // original target text.
        if (afterChangeContent instanceof DocumentContent documentContent) {
            return documentContent.getDocument().getText();
        }
        return targetContent;
    }

    /**
     * Accept button: it passes the current right-side text, possibly edited, to doAccept. It
     * relies on window being set, which createActions does.
     */
    public static abstract class DiffAcceptAction extends DiffButtonAction {
        public DiffAcceptAction() {
        }

        public DiffAcceptAction(String name) {
            super(name);
        }

        public DiffAcceptAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void doAction() {
            String content = window.getContent();
            doAccept(content);
        }

        public abstract void doAccept(String content);
    }

    /**
     * 取消
     */
    public static class DiffCancelAction extends DiffButtonAction {
        public DiffCancelAction() {
        }

        public DiffCancelAction(String name) {
            super(name);
        }

        public DiffCancelAction(String name, Icon icon) {
            super(name, icon);
        }

        /**
         * Nothing to do here; closing the dialog is handled by actionPerformed in the base class.
         */
        @Override
        public void doAction() {

        }
    }

    /**
     * Base for the dialog buttons: subclasses implement doAction, and clicking runs it, then
     * closes the bound window.
     */
    public static abstract class DiffButtonAction extends AbstractAction {

        DiffEditableWindow window;

        public DiffButtonAction() {
        }

        public DiffButtonAction(String name) {
            super(name);
        }

        public DiffButtonAction(String name, Icon icon) {
            super(name, icon);
        }

        public abstract void doAction();

        @Override
        public void actionPerformed(ActionEvent e) {
            // doAction runs before close, so an accept action still reads the editor text while
            // the dialog is open; every button closes with exit code 0.
            this.doAction();
            if (window != null) {
                window.close(0);
            }
        }

        public DiffEditableWindow getWindow() {
            return this.window;
        }

        public void setWindow(DiffEditableWindow window) {
            this.window = window;
        }
    }
}
