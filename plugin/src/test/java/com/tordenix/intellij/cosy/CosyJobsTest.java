/*
 * Opens one project in a temp folder for the whole class and drives the assistant's registered
 * actions, extensions and services through it. Actions run through the host's action manager;
 * update is called directly to read their enabled and visible state. Message-bus subscriptions
 * capture what the actions publish. The project and folder are static and shared, so files written
 * by one test stay in the folder for the later ones. flushEdt waits for work queued on the Swing
 * event thread before a test reads editor state.
 */
package com.tordenix.intellij.cosy;

import com.intellij.ide.DataManager;
import com.intellij.ide.IconProvider;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.intellij.tasks.Comment;
import com.intellij.tasks.Task;
import com.intellij.tasks.TaskManager;
import com.intellij.testFramework.LightVirtualFile;
import com.qoder.md.generator.table.Table;
import com.tordenix.intellij.cosy.common.ByokModelConfig;
import com.tordenix.intellij.cosy.core.lsp.result.ByokDisplayName;
import com.tordenix.intellij.cosy.editor.amd.AmdFileIconProvider;
import com.tordenix.intellij.cosy.ide.tasks.TaskService;
import com.tordenix.intellij.cosy.ui.components.CustomModelItem;
import com.tordenix.intellij.cosy.ui.components.CustomModelTablePanel;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.generate.DiffEditableTab;
import com.tordenix.intellij.cosy.ui.search.topic.AddTextToChatNotifier;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import icons.CommonIcons;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.tordenix.intellij.ToolkitJobs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs of the assistant's cosy parts (001, 002), as the stand-in host joins them from plugin.xml. */
class CosyJobsTest {
    /**
     * Set once in open and used by every test; the project is never closed.
     */
    static Project project;
    static Path folder;

    @BeforeAll
    static void open() throws Exception {
        // Headless mode is set before any AWT class starts up; the temp config folder keeps stored
        // settings out of the real ones.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("cosy-config").toString());
        folder = Files.createTempDirectory("cosy-project");
        project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
    }

