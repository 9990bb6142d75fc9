package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.runner.host.HostConfigurationType;
import com.tordenix.intellij.runner.host.HostRunConfiguration;
import com.tordenix.intellij.runner.multirun.MultiRunConfiguration;
import com.tordenix.intellij.runner.multirun.MultiRunConfigurationType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.MavenProjectUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T2: a host deploy run configuration, made from its registered type for a host kept in the host store, run through
 * its registered runner against sshd on the loopback address: the before-deploy command runs, the file is uploaded to
 * the remote folder, then the after-deploy command runs in that folder; in Maven build mode its Maven task builds the jar first.
 */
class HostDeployJobTest {
    /**
     * Shared by every test; stop only closes it when it was created, because a failed assumption
     * in start leaves it null.
     */
    static LoopbackSshd sshd;
    /**
     * Artifacts and the "remote" folders all live here, and both the test and the loopback sshd
     * see them as the same files.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) throws Exception {
        // Skips the whole class before anything is set up or assigned when no sshd can be started.
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        System.setProperty("java.awt.headless", "true");
        // Points the IDE configuration at a new, empty temporary folder.
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // the hosts' database is kept under the user's home folder
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Kept so that each test can place its artifacts and remote folders under the same root.
        dir = tmp;
        // The daemon keeps its own files in a subfolder, apart from the deploy folders.
        sshd = new LoopbackSshd(tmp.resolve("sshd"));
    }

    @AfterAll
    static void stop() {
        if (sshd != null) {
            sshd.close();
        }
    }

    @Test
    void deploysAFileToAStoredHostAndRunsTheCommandsThere() throws Exception {
        // The project is rooted in a new empty folder; FILE mode needs no build, so nothing else
        // goes in it.
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("host-app"));
        Path artifact = Files.writeString(dir.resolve("app.jar"), "the build");
        Path remote = dir.resolve("remote/app");
        RunnerAndConfigurationSettings settings = hostDeploy(project, sshd);
        UploadDeployModel model = ((HostRunConfiguration) settings.getConfiguration()).getDeployModel();
        model.setUploadType(BuildType.FILE);
        model.setPathOrUrl(artifact.toString());
        model.setLocation(remote.toString());
        // The before command creates the folder the upload writes into; echo adds a newline, so
        // the file is expected to hold "prepared\n".
        model.setBeforeCommand("mkdir -p " + remote + " && echo prepared > " + remote + "/before");
        // a relative path: the command runs in the remote folder, after the upload
        model.setAfterCommand("cat app.jar > started");

        // Starts the run; lastRun then takes the last descriptor, which is this run's.
        ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        ProcessHandler handler = lastRun(project);
        // waitFor returns false on a 60-second timeout, which fails the test rather than checking
        // half-written files.
        assertTrue(handler.waitFor(60_000));
        assertEquals("prepared\n", Files.readString(remote.resolve("before")));
        assertEquals("the build", Files.readString(remote.resolve("app.jar")));
        // "started" can only hold "the build" if the after command ran after the upload and inside
        // the remote folder, because it reads app.jar by a relative path.
        assertEquals("the build", Files.readString(remote.resolve("started")));
    }

    @Test
    void aMavenBuildDeployOfAProjectNeverBuiltBuildsItThenDeploysTheNewJar() throws Exception {
        // The folder has no target directory, so the jar to deploy exists only after the
        // before-run Maven task has run.
        Path folder = mavenProject("host-maven");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        Path remote = dir.resolve("remote/maven");
        RunnerAndConfigurationSettings settings = hostDeploy(project, sshd);
        UploadDeployModel model = ((HostRunConfiguration) settings.getConfiguration()).getDeployModel();
        // In MAVEN mode no pathOrUrl is set, so the uploaded jar has to come from the build's
        // output.
        model.setUploadType(BuildType.MAVEN);
        model.setLocation(remote.toString());
        model.setBeforeCommand("mkdir -p " + remote);
        RunManagerEx.getInstanceEx(project).setBeforeRunTasks(settings.getConfiguration(),
                List.of(MavenProjectUtils.createMavenTask(project, "package")), false);

        // The descriptor count is taken before the start so that the loop below can see the run's
        // descriptor appear after the Maven build.
        int runs = RunContentManager.getInstance(project).getAllDescriptors().size();
        ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        // Polls every 200 ms for up to 180 seconds, because the deploy's descriptor only appears
        // once the package build has finished.
        for (long end = System.currentTimeMillis() + 180_000; RunContentManager.getInstance(project).getAllDescriptors().size() == runs; ) {
            assertTrue(System.currentTimeMillis() < end, "no run after the build");
            Thread.sleep(200);
        }
        assertTrue(lastRun(project).waitFor(60_000));
        // Maven names the jar artifactId-version.jar, so artifactId "app" and version "1" give
        // target/app-1.jar, and the uploaded copy must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(folder.resolve("target/app-1.jar")), Files.readAllBytes(remote.resolve("app-1.jar")));
    }

    /** A new Maven project never built: a pom (with the build's plugin versions) and one class. */
    static Path mavenProject(String prefix) throws Exception {
        // A fresh temp folder, so the project has never been built.
        Path folder = Files.createTempDirectory(prefix);
        StringBuilder plugins = new StringBuilder();
        // Each entry is "name:version"; for example "jar:3.4.1" becomes maven-jar-plugin at
        // version 3.4.1, which pins every plugin the package build uses.
        for (String plugin : List.of("resources:3.3.1", "compiler:3.13.0", "surefire:3.2.5", "jar:3.4.1")) {
            plugins.append("<plugin><artifactId>maven-").append(plugin.split(":")[0]).append("-plugin</artifactId><version>")
                    .append(plugin.split(":")[1]).append("</version></plugin>");
        }
        // Release 17 sets the compiler level; groupId g, artifactId app and version 1 fix the jar
        // name checked above.
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>app</artifactId>"
                + "<version>1</version><properties><maven.compiler.release>17</maven.compiler.release></properties><build><plugins>"
                + plugins + "</plugins></build></project>");
        Files.createDirectories(folder.resolve("src/main/java/app"));
        // One empty class gives the compiler and jar steps something to package.
        Files.writeString(folder.resolve("src/main/java/app/App.java"), "package app;\n\npublic class App {\n}\n");
        return folder;
    }

    @Test
    void aMultirunOfTwoDeploysToTwoHostsRunsBothEachWithAConsoleAHost() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("host-multirun"));
        Path artifact = Files.writeString(dir.resolve("two.jar"), "the build");
        RunManager runManager = RunManager.getInstance(project);
        PersistService store = ServiceManager.getService(PersistService.class);
        // A second record at "localhost" is a separate host in the store but reaches the same sshd
        // as 127.0.0.1.
        store.getHostService().add(host(new Host(), "localhost", sshd));
        // Takes the id of the first host whose listing matches "localhost".
        int secondId = store.getHostService().list(MachineType.HOST.id, 1, 10, 0, "localhost").get(0).getId();
        for (String name : List.of("orders", "users")) {
            RunnerAndConfigurationSettings settings = hostDeploy(project, sshd);
            settings.setName(name);
            UploadDeployModel model = ((HostRunConfiguration) settings.getConfiguration()).getDeployModel();
            model.setHostIds(List.of(model.getHostIds().get(0), secondId));
            model.setUploadType(BuildType.FILE);
            model.setPathOrUrl(artifact.toString());
            Path remote = dir.resolve("remote/" + name);
            model.setLocation(remote.toString());
            model.setBeforeCommand("mkdir -p " + remote);
            // one file a host's deploy
            model.setAfterCommand("mktemp -p . deployed.XXXXXX");
            // Registered so that the multirun can find it by the name set above.
            runManager.addConfiguration(settings);
        }
        ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(MultiRunConfigurationType.class);
        RunnerAndConfigurationSettings all = runManager.createConfiguration("all", type.getConfigurationFactories()[0]);
        ((MultiRunConfiguration) all.getConfiguration()).setConfigurationNames(List.of("orders", "users"));
        runManager.addConfiguration(all);

        // run from the event thread, as the Run dialog's OK runs it
        SwingUtilities.invokeAndWait(() -> ProgramRunnerUtil.executeConfiguration(project, all, DefaultRunExecutor.getRunExecutorInstance()));
        // An empty task queued after the run waits until the event thread has handled what the run
        // queued before it, so that all descriptors are registered.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        // Two configurations times two hosts gives four runs, each with its own console.
        assertEquals(4, runs.size());
        for (RunContentDescriptor run : runs) {
            assertTrue(run.getProcessHandler().waitFor(60_000));
        }
        for (String name : List.of("orders", "users")) {
            try (Stream<Path> files = Files.list(dir.resolve("remote/" + name))) {
                // Each remote folder must hold one deployed.* file per host, so two in all.
                assertEquals(2, files.filter(f -> f.getFileName().toString().startsWith("deployed.")).count(), name);
            }
        }
    }

    /** A host deploy configuration of the registered type, to the sshd kept in the host store as the program keeps it. */
    static RunnerAndConfigurationSettings hostDeploy(Project project, LoopbackSshd sshd) throws Exception {
        PersistService store = ServiceManager.getService(PersistService.class);
        List<Host> stored = store.getHostService().list(MachineType.HOST.id, 1, 10, 0, "127.0.0.1");
        Host host = host(stored.isEmpty() ? new Host() : stored.get(0), "127.0.0.1", sshd);
        if (stored.isEmpty()) {
            store.getHostService().add(host);
        } else {
            // Rewrites the stored host's port, user and key from the current sshd.
            store.getHostService().update(host);
        }
        // Lists again to read the id the store assigned, which the add call does not hand back
        // here.
        int hostId = store.getHostService().list(MachineType.HOST.id, 1, 10, 0, "127.0.0.1").get(0).getId();
        ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(HostConfigurationType.class);
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("Deploy to Host", type.getConfigurationFactories()[0]);
        ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setHostIds(List.of(hostId));
        return settings;
    }

    /** The host given, set to a HOST-type host at the address that reaches the sshd with its user and key file. */
    static Host host(Host host, String address, LoopbackSshd sshd) {
        host.setAddress(address);
        host.setPort(sshd.port);
        // Marked as a HOST-type machine, which is the type the list calls above filter on.
        host.setHostType(MachineType.HOST.id);
        Profile profile = new Profile();
        // Login uses the daemon's user and private key.
        profile.setUser(sshd.user);
        profile.setPrivateKey(sshd.privateKey);
        host.setProfile(profile);
        return host;
    }

    static ProcessHandler lastRun(Project project) throws Exception {
        // An empty task on the event thread waits until events queued before it have run, so the
        // run's descriptor is registered before the list is read.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        // Throws if no run registered a descriptor; otherwise the last one in the list is taken as
        // the newest.
        return runs.get(runs.size() - 1).getProcessHandler();
    }
}
