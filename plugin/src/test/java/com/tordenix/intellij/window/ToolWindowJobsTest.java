/*
 * Each test opens its own project on a new temporary folder, looks up one of the plugin's tool
 * windows by its registered id, shows it, takes a tab from its content manager and uses find to
 * get the tree or table out of that tab's component. The tests then act through the plugin's own
 * objects: the host service, forceUpdate on tree nodes, the region combo box, the action manager
 * and the observer's lifecycle manager. Where a result does not appear at once, the test polls it
 * with waitFor instead of asserting it directly. Some state outlives a test: saved hosts, the
 * stored Function Compute region and the observer's application-level server. The host test
 * therefore tags the host it adds and deletes it afterwards.
 */
package com.tordenix.intellij.window;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.project.fc.window.FcWindowContent;
import com.tordenix.intellij.project.microservice.edas.EdasContentWindow;
import com.tordenix.intellij.project.microservice.edas.EdasTree;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.service.ObserverLocalServer;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.table.CustomTable;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.tordenix.intellij.ToolkitJobs.find;
import static com.tordenix.intellij.ToolkitJobs.functionProject;
import static com.tordenix.intellij.ToolkitJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The toolkit's tool windows as the stand-in host shows them from plugin.xml: the cloud view's tabs and an
 * open-view action, the Function Compute tree of the project's template, the microservice tree and the App
 * Observer against its in-process server.
 */
class ToolWindowJobsTest {
    /**
     * Runs once before any test, so every project opened below is created with these properties
     * already set.
     */
    @BeforeAll
    static void headless() throws Exception {
        // Lets the Swing trees, tables and combo boxes be built without a display.
        System.setProperty("java.awt.headless", "true");
        // Settings that the host writes under its configuration path go to a new folder on each
        // run.
        System.setProperty("idea.config.path", Files.createTempDirectory("windows-config").toString());
    }

    @Test
    void cloudViewListsTheSavedHostsAndAnOpenViewActionSelectsItsTab() throws Exception {
        // A separate temporary folder for each test keeps the projects of the four tests apart.
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("view"));
        // the hosts are kept in the user's home folder: this one is told apart by its remark, and removed at the end
        String remark = "windows " + System.nanoTime();
        Host host = new Host();
        host.setAddress("192.0.2.7");
        // The port changes with the clock from run to run; later matching is done on the remark
        // only.
        host.setPort(1024 + (int) (System.nanoTime() % 60000));
        host.setHostType(MachineType.HOST.id);
        host.setRemark(remark);
        HostService hostService = ServiceManager.getService(PersistService.class).getHostService();
        // The host is saved before the view is shown and before the host tab loads, so the load
        // below can find it.
        hostService.add(host);

        // show(null) passes no callback to run after the window opens.
        ToolWindow view = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Cloud View");
        view.show(null);
        ContentManager tabs = view.getContentManager();
        List<String> names = new ArrayList<>();
        for (Content tab : tabs.getContents()) {
            names.add(tab.getTabName());
        }
        // Pins both the set and the order of the tabs: index 0 is the host tab and index 4 is the
        // RDS tab, and the checks below rely on both.
        assertEquals(List.of(BaseContent.TAB_NAME_HOST, BaseContent.TAB_NAME_ECS, BaseContent.TAB_NAME_ROS,
                "Alibaba Mini Program View", BaseContent.TAB_NAME_RDS, BaseContent.TAB_NAME_SLS), names);

