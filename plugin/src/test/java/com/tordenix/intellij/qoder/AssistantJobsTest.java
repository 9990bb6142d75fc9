/*
 * Runs the assistant's IDE features end to end in one shared project, against a language server
 * process launched from the test classpath. A real display is needed because the chat input
 * accepts drops. open starts that server, opens a project holding one small Java file, and records
 * every notification into shown, while logged gathers host log messages; most checks wait on one
 * of those lists. Actions are invoked by id through ActionManagerImpl on the event thread. The
 * settings page and chat window are searched by label and button text, and tests that sign in sign
 * out again in finally.
 */
package com.tordenix.intellij.qoder;

import com.tordenix.intellij.HostLog;
import com.intellij.ide.DataManager;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.intellij.ui.treeStructure.Tree;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageClient;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.LoginDedicatedType;
import com.tordenix.intellij.qoder.core.lsp.model.model.RegionEnvEnum;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.completion.CosyCompletionService;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.handle.CefMessageRouterHandler;
import com.tordenix.intellij.qoder.handle.CustomSchemeHandlerFactory;
import com.tordenix.intellij.qoder.listener.CosyErrorReportSubmitter;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.search.group.CosyGroup;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.generate.ChatHistoryPanel;
import com.tordenix.intellij.qoder.ui.search.generate.IssueReportDialog;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayRenderer;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.search.component.inputfield.SearchBar;
import com.tordenix.intellij.qoder.ui.search.topic.ChatInputFocusMoveNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderTabChangeNotifier;
import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.network.CefRequest;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import static com.tordenix.intellij.ToolkitJobs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Jobs of the assistant that run in its chat tool window, as the stand-in host joins them, talking to the language
 * server stand-in, where no one is signed in until a sign-in and no one is licensed. The chat input takes drops, which Swing allows only with a display:
 * run under xvfb-run where there is none.
 */
class AssistantJobsTest {
    /**
     * Set once in open and shared by every test of the class.
     */
    static Project project;
    static Path folder;
    /**
     * A message bus listener fills this list, possibly off the test thread while a test reads it,
     * hence the copy-on-write list.
     */
    static final List<String> shown = new CopyOnWriteArrayList<>();
    /**
     * The host log is opened when the class loads, before open runs, so it also catches messages
     * from the server's start-up; some tests clear it before the step they check.
     */
    static final List<String> logged = HostLog.open().messages;

