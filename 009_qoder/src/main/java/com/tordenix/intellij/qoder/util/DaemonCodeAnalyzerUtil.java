/*
 * Wraps two daemon code analyzer operations. The first collects every highlight in a document at
 * or above a severity, and the second switches timer-driven updates on or off. The setter method
 * is resolved once when the class loads, and is invoked reflectively only when that lookup
 * returned a method.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DaemonCodeAnalyzerUtil {

    private static final Logger log = Logger.getInstance(DaemonCodeAnalyzerUtil.class);

    /**
     * Resolved once at class initialization and shared by all calls. A null result makes
     * setUpdateByTimerEnabled do nothing.
     */
    private static final Method METHOD_SET_UPDATE_BY_TIMER_ENABLED = ReflectUtil.getMethod(
            DaemonCodeAnalyzer.class, "setUpdateByTimerEnabled", boolean.class);

    /**
     * 收集document中不低于指定严重级别的高亮信息并返回
     */
    @NotNull
    public static List<HighlightInfo> getHighlights(
            @NotNull Document document,
            @Nullable HighlightSeverity minSeverity,
            @NotNull Project project) {
        List<HighlightInfo> infos = new ArrayList<>();
        // Scans the whole document, from offset 0 to its text length. minSeverity is passed
        // through as given, including null.
        DaemonCodeAnalyzerEx
                .processHighlights(
                        document,
                        project,
                        minSeverity,
                        0,
                        document.getTextLength(),
                        Processors.cancelableCollectProcessor(infos));
        return infos;
    }

    // 通过反射调用，方法不存在时不做处理
    public static void setUpdateByTimerEnabled(DaemonCodeAnalyzer analyzer, boolean value) {
        if (null != METHOD_SET_UPDATE_BY_TIMER_ENABLED) {
            try {
                log.debug("setUpdateByTimerEnabled with reflection");
                // value is autoboxed to Boolean to match the boolean parameter.
                METHOD_SET_UPDATE_BY_TIMER_ENABLED.invoke(analyzer, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures are logged and swallowed, so callers get no signal that the
                // setting was not applied.
                log.warn("Failed to setUpdateByTimerEnabled with reflection", e);
            }
        }
    }
}
