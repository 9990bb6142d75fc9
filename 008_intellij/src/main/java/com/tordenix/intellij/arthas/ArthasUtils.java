/*
 * Opens Arthas diagnostic terminals for a local project or a remote machine, and builds the java
 * -jar command that starts Arthas. When the class loads, a bundled arthas-boot.jar is copied to a
 * local temp file. Local sessions prefer a command from the shared commons helper and fall back to
 * that temp jar. Remote sessions first try the helper's full upload and otherwise upload the
 * single jar, taking paths from CURRENT_OS_TYPE; fileAlreadyUploadedToMachine sets that field, so
 * it must run before the upload and the command choice.
 */
package com.tordenix.intellij.arthas;

import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.command.windows.powershell.factory.PowerShellCommandFactory;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.task.EcsUploadTask;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SshUtils;
import com.tordenix.intellij.util.TerminalUtils;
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
     * Shared mutable state holding the OS of the last machine probed by
     * fileAlreadyUploadedToMachine, either "linux" or "windows"; it is "linux" until a probe runs.
     */
    private static String CURRENT_OS_TYPE = "linux";

    /**
     * Stays null if the static copy below throws an IOException, and every fallback that uses it
     * then has no jar path.
     */
    private static String LOCAL_TEMP_JAR_PATH;

    /**
     * Builds the PowerShell commands used for Windows machines, namely the path test and the move
     * after upload.
     */
    private static CommandFactory factory = new PowerShellCommandFactory(ILog.EMPTY);

    static {
        try {
            InputStream inputStream = ArthasUtils.class.getResourceAsStream("/exec/arthas-boot.jar");
            File file = File.createTempFile("arthas-boot", "jar");
            // createTempFile gives a unique name on each class load, and deleteOnExit removes the
            // copy when the JVM exits.
            Files.copy(inputStream, Paths.get(file.toURI()), StandardCopyOption.REPLACE_EXISTING);
            file.deleteOnExit();
            LOCAL_TEMP_JAR_PATH = file.getAbsolutePath();
        } catch (IOException e) {
            logger.error("failed to copy arthas jar file to temp folder", e);
        }
    }

    public static String getStartArthasCommand(String jarPath, int pid, Map<String, String> args, List<String> cmds) {
        // A negative pid leaves the pid slot empty, and args are joined in the map's iteration
        // order. For jar "/tmp/arthas-boot.jar", pid 1234, args {"--telnet-port": "3658"} and cmds
        // ["dashboard"], the result is "java -jar /tmp/arthas-boot.jar 1234 --telnet-port 3658
        // dashboard". Empty parts keep their separating spaces, so pid -1 with no args or cmds
        // leaves three trailing spaces.
        String pidStr = pid >= 0 ? Integer.toString(pid) : "";
        String argsStr = args.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(" "));
        String cmdsStr = String.join(" ", cmds);
        return String.format("%s %s %s %s %s", JAVA_JAR, jarPath, pidStr, argsStr, cmdsStr);
    }

    public static void openLocalArthasTerminal(Project project) throws Exception {

        // The statistic is recorded first, so it counts attempts even when opening fails.
        PluginUtils.stat(RDataModel.RecordPoint.DIAGNOSTIC);

        String command;

        try {
            command = com.tordenix.commons.util.ArthasUtils.getStartLocalArthasCommand();
        } catch (Exception e) {
            logger.debug("failed to get local arthas jar, use built-in jar file", e);
            // Any failure of the helper falls back to the bundled temp jar with no pid, arguments
            // or commands.
            command = getStartArthasCommand(LOCAL_TEMP_JAR_PATH, -1, Collections.emptyMap(), Collections.emptyList());
        }

        ArthasLocalTerminal runner = new ArthasLocalTerminal(project, command);

        TerminalView terminalView = TerminalView.getInstance(project);
        Class<?> viewClass =TerminalView.class;

        // the signature of createNewSession differs between terminal plugin versions
        Method createNewSession;
        try {
            // The two-parameter form taking the project is tried first, and the runner-only form
            // is looked up only if that form is absent. If neither exists, the error is logged and
            // rethrown unchecked; the parameter count of the method found then picks the argument
            // list.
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
            if (createNewSession.getParameterCount() == 2) {
                createNewSession.invoke(terminalView, project, runner);
            } else {
                createNewSession.invoke(terminalView, runner);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            logger.error("can't invoke method", e);
            throw new RuntimeException(e);
        }
    }

    public static void openRemoteArthasTerminal(Project project, HostSettings hostSettings, Machine machine) {

        PluginUtils.stat(RDataModel.RecordPoint.DIAGNOSTIC);

        // Uploading and building the command run in the background, and the terminal is opened
        // from there only once a command has been obtained.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            String command;
            try {
                try {
                    // The callback records an install statistic and writes a notice naming the
                    // host to the "Upload Arthas Dependencies" log.
                    command = com.tordenix.commons.util.ArthasUtils.uploadAndGetStartRemoteArthasCommand(hostSettings, () -> {
                        PluginUtils.stat(RDataModel.RecordPoint.ARTHAS_INSTALL);
                        new ILogImpl(project, "Upload Arthas Dependencies").info(String.format("机器(%s)第一次运行 Cloud Toolkit Diagnostic Tools，正在安装并初始化 Arthas，请稍后...", hostSettings.getHost()));
                    });
                } catch (Exception e) {
                    // fall back to the single arthas-boot.jar
                    logger.debug("upload folder failed, uploading arthas-boot.jar", e);

                    // ensure jar not already in machine
                    if (!ArthasUtils.fileAlreadyUploadedToMachine(hostSettings, REMOTE_SINGLE_JAR_PATH)) {
                        // The existence check just made has also set CURRENT_OS_TYPE, which both
                        // this upload and the command choice below rely on.
                        PluginUtils.stat(RDataModel.RecordPoint.ARTHAS_INSTALL);
                        ArthasUtils.uploadArthasJarToMachine(machine, project);
                    }

                    // try to decide jar location based on os type
                    if (CURRENT_OS_TYPE.equals("windows")) {
                        command = getStartArthasCommand(REMOTE_SINGLE_JAR_PATH_WINDOWS,
                                -1,
                                Collections.emptyMap(),
                                Collections.emptyList());
                    } else {
                        command = getStartArthasCommand(REMOTE_SINGLE_JAR_PATH,
                                -1,
                                Collections.emptyMap(),
                                Collections.emptyList());
                    }
                }
            } catch (Exception e) {
                // A failure in either path, including the fallback, is shown to the user and
                // logged, and no terminal is opened.
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                logger.error("failed to open remote arthas terminal", e);
                return;
            }
            TerminalUtils.openTerminal(project, hostSettings, command);
        });
    }


    public static boolean fileAlreadyUploadedToMachine(HostSettings hostSettings, String path) throws Exception {

        // Each call opens its own connection and closes it after the check command returns.
        IConnection connection = IConnectionManager.defaultManager().makeConnection(hostSettings);
        connection.connect();
        // A server version string containing "Windows" selects the PowerShell path test and a
        // substring match on "True"; anything else is tested with a bash [[ -f ]] expression.
        if (connection.getServerVersion().contains("Windows")) {
            String result = connection.execute(factory.selectCommand().testPath(path));
            connection.close();
            CURRENT_OS_TYPE = "windows";
            return result.contains("True");
        } else {
            String result = connection.execute(String.format("[[ -f %s ]] && echo \"true\" || echo \"false\"", path));
            connection.close();
            CURRENT_OS_TYPE = "linux";
            // The shell echoes "true" or "false", so a substring match on lowercase "true"
            // decides; for example, the output "false" does not match.
            return result.contains("true");
        }
    }

    public static void uploadArthasJarToMachine(Machine machine, Project project) throws Exception {
        // Quoting makes the separator literal for split, which matters on Windows, where the
        // separator is a backslash and would otherwise act as a regex escape.
        String pattern = Pattern.quote(System.getProperty("file.separator"));
        String[] localJarPathArr = LOCAL_TEMP_JAR_PATH.split(pattern);
        // The last path element is the temp file's own name, e.g. "/var/tmp/arthas-boot123jar"
        // gives "arthas-boot123jar", the source name used in both move commands below.
        String localJarName = localJarPathArr[localJarPathArr.length - 1];

        // the uploaded temp file is renamed to the fixed jar name afterwards
        String mvCmd = String.format("mv %s %s", REMOTE_SINGLE_JAR_FOLDER + localJarName, REMOTE_SINGLE_JAR_PATH);
        String mvCmdWin = factory.moveCommand().move(REMOTE_SINGLE_JAR_FOLDER_WINDOWS + localJarName, REMOTE_SINGLE_JAR_PATH_WINDOWS);
        // ECS machines choose Linux or Windows paths from the instance's reported OS type. Other
        // machines rely on CURRENT_OS_TYPE from an earlier fileAlreadyUploadedToMachine call.
        if (machine.type == MachineType.ECS) {
            EcsUploadTask task;
            if ("linux".equals(machine.ecsInstance.getOSType())) {
                task = new EcsUploadTask(project, machine.ecsInstance.getRegionId(), LOCAL_TEMP_JAR_PATH, REMOTE_SINGLE_JAR_FOLDER, machine.ecsInstance, mvCmd, false);
            } else {
                task = new EcsUploadTask(project, machine.ecsInstance.getRegionId(), LOCAL_TEMP_JAR_PATH, REMOTE_SINGLE_JAR_FOLDER_WINDOWS, machine.ecsInstance, mvCmdWin, false);
            }
            task.run();
        } else {
            HostSettings settings = SshUtils.getHostSettingsFromHost(machine.host);
            if(CURRENT_OS_TYPE.equals("linux")){
                SshUploadTask task = new SshUploadTask(ILogImpl.EMPTY_ILOG, settings,
                        REMOTE_SINGLE_JAR_FOLDER, LOCAL_TEMP_JAR_PATH, null, mvCmd, "idea");
                task.run();
            } else {
                SshUploadTask task = new SshUploadTask(ILogImpl.EMPTY_ILOG, settings,
                        REMOTE_SINGLE_JAR_FOLDER_WINDOWS, LOCAL_TEMP_JAR_PATH, null, mvCmdWin, "idea");
                task.run();
            }
        }
    }
}
