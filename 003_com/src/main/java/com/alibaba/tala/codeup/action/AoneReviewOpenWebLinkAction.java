/*
 * Opens the selected review's merge request page in the system browser; with nothing selected it
 * does nothing.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

public class AoneReviewOpenWebLinkAction extends AoneReviewSelectionSensitiveAction {
    public AoneReviewOpenWebLinkAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewOpenWebLink"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_OPEN_WEB_LINK;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // The URL is the detail URL, then "/merge_request/", then the review id; for id 42 it ends
        // in "/merge_request/42".
        getSelected(e).second.ifPresent(x-> BrowserUtil.browse(x.getDetailUrl()+"/merge_request/"+ x.getId()));
    }
}
