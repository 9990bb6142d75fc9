/*
 * Contract for per-session suggestion sources: each implementation returns the general, scope and
 * agent prompt lists for a project, narrowed by a query string.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface AgentProvider {

    List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty);

    List<SuggestPrompt> listScopePrompts(Project project, String query);

    List<SuggestPrompt> listAgentPrompts(Project project, String query);
}
