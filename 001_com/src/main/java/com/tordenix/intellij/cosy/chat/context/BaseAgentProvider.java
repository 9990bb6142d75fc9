/*
 * Base class for agent providers that builds the suggestion lists for the chat input.
 * doListAllPromptsExceptScope merges the following, in order: custom prompts (when placed at the
 * top), welcoming prompts, custom prompts (when placed at the bottom), agent prompts for the
 * session type, history-dependent prompts, then slash commands from SlashCommandService. It then
 * applies a case-sensitive text filter. doListScopePrompts takes the scope prompts, removes
 * COMMON_FILTERS and the caller's filters, and matches the query without regard to case.
 * Subclasses choose the session type and filters, or override the builders.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.chat.command.SlashCommandInfo;
import com.tordenix.intellij.cosy.chat.command.SlashCommandService;
import com.tordenix.intellij.cosy.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public abstract class BaseAgentProvider implements AgentProvider {

    /**
     * Context types removed from every scope list, before any caller-supplied filters are applied.
     */
    private static final Collection<String> COMMON_FILTERS = Set.of(
            ChatContextTypeEnum.DOM_ELEMENT.getType()
    );

    /**
     * 查询所有指令时，是不包括用户已经选择的作用域
     *
     * @param project 当前IDE对应的project
     * @param query   要查询的内容
     * @return 返回所有剔除已选作用域之后的指令
     */
    protected List<SuggestPrompt> doListAllPromptsExceptScope(Project project, String query, boolean historyEmpty, SessionTypeEnum sessionTypeEnum) {
        List<SuggestPrompt> allPrompts = new ArrayList<>();

        // "top" puts custom prompts before the welcoming prompts and "bottom" puts them after. Any
        // other value, including none, leaves custom prompts out entirely.
        String customCommandPosition = InputConstants.CUSTOM_SUGGEST_POSITION.get("RELATIVE_TO_SYSTEM");
        if ("top".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }

        allPrompts.addAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.values());

        if ("bottom".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }

        // Agent prompts are looked up by the session type's string form, so each session type can
        // get its own set.
        allPrompts.addAll(SuggestPromptUtil.getAgentSuggestPrompt(project, sessionTypeEnum.getType()).values());

        allPrompts.addAll(getSuggestPromptForHistory(historyEmpty));

        // Slash commands are appended last, after the history prompts, so they appear at the end
        // of the list before filtering.
        constructSlashCommands(project, allPrompts);

        // A null or empty query keeps everything. Otherwise the match is a case-sensitive
        // substring test on the text, and prompts with null text are dropped. Example: query
        // "Test" keeps "Test file" but drops "test file".
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null
                            && suggestPrompt.getText().contains(query)).collect(Collectors.toList());
        }
        return allPrompts;
    }

    /**
     * Appends one task prompt per command, in the order the service returns them. The display text
     * joins the type's prefix to the name, while the second argument is always "/" plus the name.
     * Each prompt is tagged as a system command.
     */
    protected void constructSlashCommands(Project project, List<SuggestPrompt> allPrompts) {
        SlashCommandService slashCommandService = project.getService(SlashCommandService.class);
        for (SlashCommandInfo commandInfo : slashCommandService.commandsWithDescription()) {
            String prefix = commandInfo.getType().getPrefix();
            String displayName = commandInfo.getName();
            String description = commandInfo.getDescription();
            SuggestPrompt prompt = new SuggestPrompt(
                    prefix + displayName,
                    "/" + displayName,
                    description,
                    displayName,
                    null,
                    "task",
                    false
            );
            prompt.setTaskDefinitionType(TaskDefinitionTypeEnum.SYSTEM_COMMAND.getType());
            allPrompts.add(prompt);
        }
    }

    /**
     * An empty history yields the welcoming help prompts; otherwise the context suggestion prompts
     * are returned.
     */
    protected Collection<SuggestPrompt> getSuggestPromptForHistory(boolean historyEmpty) {
        return historyEmpty ? InputConstants.WELCOMING_HELP_MAP.values() : InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values();
    }

    /**
     * 查询所有作用域指令，需要剔除COMMON_FILTERS及filters中指定的上下文
     *
     * @param project 当前IDE对应的project
     * @param query   要查询的内容
     * @param filters 要过滤的上下文
     * @return 返回所有相关上下文
     */
    protected List<SuggestPrompt> doListScopePrompts(Project project, String query, Collection<String> filters) {
        List<SuggestPrompt> allSuggestPrompt = SuggestPromptUtil.getScopeSuggestPrompt(project)
                .values()
                .stream()
                .filter(e -> !COMMON_FILTERS.contains(e.getContextName()))
                .collect(Collectors.toList());
        // A null or empty filters collection skips this step, leaving only the COMMON_FILTERS
        // exclusion.
        if (CollectionUtils.isNotEmpty(filters)) {
            allSuggestPrompt = allSuggestPrompt
                    .stream()
                    .filter(suggestPrompt -> !filters.contains(suggestPrompt.getContextName()))
                    .collect(Collectors.toList());
        }
        // Both sides are lowercased with the default locale, so query "FILE" matches text "Add
        // file".
        if (query != null && !query.isEmpty()) {
            String lowerQuery = query.toLowerCase();
            allSuggestPrompt = allSuggestPrompt
                    .stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null
                            && suggestPrompt.getText().toLowerCase().contains(lowerQuery)).collect(Collectors.toList());
        }
        return allSuggestPrompt;
    }
}
