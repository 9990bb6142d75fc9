/*
 * Presents several execution results to the IDE as one. The first result supplies the console, and
 * the combined `ListRunProcessHandler` controls every process. Each later result is opened as its
 * own run tab when this object is built, and the tab is renamed with its handler's suffix when
 * that suffix is present.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnAction;

import java.lang.reflect.Field;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 包含多个执行结果
 *
 **/
public class ListExecutionResult implements ExecutionResult{
    private final List<ExecutionResult> resultList;
    private final ListRunProcessHandler processHandler;

    public ListExecutionResult(List<ExecutionResult> resultList, ListRunProcessHandler processHandler, ExecutionEnvironment environment) {
        this.resultList = resultList;
        this.processHandler = processHandler;
        // Results and handlers are paired by index, so both lists must be the same length and in
        // the same order.
        for (int i = 0; i < resultList.size(); i++) {
            RunProcessHandler handler = processHandler.getProcessHandlers().get(i);
            String suffix = handler.getCustomDisplaySuffix();
            // The first result is skipped here because the caller shows it as the main tab.
            if (i != 0) {
                RunContentDescriptor descriptor = new RunContentBuilder(resultList.get(i), environment).showRunContent(null);
                if (handler.getCustomDisplaySuffix() != null) {
                    try {
                        // The descriptor's name field is rewritten by reflection, so for name
                        // "deploy" and suffix "b" the tab shows "deploy (b)". If the field is
                        // absent or inaccessible, the exception is swallowed and the tab keeps its
                        // plain name.
                        Field nameField = descriptor.getClass().getDeclaredField("myDisplayName");
                        nameField.setAccessible(true);
                        String pre = (String) nameField.get(descriptor);
                        nameField.set(descriptor, pre + " (" + suffix + ")");
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                    }
                }
                // Extra tabs open without taking focus, so the main tab stays selected.
                descriptor.setSelectContentWhenAdded(false);
                RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
            }
        }

    }

    @Override
    public ExecutionConsole getExecutionConsole() {
        // Only the first result's console is exposed, and the others are reachable only through
        // their own tabs.
        return resultList.get(0).getExecutionConsole();
    }

    @NotNull
    @Override
    public AnAction[] getActions() {
        return new AnAction[0];
    }

    @Override
    public ProcessHandler getProcessHandler() {
        return processHandler;
    }
}
