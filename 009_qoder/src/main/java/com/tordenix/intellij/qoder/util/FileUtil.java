package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.service.enums.SceneTypeEnum;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * File helpers of the assistant: names and extensions, project files, images, new files of code
 * answers, temporary files.
 */
public class FileUtil {

    private static final Logger LOG = Logger.getInstance(FileUtil.class);

    public static final List<String> VALIDATE_IMAGE_EXT = Arrays.asList("png", "jpg", "jpeg", "gif", "webp", "bmp");

    /**
     * A markdown link: [text](url).
     */
    public static final Pattern MD_URL_PATTERN = Pattern.compile("\\[([^\\]]*)]\\(([^)\\s]+)\\)");

    /**
     * Files past this size are not completed in.
     */
    private static final long LARGE_FILE_SIZE = 5L * 1024 * 1024;

    private static final long LARGE_IMAGE_SIZE = 10L * 1024 * 1024;

    private static final String RULES_DIR = "/.qoder/rules";

    private static final List<String> IGNORED_DIRS = Arrays.asList("/.git/", "/.idea/", "/node_modules/", "/target/", "/build/", "/.qoder/");

    private static final Pattern ABSOLUTE_PATH = Pattern.compile("(?<![\\w/`(])(/[\\w.\\-]+(?:/[\\w.\\-]+)+)");

