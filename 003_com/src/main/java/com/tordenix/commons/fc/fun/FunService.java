/*
 * Builds command lines for the fun tool and runs them in the project folder, passing the
 * configured account as environment variables and sending each output line, with error output
 * merged in, to the log. The local and deploy commands go through start. start also launches a
 * daemon thread that checks the caller's stop condition every half second and destroys the process
 * once it holds. validate skips that path and waits for the whole output. A service and function
 * pair becomes the tool's target argument SERVICE/FUNCTION.
 */
package com.tordenix.commons.fc.fun;

import com.tordenix.commons.log.ILog;

import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.exec.stream.LogOutputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Runs the fun command line tool (local invoke, local start, deploy, validate) in the project
 * folder with the account of the configuration; output goes to the log, and a run is stopped as
 * soon as its stop condition holds.
 */
public class FunService {
    /**
     * On Windows the tool is started through its .cmd wrapper; elsewhere the plain name is used.
     */
    private static final String FUN = System.getProperty("os.name", "").toLowerCase().contains("win") ? "fun.cmd" : "fun";
    private final FunConfig config;
    private final String projectPath;
    private final ILog log;

    public FunService(FunConfig config, String projectPath, ILog log) {
        this.config = config;
        this.projectPath = projectPath;
        this.log = log;
    }

    /**
     * With a null configuration, no account, region or timeout variables are set for the child
     * process.
     */
    private Map<String, String> environment() {
        Map<String, String> env = new HashMap<>();
        if (config != null) {
            env.put("ACCESS_KEY_ID", config.getAccessKeyId());
            env.put("ACCESS_KEY_SECRET", config.getAccessKeySecret());
            env.put("REGION", config.getRegion());
            env.put("TIMEOUT", String.valueOf(config.getTimeout()));
        }
        return env;
    }

    /**
     * Joins the names into the target argument: ("s", "f") gives "s/f", ("s", null) gives "s",
     * (null, "f") gives "f", and (null, null) gives "", which callers leave off the command.
     */
    private static String target(String service, String function) {
        if (service == null) {
            return function == null ? "" : function;
        }
        return function == null ? service : service + "/" + function;
    }

    private ProcessExecutor executor(List<String> command) {
        // Error output is merged into standard output, so the line logger below sees both.
        ProcessExecutor executor = new ProcessExecutor().command(command).environment(environment())
                .redirectErrorStream(true);
        if (projectPath != null) {
            executor.directory(new File(projectPath));
        }
        return executor;
    }

    private Future<ProcessResult> start(List<String> command, BooleanSupplier stop, Runnable started) throws Exception {
        log.info(String.join(" ", command));
        // Each output line is logged as it arrives, and readOutput also keeps the output in the
        // finished result.
        StartedProcess process = executor(command).redirectOutput(new LogOutputStream() {
            @Override
            protected void processLine(String line) {
                log.info(line);
            }
        }).readOutput(true).start();
        // Checks every 500 ms while the process is alive. When stop returns true it destroys the
        // process and ends. An interrupt ends the watcher without stopping the process, and the
        // watcher also ends by itself once the process exits.
        Thread watcher = new Thread(() -> {
            while (process.getProcess().isAlive()) {
                if (stop.getAsBoolean()) {
                    process.getProcess().destroy();
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "fun-watcher");
        // As a daemon thread, the watcher does not keep the JVM running while a tool process is
        // still alive.
        watcher.setDaemon(true);
        watcher.start();
        // started runs on the caller's thread right after launch, not when the tool reports that
        // it is ready.
        if (started != null) {
            started.run();
        }
        return process.getFuture();
    }

    /** Invokes the function once locally, or, for a whole service (no function), starts it locally. */
    public Future<ProcessResult> localInvokeOrStart(String service, String function, BooleanSupplier stop,
                                                    Runnable started) throws Exception {
        // Without a function the whole service is started ("fun local start"); with one, that
        // function is invoked once ("fun local invoke").
        List<String> command = new ArrayList<>(Arrays.asList(FUN, "local", function == null ? "start" : "invoke"));
        if (!target(service, function).isEmpty()) {
            command.add(target(service, function));
        }
        return start(command, stop, started);
    }

    /** As {@link #localInvokeOrStart}, waiting for a debugger on the port; params are added as given. */
    public Future<ProcessResult> localInvokeOrStartDebug(String service, String function, int debugPort,
                                                         BooleanSupplier stop, List<String> params,
                                                         Runnable started) throws Exception {
        // The order is subcommand, then -d and the port, then the extra params, then the target;
        // for example "fun local invoke -d 5005 s/f".
        List<String> command = new ArrayList<>(Arrays.asList(FUN, "local", function == null ? "start" : "invoke",
                "-d", String.valueOf(debugPort)));
        if (params != null) {
            command.addAll(params);
        }
        if (!target(service, function).isEmpty()) {
            command.add(target(service, function));
        }
        return start(command, stop, started);
    }

    /** Deploys the service or function of the template; waits until done. */
    public void deploy(String service, String function, BooleanSupplier stop) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(FUN, "deploy", "-y"));
        if (!target(service, function).isEmpty()) {
            command.add(target(service, function));
        }
        // get blocks until the process ends, so stop is the only way to cut a deploy short; any
        // non-zero exit value becomes an IllegalStateException.
        ProcessResult result = start(command, stop, null).get();
        if (result.getExitValue() != 0) {
            throw new IllegalStateException("fun deploy exited with " + result.getExitValue());
        }
    }

    /** The findings of the template check, as the tool prints them (JSON). */
    public String validate(String templatePath) throws Exception {
        // Unlike the other commands this one does not use start, so it has no stop watcher and no
        // line logging; the whole output is returned once the tool exits.
        return executor(Arrays.asList(FUN, "validate", "-t", templatePath)).readOutput(true).execute().outputUTF8();
    }
}
