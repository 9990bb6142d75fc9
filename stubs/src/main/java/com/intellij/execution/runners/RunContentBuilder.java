// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.RunContentDescriptor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class RunContentBuilder {
    private final ExecutionResult result;
    private final ExecutionEnvironment environment;

    public RunContentBuilder(ExecutionResult result, ExecutionEnvironment environment) {
        this.result = result;
        this.environment = environment;
    }

    /** A descriptor for the result's console; whoever gets it shows it (the execution manager for a runner's run). */
    public RunContentDescriptor showRunContent(RunContentDescriptor reuseContent) {
        JPanel panel = new JPanel(new BorderLayout());
        JComponent console = result.getExecutionConsole() == null ? null : result.getExecutionConsole().getComponent();
        if (console != null) panel.add(console, BorderLayout.CENTER);
        RunContentDescriptor descriptor = new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), panel,
                environment.getRunProfile().getName(), environment.getRunProfile().getIcon());
        return descriptor;
    }
}
