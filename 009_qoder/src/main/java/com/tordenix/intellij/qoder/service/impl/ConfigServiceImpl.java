/*
 * Applies the cloud and local completion switches to the persisted plugin setting and refreshes
 * the status bar. When the backend check for the project passes, it then sends the setting's
 * parameters to the backend. For the local switch it also reports the change on another thread,
 * and disabling local completion stops the backend process there as well.
 */
package com.tordenix.intellij.qoder.service.impl;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.search.asyn.TrackThreadService;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.ConfigService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.track.ReportStatistic;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.qoder.util.ApplicationUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.project.Project;

public class ConfigServiceImpl implements ConfigService {
    /**
     * Created once per service instance and shared by every report sent from
     * configLocalCompletionSwitch.
     */
    TrackThreadService trackThreadService = new TrackThreadService();

    @Override
    public void configCloudCompletionSwitch(Project project, boolean enable) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            ChangeUserSettingParams params = setting.getParameter();
            // Turning on sets both the cloud flag and its auto-trigger. Turning off clears only
            // auto-trigger, so the cloud flag keeps whatever value it had.
            if (enable) {
                params.getCloud().setEnable(enable);
            }
            params.getCloud().getAutoTrigger().setEnable(enable);

            CosyStatusBarWidget.updateStatusBar(null, project);
            if (Cosy.INSTANCE.checkCosy(project)) {
                Cosy.INSTANCE.updateConfig(params);
            }
        }
    }


    @Override
    public void configLocalCompletionSwitch(Project project, boolean enable) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // Only enabling marks the local model as opened by hand; disabling leaves that flag
            // unchanged.
            if (enable) {
                setting.setManualOpenLocalModel(true);
            }
            ChangeUserSettingParams params = setting.getParameter();
            CosyStatusBarWidget.updateStatusBar(null, project);
            if (Cosy.INSTANCE.checkCosy(project)) {
                Cosy.INSTANCE.updateConfig(params);
                // Reporting and the process stop run on another thread, so the caller is not held
                // by the two one-second sleeps.
                ThreadUtil.execute(() -> {
                    ReportStatistic reportStatistic = new ReportStatistic(
                            0L,
                            TrackEventTypeEnum.CODE_COMPLETION_SWITCH.getName(),
                            "",
                            0,
                            0,
                            0,
                            enable ? "enabled" : "disabled");
                    trackThreadService.execute(project, reportStatistic);

                    // On disable the process is stopped between two one-second pauses, and then
                    // checkCosy is called again for the project.
                    if (!enable) {
                        ThreadUtil.sleep(1000L);
                        ApplicationUtil.killCosyProcess();
                        ThreadUtil.sleep(1000L);
                        Cosy.INSTANCE.checkCosy(project);
                    }
                });
            }
        }
    }


}
