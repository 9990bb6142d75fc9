/*
 * Runs a host deploy against a loopback sshd and checks on the remote side what it uploaded and
 * whether the after-deploy command ran. It then checks how UploadDeployModel.migrateIfNeeded turns
 * single-host and single-instance fields into host id lists and account-instance pairs, drawing on
 * the stored hosts and the account service. The run helpers execute a configuration and return the
 * newest run descriptor's process handler once the event thread is flushed.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.runner.host.HostRunConfiguration;
import com.tordenix.intellij.service.PersistService;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the ECS and host deploys (T1, T2) rest on: what a host deploy uploads (each file of a Gradle build's
 * folder; a missing file stops it before the after-deploy command), and how targets saved in the older one-machine
 * form are moved into the target lists before a run.
 */
class DeployRulesTest {
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A fresh config folder, so stored settings from earlier runs play no part.
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // the hosts' database is kept under the user's home folder
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @Test
    void aHostDeployUploadsEachFileOfTheBuildFolderAndStopsOnAMissingFile(@TempDir Path dir) throws Exception {
        // Skips the test, rather than failing it, where no sshd can be started.
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        // The sshd is closed when the block ends, after both runs.
        try (LoopbackSshd sshd = new LoopbackSshd(dir.resolve("sshd"))) {
            Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("gradle-app"));
            // Creating build/libs/classes and taking its parent gives build/libs, with a subfolder
            // beside the two jars written next.
            Path libs = Files.createDirectories(dir.resolve("build/libs/classes")).getParent();
            Files.writeString(libs.resolve("a.jar"), "a");
            Files.writeString(libs.resolve("b.jar"), "b");
            Path remote = dir.resolve("remote");
            // Settings for a host deploy whose target is the loopback sshd.
            RunnerAndConfigurationSettings settings = HostDeployJobTest.hostDeploy(project, sshd);
            UploadDeployModel model = ((HostRunConfiguration) settings.getConfiguration()).getDeployModel();
            model.setUploadType(BuildType.GRADLE);
            model.setPathOrUrl(libs.toString());
            model.setLocation(remote.toString());
            model.setBeforeCommand("mkdir -p " + remote);
            // The after command runs in the remote folder, so ../listed lands in dir, where the
            // test can read it.
            model.setAfterCommand("ls > ../listed");
            assertTrue(run(project, settings).waitFor(60_000));
            // Exactly the two jars: the classes subfolder is not uploaded, and ls sorts the names.
            assertEquals("a.jar\nb.jar\n", Files.readString(dir.resolve("listed")));

            model.setUploadType(BuildType.FILE);
            // A FILE upload of a path that does not exist.
            model.setPathOrUrl(dir.resolve("gone.jar").toString());
            model.setAfterCommand("touch ../ran");
            ProcessHandler handler = run(project, settings);
            assertTrue(handler.waitFor(60_000));
            // No ran file: the missing file stopped the deploy before the after command.
            assertFalse(Files.exists(dir.resolve("ran")));
            String console = ((ConsoleViewImpl) lastDescriptor(project).getExecutionConsole()).getText();
            // The console must name the missing path.
            assertTrue(console.contains("file not exist.path:" + dir.resolve("gone.jar")), console);
        }
    }

    @Test
    void targetsSavedInTheOlderOneMachineFormAreMovedIntoTheLists() throws Exception {
        // Hosts are kept in the database under the redirected home folder.
        PersistService store = ServiceManager.getService(PersistService.class);
        Host host = new Host();
        host.setAddress("10.1.2.3");
        host.setHostType(MachineType.HOST.id);
        store.getHostService().add(host);
        // Looks the new host up by address to learn the id the store gave it.
        int hostId = store.getHostService().list(MachineType.HOST.id, 1, 10, 0, "10.1.2.3").get(0).getId();
        UploadDeployModel stored = new UploadDeployModel();
        stored.setType(MachineType.HOST);
        stored.setAddress("10.1.2.3");
        // Old form: a HOST type and a bare address; migration turns the address into the matching
        // stored host's id.
        stored.migrateIfNeeded();
        assertEquals(List.of(hostId), stored.getHostIds());
        UploadDeployModel deleted = new UploadDeployModel();
        deleted.setType(MachineType.HOST);
        deleted.setAddress("10.9.9.9");
        // An address with no stored host migrates to an empty list rather than failing.
        deleted.migrateIfNeeded();
        assertEquals(List.of(), deleted.getHostIds());

        AccountStore accounts = ServiceManager.getService(AccountStore.class);
        // Saved and restored in finally, since later steps replace the process-wide account model.
        AccountWrapper before = accounts.getModel();
        try {
            EcsInstance instance = new EcsInstance();
            instance.setInstanceId("i-old");
            UploadDeployModel own = new UploadDeployModel();
            own.setType(MachineType.ECS);
            own.setEcsInstance(instance);
            own.setAccountModel(new AccountModel("mine"));
            // An instance target (MachineType.ECS) that kept its own account becomes one pair of
            // that account and the instance.
            own.migrateIfNeeded();
            assertEquals("mine", own.getEcsAccountPairList().get(0).getLeft().getProfileName());

            UploadDeployModel none = new UploadDeployModel();
            none.setType(MachineType.ECS);
            none.setEcsInstance(instance);
            accounts.setModel(new AccountWrapper());
            // With no account on the target and none configured, migration leaves the pair list
            // empty.
            none.migrateIfNeeded();
            assertTrue(none.getEcsAccountPairList().isEmpty());

            AccountWrapper configured = new AccountWrapper();
            // The HashMap copy of the Map.of map gives the wrapper a mutable map.
            configured.setAllAccount(new HashMap<>(Map.of("work", new AccountModel("work"))));
            // The default profile names the account that a target without its own account falls
            // back to.
            configured.setDefaultProfile("work");
            accounts.setModel(configured);
            // Migrating the same model again now pairs the saved instance with the default
            // account, so an earlier empty result does not block a later migration.
            none.migrateIfNeeded();
            assertEquals("work", none.getEcsAccountPairList().get(0).getLeft().getProfileName());
            assertEquals("i-old", none.getEcsAccountPairList().get(0).getRight().getInstanceId());
        } finally {
            accounts.setModel(before);
        }
    }

    private static ProcessHandler run(Project project, RunnerAndConfigurationSettings settings) throws Exception {
        ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        // Handler of the newest run; callers wait on it.
        return lastDescriptor(project).getProcessHandler();
    }

    private static RunContentDescriptor lastDescriptor(Project project) throws Exception {
        // An empty task on the event thread lets a just-started run's descriptor be registered
        // before the list is read.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        return runs.get(runs.size() - 1);
    }
}
