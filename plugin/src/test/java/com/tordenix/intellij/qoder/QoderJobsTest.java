package com.tordenix.intellij.qoder;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.util.LoginUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs of the assistant (009), as the stand-in host joins them from plugin.xml, talking to the language server
 * stand-in (lsp.stub.LspStubMain), which answers "not signed in".
 */
class QoderJobsTest {
    static Project project;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("qoder-config").toString());
        Path launcher = Files.createTempFile("qoder-lsp", ".sh");
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Files.writeString(launcher, "#!/bin/sh\nexec '" + java + "' -cp '" + System.getProperty("java.class.path")
                + "' lsp.stub.LspStubMain \"$@\"\n");
        assertTrue(launcher.toFile().setExecutable(true));
        System.setProperty(BinaryManager.BINARY_PATH_PROPERTY, launcher.toString());
        project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("qoder-project"));
    }

    @Test
    void openingAProjectStartsTheLanguageServerWhichAnswersNotSignedIn() {
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        assertFalse(LoginUtil.getAuthStatus(project).isLoggedIn());
    }

    @Test
    void signInStopsBehindTheWallWithANotice() throws Exception {
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        List<Notification> shown = new CopyOnWriteArrayList<>();
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
            @Override
            public void notify(Notification notification) {
                shown.add(notification);
            }
        });
        assertTrue(perform("QoderAuthLoginAction"));
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, shown.size());
        assertFalse(LoginUtil.getAuthStatus(project).isLoggedIn());
    }

    @Test
    void statusBarSwitchesTurnCloudCompletionOffAndOn() {
        assertTrue(perform("QoderDisableCloudCompletionAction"));
        assertFalse(CosyPersistentSetting.getInstance().getState().getParameter().getCloud().getAutoTrigger().getEnable());
        assertTrue(perform("QoderEnableCloudCompletionAction"));
        assertTrue(CosyPersistentSetting.getInstance().getState().getParameter().getCloud().getAutoTrigger().getEnable());
    }

    private static boolean perform(String id) {
        return ActionManagerImpl.perform(ActionManager.getInstance().getAction(id),
                SimpleDataContext.getProjectContext(project), "test", null);
    }
}
