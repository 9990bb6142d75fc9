package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.ChatContextRefProvider;

public class OpenFilesContextRefProvider implements ChatContextRefProvider {
    /**
     * Used by register as the map key, the id and the context name of the global entry, and with
     * "@" as its display name.
     */
    private static final String CONTEXT_NAME = "openFiles";

    /**
     * white list of file extensions, which can be added to context
     * even when not opened in a text editor
     */
    private static final List<String> WHITE_EXT_NAMES = List.of("excalidraw", "csv");

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // The tag's only setup is its icon; click and clickFromMarkdownPanel do nothing.
        tagComponent.setIcon(AllIcons.Actions.ListFiles);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {

        List<SuggestPrompt> openFilePrompts = new ArrayList<>();
        // URLs already turned into prompts, checked in the text-editor branch so that a file shown
        // in several text editors yields a single prompt.
        List<String> openFileUrls = new ArrayList<>();

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Editors are visited in the order the manager returns them, so prompts follow that order;
        // editors without a file are skipped.
        for (FileEditor fileEditor : fileEditorManager.getAllEditors()) {
            VirtualFile openFile = fileEditor.getFile();
            if (openFile != null) {
                String extName = openFile.getExtension();
                String fileUrl = openFile.getUrl();
                // text editor or the file extension is in the white list
                if (fileEditor instanceof TextEditor) {
                    Editor textEditor = ((TextEditor) fileEditor).getEditor();
                    if (!openFileUrls.contains(fileUrl)) {
                        // Local files are referenced by path alone (content null), while any other
                        // file system protocol gets its document text embedded.
                        if (fileUrl.startsWith("file://")) {
                            // ignored files
                            if (!TagUtil.isIgnoredFileInTags(fileUrl)) {
                                // path only, skip reference chat context data
                                openFilePrompts.add(createFilePrompt(project, openFile, null));
                                openFileUrls.add(fileUrl);
                            }
                        } else {
                            // disable 'chat tag' when code content is empty
                            String fileContent = textEditor.getDocument().getText();
                            // An empty document gives no prompt and its URL is not recorded, so
                            // another editor for the same file is checked again.
                            if (!fileContent.isEmpty()) {
                                openFilePrompts.add(createFilePrompt(project, openFile, fileContent));
                                openFileUrls.add(fileUrl);
                            }
                        }
                    }
                } else if (extName != null && WHITE_EXT_NAMES.contains(extName)) {
                    openFilePrompts.add(createFilePrompt(project, openFile, null));
                    openFileUrls.add(fileUrl);
                }
            }
        }

        return openFilePrompts;

    }

    /**
     * Builds one prompt whose id is the presentable path and whose hint is shortened to a
     * project-relative path when it can be; e.g. base "/home/u/proj" and path
     * "/home/u/proj/src/A.java" give hint "/src/A.java", leading slash kept. The test is contains,
     * not startsWith, and every occurrence of the base path is removed.
     */
    private SuggestPrompt createFilePrompt(Project project, VirtualFile openFile, String fileContent) {
        SuggestPrompt globalSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        String fileName = openFile.getName();
        String extName = openFile.getExtension();
        String fileUrlWithoutProtocol = openFile.getPresentableUrl();
        String projectBasePath = project.getBasePath();
        String hint = fileName;
        // if file path in project base path, get relative path
        if (projectBasePath != null && fileUrlWithoutProtocol.contains(projectBasePath)) {
            hint = StringUtils.replace(fileUrlWithoutProtocol, projectBasePath, "");
        }

        // id=fullUrl, name=filename, hint=relative path or filename
        SuggestPrompt fileSuggestPrompt = new SuggestPrompt(fileUrlWithoutProtocol, fileName, hint,
                ChatContextTypeEnum.FILE.getType(), null, "context", false);
        // Type, component type and provider are set after construction; the provider is the shared
        // file-scope prompt looked up by the FILE type.
        fileSuggestPrompt.setType("context");
        fileSuggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        fileSuggestPrompt.setContextProvider(globalSuggestPrompt);

        // filePath starts as the plain path and is overwritten below when content is embedded, so
        // local files keep a path with no protocol.
        fileSuggestPrompt.setExtra(new HashMap<String, Object>() {
            {
                put("contextType", ChatContextTypeEnum.FILE.getType());
                put("fileType", openFile.getFileType().getName());
                put("filePath", fileUrlWithoutProtocol);
                // non-local files carry their content and protocol inline
                if (fileContent != null && !fileContent.isEmpty()) {
                    put("contentData", cleanFileContent(extName, fileContent));
                    String protocol = openFile.getFileSystem().getProtocol();
                    put("filePath", protocol + "://" + fileUrlWithoutProtocol);
                    put("protocol", protocol);
                }
            }
        });
        return fileSuggestPrompt;
    }

    /**
     * Removes a leading header comment (such as a license) from source code.
     */
    public String cleanFileContent(String extName, String fileContent) {
        // Picks block-comment delimiters from the lowercased extension; a null or unlisted
        // extension leaves the content unchanged.
        if (extName != null) {
            String extNameLowerCase = extName.toLowerCase();
            String commentStart = null;
            String commentEnd = null;
            switch (extNameLowerCase) {
                case "java":
                case "groovy":
                case "kt":
                case "scala":
                case "js":
                case "cjs":
                case "mjs":
                case "jsx":
                case "ts":
                case "tsx":
                case "css":
                    commentStart = "/*";
                    commentEnd = "*/";
                    break;

                case "dtd":
                case "html":
                case "htm":
                case "vue":
                case "jspx":
                case "xml":
                    commentStart = "<!--";
                    commentEnd = "-->";
                    break;

                case "jsp":
                    commentStart = "<%--";
                    // JSP comments are opened with "<%--" but cut at the first "%>".
                    commentEnd = "%>";
                    break;
                default:
                    break;
            }
            // remove license header as comment
            if (commentStart != null && fileContent.startsWith(commentStart)) {
                int offset = fileContent.indexOf(commentEnd);
                if (offset > 0) {
                    return fileContent.substring(offset + commentEnd.length());
                }
            }
        }
        return fileContent;
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        // No custom icon is supplied for suggest prompts.
        return null;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    /**
     * Register openFiles global context.
     */
    public static void register(Map<String, SuggestPrompt> targetMap) {
        // global @openFiles context
        if (!targetMap.containsKey(CONTEXT_NAME)) {
            // The entry's extra map holds only contextType, with no path or content, unlike the
            // per-file prompts.
            SuggestPrompt suggestPrompt = new SuggestPrompt(CONTEXT_NAME, "@" + CONTEXT_NAME, "Open Files",
                    CONTEXT_NAME, null, "context", false);
            suggestPrompt.setComponentType(ComponentTypeEnum.GENERAL.getType());
            suggestPrompt.setSourceType("system");
            Map<String, Object> extra = new HashMap<>();
            extra.put("contextType", CONTEXT_NAME);
            suggestPrompt.setExtra(extra);
            targetMap.put(CONTEXT_NAME, suggestPrompt);
        }
    }
}
