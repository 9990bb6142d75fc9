/*
 * Looks up a getSelectedTextEditor(boolean) method on the platform's FileEditorManagerImpl by
 * reflection, once, when the class initializes. getEditor then invokes it with true on the given
 * manager. getEditor returns null when that lookup left the method null, or when the call throws
 * an access or invocation exception.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileEditorManagerUtil {

    private static final Logger log = Logger.getInstance(FileEditorManagerUtil.class);

    private static final Method METHOD_GET_SELECTED_TEXT_EDITOR_WITH_LOCK_FREE;

    static {
        Class<?> aClass = ReflectUtil.classForNameQuietly("com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl");
        METHOD_GET_SELECTED_TEXT_EDITOR_WITH_LOCK_FREE = ReflectUtil.getMethod(aClass, "getSelectedTextEditor", boolean.class);
    }

    public static Editor getEditor(FileEditorManager editorManager) {
        if (null != METHOD_GET_SELECTED_TEXT_EDITOR_WITH_LOCK_FREE) {
            try {
                log.debug("getSelectedTextEditor with lock free by reflection");
                // If the manager is not an instance of the class that declares the method, invoke
                // throws IllegalArgumentException, which this catch does not handle.
                return (Editor) METHOD_GET_SELECTED_TEXT_EDITOR_WITH_LOCK_FREE.invoke(editorManager, true);
            } catch (IllegalAccessException | InvocationTargetException e) {
                log.warn("Failed to getSelectedTextEditor with lock free by reflection", e);
                return null;
            }
        }
        return null;
    }
}
