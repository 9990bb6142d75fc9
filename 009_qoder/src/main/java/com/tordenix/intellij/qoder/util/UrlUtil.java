package com.tordenix.intellij.qoder.util;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

import javax.swing.event.HyperlinkEvent;

/**
 * Opens the links of the assistant's text panes: files of the project in an editor, web pages in
 * the browser.
 */
public class UrlUtil {

    private static final String FILE_PREFIX = "file://";

    private UrlUtil() {
    }

    public static void performHyperlink(Project project, HyperlinkEvent event, Component source) {
        // Only activation acts; the hover events of the same listener end here.
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String url = event.getDescription() != null ? event.getDescription() : String.valueOf(event.getURL());
        if (url.startsWith(FILE_PREFIX) && project != null) {
            String path = url.substring(FILE_PREFIX.length());
            int lineMark = path.indexOf("#L");
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(lineMark < 0 ? path : path.substring(0, lineMark));
            if (file != null) {
                FileEditorManager.getInstance(project).openFile(file, true);
            }
            // A file link whose file is not found still returns here instead of reaching the
            // browser.
            return;
        }
        BrowserUtil.browse(url);
    }
}
