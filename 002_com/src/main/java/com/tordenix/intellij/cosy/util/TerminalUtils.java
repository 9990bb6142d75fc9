/*
 * Keeps process-wide registries that link tool call ids to terminal widgets and command executors,
 * and reads terminal state from the IDE. A tool call id maps to a widget hash code string, which
 * in turn keys the widget stored by addWidget, so callers resolve the hash first and then the
 * widget. getText reads scrollback plus screen text under the buffer lock, getNewTerminalType
 * picks the active terminal UI from registry keys and the engine setting, and getTerminalShellPath
 * reads the project's shell. The maps are static and shared across projects, and only executors
 * can be removed.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.qoder.tool.excutor.TerminalCommandExecutor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.terminal.JBTerminalPanel;
import com.jediterm.terminal.model.TerminalTextBuffer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalOptionsProvider;
import org.jetbrains.plugins.terminal.TerminalProjectOptionsProvider;
import com.tordenix.intellij.qoder.util.ReflectUtil;

/**
 * 终端工具类
 */
public class TerminalUtils {

    private static final Logger log = Logger.getInstance(TerminalUtils.class);

    public static final String TERMINAL_NEW_UI_KEY = "terminal.new.ui";
    public static final String TERMINAL_NEW_UI_REWORKED_KEY = "terminal.new.ui.reworked";

    /**
     * Values are the decimal form of a widget's hashCode, matching the keys of widgetMap;
     * ConcurrentHashMap rejects null keys and values, so a null id or hash throws here.
     */
    private static Map<String, String> toolCallIdWidgetHashCodeMap = new ConcurrentHashMap<>();
    private static Map<String, ShellTerminalWidget> widgetMap = new ConcurrentHashMap<>();

    private static Map<String, TerminalCommandExecutor> toolCallExecutor = new ConcurrentHashMap<>();

    public static String getWidgetHashCode(String toolCallId) {
        return toolCallIdWidgetHashCodeMap.get(toolCallId);
    }

    public static void addToolCallIdWidgetHashCodeMap(String toolCallId, String widgetHashCode) {
        toolCallIdWidgetHashCodeMap.put(toolCallId, widgetHashCode);
    }

    public static ShellTerminalWidget getWidget(String widgetHashCode) {
        return widgetMap.get(widgetHashCode);
    }

    public static void addWidget(ShellTerminalWidget widget) {
        if (widget == null) {
            throw new RuntimeException("widget is empty");
        }
        // A hash of 12345 is stored under "12345"; two widgets with the same hash code overwrite
        // each other, and nothing in this class ever removes an entry.
        widgetMap.put(widget.hashCode() + "", widget);
    }

    public static TerminalCommandExecutor getTerminalCommandExecutor(String toolCallId) {
        return toolCallExecutor.get(toolCallId);
    }

    public static void addTerminalCommandExecutor(String toolCallId, TerminalCommandExecutor terminalCommandExecutor) {
        toolCallExecutor.put(toolCallId, terminalCommandExecutor);
    }

    public static void removeTerminalCommandExecutor(String toolCallId) {
        // Blank ids are skipped, which also keeps a null id away from ConcurrentHashMap.remove,
        // where it would throw.
        if (StringUtils.isNotBlank(toolCallId)) {
            toolCallExecutor.remove(toolCallId);
        }
    }

    public static String getText(ShellTerminalWidget widget) {
        if(widget == null) {
            return null;
        }
        // The panel is fetched by reflection, and a null result makes the whole call return null.
        JBTerminalPanel terminalPanel = (JBTerminalPanel) ReflectUtil.callMethod(widget, "getTerminalPanel", new Class[0]);
        if(terminalPanel == null) {
            return null;
        }

        TerminalTextBuffer buffer = terminalPanel.getTerminalTextBuffer();
        // Holding the lock keeps history and screen from changing between the two reads; the
        // finally block releases it even when reading fails.
        buffer.lock();

        String selectionText = null;
        try {
            String history = buffer.getHistoryBuffer().getLines();
            String screen = buffer.getScreenLines();
            // History comes first, so history "a\n" and screen "b" give "a\nb"; blank history is
            // dropped.
            selectionText = StringUtils.isBlank(history) ? screen : history + screen;
        }catch  (Throwable e) {
            log.warn("TerminalUtils getText error", e);
        } finally {
            buffer.unlock();
        }
        // Null means a read error or no panel; otherwise surrounding whitespace is trimmed.
        return selectionText == null ? null : StringUtils.trim(selectionText);
    }

