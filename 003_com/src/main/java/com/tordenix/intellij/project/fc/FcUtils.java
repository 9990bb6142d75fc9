/*
 * Builds Function Compute clients for a project from the default account's key pair and the region
 * chosen in the Function Compute tool window. Both createFunConfig and getFunctionComputeService
 * first require a configured account. They then resolve the region through getRegionIdInFcTree,
 * which reads the tool window's region combo box, falling back to the stored selected region and
 * then to cn-beijing.
 */
package com.tordenix.intellij.project.fc;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.project.fc.window.FcWindowContent;
import com.tordenix.intellij.project.fc.window.FcWindowFactory;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.util.Optional;

public class FcUtils {
    public static FunConfig createFunConfig(Project project) throws Exception {
        if (!AccountUtils.hasAccount()) {
            throw new Exception("ak sk not configured");
        }
        AccountModel accountModel = AccountUtils.getDefaultAccount();
        FunConfig funConfig = FunUtils.createFunConfig(accountModel.getAk(), accountModel.getSecret(),
                getRegionIdInFcTree(project));
        int timeout = ConnectTimeUtils.getConnectTimeout();
        // The connect timeout is in milliseconds and is converted with integer division, so 5000
        // gives 5 and is set, while 1500 gives 1 and leaves the timeout FunUtils created.
        int timeoutS = timeout / 1000;
        if (timeoutS > 1) {
            funConfig.setTimeout(timeoutS);
        }
        return funConfig;
    }

    public static String getRegionIdInFcTree(Project project) {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        ToolWindow window = manager.getToolWindow(FcWindowFactory.ID);
        // Only the first content of the window is checked; if it is not the region panel, the last
        // stored region is used instead.
        Content content = window.getContentManager().getContent(0);
        if (!(content instanceof FcWindowContent)) {
            Optional<String> opt = StorageUtils.getValue(FcWindowContent.SELECTED_REGION_KEY);
            return opt.orElse("cn-beijing");
        }
        FcWindowContent fcWindowContent = (FcWindowContent) content;
        RegionModel regionModel = (RegionModel) fcWindowContent.getRegionComboBox().getSelectedItem();
        // The combo box returns null when no item is selected.
        if (regionModel == null) {
            Optional<String> opt = StorageUtils.getValue(FcWindowContent.SELECTED_REGION_KEY);
            return opt.orElse("cn-beijing");
        }
        return regionModel.getRegionId();
    }

    public static FunctionComputeService getFunctionComputeService(Project project) throws ClientException {
        if (!AccountUtils.hasAccount()) {
            // This is unchecked, unlike the checked Exception thrown by createFunConfig.
            throw new RuntimeException("ak sk not configured");
        }
        AccountModel curAccount = AccountUtils.getDefaultAccount();
        return new FunctionComputeService(curAccount.getAk(), curAccount.getSecret(), getRegionIdInFcTree(project));
    }
}
