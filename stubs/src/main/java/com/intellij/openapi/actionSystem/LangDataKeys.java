// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;

public class LangDataKeys extends PlatformDataKeys {
    public static final DataKey<Module> MODULE = DataKey.create("module");
    public static final DataKey<ConsoleView> CONSOLE_VIEW = DataKey.create("consoleView");
}