    /**
     * Returns TERMINAL_NEW_UI_KEY, TERMINAL_NEW_UI_REWORKED_KEY, or null for the classic terminal
     * or any failure.
     */
    public static String getNewTerminalType() {
        try {
            List<RegistryValue> registryValues = Registry.getAll();
            if(!CollectionUtils.isNotEmpty(registryValues)) {
                return null;
            }
            List<RegistryValue> newUIs = registryValues.stream()
                .filter(item -> TERMINAL_NEW_UI_KEY.equals(item.getKey()) || TERMINAL_NEW_UI_REWORKED_KEY.equals(item.getKey()))
                .collect(Collectors.toList());
            if(!CollectionUtils.isNotEmpty(newUIs)) {
                return null;
            }
            // toMap throws on duplicate keys, which the outer catch turns into null.
            Map<String, Boolean> newUIMap = newUIs.stream()
                .collect(Collectors.toMap(RegistryValue::getKey, RegistryValue::asBoolean));
            // Without the reworked key, only the older new-UI flag decides, and a false or missing
            // flag means classic.
            if(!newUIMap.containsKey(TERMINAL_NEW_UI_REWORKED_KEY)) {
                // oldUI or newUI
                log.debug("RunTerminalToolHandlerV2 getNewTerminalType newUI=" + TERMINAL_NEW_UI_KEY + ",value=" + newUIMap.get(TERMINAL_NEW_UI_KEY));
                if(BooleanUtils.isTrue(newUIMap.get(TERMINAL_NEW_UI_KEY))) {
                    return TERMINAL_NEW_UI_KEY;
                } else {
                    return null;
                }
            }

            log.debug("RunTerminalToolHandlerV2 getNewTerminalType newUI=" + TERMINAL_NEW_UI_REWORKED_KEY + ",value=" + newUIMap.get(TERMINAL_NEW_UI_REWORKED_KEY));
            TerminalOptionsProvider optionsProvider = TerminalOptionsProvider.getInstance();
            if(optionsProvider.getState() == null) {
                return null;
            }
            try {
                // The engine is read reflectively from the options state; its toString is compared
                // case-insensitively with CLASSIC, and any other value counts as the reworked
                // terminal.
                Field terminalEngineField = optionsProvider.getState().getClass().getDeclaredField("terminalEngine");
                terminalEngineField.setAccessible(true);
                Object terminalEngine = terminalEngineField.get(optionsProvider.getState());
                if(terminalEngine == null) {
                    return null;
                }
                // CLASSIC engine = old terminal, anything else = reworked terminal
                String engineValue =  terminalEngine.toString();
                log.debug("Current TerminalEngine: " + engineValue);
                if("CLASSIC".equalsIgnoreCase(engineValue)) {
                    return null;
                }
                return TERMINAL_NEW_UI_REWORKED_KEY;
            } catch (NoSuchFieldException e) {
                // old version do not exists terminalEngine
                log.debug("Current TerminalEngine no such field");
                // Without the engine field, the reworked registry flag decides instead.
                if(BooleanUtils.isTrue(newUIMap.get(TERMINAL_NEW_UI_REWORKED_KEY))) {
                    return TERMINAL_NEW_UI_REWORKED_KEY;
                } else {
                    return null;
                }
            }
        }catch (Exception e) {
            // Any failure is reported as null, the same answer as the classic terminal.
            log.warn("RunTerminalToolHandlerV2 isNewTerminal error", e);
            return null;
        }
    }

    public static String getTerminalShellPath(Project project) {
        try {
            TerminalProjectOptionsProvider terminalOptionsProvider = TerminalProjectOptionsProvider.getInstance(project);
            // On an exception the warning is logged and null is returned below.
            return terminalOptionsProvider.getShellPath();
        } catch (Exception e) {
            log.warn("getTerminalShellPath error", e);
        }
        return null;
    }

}
