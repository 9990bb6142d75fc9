// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor implements Disposable {
    private final ExecutionConsole console;
    private final ProcessHandler processHandler;
    private final JComponent component;
    private String myDisplayName;
    private final Icon icon;

    public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName, Icon icon) {
        this.console = console;
        this.processHandler = processHandler;
        this.component = component;
        this.myDisplayName = displayName;
        this.icon = icon;
    }

    public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName) {
        this(console, processHandler, component, displayName, null);
    }

    public ExecutionConsole getExecutionConsole() {
        return console;
    }

    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return myDisplayName;
    }

    /**
     * Ignored in this stub. The platform keeps this flag and uses it to decide whether the content
     * is selected when it is added.
     */
    public void setSelectContentWhenAdded(boolean select) {
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void dispose() {
    }
}
