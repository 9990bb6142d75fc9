package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ide.tasks.TaskService;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;
import com.intellij.tasks.Comment;
import com.intellij.tasks.Task;
import com.qoder.md.generator.Markdown;
import com.qoder.md.generator.MarkdownElements;
import com.qoder.md.generator.frontmatter.FrontMatter;
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.chat.context.ChatContextRefProvider;

/**
 * Task Context Reference Provider.
 */
public class TaskContextRefProvider implements ChatContextRefProvider {
    /**
     * FILE_TYPE is reported as the fileType of every task prompt.
     */
    private static final String CONTEXT_NAME = "task",
            FILE_TYPE = "Markdown";

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // context suggest prompts
        List<SuggestPrompt> taskPrompts = new ArrayList<>();
        // @task global context provider
        SuggestPrompt contextProvider = createTaskReferPrompt();
        // Each call gets a new random id and the FILE context name, so providers from separate
        // calls differ, and none equals the "task" entry that register stores.
        contextProvider.setId(UUID.randomUUID().toString());
        contextProvider.setContextName(ChatContextTypeEnum.FILE.getType());

        // One prompt per available task, in the order the service returns them.
        List<@NotNull Task> availableTasks = project.getService(TaskService.class).getAvailableTasks();
        for (Task availableTask : availableTasks) {
            SuggestPrompt suggestPrompt = createSuggestPrompt(availableTask);
            // associate context with provider
            suggestPrompt.setContextProvider(contextProvider);
            taskPrompts.add(suggestPrompt);
        }
        return taskPrompts;
    }

    public static SuggestPrompt createSuggestPrompt(Task task) {
        String prefix = "task-";
        if (task.isIssue()) {
            prefix = "issue-";
        }
        String fileName = prefix + task.getId() + ".md";
        String hint = task.getSummary();
        // The Markdown is built while listing, so every listed task pays the cost of converting
        // its comments.
        String taskMarkdown = constructTaskMarkdown(task);
        final SuggestPrompt databaseSchemaDdlPrompt = new SuggestPrompt(fileName, fileName, hint,
                ChatContextTypeEnum.FILE.getType(), null, "context", false);
        databaseSchemaDdlPrompt.setExtra(new HashMap<String, Object>() {{
            String dbUrl = "task://" + task.getId() + "/" + fileName;
            put("contextType", ChatContextTypeEnum.FILE.getType());
            put("fileType", FILE_TYPE);
            put("filePath", dbUrl);
            put("contentData", taskMarkdown);
        }});
        return databaseSchemaDdlPrompt;
    }

    /**
     * Produces front matter with id and summary, then the description as given, then an h3
     * "Comments" section with one paragraph per non-empty comment. Only comments pass through
     * convertHtml2Md; the description is appended without conversion.
     */
    public static String constructTaskMarkdown(Task task) {
        Markdown markdown = new Markdown();
        FrontMatter frontMatter = new FrontMatter();
        frontMatter.option("id", task.getId());
        frontMatter.option("summary", task.getSummary());
        markdown.append(frontMatter).append(MarkdownElements.LINE_SEPARATOR);
        if (task.getDescription() != null) {
            markdown.append(task.getDescription());
        }
        Comment[] comments = task.getComments();
        if (comments != null && comments.length > 0) {
            markdown.append(MarkdownElements.LINE_SEPARATOR).append(MarkdownElements.h3("Comments"));
            for (Comment comment : comments) {
                if (!comment.getText().isEmpty()) {
                    markdown.append(MarkdownElements.paragraph(convertHtml2Md(comment.getText())));
                }
            }
        }
        return markdown.toText();
    }

    public static String convertHtml2Md(@NotNull String html) {
        // Only text containing both '<' and '>' goes to the converter; other text, or any
        // exception from conversion, returns the input unchanged.
        if (html.contains("<") && html.contains(">")) {
            try {
                // Options and converter are rebuilt on every call with default settings.
                MutableDataSet options = new MutableDataSet();
                FlexmarkHtmlConverter converter = FlexmarkHtmlConverter.builder(options).build();
                return converter.convert(html);
            } catch (Exception e) {
                return html;
            }
        }
        return html;
    }


    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return null;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    public static void register(Project project, Map<String, SuggestPrompt> targetMap) {
        // global @task context
        if (!targetMap.containsKey(CONTEXT_NAME)) {
            TaskService taskService = project.getService(TaskService.class);
            // Without the service, or when it reports no tasks available, nothing is registered
            // and a later call can still add the entry.
            if (taskService != null && taskService.isTasksAvailable()) {
                targetMap.put(CONTEXT_NAME, createTaskReferPrompt());
            }
        }
    }

    public static SuggestPrompt createTaskReferPrompt() {
        SuggestPrompt suggestPrompt = new SuggestPrompt(CONTEXT_NAME, "@" + CONTEXT_NAME,
                "Tasks", CONTEXT_NAME, null, "context", true);
        suggestPrompt.setComponentType(ComponentTypeEnum.GENERAL.getType());
        suggestPrompt.setSourceType("system");
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", CONTEXT_NAME);
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }
}
