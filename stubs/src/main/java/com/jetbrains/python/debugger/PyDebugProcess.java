// Stand-in for the IDE's Python plugin (com.jetbrains.python): only the members this project calls.
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

/** Debugs a Python process that connects back to host:port. */
public class PyDebugProcess extends XDebugProcess {
    private final ExecutionConsole console;
    private final ProcessHandler processHandler;
    private final String serverHost;
    private final int serverPort;
    private PyLocalPositionConverter positionConverter = new PyLocalPositionConverter();

    /**
     * Host and port are stored but never used: unlike the plugin, no connection to the debuggee is
     * opened.
     */
    public PyDebugProcess(XDebugSession session, ExecutionConsole console, ProcessHandler processHandler,
                          String serverHost, int serverPort) {
        super(session);
        this.console = console;
        this.processHandler = processHandler;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    public void setPositionConverter(PyLocalPositionConverter positionConverter) {
        this.positionConverter = positionConverter;
    }

    public PyLocalPositionConverter getPositionConverter() {
        return positionConverter;
    }

    protected void detachDebuggedProcess() {
        processHandler.detachProcess();
    }

    @Override
    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    @Override
    public ExecutionConsole createConsole() {
        return console;
    }

    /**
     * Null here, unlike the plugin's Python editors provider.
     */
    @Override
    public XDebuggerEditorsProvider getEditorsProvider() {
        return null;
    }
}
