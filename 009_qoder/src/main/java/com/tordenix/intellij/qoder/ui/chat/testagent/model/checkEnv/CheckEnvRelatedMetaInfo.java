/*
 * Holds configuration file names as a string list, with Lombok accessors.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import java.util.List;

import lombok.Data;

@Data
public class CheckEnvRelatedMetaInfo {

    private List<String> configurationFiles;
}