    @Test
    void newChatTitleActionAsksTheToolWindowForANewChat() {
        List<Point> requests = new ArrayList<>();
        // The method reference is cast to the notifier type, so each published request adds one
        // Point; exactly one means the action published once.
        project.getMessageBus().connect().subscribe(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION,
                (QoderCreateNewChatNotifier) requests::add);
        // The data context holds only the project; "test" is the place and no input event is
        // passed.
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("CreateNewChatAction"),
                SimpleDataContext.getProjectContext(project), "test", null);
        assertEquals(1, requests.size());
    }

    @Test
    void amdFilesGetThePromptFileIconAndOtherFilesNone() throws Exception {
        // The .amd file carries front matter, and notes.md is the negative case that must get no
        // icon.
        Files.writeString(folder.resolve("ask.amd"), "---\nmode: chat\n---\n");
        Files.writeString(folder.resolve("notes.md"), "# notes");
        // Picking the provider by class from all registered IconProvider extensions also checks
        // that it is registered; orElseThrow fails otherwise.
        IconProvider provider = IconProvider.EXTENSION_POINT_NAME.getExtensionList().stream()
                .filter(p -> p instanceof AmdFileIconProvider).findFirst().orElseThrow();
        // assertSame requires the very icon instance, not an equal one; the flags are 0.
        assertSame(CommonIcons.robotGrey16Icon, provider.getIcon(psiFile("ask.amd"), 0));
        assertNull(provider.getIcon(psiFile("notes.md"), 0));
    }

    @Test
    void tasksContextFindsTheTrackerIssuesById() {
        TaskService service = TaskService.Companion.getInstance(project);
        // The service reports tasks as unavailable, yet getTaskById below still finds issues in
        // the task manager's cache.
        assertFalse(service.isTasksAvailable());
        // The issue goes straight into the manager's cached list; a lookup of an id not in it,
        // such as ISSUE-8, gives null.
        TaskManager.getManager(project).getCachedIssues().add(task("ISSUE-7", "Crash on start"));
        assertEquals("Crash on start", service.getTaskById("ISSUE-7").getSummary());
        assertNull(service.getTaskById("ISSUE-8"));
    }

    @Test
    void metadataTablesAreMarkdownWithAHeaderRuleAndQuotedCsv() {
        // Rows are kept in the order added, and the first row becomes the header.
        Table table = new Table.Builder()
                .addRow(List.of("Column", "Comment"))
                .addRow(List.of("name", "a | b"))
                .addRow(List.of("city", "Paris, \"FR\""))
                .build();
        // In Markdown a --- rule follows the header and a pipe inside a cell is escaped as \|;
        // commas and quotes pass through, and every line ends with a newline.
        assertEquals("| Column | Comment |\n| --- | --- |\n| name | a \\| b |\n| city | Paris, \"FR\" |\n", table.toString());
        // In CSV the pipe needs no quoting, but a cell with a comma or quote is wrapped in quotes
        // with its inner quotes doubled. So Paris, "FR" becomes "Paris, ""FR""", and no newline
        // follows the last row.
        assertEquals("Column,Comment\nname,a | b\ncity,\"Paris, \"\"FR\"\"\"", table.toCsv());
    }

    @Test
    void amdSyncAndCloseSendsTheFirstPageToTheChatInputAndClosesThePromptFile() throws Exception {
        // The content is front matter, a first page, a ___ line and a second page; only the first
        // page's text, "Explain the cache", is expected in the chat.
        Files.writeString(folder.resolve("sync.amd"), "---\nmode: agent\n---\nExplain the cache\n___\nmy notes\n");
        // The refresh makes the virtual file system see a file that was just written with
        // java.nio.
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("sync.amd").toString());
        FileEditorManager editors = FileEditorManager.getInstance(project);
        editors.openFile(file, true);
        List<String> sent = new ArrayList<>();
        project.getMessageBus().connect().subscribe(AddTextToChatNotifier.ADD_TEXT_TO_CHAT_NOTIFICATION,
                (AddTextToChatNotifier) sent::add);
        // perform passes the data context the DataManager gives for a null component, not a
        // project context.
        perform("CosySyncAndCloseToInputAmdAction");
        assertEquals(List.of("Explain the cache"), sent);
        // Besides sending the text, the action closes the prompt file's editor.
        assertFalse(Arrays.asList(editors.getOpenFiles()).contains(file));
    }

    @Test
    void chatInputEditorOpensAnUnsavedPromptThatOnlySaveAsNewTakesUp() throws Exception {
        perform("CosyOpenChatInputEditorAction");
        // Lets queued event-thread work run before the selected file is read.
        flushEdt();
        VirtualFile opened = FileEditorManager.getInstance(project).getSelectedFiles()[0];
        assertEquals("qoder.amd", opened.getName());
        // While the in-memory prompt is selected, the save-as-new action is shown and enabled.
        assertTrue(opened instanceof LightVirtualFile);
        assertTrue(update("CosySaveAsNewAmdAction").getPresentation().isEnabledAndVisible());

        // Opening a real file on disk selects it instead, and the same action is then hidden.
        Files.writeString(folder.resolve("saved.amd"), "saved");
        FileEditorManager.getInstance(project).openFile(
                LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("saved.amd").toString()), true);
        assertFalse(update("CosySaveAsNewAmdAction").getPresentation().isEnabledAndVisible());
    }

    @Test
    void newFileActionsWriteAgentsMdAndAiIgnoreOnceAndThenHide() throws Exception {
        // The first run writes AGENTS.md starting with its heading; once the file exists, update
        // hides the action.
        perform("LingmaNewAgentMd");
        assertTrue(Files.readString(folder.resolve("AGENTS.md")).startsWith("# AGENTS.md"));
        assertFalse(update("LingmaNewAgentMd").getPresentation().isEnabledAndVisible());

        // An existing ignore file written here hides the ignore action.
        Files.writeString(folder.resolve(".qoderignore"), "build/");
        LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(".qoderignore").toString());
        assertFalse(update("LingmaNewAiIgnore").getPresentation().isEnabledAndVisible());
        Files.delete(folder.resolve(".qoderignore"));
        // After the delete, a recursive refresh of the folder lets the virtual file system drop
        // the file; only then does the action write .aiignore with its two entries.
        LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.toString()).refresh(false, true);
        perform("LingmaNewAiIgnore");
        assertEquals(".idea/\n.iml", Files.readString(folder.resolve(".aiignore")));
    }

    @Test
    void settingsPageKeepsCustomModelsWithTheirSecretsOutOfTheSavedSettings() {
        SettingsDialog.Page page = SettingsDialog.pages(project).stream()
                .filter(p -> p.toString().equals("Qoder CN")).findFirst().orElseThrow();
        // The shared helper returns the single panel of this class found in the page's component.
        CustomModelTablePanel table = find(page.component(), CustomModelTablePanel.class);
        // Adding a model through the panel saves it to the persistent settings right away, with no
        // apply.
        table.addModel(new CustomModelItem("openai-compatible", name("OpenAI compatible"), name("Chat"), "my-model",
                name("My model"), List.of("VL"), true, Map.of("apiKey", "sk-secret", "baseUrl", "https://models.invalid/v1")));

        // The state holds one config whose extra fields must not contain the key's value; the
        // sensitive keys name apiKey instead.
        List<ByokModelConfig> saved = CosyPersistentSetting.getInstance().getState().getByokModelConfigs();
        assertEquals(1, saved.size());
        assertEquals("my-model", saved.get(0).getModelKey());
        assertFalse(saved.get(0).getExtraFields().contains("sk-secret"));
        assertEquals("apiKey", saved.get(0).getSensitiveFieldKeys());
        // Converting the saved configs back yields both fields, secret included. So the secret is
        // kept apart from the saved state and restored by its key.
        assertEquals(Map.of("apiKey", "sk-secret", "baseUrl", "https://models.invalid/v1"),
                CustomModelItem.Companion.fromByokModelConfigs(saved).get(0).getExtraFields());

        // Removing the only row also empties the saved list.
        table.removeModel(0);
        assertTrue(CosyPersistentSetting.getInstance().getState().getByokModelConfigs().isEmpty());
    }

    @Test
    void creditsUsageStaysHiddenWhileSignedOut() {
        // No sign-in happens in this class, so the credits action must not be visible.
        assertFalse(update("CosyOpenCreditsUsageAction").getPresentation().isVisible());
    }

    @Test
    void stackTraceAnalysisAsksToSignInFirst() {
        List<Notification> shown = new ArrayList<>();
        // Collects every notification posted on the application bus; the anonymous class overrides
        // only notify.
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
            @Override
            public void notify(Notification notification) {
                shown.add(notification);
            }
        });
        perform("TriggerCosyErrorInfoAskAction");
        // Exactly one notification is expected, and its content is the sign-in-required message.
        assertEquals(List.of(I18NConstant.LOGIN_MSG_REQUIRE_LOGIN), shown.stream().map(Notification::getContent).toList());
    }

    @Test
    void diffManagerClosesTheTabsOfTheFileOrOfTheSnapshotAsked() throws Exception {
        FileEditorManager editors = FileEditorManager.getInstance(project);
        VirtualFile first = diffTab("a.txt", "f1", "s1");
        VirtualFile second = diffTab("b.txt", "f2", "s1");
        VirtualFile other = diffTab("c.txt", "f3", "s2");
        InlineDiffManager manager = InlineDiffManager.Companion.getInstance();

        // Closing by file id f1 removes only a.txt's tab, and the call returns false. Closing by
        // snapshot s1 then removes b.txt and returns true, while c.txt, with snapshot s2, stays
        // open.
        assertFalse(manager.closeEditor(project, "f1", null, false));
        flushEdt();
        assertFalse(Arrays.asList(editors.getOpenFiles()).contains(first));
        assertTrue(manager.closeEditor(project, null, "s1", false));
        flushEdt();
        List<VirtualFile> open = Arrays.asList(editors.getOpenFiles());
        assertFalse(open.contains(second));
        assertTrue(open.contains(other));
    }

    /**
     * Opens an in-memory file without focusing it, tagged with the diff file id and snapshot id
     * under the diff tab's keys, which are the ids closeEditor is asked about.
     */
    private static VirtualFile diffTab(String name, String fileId, String snapshotId) {
        LightVirtualFile file = new LightVirtualFile(name, "text");
        file.putUserData(DiffEditableTab.Companion.getKEY_EDITOR_DIFF_FILE_ID(), fileId);
        file.putUserData(DiffEditableTab.Companion.getKEY_EDITOR_DIFF_SNAPSHOT_ID(), snapshotId);
        FileEditorManager.getInstance(project).openFile(file, false);
        return file;
    }

    private static void perform(String id) {
        // The data context is the one for a null component; "test" is the place and no input event
        // is passed.
        ActionManagerImpl.perform(ActionManager.getInstance().getAction(id), DataManager.getInstance().getDataContext(null), "test", null);
    }

    private static AnActionEvent update(String id) {
        AnAction action = ActionManager.getInstance().getAction(id);
        // Builds the event the same way perform does, then calls update on it so the caller can
        // read the presentation the action set.
        AnActionEvent event = ActionManagerImpl.event(action, DataManager.getInstance().getDataContext(null), "test", null);
        action.update(event);
        return event;
    }

    private static void flushEdt() throws Exception {
        // invokeAndWait with an empty body returns only after everything queued earlier on the
        // event thread has run; it throws an Error if called from that thread itself.
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    private static ByokDisplayName name(String text) {
        // Only the English text is set.
        ByokDisplayName name = new ByokDisplayName();
        name.setEnUs(text);
        return name;
    }

    private static PsiFile psiFile(String name) {
        // The refresh comes first so that PSI can be found for a file written with java.nio.
        return PsiManager.getInstance(project).findFile(
                LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(name).toString()));
    }

    private static Task task(String id, String summary) {
        // A minimal issue: only its id and summary are read here; it has no description and no
        // comments, and isIssue is true.
        return new Task() {
            public String getId() {
                return id;
            }

            public String getSummary() {
                return summary;
            }

            public String getDescription() {
                return null;
            }

            public Comment[] getComments() {
                return new Comment[0];
            }

            public boolean isIssue() {
                return true;
            }
        };
    }
}
