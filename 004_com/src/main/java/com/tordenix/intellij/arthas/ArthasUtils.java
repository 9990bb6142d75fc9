/*
 * Opens a diagnostic terminal that runs arthas-boot, either locally or on a remote machine. A
 * static block copies the bundled jar to a temp file, which serves as the fallback. Local runs
 * download the latest build once, build the start command, and open the terminal on the UI thread
 * through whichever TerminalView createNewSession signature exists. Remote runs happen in the
 * background. They first try the library upload; if that fails with any other error, they check
 * whether the single jar is already on the host, upload it if not, and start it from the
 * OS-specific folder. CURRENT_OS_TYPE is shared static state: fileAlreadyUploadedToMachine sets
 * it, and later steps read it, so that check must come first.
 */
package com.tordenix.intellij.arthas;

import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.command.windows.powershell.factory.PowerShellCommandFactory;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.exception.InitArthasException;
import com.tordenix.commons.exception.TaskException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.ssh.SshDaemonType;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.task.EcsUploadTask;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.TerminalView;

public class ArthasUtils {
    private static Logger logger = LogManager.getLogger(ArthasUtils.class);
    private static final String JAVA_JAR = "java -jar";
    private static final String REMOTE_SINGLE_JAR_NAME = "arthas-boot.jar";
    private static final String REMOTE_SINGLE_JAR_FOLDER = "/tmp/";
    private static final String REMOTE_SINGLE_JAR_PATH = REMOTE_SINGLE_JAR_FOLDER + REMOTE_SINGLE_JAR_NAME;
    private static final String REMOTE_SINGLE_JAR_FOLDER_WINDOWS = "C:\\ActTemp\\";
    private static final String REMOTE_SINGLE_JAR_PATH_WINDOWS = REMOTE_SINGLE_JAR_FOLDER_WINDOWS + REMOTE_SINGLE_JAR_NAME;
    /**
     * Process-wide value that is overwritten on every fileAlreadyUploadedToMachine call, so it
     * reflects the most recently checked host.
     */
    private static String CURRENT_OS_TYPE ="linux";
    /**
     * Stays null if the static copy fails, and every fallback path needs it.
     */
    private static String LOCAL_TEMP_JAR_PATH;
    private static CommandFactory factory = new PowerShellCommandFactory(ILog.EMPTY);

    /**
     * Set only after a successful download, so later local openings skip the download; after a
     * failure, the next call tries again.
     */
    private static boolean INITIALIZED = false;

    static {
        try {
            // copy from resource folder to temp path
            InputStream inputStream = ArthasUtils.class.getResourceAsStream("/exec/arthas-boot.jar");
            // The suffix has no leading dot, so the temp name ends in "jar" after the random
            // digits. The uploaded copy is renamed to arthas-boot.jar remotely.
            File file = File.createTempFile("arthas-boot", "jar");
            Files.copy(inputStream, Paths.get(file.toURI()), StandardCopyOption.REPLACE_EXISTING);
            file.deleteOnExit();
            LOCAL_TEMP_JAR_PATH = file.getAbsolutePath();
        } catch (IOException e) {
            logger.error("failed to copy arthas jar file to temp folder", e);
        }
    }

    /**
     * Example: jar "/tmp/arthas-boot.jar", pid -1, empty args and cmds give "java -jar
     * /tmp/arthas-boot.jar" followed by three spaces. Each args entry becomes "key value", and
     * entries are joined by spaces.
     */
    public static String getStartArthasCommand(String jarPath, int pid, Map<String, String> args, List<String> cmds) {
        // A negative pid leaves the pid argument empty.
        String pidStr = pid >= 0 ? Integer.toString(pid) : "";

        String argsStr = args.entrySet().stream()
                .map(e->e.getKey() + " " + e.getValue())
                .collect(Collectors.joining(" "));
        String cmdsStr = String.join(" ", cmds);

        return String.format("%s %s %s %s %s",
                JAVA_JAR, jarPath, pidStr, argsStr, cmdsStr);
    }