    @BeforeAll
    static void open() throws Exception {
        // Without a display, every test of the class is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the chat tool window needs a display (xvfb-run -a)");
        System.setProperty("idea.config.path", Files.createTempDirectory("assist-config").toString());
        // A temporary user.home sends anything the assistant writes under the home directory to a
        // throwaway place.
        System.setProperty("user.home", Files.createTempDirectory("assist-home").toString());
        Path launcher = Files.createTempFile("qoder-lsp", ".sh");
        String javaBin = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The script execs the current JVM with the test classpath and runs lsp.stub.LspStubMain,
        // passing on its arguments, so the binary the assistant launches is that Java class.
        Files.writeString(launcher, "#!/bin/sh\nexec '" + javaBin + "' -cp '" + System.getProperty("java.class.path")
                + "' lsp.stub.LspStubMain \"$@\"\n");
        assertTrue(launcher.toFile().setExecutable(true));
        // Points the assistant's binary lookup at the script; it must be set before the assistant
        // starts its server below.
        System.setProperty(BinaryManager.BINARY_PATH_PROPERTY, launcher.toString());
        // toRealPath resolves symbolic links in the temporary path, so paths the IDE reports later
        // have the same form as folder when compared.
        folder = Files.createTempDirectory("assist-project").toRealPath();
        Files.createDirectories(folder.resolve("src/main/java"));
        Files.writeString(folder.resolve("src/main/java/Hello.java"),
                "public class Hello {\n    int add(int a, int b) {\n        return a + b;\n    }\n}\n");
        project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
            @Override
            public void notify(Notification notification) {
                // A notification is recorded by its content, or by its title when the content is
                // empty.
                shown.add(notification.getContent().isEmpty() ? notification.getTitle() : notification.getContent());
            }
        });
        // Blocks up to 30 000 ms until the assistant reports its server ready.
        assertTrue(Cosy.INSTANCE.checkAndWaitCosyState(null, project, 30_000L));
    }

    @Test
    void chatToolWindowShowsTheAssistantTabAndHistoryAndTheProfilePageStopsAtSignIn() throws Exception {
        ToolWindow window = showToolWindow();
        // the window's title actions (the group the window reads) open the history
        AnAction historyAction = ActionManager.getInstance().getAction("QoderOpenChatHistoryAction");
        // The history action must be a child of the title actions group, the group the window's
        // title bar reads.
        assertTrue(List.of(((ActionGroup) ActionManager.getInstance().getAction("qoderToolWindowTitleActionsGroup")).getChildren(null)).contains(historyAction));
        assertTrue(perform("QoderOpenChatHistoryAction"));
        ChatHistoryPanel history = find(window.getContentManager().getContent(0).getComponent(), ChatHistoryPanel.class);
        assertNotNull(history);
        QoderToolWindowPanel panel = history.getQoderToolWindowPanel();

        JComponent tab = panel.getAiAssistantTabBtn();
        // A synthetic single click on the tab switches from history back to the assistant panel,
        // which then shows the ask input and no history panel.
        edt(() -> tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertSame(panel.getAiAssistantPanel(), panel.getCurrentChatPanel());
        assertNull(find(panel.getContentPanel(), ChatHistoryPanel.class));
        assertNotNull(find(panel.getContentPanel(), AskInputPanel.class));

        // the profile page (here its MCP tools view) needs the page address, which the server gives a signed-in user only
        String refused = CosyBundle.message("profile.get.url.error");
        // While signed out, the action only logs the refusal, and the assistant panel stays in
        // place.
        perform("CosyMcpToolHrefAction");
        waitFor(() -> logged.stream().anyMatch(m -> m.contains(refused)));
        assertNotNull(find(panel.getContentPanel(), AskInputPanel.class));
    }

    @Test
    void inlineChatAsksToSignInAndItsKeysFindNoPanel() throws Exception {
        Editor editor = openHello();
        shown.clear();
        assertTrue(perform("QoderShowInlineChatAction"));
        // Exactly one notification, the not-signed-in message, and no panel stored on the editor.
        assertEquals(List.of(CosyBundle.message("message.chat.not.login")), shown);
        assertNull(editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY));
        // With no inline chat open, each of its key actions updates to disabled.
        for (String id : List.of("QoderCloseInlineChatAction", "QoderAcceptInlineChatChangesAction", "QoderRejectInlineChatChangesAction",
                "QoderAcceptSingleInlineChatChangesAction", "QoderRejectSingleInlineChatChangesAction")) {
            assertFalse(update(id).getPresentation().isEnabled(), id);
        }
    }

    @Test
    void escapeClosesTheInlineChatFromItsInputAndFromTheEditor() throws Exception {
        // The settings page is chosen by its display text; its first Sign in with account button
        // signs in by account.
        Component page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow().component();
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        try {
            edt(buttons(page, "Sign in with account").get(0)::doClick);
            waitFor(() -> LoginUtil.getAuthStatus(project).isLoggedIn());
            Editor editor = openHello();
            assertTrue(perform("QoderShowInlineChatAction"));
            waitFor(() -> editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY) != null);
            // The inline chat sits in the document's first block inlay, and its renderer's
            // component holds the chat input.
            Inlay<?> inlay = editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength()).get(0);
            ChatInputTextArea input = find(((ComponentInlayRenderer) inlay.getRenderer()).getComponent(), ChatInputTextArea.class);
            // Escape is delivered as a shortcut from the input; the panel key must clear and the
            // inlay be disposed.
            edt(() -> assertTrue(ActionManagerImpl.performShortcut(escape, input, null)));
            waitFor(() -> editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY) == null && !inlay.isValid());

            assertTrue(perform("QoderShowInlineChatAction"));
            waitFor(() -> editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY) != null);
            // The same key sent from the editor's own content component also closes it.
            edt(() -> assertTrue(ActionManagerImpl.performShortcut(escape, editor.getContentComponent(), null)));
            waitFor(() -> editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY) == null);
        } finally {
            // Signing out in finally leaves the next test signed out even when an assertion fails.
            perform("QoderAuthLogoutAction");
            waitFor(() -> !LoginUtil.getAuthStatus(project).isLoggedIn());
        }
    }

    @Test
    void selectionActionsSendTheCodeToChatWhichAsksToSignIn() throws Exception {
        ToolWindow window = showToolWindow();
        Editor editor = openHello();
        edt(() -> editor.getSelectionModel().removeSelection());
        shown.clear();
        // With nothing selected, the action only notifies that code has to be selected.
        perform("TriggerQoderExplainCodeGenerationAction");
        assertEquals(List.of(I18NConstant.CHAT_NOTIFY_SELECT_CODE), shown);

        // Offsets 21 to 73 of Hello.java run from the start of the add line through the return
        // line and two spaces of the closing brace's indent: 52 characters.
        edt(() -> editor.getSelectionModel().setSelection(21, 73));
        // The custom command action reads a ChatAskInput from the data key ask.input; this one
        // carries a single review task tag.
        ChatAskInput command = new ChatAskInput();
        command.setChatInputElements(new ArrayList<>(List.of(new ChatInputElement(null, new TaskChatAskTag("review", "/review"), "tag"))));
        for (String id : List.of("TriggerQoderExplainCodeGenerationAction", "TriggerQoderOptimizeCodeGenerationAction",
                "TriggerQoderCodeGenerateCommentGenerationAction", "TriggerQoderTestcaseGenerationAction",
                "TriggerQoderDescriptionGenerateCodeGenerationAction", "TriggerCosyTerminalFixAction", "QoderTriggerCustomCommandAction")) {
            shown.clear();
            // Only the custom command gets the extra data; the other actions use the default
            // context.
            DataContext context = id.contains("Custom") ? SimpleDataContext.getSimpleContext("ask.input", command,
                    DataManager.getInstance().getDataContext(null)) : DataManager.getInstance().getDataContext(null);
            edt(() -> ActionManagerImpl.perform(ActionManager.getInstance().getAction(id), context, "EditorPopup", null));
            // Each action, run in the editor popup place, ends at the sign-in requirement. shown
            // is cleared first, so each wait sees only that action's notification.
            waitFor(() -> shown.contains(I18NConstant.LOGIN_MSG_REQUIRE_LOGIN));
        }

        // the editor's submenu takes its text from the bundle, and so does each of its items
        AnAction submenu = ActionManager.getInstance().getAction("CosyEditorPopupGroup");
        // The submenu's text comes from the bundle, and every child's updated text must be
        // non-blank.
        assertTrue(submenu instanceof CosyGroup);
        assertEquals(CosyBundle.message("group.com.alibabacloud.intellij.cosy.search.group.CosyGroup.text"), update("CosyEditorPopupGroup").getPresentation().getText());
        for (AnAction item : ((ActionGroup) submenu).getChildren(null)) {
            assertFalse(update(ActionManager.getInstance().getId(item)).getPresentation().getText().isBlank(), ActionManager.getInstance().getId(item));
        }

        // chat with the selection and the AI developer open the window; asked again on its tab, the window closes
        edt(() -> window.hide(null));
        perform("TriggerQoderSelectionChatAction");
        assertTrue(window.isVisible());
        perform("TriggerQoderShowAIDeveloperAction");
        assertTrue(window.isVisible());
        perform("TriggerQoderSelectionChatAction");
        assertFalse(window.isVisible());
    }

    @Test
    void selectionAndFileSentToChatAddTagsOfTheContextProvidersTheServerRegistered() throws Exception {
        ToolWindow window = showToolWindow();
        AskInputPanel chat = find(window.getContentManager().getContent(0).getComponent(), AskInputPanel.class);
        Editor editor = openHello();
        try {
            // Signs in by access key through the auth service directly, without the settings page.
            UserAuthService.getInstance().login(project, new JLabel(), LoginParams.fromAccessKey("LTAItags", "secret", null, RegionEnvEnum.CN, LoginDedicatedType.STANDARD));
            waitFor(() -> LoginUtil.getAuthStatus(project).isLoggedIn());
            edt(() -> editor.getSelectionModel().setSelection(21, 73));
            // the chat input takes tags again once the licence has refused a task
            perform("TriggerQoderExplainCodeGenerationAction");
            waitFor(() -> chat.getInputTagsPanel().isEnabled());
            perform("QoderAddToChatAction");
            // The file action takes the editor's file from the virtualFile key in the project view
            // popup place. The wait passes only when the panel holds both a selectedCode tag and a
            // file tag whose id ends with Hello.java.
            DataContext file = SimpleDataContext.getSimpleContext("virtualFile", ((EditorEx) editor).getVirtualFile(), DataManager.getInstance().getDataContext(null));
            edt(() -> ActionManagerImpl.perform(ActionManager.getInstance().getAction("CosyFileToChatAction"), file, "ProjectViewPopup", null));
            waitFor(() -> chat.getInputTagsPanel().getTags().stream().anyMatch(t -> "selectedCode".equals(t.getType()))
                    && chat.getInputTagsPanel().getTags().stream().anyMatch(t -> "file".equals(t.getType()) && t.getId().endsWith("Hello.java")));
        } finally {
            perform("QoderAuthLogoutAction");
            waitFor(() -> !LoginUtil.getAuthStatus(project).isLoggedIn());
        }
    }

    @Test
    void codeSearchOfTheSelectionShowsTheSearchTabAndAsksTheServer() throws Exception {
        ToolWindow window = showToolWindow();
        Editor editor = openHello();
        // nothing selected and no comment on the caret's line: nothing is searched, and the open window closes
        edt(() -> {
            // Offset 25 is on the add line, which has no comment, and nothing is selected, so the
            // search has nothing to take.
            editor.getSelectionModel().removeSelection();
            editor.getCaretModel().moveToOffset(25);
        });
        assertTrue(perform("QoderCodeSearchAction"));
        // Searching with nothing closes the open window and adds no search bar.
        assertFalse(window.isVisible());
        assertNull(find(window.getContentManager().getContent(0).getComponent(), SearchBar.class));
        logged.clear();

        edt(() -> editor.getSelectionModel().setSelection(21, 73));
        try {
            // With the 52-character selection, the window shows a search bar holding one value,
            // the selected text, and the request sent to the server is logged as failed.
            assertTrue(perform("QoderCodeSearchAction"));
            assertTrue(window.isVisible());
            SearchBar bar = find(window.getContentManager().getContent(0).getComponent(), SearchBar.class);
            assertNotNull(bar);
            List<SearchValue> values = bar.getSearchValueList();
            assertEquals(1, values.size());
            assertEquals(editor.getDocument().getText().substring(21, 73), values.get(0).getNiceName());
            waitFor(() -> logged.stream().anyMatch(m -> m.startsWith("language server request failed")));
        } finally {
            // Switching back to the assistant tab whatever the outcome leaves the chat content
            // that later tests look up.
            edt(() -> project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION)
                    .changeTab(QoderToolWindowPanel.AI_ASSISTANT_TAB));
        }
    }

    @Test
    void signInByAccessKeyAndTokenShowsTheNameTheLicenceStopsTheJobsAndLogoutSignsOut() throws Exception {
        ToolWindow window = showToolWindow();
        Component page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow().component();
        Component chat = window.getContentManager().getContent(0).getComponent();
        ChatInputTextArea input = find(chat, ChatInputTextArea.class);
        String licence = CosyBundle.message("chat.input.placeholder.require.access");
        try {
            // a refused sign-in says why on the page's label
            JLabel state = new JLabel(CosyBundle.message("settings.login.account.tips.state.logging.in"));
            // An empty personal token is refused, and the label passed to login receives the
            // reason.
            UserAuthService.getInstance().login(project, state, LoginParams.fromPersonalToken("", null, RegionEnvEnum.CN, LoginDedicatedType.STANDARD));
            waitFor(() -> state.getText().startsWith("no credentials sent"));
            // the server lists the access key's account, which the page signs in as
            edt(() -> {
                // Choosing Access key reveals its fields; each is found as the component after its
                // label on the row.
                buttons(page, "Access key").get(0).doClick();
                ((JTextField) next(page, "AccessKey ID")).setText("LTAItest");
                ((JTextField) next(page, "AccessKey secret")).setText("secret");
            });
            AbstractButton signIn = (AbstractButton) next(page, "Get an access key");
            // The page's Sign in is the component beside the Get an access key label, awaited
            // until it is enabled.
            waitFor(signIn::isEnabled);
            edt(signIn::doClick);
            // The account name must appear both in the chat window and in the page's signed-in
            // line, and the whitelist status is then the no-licence value.
            waitFor(() -> labels(chat, "LTAItest") && labels(page, "Signed in as LTAItest"));
            assertEquals(AuthWhitelistStatusEnum.NO_LICENCE.getValue(), LoginUtil.getAuthStatus(project).getWhitelist());
            // the chat input and the inline chat's input stop at the licence
            waitFor(() -> !input.isEnabled() && licence.equals(input.getPlaceholder()));
            Editor editor = openHello();
            shown.clear();
            assertTrue(perform("QoderShowInlineChatAction"));
            waitFor(() -> editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY) != null);
            // The inline chat still opens, and no notification is shown.
            assertEquals(List.of(), shown);
            // its panel stands in the editor at the inlay, and goes with it
            Inlay<?> inlay = editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength()).get(0);
            JComponent inlayPanel = ((ComponentInlayRenderer) inlay.getRenderer()).getComponent();
            // Sizing the editor content to 800 by 600 and painting it once lays out the inlay's
            // panel. The panel must then be a child of the content component with the inlay's
            // bounds.
            edt(() -> {
                editor.getContentComponent().setSize(800, 600);
                editor.getContentComponent().paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
            });
            assertSame(editor.getContentComponent(), inlayPanel.getParent());
            assertEquals(inlay.getBounds(), inlayPanel.getBounds());
            assertTrue(perform("QoderCloseInlineChatAction"));
            // Closing the inline chat removes the panel from the editor and invalidates the inlay.
            waitFor(() -> inlayPanel.getParent() == null && !inlay.isValid());
            // a selection action asks the chat, which answers with the licence message
            edt(() -> editor.getSelectionModel().setSelection(21, 73));
            logged.clear();
            perform("TriggerQoderExplainCodeGenerationAction");
            // Explain now reaches the chat, which logs the licence refusal.
            waitFor(() -> logged.contains("Login status not allowed"));

            assertTrue(perform("QoderAuthLogoutAction"));
            waitFor(() -> !LoginUtil.getAuthStatus(project).isLoggedIn() && !labels(chat, "LTAItest"));

            // by personal token: the server lists the token's organization
            edt(() -> {
                // Choosing Personal access token shows the Token field; its Sign in is the
                // component beside Get a personal access token.
                buttons(page, "Personal access token").get(0).doClick();
                ((JTextField) next(page, "Token")).setText("pt-abcd1234");
            });
            AbstractButton tokenSignIn = (AbstractButton) next(page, "Get a personal access token");
            waitFor(tokenSignIn::isEnabled);
            edt(tokenSignIn::doClick);
            waitFor(() -> labels(chat, "token-1234") && labels(page, "Signed in as token-1234"));
            // the page opened again shows who is signed in, and the token's Sign in waits for a token
            Component reopened = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow().component();
            assertTrue(labels(reopened, "Signed in as token-1234"));
            assertEquals("", ((JTextField) next(reopened, "Token")).getText());
            assertFalse(next(reopened, "Get a personal access token").isEnabled());
        } finally {
            perform("QoderAuthLogoutAction");
            waitFor(() -> !LoginUtil.getAuthStatus(project).isLoggedIn());
        }
    }

    @Test
    void dedicatedAccountButtonSendsOnlyTheDedicatedSignIn() throws Exception {
        Component page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow().component();
        // Index 2 of the Sign in with account buttons, in depth-first order, is the dedicated
        // account's.
        AbstractButton dedicated = buttons(page, "Sign in with account").get(2);
        try {
            // without a domain the button sends nothing
            edt(dedicated::doClick);
            // A second is allowed for any sign-in the click might have sent; the user must still
            // be signed out.
            Thread.sleep(1000);
            assertFalse(LoginUtil.getAuthStatus(project).isLoggedIn());
            edt(() -> {
                ((JTextField) next(page, "Dedicated domain")).setText("http://127.0.0.1:9");
                dedicated.doClick();
            });
            waitFor(() -> LoginUtil.getAuthStatus(project).isLoggedIn());
            // Once a domain is entered the click signs in, and the reported account name is
            // dedicated_domain.
            assertEquals("dedicated_domain", LoginUtil.getAuthStatus(project).getName());
        } finally {
            perform("QoderAuthLogoutAction");
            waitFor(() -> !LoginUtil.getAuthStatus(project).isLoggedIn());
        }
    }

    @Test
    void accountRadioShowsItsSignInButtonAgainAfterAccessKey() throws Exception {
        Component page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow().component();
        // Buttons with the same text repeat per section, so index 0 and index 1 pair each
        // section's radios with its own Sign in button. The button hides under Access key and
        // shows again under Account.
        AbstractButton signIn = buttons(page, "Sign in with account").get(0);
        edt(() -> buttons(page, "Access key").get(0).doClick());
        assertFalse(signIn.isVisible());
        edt(() -> buttons(page, "Account").get(0).doClick());
        assertTrue(signIn.isVisible());
        AbstractButton intlSignIn = buttons(page, "Sign in with account").get(1);
        edt(() -> buttons(page, "Access key").get(1).doClick());
        assertFalse(intlSignIn.isVisible());
        edt(() -> buttons(page, "Account").get(1).doClick());
        assertTrue(intlSignIn.isVisible());
    }

    @Test
    void issueReportGetsItsFeedbackId() throws Exception {
        shown.clear();
        // reportIssue must put a feedback id on the system clipboard and post the success
        // notification.
        IssueReportDialog.reportIssue(project, "the chat froze");
        assertTrue(String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).startsWith("feedback-"));
        waitFor(() -> shown.contains(CosyBundle.message("issue.report.dialog.submit.succeed.description")));
    }

    @Test
    void chatInputCopiesCutsAndPastesAndItsKeysWinOverOthers() throws Exception {
        ToolWindow window = showToolWindow();
        ChatInputTextArea input = find(window.getContentManager().getContent(0).getComponent(), ChatInputTextArea.class);
        // Selecting 6 to 11 of hello world takes world; copy, cut and paste are then run from the
        // input's key bindings.
        edt(() -> {
            input.setText("hello world");
            input.select(6, 11);
        });
        key(input, KeyEvent.VK_C);
        assertEquals("world", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        key(input, KeyEvent.VK_X);
        assertEquals("hello ", input.getText());
        edt(() -> input.setCaretPosition(0));
        key(input, KeyEvent.VK_V);
        // Pasting world at caret 0 of hello gives worldhello.
        assertEquals("worldhello ", input.getText());

        // UP bound on the input to another action as well: the assistant's promoter puts its focus move first
        List<Integer> moves = new CopyOnWriteArrayList<>();
        // Focus moves published on the project bus are recorded. UP without modifiers must give
        // exactly one move of 2 and leave the other action bound to UP unperformed.
        project.getMessageBus().connect().subscribe(ChatInputFocusMoveNotifier.TOPIC, moves::add);
        List<String> others = new ArrayList<>();
        AnAction other = new AnAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                others.add("performed");
            }
        };
        edt(() -> other.registerCustomShortcutSet(KeyEvent.VK_UP, 0, input));
        key(input, KeyEvent.VK_UP, 0);
        assertEquals(List.of(2), moves);
        assertEquals(List.of(), others);
    }

    @Test
    void problemsViewActionSendsTheProblemLineToChatWhichAsksToSignIn() throws Exception {
        showToolWindow();
        Editor editor = openHello();
        Tree tree = new Tree(new DefaultMutableTreeNode() {
            final String description = "cannot find symbol c";
            final int line = 2;
        });
        edt(() -> tree.setSelectionRow(0));
        // The action gets that tree as the context component along with Hello.java's PSI file; it
        // must be visible in the problems tree popup place and end at the sign-in requirement.
        DataContext context = SimpleDataContext.getSimpleContext(Map.of("contextComponent", tree, "psi.File",
                PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument())), DataManager.getInstance().getDataContext(null));
        AnAction action = ActionManager.getInstance().getAction("QoderCodeProblemsTreePopupAction");
        AnActionEvent event = ActionManagerImpl.event(action, context, "ProblemsView.ToolWindow.TreePopup", null);
        action.update(event);
        assertTrue(event.getPresentation().isVisible());
        shown.clear();
        edt(() -> ActionManagerImpl.perform(action, context, "ProblemsView.ToolWindow.TreePopup", null));
        waitFor(() -> shown.contains(I18NConstant.LOGIN_MSG_REQUIRE_LOGIN));
    }

    @Test
    void nextEditSuggestionIsAskedOfTheServerWhichRefusesASignedOutUser() throws Exception {
        // Turns next edit suggestion on in the persisted settings; the markdown test turns it off
        // again.
        CosyPersistentSetting.getInstance().getState().getNesConfig().setEnabled(true);
        Editor editor = openHello();
        // Offset 60 lies inside the return line.
        edt(() -> editor.getCaretModel().moveToOffset(60));
        logged.clear();
        // as the command listener does after typing
        CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.TYPING);
        // The refusal is logged, the session keeps the last request sent, and the editor holds no
        // inline edits.
        waitFor(() -> logged.stream().anyMatch(m -> m.startsWith("Failed to send inline edit request") && m.contains("not signed in")));
        assertNotNull(CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project).getLastRequest());
        assertFalse(CosyInlineEditManager.getInstance().hasInlineEdits(editor));
    }

    @Test
    void typingInAMarkdownFileSendsTheCompletionRequest() throws Exception {
        // with next edit on, typing asks for an inline edit instead; the request's refusal is logged at debug level
        CosyPersistentSetting.getInstance().getState().getNesConfig().setEnabled(false);
        // The logger is lowered to FINE so that the service's debug-level failure message reaches
        // logged.
        java.util.logging.Logger completion = java.util.logging.Logger.getLogger("#" + CosyCompletionService.class.getName());
        completion.setLevel(Level.FINE);
        Path notes = Files.writeString(folder.resolve("NOTES.md"), "# Notes\n\n");
        Editor[] editor = new Editor[1];
        // Offset 9 is the end of the file, whose text, # Notes and two newlines, is 9 characters
        // long.
        edt(() -> editor[0] = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project,
                LocalFileSystem.getInstance().refreshAndFindFileByPath(notes.toString()), 9), true));
        assertTrue(CosyInlayManager.getInstance().isAvailable(editor[0]));
        logged.clear();
        JComponent content = editor[0].getContentComponent();
        // Each character goes through the focus manager as a KEY_TYPED event on the event thread,
        // as typing arrives.
        for (char c : "The cart".toCharArray()) {
            edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(content,
                    new KeyEvent(content, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        }
        waitFor(() -> logged.stream().anyMatch(m -> m.startsWith("completion request failed")));
    }

    @Test
    void copyAndPasteHooksRunInTheEditorAndErrorReporterReports() throws Exception {
        showToolWindow();
        Editor editor = openHello();
        String text = editor.getDocument().getText();
        JComponent content = editor.getContentComponent();
        // Clears the last copy record so the first copy below is judged on its own.
        CosyCacheKeys.KEY_LAST_EDITOR_COPY.set(ApplicationManager.getApplication(), null);
        // Copying 21 to 29, eight characters on one line, fills the clipboard but leaves no
        // record. Copying 21 to 73 spans lines and records the file path and a line range.
        edt(() -> editor.getSelectionModel().setSelection(21, 29));
        editorKey(content, KeyEvent.VK_C);
        assertEquals(text.substring(21, 29), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        assertNull(CosyCacheKeys.KEY_LAST_EDITOR_COPY.get(ApplicationManager.getApplication()));
        edt(() -> editor.getSelectionModel().setSelection(21, 73));
        editorKey(content, KeyEvent.VK_C);
        assertEquals(text.substring(21, 73), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        ActiveFileInfo last = CosyCacheKeys.KEY_LAST_EDITOR_COPY.get(ApplicationManager.getApplication());
        assertEquals(folder.resolve("src/main/java/Hello.java").toString(), last.getFilePath());
        assertTrue(last.getEndLine() > last.getStatLine());

        // with the chat window open, the assistant's paste keeps where the pasted text went
        edt(() -> {
            editor.getSelectionModel().removeSelection();
            editor.getCaretModel().moveToOffset(0);
        });
        // Pasting at offset 0 with the chat window open: the document starts with the 52 pasted
        // characters, and the editor's last pasted region is 0 to 52.
        editorKey(content, KeyEvent.VK_V);
        try {
            assertTrue(editor.getDocument().getText().startsWith(text.substring(21, 73)));
            assertEquals(new TextRange(0, 73 - 21), editor.getUserData(EditorEx.LAST_PASTED_REGION));
        } finally {
            // Restores Hello.java's text in a write action on the event thread, so later tests see
            // the original offsets.
            edt(() -> ApplicationManager.getApplication().runWriteAction(() -> editor.getDocument().setText(text)));
        }

        List<String> reported = new ArrayList<>();
        // The reporter registered on the errorHandler extension point is found by class. submit
        // must return true, with the callback not called by the time it returns.
        ErrorReportSubmitter reporter = ExtensionPointName.<ErrorReportSubmitter>create("com.intellij.errorHandler")
                .findExtension(CosyErrorReportSubmitter.class);
        assertTrue(reporter.submit(new IdeaLoggingEvent[]{new IdeaLoggingEvent("failed", new IllegalStateException("boom"))},
                null, new javax.swing.JPanel(), info -> reported.add("reported")));
        assertEquals(List.of(), reported);
    }

    @Test
    void agentToolsRunInTheIdeWhenTheServerCallsThem() throws Exception {
        // the server's end of the client's stdio: it calls the client's tool handler as the language server does
        PipedInputStream toClient = new PipedInputStream();
        // Two pipe pairs join the client launcher, which serves the plugin's language client, to a
        // server launcher whose proxy calls that client's tool handler.
        PipedInputStream toServer = new PipedInputStream();
        PipedOutputStream clientOut = new PipedOutputStream(toServer);
        PipedOutputStream serverOut = new PipedOutputStream(toClient);
        Launcher.createLauncher(new com.tordenix.intellij.cosy.core.lsp.LanguageClientImpl(project),
                com.tordenix.intellij.qoder.core.lsp.model.LanguageServer.class, toClient, clientOut).startListening();
        // The server side exposes no methods of its own, hence a plain Object as its local
        // service.
        Launcher<LanguageClient> server = Launcher.createLauncher(new Object(), LanguageClient.class, toServer, serverOut);
        server.startListening();
        LanguageClient client = server.getRemoteProxy();
        String file = folder.resolve("notes/todo.txt").toString();

        // The text holds a backslash and an n, which the tool writes as a line break; the relative
        // path resolves under the project folder.
        assertTrue(call(client, "create_file_with_text", Map.of("filePath", "notes/todo.txt", "text", "first\\nsecond")).isSuccess());
        assertEquals("first\nsecond", Files.readString(Path.of(file)));
        assertEquals("first\nsecond", call(client, "read_file", Map.of("file_path", file)).getResult().get("content"));
        assertTrue(call(client, "replace_text_by_path", Map.of("filePath", file, "text", "done")).isSuccess());
        assertEquals("done", Files.readString(Path.of(file)));
        assertEquals(true, call(client, "save_file", Map.of("file_path", file)).getResult().get("saved"));
        assertNotNull(call(client, "get_problems", Map.of("filePaths", List.of(file))).getResult().get("problems"));
        Path outside = Files.createTempFile("assist-outside", ".txt");
        // A path outside the project is refused with a message, and the file stays.
        assertEquals("file is outside the project dir", call(client, "delete_file_by_path", Map.of("filePath", outside.toString())).getErrorMessage());
        assertTrue(Files.exists(outside));
        assertTrue(call(client, "delete_file_by_path", Map.of("filePath", file)).isSuccess());
        assertFalse(Files.exists(Path.of(file)));
        assertEquals("terminal not found", call(client, "get_terminal_output", Map.of("terminalId", "none")).getErrorMessage());
        // the Terminal tool window is there from the project's start
        assertTrue(call(client, "run_in_terminal", Map.of("command", "echo ran > ran.txt", "isBackground", true)).isSuccess());
        waitFor(() -> Files.exists(folder.resolve("ran.txt")));
        // open_browser with no parameters fails.
        assertFalse(call(client, "open_browser", Map.of()).isSuccess());
    }

    @Test
    void embeddedPagesGetPluginResourcesAndTheirMessagesReachTheIde() throws Exception {
        CustomSchemeHandlerFactory schemes = new CustomSchemeHandlerFactory();
        // The scheme factory serves plugin resources under the qoder host; the page is processed,
        // and up to 4096 bytes of it are read.
        CefResourceHandler page = schemes.create(null, null, "file", request("file://qoder/mermaidPage.html"));
        assertTrue(page.processRequest(request("file://qoder/mermaidPage.html"), callback()));
        byte[] bytes = new byte[4096];
        IntRef read = new IntRef();
        assertTrue(page.readResponse(bytes, bytes.length, read, callback()));
        assertTrue(new String(bytes, 0, read.get(), StandardCharsets.UTF_8).contains("class=\"mermaid\""));
        // Another host, or a resource that doesn't exist, gets no handler.
        assertNull(schemes.create(null, null, "file", request("file://other/mermaidPage.html")));
        assertNull(schemes.create(null, null, "file", request("file://qoder/missing.js")));

        ToolWindow window = showToolWindow();
        assertTrue(perform("QoderOpenChatHistoryAction"));
        QoderToolWindowPanel panel = find(window.getContentManager().getContent(0).getComponent(), ChatHistoryPanel.class).getQoderToolWindowPanel();
        CefMessageRouterHandler router = new CefMessageRouterHandler(project, panel);
        // MSG_BACK_TO_CHAT returns to the chat; the empty task on the event thread lets the switch
        // run before the ask input is looked up.
        assertTrue(router.onQuery(null, null, 1, "{\"type\":\"MSG_BACK_TO_CHAT\"}", false, null));
        edt(() -> {
        });
        assertNotNull(find(panel.getContentPanel(), AskInputPanel.class));
        // Opening the ignore config creates .qoderignore in the project; a path leaving the
        // project, or an empty type, is refused.
        assertTrue(router.onQuery(null, null, 2, "{\"type\":\"MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG\",\"message\":{\"filePath\":\".qoderignore\"}}", false, null));
        assertTrue(Files.exists(folder.resolve(".qoderignore")));
        assertFalse(router.onQuery(null, null, 3, "{\"type\":\"MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG\",\"message\":{\"filePath\":\"../escape\"}}", false, null));
        assertFalse(router.onQuery(null, null, 4, "{\"type\":\"\"}", false, null));
    }

    /**
     * Request and call ids are built from the tool name, and the call waits up to 60 seconds for
     * the answer.
     */
    private static ToolInvokeResponse call(LanguageClient client, String tool, Map<String, Object> parameters) throws Exception {
        ToolInvokeRequest request = new ToolInvokeRequest();
        request.setRequestId("r-" + tool);
        request.setToolCallId("t-" + tool);
        request.setName(tool);
        request.setParameters(parameters);
        return client.toolInvoke(request).get(60, TimeUnit.SECONDS);
    }

    private static CefRequest request(String url) {
        // Only the URL and a main-frame resource type are supplied.
        return new CefRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public ResourceType getResourceType() {
                return ResourceType.RT_MAIN_FRAME;
            }
        };
    }

    private static CefCallback callback() {
        // A callback that does nothing; the handler's results are checked through return values
        // instead.
        return new CefCallback() {
            @Override
            public void Continue() {
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Shows the assistant's tool window on the event thread and returns it.
     */
    private static ToolWindow showToolWindow() throws Exception {
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Qoder");
        edt(() -> window.show(null));
        return window;
    }

    private static Editor openHello() throws Exception {
        // The array lets the lambda run on the event thread hand back the editor, which opens
        // Hello.java with focus.
        Editor[] editor = new Editor[1];
        edt(() -> editor[0] = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project,
                LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main/java/Hello.java").toString())), true));
        return editor[0];
    }

    private static void key(JComponent component, int keyCode) throws Exception {
        // Adds Ctrl, as the input's copy, cut and paste keys use it.
        key(component, keyCode, InputEvent.CTRL_DOWN_MASK);
    }

    private static void key(JComponent component, int keyCode, int modifiers) throws Exception {
        KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, modifiers);
        // Runs the action bound to the stroke in the component's ancestor input map directly, so
        // no key event or focus is needed.
        Object binding = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke);
        edt(() -> component.getActionMap().get(binding).actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null)));
    }

    /** A key of the editor's own text component (its copy and paste keys). */
    private static void editorKey(JComponent component, int keyCode) throws Exception {
        // Uses the WHEN_FOCUSED map, where the editor's content component keeps its own copy and
        // paste bindings.
        Object binding = component.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK));
        edt(() -> component.getActionMap().get(binding).actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null)));
    }

    private static boolean perform(String id) throws Exception {
        boolean[] done = new boolean[1];
        // Performs the action in the EditorPopup place with the default data context. The empty
        // task afterwards lets whatever the action queued run before the result is returned.
        edt(() -> done[0] = ActionManagerImpl.perform(ActionManager.getInstance().getAction(id),
                DataManager.getInstance().getDataContext(null), "EditorPopup", null));
        edt(() -> {
        });
        return done[0];
    }

    private static AnActionEvent update(String id) {
        AnAction action = ActionManager.getInstance().getAction(id);
        // Builds an event for the same place and runs update on the calling thread; callers read
        // the presentation.
        AnActionEvent event = ActionManagerImpl.event(action, DataManager.getInstance().getDataContext(null), "EditorPopup", null);
        action.update(event);
        return event;
    }

    private static void edt(Runnable runnable) throws Exception {
        // Runs the task on the event thread and waits; an exception it throws comes back wrapped.
        SwingUtilities.invokeAndWait(runnable);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times, 100 ms apart, so about 20 seconds, and flushes the event queue
        // each round; the failure message lists the recorded notifications.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            edt(() -> {
            });
        }
        assertTrue(condition.getAsBoolean(), "shown: " + shown);
    }

    private static List<AbstractButton> buttons(Component c, String text) {
        List<AbstractButton> found = new ArrayList<>();
        // Every button with exactly that text, depth first, so callers' indices follow the page's
        // component order.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) found.add((AbstractButton) c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(buttons(child, text));
        }
        return found;
    }

    private static boolean labels(Component c, String text) {
        // True when any JLabel at or below c has exactly that text.
        if (c instanceof JLabel && text.equals(((JLabel) c).getText())) return true;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) if (labels(child, text)) return true;
        }
        return false;
    }

    /** The field or button beside the first label with that text on a settings row. */
    private static Component next(Component c, String label) {
        // The component after the label among its parent's children; the label must not be last in
        // its row.
        if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
            List<Component> row = List.of(c.getParent().getComponents());
            return row.get(row.indexOf(c) + 1);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = next(child, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
