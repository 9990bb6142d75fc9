/*
 * Exercises the assistant plugin's jobs inside a host, against a language server started from a
 * generated shell script that runs lsp.stub.LspStubMain on this JVM and classpath. open() prepares
 * the system properties and the script once, then opens one project that every test shares. The
 * tests start or check the server, run actions by id through perform(), and read results from the
 * auth status, persistent settings, editor inlays and host log. Method hints are tested on a
 * hand-built tree of proxy PSI elements whose answers come from Node. Tests that change shared
 * state (settings, sign-in, a running server) restore it in finally blocks, so test order does not
 * matter.
 */
package com.tordenix.intellij.qoder;

import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.InlayHintsPass;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.intellij.HostLog;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.search.enums.MethodQuickSwitchEnum;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.util.LoginUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.ToIntFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs of the assistant (009), as the stand-in host joins them from plugin.xml, talking to the language server
 * stand-in (lsp.stub.LspStubMain), which signs a user in from what the plugin sends and licenses no one.
 */
class QoderJobsTest {
    /**
     * Opened once in open() and shared by all tests, by perform() and by every proxy's getProject
     * answer.
     */
    static Project project;

    @BeforeAll
    static void open() throws Exception {
        // Headless is set first, before any editor or Swing component is created.
        System.setProperty("java.awt.headless", "true");
        // Fresh temporary config and home directories keep settings and the server's home
        // directory out of the real user's.
        System.setProperty("idea.config.path", Files.createTempDirectory("qoder-config").toString());
        System.setProperty("user.home", Files.createTempDirectory("qoder-home").toString());
        Path launcher = Files.createTempFile("qoder-lsp", ".sh");
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The script execs this JVM with the test classpath and passes every argument through via
        // "$@".
        Files.writeString(launcher, "#!/bin/sh\nexec '" + java + "' -cp '" + System.getProperty("java.class.path")
                + "' lsp.stub.LspStubMain \"$@\"\n");
        // setExecutable reports false if the permission could not be changed, so setup stops here
        // rather than later at launch.
        assertTrue(launcher.toFile().setExecutable(true));
        // Set before the project opens, so the path is in place when opening starts the server.
        System.setProperty(BinaryManager.BINARY_PATH_PROPERTY, launcher.toString());
        project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("qoder-project"));
    }

    @Test
    void openingAProjectStartsTheLanguageServerWhichAnswersNotSignedIn() {
        // Waits up to 30 000 ms for the server; true means it came up in time.
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        assertFalse(LoginUtil.getAuthStatus(project).isLoggedIn());
        // the server's home, where its update check runs
        assertTrue(Files.isDirectory(CosyConfig.getHomeDirectory()));
    }

    @Test
    void askAiHintStandsAboveEachFunctionWithABodyAndSelectsItOnClick() throws Exception {
        // Four methods: greet has a doc comment and a body, Hello is a constructor, run is
        // abstract with no body, and inline shares a line with field x. The test expects exactly
        // one hint.
        String code = "String greet(String name) {\n        return name;\n    }";
        String source = "class Hello {\n    /** Greets. */\n    " + code + "\n    Hello() {\n    }\n    abstract void run();\n"
                + "    int x; void inline() { }\n}\n";
        ToIntFunction<String> at = source::indexOf;
        String greetText = "/** Greets. */\n    " + code;
        // greet's text and offset begin at its doc comment (18). Its last child begins at the
        // signature: 18 plus 14 for the comment, 1 for the newline and 4 for the spaces, giving
        // 37.
        PsiElement greet = psi(PsiMethod.class, greetText, at.applyAsInt(greetText), false,
                psi(PsiComment.class, "/** Greets. */", at.applyAsInt("/**"), false),
                psi(PsiWhiteSpace.class, "\n    ", at.applyAsInt("\n    String"), false),
                psi(PsiElement.class, code, at.applyAsInt(code), false));
        // Children are listed in source order, because psi takes each child's previous sibling
        // from that order.
        PsiElement file = psi(PsiFile.class, source, 0, false, psi(PsiClass.class, source, 0, false,
                psi(PsiWhiteSpace.class, "\n    ", at.applyAsInt("\n    /**"), false), greet,
                psi(PsiWhiteSpace.class, "\n    ", at.applyAsInt("\n    Hello()"), false),
                psi(PsiMethod.class, "Hello() {\n    }", at.applyAsInt("Hello() {"), true),
                psi(PsiWhiteSpace.class, "\n    ", at.applyAsInt("\n    abstract"), false),
                psi(PsiMethod.class, "abstract void run();", at.applyAsInt("abstract"), false),
                psi(PsiWhiteSpace.class, "\n    ", at.applyAsInt("\n    int x"), false),
                psi(PsiElement.class, "int x;", at.applyAsInt("int x;"), false),
                psi(PsiWhiteSpace.class, " ", at.applyAsInt(" void inline"), false),
                psi(PsiMethod.class, "void inline() { }", at.applyAsInt("void inline"), false)));

        Editor editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(source), project);
        // Runs on the Swing event thread and is waited for, so the inlays exist before they are
        // read.
        SwingUtilities.invokeAndWait(() -> InlayHintsPass.run(editor, (PsiFile) file));
        List<Inlay<?>> hints = editor.getInlayModel().getBlockElementsInRange(0, source.length());
        assertEquals(1, hints.size());
        // The hint sits at the signature (37), not at the doc comment where greet's offset starts
        // (18).
        assertEquals(at.applyAsInt(code), hints.get(0).getOffset());

        Rectangle bounds = hints.get(0).getBounds();
        // A click one pixel inside the hint's bounds, sent to the editor's content component on
        // the event thread.
        SwingUtilities.invokeAndWait(() -> editor.getContentComponent().dispatchEvent(new MouseEvent(editor.getContentComponent(),
                MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, bounds.x + 1, bounds.y + 1, 1, false, MouseEvent.BUTTON1)));
        // The selection covers greet's whole text, doc comment included.
        assertEquals(greet.getText(), editor.getSelectionModel().getSelectedText());

        // the "method quick actions" setting turns the hints off
        CosyPersistentSetting.getInstance().getState().setMethodQuickSwitchEnum(MethodQuickSwitchEnum.DISABLED);
        try {
            // A new editor, so hints from the first run are not counted.
            Editor other = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(source), project);
            SwingUtilities.invokeAndWait(() -> InlayHintsPass.run(other, (PsiFile) file));
            assertTrue(other.getInlayModel().getBlockElementsInRange(0, source.length()).isEmpty());
        } finally {
            // Restored even on failure, since the persistent setting is shared with later tests.
            CosyPersistentSetting.getInstance().getState().setMethodQuickSwitchEnum(MethodQuickSwitchEnum.ENABLED);
        }
    }

    @Test
    void accountSignInSignsInUnlicensedAndLogoutSignsOut() throws Exception {
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        try {
            assertTrue(perform("QoderAuthLoginAction"));
            // Sign-in can finish after the action returns, so this polls up to 100 times at 100 ms
            // (about 10 s) and stops as soon as the status shows a signed-in user.
            for (int i = 0; i < 100 && !LoginUtil.getAuthStatus(project).isLoggedIn(); i++) {
                Thread.sleep(100);
            }
            AuthStatus status = LoginUtil.getAuthStatus(project);
            // Signed in, but the server grants no licence, so the user is not allowed.
            assertEquals("aliyun", status.getName());
            assertEquals(AuthWhitelistStatusEnum.NO_LICENCE.getValue(), status.getWhitelist());
            assertFalse(status.isAllow());
        } finally {
            // Signs out even when the checks above fail, so later tests start signed out; it then
            // polls the same way until the status shows no signed-in user.
            assertTrue(perform("QoderAuthLogoutAction"));
            for (int i = 0; i < 100 && LoginUtil.getAuthStatus(project).isLoggedIn(); i++) {
                Thread.sleep(100);
            }
        }
        assertFalse(LoginUtil.getAuthStatus(project).isLoggedIn());
    }

    @Test
    void uninstallingThePluginRunsTheServersUninstallAndStopsIt() throws Exception {
        // The server must be running first, or the uninstall would have nothing to stop.
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        try (HostLog log = HostLog.open()) {
            // as the host's --uninstall does: the state listener the assistant registered at its start is told
            assertTrue(PluginInstaller.uninstall(PluginId.getId(Constants.PLUGIN_ID)));
            // Polls up to 200 times at 100 ms (about 20 s) until no language service remains for
            // the project.
            for (int i = 0; i < 200 && Cosy.INSTANCE.getLanguageService(project) != null; i++) {
                Thread.sleep(100);
            }
            // On failure, the collected host messages are shown.
            assertTrue(log.messages.stream().anyMatch(m -> m.startsWith("uninstall process output:")), log.messages.toString());
            assertEquals(null, Cosy.INSTANCE.getLanguageService(project));
        } finally {
            // Requires the server to be up again within 30 000 ms, which the other tests rely on.
            assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
        }
    }

    @Test
    void statusBarSwitchesTurnCloudCompletionOffAndOn() {
        // Disable comes first, so the setting ends enabled for any test that runs after this one.
        assertTrue(perform("QoderDisableCloudCompletionAction"));
        assertFalse(CosyPersistentSetting.getInstance().getState().getParameter().getCloud().getAutoTrigger().getEnable());
        assertTrue(perform("QoderEnableCloudCompletionAction"));
        assertTrue(CosyPersistentSetting.getInstance().getState().getParameter().getCloud().getAutoTrigger().getEnable());
    }

    /** An element of a tree as a parser would give it: of the given kind, its text at its offset in the source. */
    private static PsiElement psi(Class<? extends PsiElement> kind, String text, int offset, boolean constructor, PsiElement... children) {
        // Java evaluates the children before this call, so their parent and previous-sibling links
        // can only be set here, afterwards.
        Node node = new Node(text, offset, constructor, children);
        // The proxy implements only the given interface. Every call goes to node.
        PsiElement element = (PsiElement) Proxy.newProxyInstance(QoderJobsTest.class.getClassLoader(), new Class<?>[]{kind}, node);
        for (int i = 0; i < children.length; i++) {
            // Each child must be a proxy made by psi, or this cast fails.
            Node child = (Node) Proxy.getInvocationHandler(children[i]);
            child.parent = element;
            // The first child has no previous sibling. Next siblings are never recorded.
            child.prev = i > 0 ? children[i - 1] : null;
        }
        return element;
    }

    /**
     * Answers PSI calls by method name from fixed data, so every overload of a listed name gets
     * the same answer.
     */
    private static final class Node implements InvocationHandler {
        final String text;
        final int offset;
        final boolean constructor;
        final PsiElement[] children;
        /**
         * Set by psi after construction. They stay null on the root element.
         */
        PsiElement parent;
        PsiElement prev;

        Node(String text, int offset, boolean constructor, PsiElement[] children) {
            this.text = text;
            this.offset = offset;
            this.constructor = constructor;
            this.children = children;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "getText": return text;
                case "getTextOffset": return offset;
                case "getParent": return parent;
                case "getPrevSibling": return prev;
                case "getChildren": return children;
                case "isConstructor": return constructor;
                case "getProject": return project;
                // The same name for every element, whatever its kind.
                case "getName": return "Hello.java";
                // Identity equality keeps elements with equal text apart, such as the several "\n
                // " whitespace elements.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return text;
                default: break;
            }
            // Default interface methods run their real body on the proxy, built from the answers
            // above.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            // Any other method gets false for boolean, 0 for int, and null for every other return
            // type.
            return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
        }
    }

    private static boolean perform(String id) {
        // Runs the action registered under id, with a data context holding only the shared project
        // and the place "test". The test then asserts on the boolean that
        // ActionManagerImpl.perform returns.
        return ActionManagerImpl.perform(ActionManager.getInstance().getAction(id),
                SimpleDataContext.getProjectContext(project), "test", null);
    }
}