        HostContent hosts = UiUtils.getContent(HostContent.class, project);
        // The content that UiUtils returns must be the very same Content object as the first tab.
        assertSame(tabs.getContent(0), hosts);
        // The cast is unchecked because find takes the raw CustomTable class, so the Host type
        // argument is only assumed.
        @SuppressWarnings("unchecked")
        CustomTable<Host> table = find(hosts.getComponent(), CustomTable.class);
        try {
            // Loads the host list with the remark as its argument; the table is then polled
            // through waitFor until a row with this remark appears in its model.
            hosts.loadHostInstanceList(remark);
            waitFor(() -> table.getCustomTableModel().getData().stream().anyMatch(h -> remark.equals(h.getRemark())));

            // Runs the registered OpenRdsViewAction through the action manager, with a data
            // context taken from the view's component and the place "test"; perform must report
            // true.
            assertTrue(ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.OpenRdsViewAction"),
                    DataManager.getInstance().getDataContext(view.getComponent()), "test", null));
            // The action's visible effect is that the RDS tab, index 4 in the order asserted
            // above, becomes the selected content.
            assertSame(tabs.getContent(4), tabs.getSelectedContent());
        } finally {
            // This runs in finally, so the added host is deleted even when an assertion or a wait
            // above fails; each host the search returns for this type and remark is removed by its
            // id.
            for (Host saved : hostService.serachHost(MachineType.HOST.id, 1, 10, -1, remark)) {
                hostService.delete(saved.getId());
            }
        }
    }

    @Test
    void functionComputeWindowListsTheFunctionsOfTheProjectsTemplate() throws Exception {
        // Builds a project folder whose template carries the version and transform headers, with
        // one function hello, handler index.handler and runtime python3; the service name "demo"
        // checked below is not among these arguments and comes from functionProject itself.
        Path folder = functionProject("fc", "ROSTemplateFormatVersion: '2015-09-01'\nTransform: 'Aliyun::Serverless-2018-04-03'\n",
                "hello", "index.handler", "python3");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);

        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Function Compute");
        window.show(null);
        // The cast fails at once if the window's first tab is not an FcWindowContent.
        FcWindowContent content = (FcWindowContent) window.getContentManager().getContent(0);
        JTree tree = find(content.getComponent(), JTree.class);
        // The root's first child is the local-resources node; its label is checked before anything
        // is loaded.
        AbstractUpdateableNode<?> local = (AbstractUpdateableNode<?>) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        assertEquals("Local Resources", local.toString());
        // Children are awaited one level at a time: after forceUpdate the local node must hold
        // exactly one service, and that service, updated in turn, exactly one function.
        local.forceUpdate();
        waitFor(() -> local.getChildCount() == 1);
        AbstractUpdateableNode<?> service = (AbstractUpdateableNode<?>) local.getChildAt(0);
        assertEquals("demo", service.toString());
        service.forceUpdate();
        waitFor(() -> service.getChildCount() == 1);
        assertEquals("hello", service.getChildAt(0).toString());

        // the cloud calls go to the region chosen in the window, which is kept for the next start
        RegionModel chosen = content.getRegionComboBox().getItemAt(1);
        // Index 1 picks the second region in the combo box; selecting it is the only step, and
        // both the tree's region and the stored value must follow it.
        content.getRegionComboBox().setSelectedItem(chosen);
        assertEquals(chosen.getRegionId(), FcUtils.getRegionIdInFcTree(project));
        // orElse(null) turns a missing stored value into null, which then fails the comparison
        // with the region id.
        assertEquals(chosen.getRegionId(), StorageUtils.getValue(FcWindowContent.SELECTED_REGION_KEY).orElse(null));
    }

    @Test
    void microserviceWindowListsTheDefaultNamespace() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("edas"));
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("微服务");
        window.show(null);
        EdasContentWindow content = (EdasContentWindow) window.getContentManager().getContent(0);
        EdasTree tree = find(content.getComponent(), EdasTree.class);
        // The root's first child is held before the update; forceUpdate is called on the whole
        // tree, and the wait is for this node to gain at least one child.
        AbstractUpdateableNode<?> namespaces = (AbstractUpdateableNode<?>) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        tree.forceUpdate();
        waitFor(() -> namespaces.getChildCount() > 0);
        // Only the first namespace is checked, so further namespaces after it don't affect the
        // result.
        assertEquals("默认", namespaces.getChildAt(0).toString());
    }

    @Test
    void appObserverTurnsToObservingWhenAnAgentRegistersWithTheLocalServer() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("observer"));
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("应用观测器");
        window.show(null);
        ObserverLogContent content = (ObserverLogContent) window.getContentManager().getContent(0);
        // Before any agent registers, the tab must show "应用观测"; the test ends once it shows "观测中".
        assertEquals("应用观测", content.getDisplayName());

        // The server is an application-level service, so it is shared by every project the tests
        // open and is not tied to this one.
        ObserverLocalServer server = ApplicationManager.getApplication().getService(ObserverLocalServer.class);
        // The request below needs the server listening, so the test first asserts that it becomes
        // active within the bound of 30_000 passed here.
        assertTrue(server.waitUntilActive(30_000));
        // Registers a debuggee the way an agent would, by posting JSON to the server's register
        // path; the project name includes the clock, so each run registers a new one.
        HttpResponse<String> registered = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create("http://localhost:1813/v2/controller/debuggees/register"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"debuggee\":{\"project\":\"windows-" + System.nanoTime()
                        + "\",\"uniquifier\":\"u1\",\"agentVersion\":\"1.0\"}}")).build(), HttpResponse.BodyHandlers.ofString());
        // The response body serves as the failure message, so a refused registration shows the
        // server's reply.
        assertEquals(200, registered.statusCode(), registered.body());

        ObserverLifecycleManager manager = ObserverLifecycleManager.getInstance();
        // Fetching starts only after the registration, and stop in finally ends it even when a
        // wait times out.
        manager.startFetchingDebuggees();
        try {
            waitFor(() -> manager.getCurrentDebuggee() != null);
            // The registered debuggee must come back active, and an instance controller must exist
            // before the tab's name is checked.
            assertTrue(!manager.getCurrentDebuggee().isInactive());
            assertNotNull(manager.getObserverInstanceController());
            waitFor(() -> "观测中".equals(content.getDisplayName()));
        } finally {
            manager.stop();
        }
    }
}
