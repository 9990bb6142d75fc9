/*
 * Shared logic for agent suggestion providers, which build the prompt lists shown while typing in
 * chat. doListAllPromptsExceptScope assembles general prompts from several sources in a fixed
 * order. It then calls the overridable getSuggestPromptForHistory hook, appends slash commands
 * from the project service and filters by the query. doListScopePrompts takes the scope prompts,
 * drops DOM element entries and any context names the caller passes, and then filters by the
 * query.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.chat.command.SlashCommandInfo;
import com.tordenix.intellij.cosy.chat.command.SlashCommandService;
import com.tordenix.intellij.cosy.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.cosy.common.CosyConfig;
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
     * Context names removed from every scope list, regardless of the filters a subclass passes.
     */
    private static final Collection<String> COMMON_FILTERS = Set.of(ChatContextTypeEnum.DOM_ELEMENT.getType());


    protected List<SuggestPrompt> doListAllPromptsExceptScope(Project project, String query, boolean historyEmpty, SessionTypeEnum sessionTypeEnum) {

        List<SuggestPrompt> allPrompts = new ArrayList<>();
        // The position setting decides where custom prompts go; any value other than "top" or
        // "bottom", including null, leaves them out entirely.
        String customCommandPosition = InputConstants.CUSTOM_SUGGEST_POSITION.get("RELATIVE_TO_SYSTEM");
        if ("top".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }
        // Welcoming prompts are included only when Qoder mode is off, and they sit between the two
        // possible custom positions.
        if(!CosyConfig.isQoderEnabled()) {
            allPrompts.addAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.values());
        }
        if ("bottom".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }
        // Resulting order: custom (top), welcoming, custom (bottom), agent prompts for this
        // session type, history prompts, then slash commands.
        allPrompts.addAll(SuggestPromptUtil.getAgentSuggestPrompt(project, sessionTypeEnum.getType()).values());
        allPrompts.addAll(getSuggestPromptForHistory(historyEmpty));
        constructSlashCommands(project, allPrompts);
        // The match is a case-sensitive substring test on the text. Prompts with null text are
        // dropped only when a query is given; a null or empty query keeps the full list.
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().contains(query))
                            .collect(Collectors.toList());
        }
        return allPrompts;
    }

    protected void constructSlashCommands(Project project, List<SuggestPrompt> allPrompts) {
        SlashCommandService slashCommandService = project.getService(SlashCommandService.class);

        for (SlashCommandInfo commandInfo : slashCommandService.commandsWithDescription()) {

            String prefix = commandInfo.getType().getPrefix();
            String displayName = commandInfo.getName();
            String description = commandInfo.getDescription();
            // startWithSlash
            SuggestPrompt prompt =
                new SuggestPrompt(prefix + displayName, "/" + displayName, description, displayName,
                        null, "task", false);
            // Each command prompt is tagged as a system command, whatever its command type.
            prompt.setTaskDefinitionType(TaskDefinitionTypeEnum.SYSTEM_COMMAND.getType());

            allPrompts.add(prompt);
        }
    }

    protected Collection<SuggestPrompt> getSuggestPromptForHistory(boolean historyEmpty) {
        // Default hook: welcoming help for an empty history, context suggestions otherwise;
        // subclasses may replace it.
        return historyEmpty ? InputConstants.WELCOMING_HELP_MAP.values() :
                InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values();
    }

    protected List<SuggestPrompt> doListScopePrompts(Project project, String query, Collection<String> filters) {
        List<SuggestPrompt> allSuggestPrompt = SuggestPromptUtil.getScopeSuggestPrompt(project).values().stream().filter(e -> !COMMON_FILTERS.contains(e.getContextName()))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(filters)) {
            allSuggestPrompt = allSuggestPrompt.stream().filter(suggestPrompt -> !filters.contains(suggestPrompt.getContextName())).collect(Collectors.toList());
        }

        if (query != null && !query.isEmpty()) {
            // Only the prompt text is lowercased before the substring test; the query is used as
            // given.
            allSuggestPrompt = allSuggestPrompt.stream().filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
        return allSuggestPrompt;
    }
}
