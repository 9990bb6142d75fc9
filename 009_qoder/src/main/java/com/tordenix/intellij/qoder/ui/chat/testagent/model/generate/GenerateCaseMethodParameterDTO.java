package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import lombok.Data;

/**
 * A parameter of a method the test agent writes tests for.
 */
@Data
public class GenerateCaseMethodParameterDTO {

    private String name;

    private String type;
}