    public static void openLocalArthasTerminal(Project project) throws Exception{
        PluginUtils.stat(EventTypeEnum.DIAGNOSTIC);
        // download latest arthas binary file
        if (!INITIALIZED) {
            try {
                com.tordenix.commons.util.ArthasUtils.initLatestArthas(ILog.LOG4J);
            } catch (Exception e) {
                // The failure is rethrown as a new exception carrying only a localized message
                // that points to the manual download folder under the user's home directory.
                String msg ="Arthas 模块下载失败，可能因为网络原因。请从 https://alibaba.github.io/arthas/en/download.html，手动下载并放置在本地电脑 "+System.getProperty("user.home")+File.separator+ ".arthas" + "   位置。";
                           throw new Exception(msg);
            }
            INITIALIZED = true;
        }
        String command;
        try {
            // The library's locally installed command is preferred; if it fails, the bundled temp
            // jar is used with no pid, args or commands.
            command = com.tordenix.commons.util.ArthasUtils.getStartLocalArthasCommand();
        } catch (Exception e) {
            logger.debug("failed to get local arthas jar, use built-in jar file", e);
            command = getStartArthasCommand(LOCAL_TEMP_JAR_PATH, -1, Collections.emptyMap(), Collections.emptyList());
        }
        String finalCommand = command;

        // The terminal is created later on the UI thread. This method returns first, so exceptions
        // thrown inside the lambda never reach the caller.
        ExecutionUtils.invokeLater(() -> {
            ArthasLocalTerminal arthasLocalTerminal = new ArthasLocalTerminal(project, finalCommand);

            TerminalView terminalView = TerminalView.getInstance(project);
            Method createNewSession;
            Class<TerminalView> viewClass = TerminalView.class;
            // Two TerminalView signatures are supported: (Project, AbstractTerminalRunner) is
            // tried first, then (AbstractTerminalRunner). The parameter count chosen here decides
            // how it is invoked below.
            try {
                createNewSession = viewClass.getMethod("createNewSession", Project.class, AbstractTerminalRunner.class);
            } catch (NoSuchMethodException e) {
                try {
                    createNewSession = viewClass.getMethod("createNewSession", AbstractTerminalRunner.class);
                } catch (NoSuchMethodException ex) {
                    logger.error("can't find method to open terminal", ex);
                    throw new RuntimeException(ex);
                }
            }

            try {
                if( createNewSession.getParameterCount() == 2) {
                    createNewSession.invoke(terminalView, project, arthasLocalTerminal);
                }else{
                    createNewSession.invoke(terminalView, arthasLocalTerminal);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                logger.error("can't invoke method", e);
                throw new RuntimeException(e);
            }

        });
    }

    public static void openRemoteArthasTerminal(Project project, HostSettings hostSettings, Machine machine) {
        PluginUtils.stat(EventTypeEnum.DIAGNOSTIC);
        // Runs off the UI thread; every failure is reported to the user or the log, and nothing is
        // thrown to the caller.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            // upload arthas module to remote machine
            String command;
            try {
                try {
                    // The callback runs when the library installs its module on the host. It
                    // records an install event and writes a notice to a log window.
                    command = com.tordenix.commons.util.ArthasUtils.uploadAndGetStartRemoteArthasCommand(
                            hostSettings, () -> {
                        PluginUtils.stat(EventTypeEnum.ARTHAS_INSTALL);
                        new ILogImpl(project, "Upload Arthas Dependencies").info(String.format("机器(%s)第一次运行 Cloud Toolkit Diagnostic Tools，正在安装并初始化 Arthas，请稍后...", hostSettings.getHost()));
                    });
                } catch (ConnectTimeoutException e) {
                    ApplicationManager.getApplication().invokeLater(()->{
                        new ConnectTimeoutDialog().show();
                    });
                    return;
                } catch (InitArthasException e) {
                    String msg ="Arthas 模块下载失败，可能因为网络原因。请从 https://alibaba.github.io/arthas/en/download.html，手动下载并放置在本地电脑 "+System.getProperty("user.home")+File.separator+ ".arthas" + "   位置。";
                    ExceptionUtils.showErrorMessage(msg);
                    return;
                } catch (Exception e) {
                    logger.debug("upload folder failed, uploading arthas-boot.jar", e);
                    // This check also sets CURRENT_OS_TYPE, which decides both the upload folder
                    // and the jar path in the command below. Its own connection errors go to the
                    // outer catch blocks.
                    if (!fileAlreadyUploadedToMachine(hostSettings, REMOTE_SINGLE_JAR_PATH)) {
                        PluginUtils.stat(EventTypeEnum.ARTHAS_INSTALL);
                        uploadArthasJarToMachine(machine, project);
                    }
                    if(CURRENT_OS_TYPE.equals("windows")){
                        command = getStartArthasCommand(REMOTE_SINGLE_JAR_PATH_WINDOWS, -1, Collections.emptyMap(), Collections.emptyList());
                    }else{
                        command = getStartArthasCommand(REMOTE_SINGLE_JAR_PATH, -1, Collections.emptyMap(), Collections.emptyList());
                    }
                }
            } catch (ConnectTimeoutException e) {
                ApplicationManager.getApplication().invokeLater(()->{
                    new ConnectTimeoutDialog().show();
                });
                return;
            } catch (Exception e) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                logger.error("failed to open remote arthas terminal", e);
                return;
            }
            // Reached only when one of the paths above produced a command.
            TerminalUtils.openTerminal(project, hostSettings, command);
        });

    }

    /**
     * Connects to the host, runs an existence test for the file, and records the host's OS type. A
     * server version that SshDaemonType supports is treated as Windows and checked with a
     * PowerShell test-path that prints "True". Any other host gets a shell `[[ -f ]]` test that
     * echoes "true" or "false".
     */
    public static boolean fileAlreadyUploadedToMachine(HostSettings hostSettings, String path) throws Exception {
        IConnection connection = IConnectionManager.defaultManager().makeConnection(hostSettings);
        connection.connect();
        if (SshDaemonType.isSupport(connection.getServerVersion())) {
            String result =
                    connection.execute(factory.selectCommand().testPath(path));
            connection.close();
            CURRENT_OS_TYPE = "windows";
            return result.contains("True");
        } else {
            String result = connection.execute(String
                    .format("[[ -f %s ]] && echo \"true\" || echo \"false\"",
                            path));
            connection.close();
            CURRENT_OS_TYPE="linux";
            return result.contains("true");
        }
    }

    public static void uploadArthasJarToMachine(Machine machine, Project project)
            throws DeployException, ConnectTimeoutException, TaskException {
        // Pattern.quote is needed because the Windows separator "\" is a regex escape character.
        final String pattern = Pattern.quote(System.getProperty("file.separator"));
        // Requires the static block to have set LOCAL_TEMP_JAR_PATH.
        String[] localJarPathArr = LOCAL_TEMP_JAR_PATH.split(pattern);
        String localJarName = localJarPathArr[localJarPathArr.length - 1];
        // The upload keeps the temp file name, and the follow-up move renames it. Example:
        // "arthas-boot123jar" is uploaded to "/tmp/arthas-boot123jar" and then moved to
        // "/tmp/arthas-boot.jar".
        String mvCmd =
                String.format("mv %s %s", REMOTE_SINGLE_JAR_FOLDER + localJarName, REMOTE_SINGLE_JAR_PATH);
        String mvCmdWin=factory.moveCommand().move(REMOTE_SINGLE_JAR_FOLDER_WINDOWS + localJarName, REMOTE_SINGLE_JAR_PATH_WINDOWS);
        // For ECS machines the folder comes from the instance's reported OS type, and only the
        // exact string "linux" selects the Unix folder. Other machines use CURRENT_OS_TYPE from
        // the preceding check.
        if(machine.type == MachineType.ECS){
            EcsUploadTask task;
            if("linux".equals(machine.ecsInstance.getOSType())){
                task = new EcsUploadTask(project,
                        machine.ecsInstance.getRegionId(),
                        LOCAL_TEMP_JAR_PATH,
                        REMOTE_SINGLE_JAR_FOLDER,
                        machine.ecsInstance,
                        mvCmd,
                        false);
            }else{
                task = new EcsUploadTask(project,
                        machine.ecsInstance.getRegionId(),
                        LOCAL_TEMP_JAR_PATH,
                        REMOTE_SINGLE_JAR_FOLDER_WINDOWS,
                        machine.ecsInstance,
                        mvCmdWin,
                        false);
            }
            task.run();
        } else {
            // Non-ECS machines are reached over SSH, using connection settings derived from the
            // machine's host entry.
            HostSettings settings = SshUtils.getHostSettingsFromHost(machine.host);
            if(CURRENT_OS_TYPE.equals("linux")){
                SshUploadTask task = new SshUploadTask(ILogImpl.EMPTY_ILOG, Indicator.DEFAULT, settings, REMOTE_SINGLE_JAR_FOLDER, LOCAL_TEMP_JAR_PATH, null, mvCmd, "idea");
                task.run();
            }else {
                SshUploadTask task = new SshUploadTask(ILogImpl.EMPTY_ILOG, Indicator.DEFAULT, settings, REMOTE_SINGLE_JAR_FOLDER_WINDOWS, LOCAL_TEMP_JAR_PATH, null, mvCmdWin, "idea");
                task.run();
            }
        }
    }
}
