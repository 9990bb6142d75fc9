/*
 * Carries one text change to report: the project, file, starting line, added text, acceptance,
 * language and source, plus optional scene details and size metrics for each source.
 */
package com.tordenix.intellij.qoder.service.model;

import com.intellij.openapi.project.Project;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A text change to report: where, what was added, and from which source it came.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TextChangeContext {

    private Project project;

    private String filePath;

    private String addedText;

    private Integer startLineNumber;

    private Boolean accepted;

    private String language;

    /**
     * Where the text came from: completion, nes, assistant and so on.
     */
    private String source;

    private String changeType;

    private Boolean nonLingmaPasted;

    private String sceneType;

    private String chatTask;

    /**
     * The developer and inline-edit sizes share the base metric; the assistant has its own metric
     * type.
     */
    private BaseTextChangeSourceMetric developerAcceptedInfo;

    private AssistantTextChangeSourceMetric assistantAcceptedInfo;

    private BaseTextChangeSourceMetric inlineEditAcceptedInfo;

    /**
     * Sets the seven core fields only; the scene fields and the three metrics stay null until they
     * are set, for example through the builder.
     */
    public TextChangeContext(Project project, String filePath, String addedText, Integer startLineNumber,
                             Boolean accepted, String language, String source) {
        this.project = project;
        this.filePath = filePath;
        this.addedText = addedText;
        this.startLineNumber = startLineNumber;
        this.accepted = accepted;
        this.language = language;
        this.source = source;
    }
}
