/*
 * Result payload of the apply step, holding the overall list of files being applied.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.apply;

import java.util.List;

import lombok.Data;

@Data
public class ApplyingStepCallbackResult {

    private List<ApplyingFileItem> overallApplyingList;

}
