/*
 * Marks virtual files with a user-data flag and lets three IDE extension hooks turn off
 * highlighting, intention actions and inspections for marked files. markFile has to run before the
 * IDE analyses a file for the filters to see it. The flag is kept in memory on the VirtualFile
 * instance.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter;
import com.intellij.codeInsight.daemon.impl.IntentionActionFilter;
import com.intellij.codeInsight.daemon.impl.analysis.DefaultHighlightingSettingProvider;
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 为自定义PsiFile提供支持
 */
public class TalaPsiFileSupport {

    /**
     * Only Boolean.TRUE is ever stored; a missing value means the file is not marked.
     */
    public static final Key<Boolean> KEY = Key.create("TalaPsiFileSupport");

    /**
     * 设置标识
     */
    public static void markFile(@NotNull VirtualFile file) {
        file.putUserData(KEY, Boolean.TRUE);
    }

    /**
     * 判断文件是否是Tala文件
     */
    public static boolean isTalaFile(@Nullable PsiFile file) {
        // A PsiFile with no virtual file counts as not marked.
        return null != file && isTalaFile(file.getVirtualFile());
    }

    /**
     * 判断文件是否是Tala文件
     */
    public static boolean isTalaFile(@Nullable VirtualFile file) {
        // The stored value is compared by identity with the same Boolean.TRUE constant that
        // markFile stores.
        return null != file && file.getUserData(KEY) == Boolean.TRUE;
    }


    /**
     * 语义高亮
     */
    public static class HighlightFilter implements HighlightInfoFilter {

        @Override
        public boolean accept(@NotNull HighlightInfo highlightInfo, @Nullable PsiFile file) {
            // Returning false drops every highlight for a marked file, errors included.
            return !isTalaFile(file);
        }
    }

    /**
     * 意向动作过滤
     */
    public static class IntentionFilter implements IntentionActionFilter {

        @Override
        public boolean accept(@NotNull IntentionAction intentionAction, @Nullable PsiFile file) {
            // Marked files offer no intention actions.
            return !isTalaFile(file);
        }
    }

    /**
     * 高亮检查
     */
    public static class HighlightingSettingProvider extends DefaultHighlightingSettingProvider {

        @Nullable
        @Override
        public FileHighlightingSetting getDefaultSetting(@NotNull Project project, @NotNull VirtualFile file) {
            if (!isTalaFile(file)) {
                // Null lets the IDE's default setting apply to files that are not marked.
                return null;
            }

            // Inspections are skipped for marked files.
            return FileHighlightingSetting.SKIP_INSPECTION;
        }
    }
}
