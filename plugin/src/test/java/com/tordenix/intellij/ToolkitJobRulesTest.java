/*
 * Checks toolkit jobs on their classes directly, without opening a project: the observer server
 * and client, port picking on loopback, the service connect model's flags and product, and the
 * text of one log entry.
 */
package com.tordenix.intellij;

import com.aliyun.ide.web.contract.DebuggerDebuggeesListResp;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.common.QueriedLog;
import com.tordenix.intellij.model.edas.MicroserivceProductModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.project.observer.service.ObserverClient;
import com.tordenix.intellij.project.observer.service.ObserverLocalServer;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.util.SlsUtils;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The toolkit's jobs of part 003: the App Observer's local server and client, service connect, the SLS log view. */
class ToolkitJobRulesTest {
    @Test
    void appObserverStartsItsLocalServerAndListsDebuggees() throws Exception {
        ObserverLocalServer server = new ObserverLocalServer();
        // Waits at most 30000 ms and returns a boolean, so a server that never starts fails the
        // test instead of hanging it.
        assertTrue(server.waitUntilActive(30_000));
        assertTrue(server.checkActive());
        // Only that an answer arrived is checked, as the debuggee list depends on what runs on the
        // machine.
        DebuggerDebuggeesListResp debuggees = new ObserverClient().listDebuggees();
        assertNotNull(debuggees);
    }

    @Test
    void serviceConnectTakesTheFirstFreePortOfARange() throws Exception {
        // Port 0 lets the system choose a free port; the socket stays open through the try block
        // so that port stays busy.
        try (ServerSocket busy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            int port = busy.getLocalPort();
            // A range holding only the busy port has no free port, which is reported as -1.
            assertEquals(-1, PortManager.getAvailablePortForTcp(port, port));
            int next = PortManager.getAvailablePortForTcp(port, port + 20);
            // The busy port is skipped, so with a busy port of 50000 the answer must lie in 50001
            // to 50020.
            assertTrue(next > port && next <= port + 20);
        }
    }

    @Test
    void serviceConnectReadsTheRegistryTypeAndProductItStored() {
        EdasPreferenceModel.EdasServiceConnectModel model = new EdasPreferenceModel.EdasServiceConnectModel();
        // Types 1 and 2 pick the local and custom registries; type 0 joins the EDAS registry once
        // enable is set.
        model.setRegistryType(1);
        assertTrue(model.useLocalRegistryEnable());
        assertFalse(model.joinEdasRegistryEnable());
        model.setRegistryType(2);
        assertTrue(model.joinCustomRegistryEnable());
        model.setRegistryType(0);
        model.setEnable(true);
        assertTrue(model.joinEdasRegistryEnable());
        model.setProduct("sae");
        // The stored string "sae" must map back to the SAE constant itself.
        assertSame(MicroserivceProductModel.SAE, model.getProduct());
    }

    @Test
    void logViewPutsHiddenFieldsLastAndDropsThemWhenWrapped() {
        QueriedLog log = new QueriedLog();
        log.mLogItem = new LogItem(0);
        // __source__ is pushed first yet expected last, and the empty value appears in neither
        // result; passing true also drops __source__.
        log.mLogItem.PushBack("__source__", "10.0.0.1");
        log.mLogItem.PushBack("level", "INFO");
        log.mLogItem.PushBack("empty", "");
        assertEquals("level : INFO\n__source__ : 10.0.0.1\n", SlsUtils.getContent(log));
        assertEquals("level : INFO\n", SlsUtils.getContent(log, true));
    }
}
