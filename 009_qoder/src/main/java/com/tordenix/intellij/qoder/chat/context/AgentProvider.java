/*
 * Contract for the three lists of input suggestions a session type offers: general prompts that
 * depend on the chat history, scope prompts, and agent prompts, each narrowed by a query string.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface AgentProvider {

    List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty);

    List<SuggestPrompt> listScopePrompts(Project project, String query);
    
    List<SuggestPrompt> listAgentPrompts(Project project, String query);
}
