/*
 * Outcome of one check item: key, description, status enum, metadata and a list of properties
 * rather than a single object.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import com.tordenix.intellij.qoder.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;

import java.util.List;

import lombok.Data;

@Data
public class CheckEnvResultItem {

    private String checkItemKey;

    private String checkItemDescription;

    private CheckEnvResultItemStatusEnum checkResult;

    private List<CheckEnvPropertiesDTO> properties;

    /**
     * Primitive flag, false unless set.
     */
    private boolean optional;

    private CheckEnvRelatedMetaInfo metaData;

}
