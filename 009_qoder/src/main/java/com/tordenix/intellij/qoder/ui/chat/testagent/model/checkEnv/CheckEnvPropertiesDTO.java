package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import lombok.Data;

/**
 * A tool or library the test agent checks for, with the version found.
 */
@Data
public class CheckEnvPropertiesDTO {

    private String name;

    private String version;
}
