/*
 * Wraps result lists in Swing table models, each typed by its element class. It also narrows an
 * assistant session type to a more specific type, based on the project's selected chat mode.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.renderer.SingleDimensionalTableModel;
import com.intellij.openapi.project.Project;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ModelUtil {

    public static AbstractTableModel resultTableModel(List<SearchCodeResult> list){
        return new SingleDimensionalTableModel<>(list, SearchCodeResult.class, false);
    }

    public static AbstractTableModel qaResultTableModel(List<CodeDocOverviewDetail> list){
        return new SingleDimensionalTableModel<>(list, CodeDocOverviewDetail.class, false);
    }

    public static AbstractTableModel answerResultTableModel(List<CodeDocContentDetail> list){
        return new SingleDimensionalTableModel<>(list, CodeDocContentDetail.class, false);
    }

    /**
     * Unlike the three builders above, this one passes true as the table model's third argument.
     */
    public static AbstractTableModel keyWordTableModel(List<SearchValue> list){
        return new SingleDimensionalTableModel<>(list, SearchValue.class, true);
    }

    /**
     * Only the assistant type is remapped: CHAT mode gives the chat type, EDIT mode gives the
     * developer type, and any other mode keeps assistant. Every other session type, including
     * null, is returned unchanged.
     */
    public static String convertSessionType(Project project, String sessionType) {
        if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
            String chatMode = ModeService.getInstance().getSelectionModeItem(project).getMode();
            if (ChatMode.CHAT.getMode().equals(chatMode)) {
                return SessionTypeEnum.CHAT.getType();
            }
            if (ChatMode.EDIT.getMode().equals(chatMode)) {
                return SessionTypeEnum.DEVELOPER.getType();
            }
            return SessionTypeEnum.ASSISTANT.getType();
        }
        return sessionType;
    }
}
