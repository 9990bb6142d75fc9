package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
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
     * Key under which register stores the group entry; it also serves as that entry's id, type and
     * contextType, and prefixed with '@' becomes its name.
     */
    private static final String CONTEXT_NAME = "openFiles";
    /**
     * Extensions accepted even when the editor is not a text editor; they are compared
     * case-sensitively with VirtualFile.getExtension, so "CSV" does not match.
     */
    private static final List<String> WHITE_EXT_NAMES = List.of("excalidraw", "csv");

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(AllIcons.Actions.ListFiles);
    }

    /**
     * Clicking an open-files tag has no action.
     */
    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        List<SuggestPrompt> openFilePrompts = new ArrayList<>();
        // Holds URLs already added, so a file open in several text editors, such as two editor
        // splits, yields only one prompt; each check is a linear scan of the list.
        List<String> openFileUrls = new ArrayList<>();
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        for (FileEditor fileEditor : fileEditorManager.getAllEditors()) {
            VirtualFile openFile = fileEditor.getFile();
            // Editors without a backing file are skipped.
            if (openFile == null) {
                continue;
            }

            String extName = openFile.getExtension();
            String fileUrl = openFile.getUrl();
            if (fileEditor instanceof TextEditor) {
                Editor textEditor = ((TextEditor) fileEditor).getEditor();
                if (openFileUrls.contains(fileUrl)) {
                    continue;
                }
                if (fileUrl.startsWith("file://")) {
                    // SQL files under a config/consoles/db directory are skipped, whether the path
                    // uses slash or backslash separators; the extension test ignores case, so
                    // "q.SQL" is dropped too.
                    if ("sql".equalsIgnoreCase(extName) && (fileUrl.contains("/config/consoles/db/") || fileUrl.contains("\\config\\consoles\\db\\"))) {
                        continue;
                    }
                    openFilePrompts.add(createFilePrompt(project, openFile, null));
                    openFileUrls.add(fileUrl);
                } else {
                    // For any other URL scheme, the live document text is captured, and an empty
                    // document yields no prompt.
                    String fileContent = textEditor.getDocument().getText();
                    if (fileContent.isEmpty()) {
                        continue;
                    }
                    // 默认状态都携带内存文件的内容信息了
                    openFilePrompts.add(createFilePrompt(project, openFile, fileContent));
                    openFileUrls.add(fileUrl);
                }
            } else if (extName != null && OpenFilesContextRefProvider.WHITE_EXT_NAMES.contains(extName)) {
                openFilePrompts.add(createFilePrompt(project, openFile, null));
                openFileUrls.add(fileUrl);
            }
        }
        return openFilePrompts;
    }

    private SuggestPrompt createFilePrompt(Project project, VirtualFile openFile, String fileContent) {
        // This is the shared file-scope entry looked up by the FILE type; Map.get gives null when
        // no such key exists.
        SuggestPrompt globalSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        String fileName = openFile.getName();
        String extName = openFile.getExtension();
        String fileUrlWithoutProtocol = openFile.getPresentableUrl();
        String projectBasePath = project.getBasePath();
        String hint = fileName;
        // StringUtils.replace removes every occurrence of the base path, not only a leading one.
        if (projectBasePath != null && fileUrlWithoutProtocol.contains(projectBasePath)) {
            hint = StringUtils.replace(fileUrlWithoutProtocol, projectBasePath, "");
        }
        SuggestPrompt fileSuggestPrompt = new SuggestPrompt(
                fileUrlWithoutProtocol,
                fileName,
                hint,
                ChatContextTypeEnum.FILE.getType(),
                null,
                "context",
                false
        );
        fileSuggestPrompt.setType("context");
        fileSuggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        fileSuggestPrompt.setContextProvider(globalSuggestPrompt);
        fileSuggestPrompt.setExtra(new HashMap<String, Object>() {{
            put("contextType", ChatContextTypeEnum.FILE.getType());
            put("fileType", openFile.getFileType().getName());
            put("filePath", fileUrlWithoutProtocol);
            if (fileContent != null && !fileContent.isEmpty()) {
                put("contentData", cleanFileContent(extName, fileContent));
                String protocol = openFile.getFileSystem().getProtocol();
                // Overwrites the plain filePath put a few lines above.
                put("filePath", protocol + "://" + fileUrlWithoutProtocol);
                put("protocol", protocol);
            }
        }});
        return fileSuggestPrompt;
    }

    public String cleanFileContent(String extName, String fileContent) {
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
                    commentEnd = "%>";
                    break;

            }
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
        // No per-prompt icon is supplied by this provider.
        return null;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent markdownPanelComponent) {
    }

    public static void register(Map<String, SuggestPrompt> targetMap) {
        if (!targetMap.containsKey(CONTEXT_NAME)) {
            SuggestPrompt suggestPrompt = new SuggestPrompt(CONTEXT_NAME, '@' + CONTEXT_NAME, "Open Files", CONTEXT_NAME, null, "context", false);
            suggestPrompt.setComponentType(ComponentTypeEnum.GENERAL.getType());
            suggestPrompt.setSourceType("system");
            Map<String, Object> extra = new HashMap<>();
            extra.put("contextType", CONTEXT_NAME);
            suggestPrompt.setExtra(extra);

            targetMap.put(CONTEXT_NAME, suggestPrompt);
        }
    }

}
