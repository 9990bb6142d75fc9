/*
 * Runs toolkit jobs against local HTTP replacements of the cloud services, in a headless IDE whose
 * config and home folders are temporary directories. serve() starts one loopback server per test,
 * records each request in calls and sets a system property per product to its address. The tests
 * then drive service classes, run configurations, dialogs and tool-window tabs, checking what they
 * show and which requests arrived. stop() clears the properties, resets the account store and
 * stops the server after each test. The last test starts no server; it stores a host and a profile
 * and removes the host afterwards.
 */
package com.tordenix.intellij;

import com.google.gson.JsonObject;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.commons.cloudnative.AcsService;
import com.tordenix.commons.cloudnative.K8sService;
import com.tordenix.commons.cloudnative.kubernetes.AliyunK8sService;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.runner.ecs.EcsConfiguration;
import com.tordenix.intellij.runner.ecs.EcsRunConfiguration;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.selectable.MultiSelectEcsDialog;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.ui.SshProfilePanelWrapper;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.table.CustomTable;
import com.tordenix.intellij.window.view.tab.SLSContent;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.tordenix.intellij.ToolkitJobs.find;
import static com.tordenix.intellij.ToolkitJobs.signIn;
import static com.tordenix.intellij.ToolkitJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Toolkit jobs against local replacements of the cloud: an ACK cluster's namespaces and deployments through the kube
 * config the container service hands out (T5); an ECS deploy sends the download of each uploaded file to the instance
 * (T1); the ECS instance chooser loads once as it opens (T1); the SLS tab lists the log stores and the log viewer the
 * logs the log service replacement sends (T19). An SSH profile typed in the add-host dialog is stored once, so the SSH
 * page takes it, and adding a profile there leaves the selected one's key alone (T2, T23).
 */
class CloudReplacementJobsTest {
    /**
     * The server's handler thread adds to this while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Stays null in a test that never calls serve(), hence the check in stop().
     */
    private HttpServer server;

    @BeforeAll
    static void headless() throws Exception {
        // These are set before any test opens a project, so the run writes to temporary folders
        // instead of the real config and home folders.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @AfterEach
    void stop() {
        // Clearing these keeps the next test's clients from using the address of a server that is
        // stopped.
        for (String product : new String[]{"cs", "ecs", "resourcemanager", "sls"}) {
            System.clearProperty("aliyuncs.replacement." + product);
        }
        // Drops whatever account the test left in the account store.
        ServiceManager.getService(AccountStore.class).setModel(new AccountWrapper());
        if (server != null) server.stop(0);
    }

    /** A replacement on loopback for the products given: each call is kept as "action path?query" and answered as the function says. */
    private String serve(Function<HttpExchange, String> answer, String... products) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Each request is kept as its action header plus its URL-decoded path and query. A
            // request without that header, such as the cluster's API calls, is recorded with null
            // in front.
            calls.add(exchange.getRequestHeaders().getFirst("x-acs-action") + " " + URLDecoder.decode(
                    String.valueOf(exchange.getRequestURI()), StandardCharsets.UTF_8));
            // Every answer goes out with status 200 and its exact content length.
            byte[] bytes = answer.apply(exchange).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // The tests' assertions on calls rely on each named product's client sending its requests
        // to this address.
        for (String product : products) System.setProperty("aliyuncs.replacement." + product, address);
        return address;
    }

