package com.tordenix.intellij.cosy;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.tasks.Comment;
import com.intellij.tasks.Task;
import com.intellij.tasks.TaskManager;
import com.qoder.md.generator.table.Table;
import com.tordenix.intellij.cosy.editor.amd.AmdFileIconProvider;
import com.tordenix.intellij.cosy.ide.tasks.TaskService;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import icons.CommonIcons;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** Jobs of the assistant's cosy parts (001, 002), as the stand-in host joins them from plugin.xml. */
class CosyJobsTest {
    static Project project;
    static Path folder;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("cosy-config").toString());
        folder = Files.createTempDirectory("cosy-project");
        project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
    }

    @Test
    void newChatTitleActionAsksTheToolWindowForANewChat() {
        List<Point> requests = new ArrayList<>();
        project.getMessageBus().connect().subscribe(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION,
                (QoderCreateNewChatNotifier) requests::add);
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("CreateNewChatAction"),
                SimpleDataContext.getProjectContext(project), "test", null);
        assertEquals(1, requests.size());
    }

    @Test
    void amdFilesGetThePromptFileIconAndOtherFilesNone() throws Exception {
        Files.writeString(folder.resolve("ask.amd"), "---\nmode: chat\n---\n");
        Files.writeString(folder.resolve("notes.md"), "# notes");
        IconProvider provider = IconProvider.EXTENSION_POINT_NAME.getExtensionList().stream()
                .filter(p -> p instanceof AmdFileIconProvider).findFirst().orElseThrow();
        assertSame(CommonIcons.robotGrey16Icon, provider.getIcon(psiFile("ask.amd"), 0));
        assertNull(provider.getIcon(psiFile("notes.md"), 0));
    }

    @Test
    void tasksContextFindsTheTrackerIssuesById() {
        TaskService service = TaskService.Companion.getInstance(project);
        assertFalse(service.isTasksAvailable());
        TaskManager.getManager(project).getCachedIssues().add(task("ISSUE-7", "Crash on start"));
        assertEquals("Crash on start", service.getTaskById("ISSUE-7").getSummary());
        assertNull(service.getTaskById("ISSUE-8"));
    }

    @Test
    void metadataTablesAreMarkdownWithAHeaderRuleAndQuotedCsv() {
        Table table = new Table.Builder()
                .addRow(List.of("Column", "Comment"))
                .addRow(List.of("name", "a | b"))
                .addRow(List.of("city", "Paris, \"FR\""))
                .build();
        assertEquals("| Column | Comment |\n| --- | --- |\n| name | a \\| b |\n| city | Paris, \"FR\" |\n", table.toString());
        assertEquals("Column,Comment\nname,a | b\ncity,\"Paris, \"\"FR\"\"\"", table.toCsv());
    }

    private static PsiFile psiFile(String name) {
        return PsiManager.getInstance(project).findFile(
                LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(name).toString()));
    }

    private static Task task(String id, String summary) {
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
