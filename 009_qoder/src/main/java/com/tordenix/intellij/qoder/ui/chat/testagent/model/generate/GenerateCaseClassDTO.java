package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import java.util.List;

import lombok.Data;

/**
 * A class the test agent writes tests for, and its methods.
 */
@Data
public class GenerateCaseClassDTO {

    private String name;

    private List<GenerateCaseMethodDTO> methods;
}
