package com.tordenix.intellij.qoder.util;

/**
 * Ids of context tags: a selection is its file path with its line range.
 */
public class TagUtil {

    private static final String LINE_SEPARATOR = "#L";

    private TagUtil() {
    }

    /**
     * The id of lines startLine to endLine of a file: path#Lstart-end.
     */
    public static String getSelectCodeTagId(String filePath, Integer startLine, Integer endLine) {
        return filePath + LINE_SEPARATOR + startLine + "-" + endLine;
    }

    /**
     * The file path of a selection's id; an id without that line range is taken as the path.
     */
    public static String getFilePathFromTagId(String tagId, Integer startLine, Integer endLine) {
        String suffix = LINE_SEPARATOR + startLine + "-" + endLine;
        return tagId != null && tagId.endsWith(suffix) ? tagId.substring(0, tagId.length() - suffix.length()) : tagId;
    }

    /**
     * Files that are not offered as context: none, or the IDE's scratch and console files.
     */
    public static boolean isIgnoredFileInTags(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return true;
        }
        String path = filePath.replace('\\', '/');
        return path.contains("/scratches/") || path.contains("/consoles/");
    }
}