    @Test
    void ackClusterListsItsNamespacesAndDeploymentsThroughTheKubeConfigTheCloudHandsOut() throws Exception {
        // The user_config answer is a kube config whose server is this same replacement, with
        // token t, so cluster calls made through it come back here. The namespace and deployment
        // paths answer with shop and web, and any other path with an empty object.
        String address = serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/k8s/c-1/user_config")) {
                JsonObject config = new JsonObject();
                config.addProperty("config", "apiVersion: v1\nkind: Config\nclusters:\n- name: c\n  cluster:\n    server: "
                        + "http://127.0.0.1:" + server.getAddress().getPort() + "\ncontexts:\n- name: c\n  context:\n    cluster: c\n"
                        + "    user: u\ncurrent-context: c\nusers:\n- name: u\n  user:\n    token: t\n");
                return config.toString();
            }
            return path.equals("/api/v1/namespaces") ? "{\"items\":[{\"metadata\":{\"name\":\"shop\"}}]}"
                    : path.equals("/apis/apps/v1/namespaces/shop/deployments") ? "{\"items\":[{\"metadata\":{\"name\":\"web\"}}]}" : "{}";
        }, "cs");
        // Namespaces are reached by cluster id through the regional service.
        assertEquals(List.of("shop"), new AliyunK8sService("cn-hangzhou", "access-key", "access-secret")
                .getKubernetesNamespaces("c-1").stream().map(K8sNamespace::getName).collect(Collectors.toList()));
        // The config file handed out by the container service is enough to build a cluster client
        // by itself.
        K8sService cluster = new K8sService(new AcsService("access-key", "access-secret").getK8sConfigFile("c-1"));
        assertEquals("web", cluster.getControllersByNamespaceAndTypeAndNameQuery("shop", ControllerType.DEPLOYMENT, null).get(0).getName());
        assertTrue(address.startsWith("http://127.0.0.1:"));
    }

    @Test
    void ecsDeploySendsTheDownloadOfTheUploadedFileToTheInstance() throws Exception {
        // Cloud assistant reports as running, a created command gets id c-1, an invocation gets
        // t-1, and results come back Finished with exit code 0.
        serve(exchange -> {
            String action = exchange.getRequestHeaders().getFirst("x-acs-action");
            return "DescribeCloudAssistantStatus".equals(action)
                    ? "{\"InstanceCloudAssistantStatusSet\":{\"InstanceCloudAssistantStatus\":[{\"CloudAssistantStatus\":\"true\"}]}}"
                    : "CreateCommand".equals(action) ? "{\"CommandId\":\"c-1\"}"
                    : "InvokeCommand".equals(action) ? "{\"InvokeId\":\"t-1\"}"
                    : "DescribeInvocationResults".equals(action) ? "{\"Invocation\":{\"InvocationResults\":{\"InvocationResult\":"
                    + "[{\"InstanceId\":\"i-app\",\"InvokeRecordStatus\":\"Finished\",\"ExitCode\":0,\"Output\":\"\"}]}}}" : "{}";
        }, "ecs");
        signIn();
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ecs-deploy"));
        Path artifact = Files.writeString(Files.createTempDirectory("build").resolve("app.jar"), "the build");
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("Deploy to ECS", EcsConfiguration.getInstance().getEcsConfigurationFactory());
        EcsInstance instance = new EcsInstance();
        instance.setInstanceId("i-app");
        instance.setRegionId("cn-hangzhou");
        instance.setOSType("linux");
        // The run configuration deploys the built file to /root/app on the one instance, under the
        // account store's current account.
        UploadDeployModel model = ((EcsRunConfiguration) settings.getConfiguration()).getDeployModel();
        model.saveEcsAccountPairList(List.of(Pair.of(ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount(), instance)));
        model.setUploadType(BuildType.FILE);
        model.setPathOrUrl(artifact.toString());
        model.setLocation("/root/app");
        ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        // An empty task on the event thread returns only after the events queued before it have
        // run, so the run's descriptor is listed.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        // Waits up to a minute for the last run's process to end.
        assertTrue(runs.get(runs.size() - 1).getProcessHandler().waitFor(60_000));

        // Calls are kept URL-decoded, so the captured CommandContent value is plain Base64 of the
        // script, decoded here to text.
        List<String> commands = calls.stream().filter(c -> c.startsWith("CreateCommand "))
                .map(c -> c.replaceAll(".*CommandContent=([^&]*).*", "$1"))
                .map(c -> new String(Base64.getDecoder().decode(c), StandardCharsets.UTF_8)).collect(Collectors.toList());
        // One command fetches the file with curl from a signed object-storage URL into
        // /tmp/app.jar; another copies it to the target folder and removes the temporary copy.
        assertTrue(commands.stream().anyMatch(c -> c.matches("curl 'https://cloud-toolkit-cn-hangzhou\\.oss-cn-hangzhou\\.aliyuncs\\.com/intellij/.*/app\\.jar\\?.*' -o /tmp/app\\.jar;")), commands.toString());
        assertTrue(commands.contains("\\cp -rf /tmp/app.jar /root/app && rm -rf /tmp/app.jar"), commands.toString());
    }

    @Test
    void ecsInstanceChooserLoadsTheResourceGroupsAndInstancesOnceAsItOpens() throws Exception {
        // ListResourceGroups gets one group, and every other action gets one instance with a total
        // count of one.
        serve(exchange -> "ListResourceGroups".equals(exchange.getRequestHeaders().getFirst("x-acs-action"))
                ? "{\"ResourceGroups\":{\"ResourceGroup\":[{\"Id\":\"rg-1\",\"DisplayName\":\"shop\"}]}}"
                : "{\"Instances\":{\"Instance\":[{\"InstanceId\":\"i-web\",\"InstanceName\":\"web\",\"InstanceNetworkType\":\"vpc\"}]},\"TotalCount\":1}",
                "ecs", "resourcemanager");
        signIn();
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ecs-chooser"));
        // The table is a private field read by reflection; it fills while the test waits below.
        JTable instances = (JTable) field(new MultiSelectEcsDialog(project), "machineTable");
        waitFor(() -> instances.getRowCount() == 1);
        // Exactly two calls arrive, one of each and in this order.
        assertEquals(List.of("ListResourceGroups", "DescribeInstances"), calls.stream().map(c -> c.split(" ")[0]).collect(Collectors.toList()));
    }

    @Test
    void slsViewListsTheLogStoresAndTheLogViewerTheLogsOfTheReplacement() throws Exception {
        // The project list holds shop, its store list holds access, the histogram counts one log
        // and the log query returns one line.
        serve(exchange -> {
            String action = exchange.getRequestHeaders().getFirst("x-acs-action");
            return "ListProject".equals(action) ? "{\"projects\":[{\"projectName\":\"shop\"}]}"
                    : "ListLogStores".equals(action) ? "{\"logStores\":[\"access\"]}"
                    : "GetHistograms".equals(action) ? "{\"totalCount\":1}"
                    : "GetLogs".equals(action) ? "{\"logs\":[{\"mSource\":\"10.0.0.1\",\"mLogItem\":{\"mLogTime\":1700000000,"
                    + "\"mContents\":[{\"mKey\":\"level\",\"mValue\":\"INFO\"}]}}]}" : "{}";
        }, "sls");
        signIn();
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("sls"));
        // Showing the tool window builds its tabs, among them the log service tab read next.
        ToolWindowManager.getInstance(project).getToolWindow("Alibaba Cloud View").show(null);
        SLSContent sls = UiUtils.getContent(SLSContent.class, project);
        JTable stores = find(sls.getComponent(), JTable.class);
        waitFor(() -> stores.getRowCount() == 1);
        // Stores are listed at offset 0 with a page size of 999.
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("ListLogStores /ListLogStores?project=shop&offset=0&size=999")), calls.toString());

        @SuppressWarnings("unchecked")
        SlsLogStore store = ((CustomTable<SlsLogStore>) stores).getCustomTableModel().getData().get(0);
        // The log viewer for shop/access is built from the first row of the store table.
        SlsLogContent logs = new SlsLogContent(project, "shop/access", store, null, null);
        JTable lines = find(logs.getComponent(), JTable.class);
        waitFor(() -> lines.getRowCount() == 1);
        // The log query names the project and the store and carries a start time.
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("GetLogs /GetLogs?project=shop&logstore=access&from=")), calls.toString());
    }

    @Test
    void aProfileTypedWhenAddingAHostIsStoredOnceAndTheSshPageAddsAnotherBesideIt() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("add-host"));
        // OK refreshes the host tab of the view of the project the dialog guesses
        ToolWindowManager.getInstance(ProjectManager.getInstance().getOpenProjects()[0]).getToolWindow("Alibaba Cloud View").show(null);
        AddVmDialog dialog = new AddVmDialog(project);
        int port;
        // A port that was just released has nothing listening on it, and it marks the host this
        // test stores so the cleanup below finds only that host.
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        ((JTextArea) field(dialog, "ipTextArea")).setText("127.0.0.1");
        ((JTextField) field(dialog, "portTextField")).setText(String.valueOf(port));
        SshProfilePanelWrapper login = (SshProfilePanelWrapper) field(dialog, "sshProfilePanelWrapper");
        // A name unique to this run tells the typed profile apart from any stored earlier.
        String name = "typed " + System.nanoTime();
        ((JTextField) field(login, "nameTextField")).setText(name);
        ((JTextField) field(login, "privateKeyTextField")).setText("/keys/id_rsa");
        // The test-connection button is clicked, but its outcome is not checked.
        login.getTestConnectionButton().doClick();
        // doOKAction is not public, so it is called through reflection.
        Method ok = AddVmDialog.class.getDeclaredMethod("doOKAction");
        ok.setAccessible(true);
        ok.invoke(dialog);
        HostService hosts = ServiceManager.getService(PersistService.class).getHostService();
        try {
            SettingsDialog.Page page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("SSH Profile"))
                    .findFirst().orElseThrow();
            // The page's component is built before the fields of its configurable are read.
            page.component();
            Object ssh = page.configurable();
            @SuppressWarnings("unchecked")
            JComboBox<Profile> profiles = (JComboBox<Profile>) field(ssh, "profileComboBox");
            Profile typed = null;
            for (int i = 0; i < profiles.getItemCount(); i++) {
                if (name.equals(profiles.getItemAt(i).getName())) typed = profiles.getItemAt(i);
            }
            // Selecting the typed profile, adding another and selecting the typed one again must
            // leave its key file as typed.
            profiles.setSelectedItem(typed);
            ((JButton) field(ssh, "addProfileButton")).doClick();
            profiles.setSelectedItem(typed);
            assertEquals("/keys/id_rsa", typed.getPrivateKey());
            // Applying the page must succeed and leave exactly one stored profile with the typed
            // name.
            assertTrue(SettingsDialog.apply(List.of(page)));
            assertEquals(1, ServiceManager.getService(PersistService.class).getProfileService().list().stream()
                    .filter(p -> name.equals(p.getName())).count());
        } finally {
            for (Host saved : hosts.serachHost(MachineType.HOST.id, 1, 10, -1, "127.0.0.1")) {
                if (saved.getPort() == port) hosts.delete(saved.getId());
            }
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
