/*
 * Adds Python debugger arguments to a local function run and attaches an IDE Python debug session
 * whose file paths are translated between the local project and the run's remote paths.
 * patchRunParams appends the local pydevd helper directory, a pydevd command line and the debug
 * port, then lets the superclass add its own parameters. createDebugProcess returns a starter
 * that, once the session starts, builds two path mappings, executes the run state and creates a
 * PyDebugProcess on localhost and the same port. The inner PositionConverter applies those
 * mappings both ways, keeping a path unchanged when no mapping matches it.
 */
package com.tordenix.intellij.runner.function.debug.python;

import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.tordenix.intellij.runner.function.debug.PathMapper;
import com.tordenix.intellij.runner.function.debug.PathMapping;
import com.tordenix.intellij.runner.function.debug.compatibility.support.AbstractFunDebugSupport;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyLocalPositionConverter;
import com.jetbrains.python.debugger.PyRemoteSourcePosition;
import com.jetbrains.python.debugger.PySourcePosition;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonFunDebugSupport extends AbstractFunDebugSupport {
    private static Logger logger = LogManager.getLogger(PythonFunDebugSupport.class);
    /**
     * Remote counterpart of the local pydevd helper directory; it appears both in the --debug-args
     * command and as the remote side of the helper path mapping, so the two uses must stay equal.
     */
    final static String DEBUGGER_VOLUME_PATH = "/tmp/debugger_files";
    /**
     * Remote directory for the handler file; a handler named index.py maps to "/code" +
     * File.separator + "index.py", where the separator comes from the local OS.
     */
    final static String REMOTE_PATH = "/code";

    @Override
    public void patchRunParams(Integer debugPort, RunProfileState state, List<String> runParams) {
        String pydevPath = PythonHelper.DEBUGGER.getPythonPathEntry();
        logger.debug(String.format("pydevPath:[%s]", pydevPath));
        runParams.add("--debugger-path");
        runParams.add(pydevPath);
        runParams.add("--debug-args");
        // With debugPort 5890 this value is "/tmp/debugger_files/pydevd.py --multiprocess --port
        // 5890 --file", the same port the debug process uses later.
        runParams.add(DEBUGGER_VOLUME_PATH + "/pydevd.py --multiprocess --port " + debugPort + " --file");
        runParams.add("--debug-port");
        runParams.add(String.valueOf(debugPort));

        // Called last, so the superclass parameters follow the debugger ones in runParams.
        super.patchRunParams(debugPort, state, runParams);
    }

    @Override
    public XDebugProcessStarter createDebugProcess(ExecutionEnvironment environment,
                                                   FunRunLocalProfileState state, Integer debugPort) {
        // The model is read here, but its names and project path are only used when the starter
        // runs.
        FunctionComputeModel model = state.getRunConfiguration().getDeployModel();

        return new XDebugProcessStarter() {
            @Override
            @NotNull
            public XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
                // Mappings are rebuilt on every session start, so edits to the function template
                // are picked up each time.
                List<PathMapping> mappings = Lists.newArrayList();
                final TemplateService templateService = new TemplateService(model.getProjectPath());
                try {
                    FunctionInfo functionInfo = templateService.getFunction(model.getServiceName(),
                            model.getFunctionName());
                    String handlerFilePath = templateService.getHandlerFilePathFromFunctionInfo(functionInfo);
                    String handlerFileName = templateService.getHandlerFileNameFromFunctionInfo(functionInfo);
                    mappings.add(new PathMapping(
                            handlerFilePath,
                            REMOTE_PATH + File.separator + handlerFileName));
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);

                    // Wrapping the IOException makes the session start fail instead of debugging
                    // with no handler mapping.
                    throw new ExecutionException(e.getMessage(), e);
                }

                mappings.add(new PathMapping(
                        PythonHelper.DEBUGGER.getPythonPathEntry(),
                        DEBUGGER_VOLUME_PATH));

                // The function process is launched here, before the debug process exists; its
                // console and process handler are then handed to PyDebugProcess.
                ExecutionResult executionResult = state.execute(environment.getExecutor(), environment.getRunner());
                final String serverHost = "localhost";
                PyDebugProcess pyDebugProcess = new PyDebugProcess(session, executionResult.getExecutionConsole(),
                        executionResult.getProcessHandler(), serverHost, debugPort) {

                    // Empty override, so whatever the base class does on detach is skipped.
                    @Override
                    protected void detachDebuggedProcess() {
                        // deliberately does nothing
                    }
                };
                pyDebugProcess.setPositionConverter(new PositionConverter(new PathMapper(mappings)));

                return pyDebugProcess;
            }

        };
    }

    class PositionConverter extends PyLocalPositionConverter {
        private PathMapper pathMapper;

        public PositionConverter(PathMapper pathMapper) {
            this.pathMapper = pathMapper;
        }

        @Override
        @NotNull
        protected PySourcePosition convertToPython(@NotNull String filePath, int openedAtLine) {
            // The base converter builds the local position first; only its file is remapped, and
            // its line is kept.
            PySourcePosition localPysrcPos = super.convertToPython(filePath, openedAtLine);
            @Nullable String remotePath = pathMapper.convertToRemote(localPysrcPos.getFile());
            // Paths that no mapping covers are sent to the debugger as they are.
            if(remotePath == null) {
                remotePath = localPysrcPos.getFile();
            }
            return new PyRemoteSourcePosition(remotePath, localPysrcPos.getLine());
        }

        @Nullable
        public XSourcePosition convertFromPython(@NotNull PySourcePosition position, String file) {
            // Reverse direction: a remote path such as /code/index.py goes back to the local
            // handler file, else stays unchanged.
            @Nullable String localPath = pathMapper.convertToLocal(position.getFile());
            if(localPath == null) {
                localPath = position.getFile();
            }
            return this.createXSourcePosition(this.getVirtualFile(localPath), position.getLine());
        }
    }



}