    private FileUtil() {
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    public static String getPathExt(String path) {
        String name = getFileName(path);
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The separator the path is written with: a backslash for a Windows path, else a slash.
     */
    public static String getFileSeparator(String path) {
        return path != null && path.contains("\\") && !path.contains("/") ? "\\" : "/";
    }

    /**
     * The line separator the text uses.
     */
    public static String getLineSeparator(String content) {
        if (content != null && content.contains("\r\n")) {
            return "\r\n";
        }
        return content != null && content.contains("\r") ? "\r" : "\n";
    }

    /**
     * The language of the file open in the project's editor, or an empty string.
     */
    public static String getLanguageFileType(Project project) {
        com.intellij.openapi.editor.Editor editor = EditorUtil.getSelectedEditorSafely(project);
        String path = editor == null ? null : EditorUtil.getEditorFilePath(editor);
        String language = path == null ? null : LanguageUtil.getLanguageByFilePath(path);
        return language == null ? "" : language;
    }

    public static boolean pathsEqual(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return Paths.get(first).normalize().equals(Paths.get(second).normalize());
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isValidImageFormat(String path) {
        return VALIDATE_IMAGE_EXT.contains(getPathExt(path).toLowerCase(Locale.ROOT));
    }

    public static boolean isLargeFile(VirtualFile file) {
        return file != null && file.getLength() > LARGE_FILE_SIZE;
    }

    public static boolean isLargeImageFile(VirtualFile file) {
        return file != null && file.getLength() > LARGE_IMAGE_SIZE;
    }

    public static boolean isFileInArchive(VirtualFile file, boolean orDirectory) {
        return file != null && (file.getPath().contains("!/") || (!orDirectory && file.isDirectory()));
    }

    public static boolean isValidDirectory(VirtualFile file) {
        return file != null && file.isValid() && file.isDirectory() && !isIgnoredPath(file.getPath() + "/");
    }

    /**
     * A file the project's rules folder holds, or that folder itself.
     */
    public static boolean isRuleDirectory(VirtualFile file) {
        return file != null && (file.getPath().endsWith(RULES_DIR) || file.getPath().contains(RULES_DIR + "/"));
    }

    /**
     * A file of the project that the assistant may take as context: in the project, not in an
     * archive or an ignored folder.
     */
    public static Boolean isValidProjectFile(Project project, VirtualFile file) {
        String base = project.getBasePath();
        return file != null && file.isValid() && base != null && file.getPath().startsWith(base)
                && !isFileInArchive(file, true) && !isIgnoredPath(file.getPath());
    }

    /**
     * Files whose changes the assistant does not index: outside the project, or in a build,
     * version control or tool folder.
     */
    public static boolean isIgnoreIndexFile(Project project, VirtualFile file) {
        return file == null || !isValidProjectFile(project, file);
    }

    private static boolean isIgnoredPath(String path) {
        String normalized = path.replace('\\', '/');
        return IGNORED_DIRS.stream().anyMatch(normalized::contains);
    }

    public static Document getDocument(VirtualFile file) {
        return file == null ? null : FileDocumentManager.getInstance().getDocument(file);
    }

    public static VirtualFile getDirectoryVirtualFileByPath(String path) {
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
        return file != null && file.isDirectory() ? file : null;
    }

    /**
     * Opens the file in an editor; false when there is no file.
     */
    public static boolean openFile(Project project, VirtualFile file) {
        if (file == null) {
            return false;
        }
        ApplicationManager.getApplication().invokeLater(() -> FileEditorManager.getInstance(project).openFile(file, true));
        return true;
    }

    /**
     * Saves the open document of the file, so the file on disk holds what the editor shows.
     */
    public static void saveMemeryFileContentToDisk(Project project, String filePath) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
        Document document = getDocument(file);
        if (document != null) {
            ApplicationManager.getApplication().invokeAndWait(() -> FileDocumentManager.getInstance().saveDocument(document));
        }
    }

    /**
     * A file in memory with the content, of the type given.
     */
    public static VirtualFile buildVirtualFile(String name, FileType fileType, String content, boolean writable) {
        String fileName = fileType == null || StringUtils.isEmpty(fileType.getDefaultExtension()) || name.contains(".")
                ? name : name + "." + fileType.getDefaultExtension();
        LightVirtualFile file = new LightVirtualFile(fileName, content == null ? "" : content);
        file.setWritable(writable);
        return file;
    }

    /**
     * Where an uploaded image is kept: its local path when it has one, else its remote address.
     */
    public static String getTempPath(String remoteFileUrl, String localFilePath) {
        return StringUtils.isNotBlank(localFilePath) ? localFilePath : remoteFileUrl;
    }

    public static void downloadFile(String fileUrl, String filePath) {
        try (InputStream in = new URL(fileUrl).openStream()) {
            File target = new File(filePath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.warn("download failed: " + fileUrl, e);
        }
    }

    /**
     * Test files are written for the testcase scene, others for the common one.
     */
    public static SceneTypeEnum detectSceneType(String filePath) {
        String name = getFileName(filePath);
        if (name != null && (name.matches(".*(Test|Tests|_test|\\.test|\\.spec)\\.[^.]+$")
                || filePath.replace('\\', '/').contains("/src/test/"))) {
            return SceneTypeEnum.TESTCASE;
        }
        return SceneTypeEnum.COMMON;
    }

    /**
     * The text with each absolute path of an existing project file made a link to it.
     */
    public static String detectFileUrl(Project project, String content) {
        if (content == null || project.getBasePath() == null) {
            return content;
        }
        Matcher matcher = ABSOLUTE_PATH.matcher(content);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String path = matcher.group(1);
            String replacement = path.startsWith(project.getBasePath()) && new File(path).isFile()
                    ? "[" + getFileName(path) + "](file://" + path + ")" : path;
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The project's files whose names hold the query, ignoring case.
     */
    public static List<VirtualFile> searchVirtualFilesByNamesIgnoringCase(Project project, String query) {
        List<VirtualFile> found = new ArrayList<>();
        VirtualFile base = project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
        if (base == null) {
            return found;
        }
        String lowerQuery = query == null ? "" : query.toLowerCase(Locale.ROOT);
        collectFiles(base, lowerQuery, found);
        return found;
    }

    private static void collectFiles(VirtualFile directory, String lowerQuery, List<VirtualFile> found) {
        for (VirtualFile file : directory.getChildren()) {
            if (file.isDirectory()) {
                if (!isIgnoredPath(file.getPath() + "/")) {
                    collectFiles(file, lowerQuery, found);
                }
            } else if (file.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                found.add(file);
            }
        }
    }

    /**
     * The name of a file made from a code answer: the Java class or Go file the code declares, or
     * the name given; a test gets a test name.
     */
    public static String generateFileNameWhenNewFile(String ext, String content, String fullPath, String fileName,
                                                     String separator, boolean isTestcase) {
        if ("java".equals(ext) && content != null) {
            Matcher matcher = Pattern.compile("(?:class|interface|enum|record)\\s+(\\w+)").matcher(content);
            if (matcher.find()) {
                return matcher.group(1) + ".java";
            }
        }
        if (isTestcase && fileName != null && !fileName.contains("Test") && !fileName.contains("_test")) {
            int dot = fileName.lastIndexOf('.');
            String base = dot < 0 ? fileName : fileName.substring(0, dot);
            String extension = dot < 0 ? "" : fileName.substring(dot);
            return "go".equals(ext) ? base + "_test" + extension : base + "Test" + extension;
        }
        return fileName;
    }

    /**
     * The folder of a new file: for a test of Java code, the test folder matching the main one.
     */
    public static String generatePathWhenNewFile(String ext, String path, boolean isTestcase) {
        if (isTestcase && "java".equals(ext) && path != null) {
            return path.replace("/src/main/java", "/src/test/java").replace("\\src\\main\\java", "\\src\\test\\java");
        }
        return path;
    }
}
